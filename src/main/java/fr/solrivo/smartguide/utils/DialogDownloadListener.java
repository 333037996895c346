package fr.solrivo.smartguide.utils;

/**
 * Told once a package is downloaded and unpacked, with the folder it was unpacked into.
 */
public interface DialogDownloadListener {
    void onFinishTask(String folderName);
}
