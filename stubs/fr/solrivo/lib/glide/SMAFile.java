// Replacement for the maker's fr.solrivo.lib library, which can't be had: names a file of a guide
// package as a Glide model; SMAGlideModule tells Glide how to read it.
package fr.solrivo.lib.glide;

import fr.solrivo.lib.SMAAssetManager;

public class SMAFile {

    protected String file;
    protected SMAAssetManager assetManager;

    public SMAFile(String file, SMAAssetManager assetManager) {
        this.file = file;
        this.assetManager = assetManager;
    }
}
