// Replacement for the maker's fr.solrivo.lib library, which can't be had: told of an SMAWebView's
// load progress and of the links clicked in it.
package fr.solrivo.lib.webview;

public interface SMAWebViewListener {

    void onUrlLoadProgress(int loadedYet, int total);

    void onUrlCall(String call);
}
