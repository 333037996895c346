package fr.solrivo.smartguide.data.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The package server's list.
 */
public class PackageDescriptionList {

    public List<PackageDescription> packages = new ArrayList<>();

    /**
     * The first package in that language, or null.
     */
    public PackageDescription getLanguagePackage(String lang) {
        for (PackageDescription packageDescription : packages) {
            if (lang.equals(packageDescription.getLanguage())) {
                return packageDescription;
            }
        }
        return null;
    }
}
