// Replacement for the maker's fr.solrivo.lib library, which can't be had: a WebView that shows
// pages of a guide package or the web, hands every link click to its listener and reports load
// progress. A package's files show under file:///android_asset/<file>, as its callers read them, and
// are served from the package folder.
package fr.solrivo.lib.webview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.solrivo.lib.SMAAssetManager;

import java.io.InputStream;
import java.net.URLConnection;

public class SMAWebView extends WebView {

    protected static final String PACKAGE_URL = "file:///android_asset/";

    public SMAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    // html shown with the package folder as base, so its relative files resolve
    public void loadTemplate(String html, SMAAssetManager assetManager, SMAWebViewListener listener) {
        setListener(assetManager, listener);
        loadDataWithBaseURL(PACKAGE_URL, html, "text/html", "UTF-8", null);
    }

    // a URL ("http://...", "file://...") loads as is; anything else is a file of the package
    public void loadPath(String fileOrUrl, SMAAssetManager assetManager, SMAWebViewListener listener) {
        setListener(assetManager, listener);
        loadUrl(fileOrUrl.contains("://") ? fileOrUrl : PACKAGE_URL + fileOrUrl);
    }

    protected void setListener(final SMAAssetManager assetManager, final SMAWebViewListener listener) {
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (!url.startsWith(PACKAGE_URL)) {
                    return null;
                }
                String file = Uri.parse(url).getPath().substring("/android_asset/".length());
                InputStream stream = assetManager.getInputStream(file);
                return stream == null ? null : new WebResourceResponse(URLConnection.guessContentTypeFromName(file), null, stream);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                listener.onUrlCall(url);
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onUrlLoadProgress(newProgress, 100);
            }
        });
    }
}
