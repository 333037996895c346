package fr.solrivo.smartguide.data.config;

/**
 * One package of the package server's list.
 */
public class PackageDescription {

    public int package_id;

    public String package_unique_id;

    public String package_url;

    public String package_filesize;

    public String language;

    public String getLanguage() {
        return language;
    }
}
