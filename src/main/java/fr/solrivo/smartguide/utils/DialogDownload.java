/*
 * Shows a modal dialog, and show() then starts an HTTP GET with this object as the OkHttp
 * callback. On the network thread, onResponse streams the body into a cache file and posts
 * percentage updates to the UI thread. It then extracts each zip entry into a folder named after
 * the package id and deletes the cache file. Failures log and change the dialog message; success
 * dismisses the dialog and passes the folder path to the listener. The volatile cancelled flag,
 * set by the cancel button, is read on both threads to stop the copy and suppress later UI
 * updates. Style fields must be set before show(), and the listener before a successful response
 * arrives.
 */
package fr.solrivo.smartguide.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import fr.solrivo.lib.SMAAssetManager;
import fr.solrivo.lib_sma_packagemanager.package_manager.SMAPackageManager;
import fr.solrivo.smartguide.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Dialog with a progress ring that downloads a package zip, unpacks it into the package folder
 * under the package's unique id, then tells the listener that folder's path.
 */
public class DialogDownload implements Callback {
    private String TAG = "DialogDownload";

    // Style, set by the caller before show()
    public String COLOR_TEXT = "#555555";
    public String FONT_TEXT = "";
    public String MAIN_COLOR = "#789789";
    public String MAIN_COLOR_SELECTED = "#ABCABC";
    public String PROGRESS_COLOR_FINISHED = "#ABCABC";
    public String PROGRESS_COLOR_UNFINISHED = "#CCCCCC";

    protected Activity activity;
    protected String url;
    protected SMAAssetManager assetManager;
    /**
     * Names both the cache zip and the destination folder, so two dialogs for the same id would
     * write to the same files.
     */
    protected String packageUniqueId;
    protected DialogDownloadListener listener;

    /**
     * Created in show(); every callback and UI runnable dereferences these views, so show() must
     * run before the request can answer.
     */
    protected Dialog dialog;
    protected DonutProgress progressView;
    protected TextView messageText;
    // Set by the cancel button; the download stops at its next read.
    protected volatile boolean cancelled = false;

    /**
     * Only stores its arguments; nothing is shown or requested until show().
     */
    public DialogDownload(Activity activity, String url, SMAAssetManager assetManager, String packageUniqueId) {
        this.activity = activity;
        this.url = url;
        this.assetManager = assetManager;
        this.packageUniqueId = packageUniqueId;
    }

    public void setDialogDownloadListener(DialogDownloadListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download);
        // Only the cancel button closes it, so the download never runs on without its dialog.
        dialog.setCancelable(false);

        // The layout must contain these three ids, otherwise the casts below operate on null.
        progressView = (DonutProgress) dialog.findViewById(R.id.download_progress);
        // Color.parseColor throws IllegalArgumentException on an unparsable string, so a bad style
        // field fails here, before any request is sent.
        progressView.setFinishedStrokeColor(Color.parseColor(PROGRESS_COLOR_FINISHED));
        progressView.setUnfinishedStrokeColor(Color.parseColor(PROGRESS_COLOR_UNFINISHED));
        progressView.setTextColor(Color.parseColor(COLOR_TEXT));
        progressView.setProgress(0);

        messageText = (TextView) dialog.findViewById(R.id.download_message);
        messageText.setTextColor(Color.parseColor(COLOR_TEXT));
        messageText.setTypeface(assetManager.getTypeFace(FONT_TEXT));

        Button cancelButton = (Button) dialog.findViewById(R.id.download_button_cancel);
        cancelButton.setTextColor(assetManager.getStateListColor()
                .selected(MAIN_COLOR_SELECTED)
                .inverse(MAIN_COLOR));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a volatile write, which the network thread sees at its next loop check.
                // Because the dialog is gone afterwards, the later runnables test the flag instead
                // of touching the views.
                cancelled = true;
                dialog.dismiss();
            }
        });

        dialog.show();
        // The request starts only after the dialog and its views exist, so progress and failure
        // updates always have something to write to.
        SMAPackageManager.getInstance(activity).startGETRequest(url, this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        showFailure(e);
    }

    // Runs on the OkHttp thread: the zip is saved in the cache, then unpacked.
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Kept in the app cache dir and deleted in the finally block on every path, whether the
        // copy succeeds, fails or is cancelled.
        File zipFile = new File(activity.getCacheDir(), packageUniqueId + ".zip");
        final File folder = new File(SMAPackageManager.getInstance(activity).getPackageFolder(), packageUniqueId);
        try {
            // A non-2xx status becomes an IOException so it takes the same path as a broken
            // stream; for example, a 404 shows the failure message.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            download(response.body(), zipFile);
            // A cancel during the copy leaves a partial zip; returning here skips extraction, and
            // the finally block still closes the response and deletes the file.
            if (cancelled) {
                return;
            }
            unzip(zipFile, folder);
        } catch (IOException e) {
            showFailure(e);
            return;
        } finally {
            // Closing the response releases the connection; this runs even on the early returns
            // above.
            response.close();
            zipFile.delete();
        }

        // Reached only after a full download and extraction. The flag is checked again because the
        // user may cancel while this runnable waits in the UI queue.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    dialog.dismiss();
                    listener.onFinishTask(folder.getAbsolutePath());
                }
            }
        });
    }

    /**
     * Copies the body to zipFile in 8 KB chunks, checking cancelled before each read.
     * contentLength is -1 when the size is unknown, and the total > 0 guard then leaves the ring
     * at 0.
     */
    protected void download(ResponseBody body, File zipFile) throws IOException {
        long total = body.contentLength();
        long loaded = 0;
        int shown = 0;
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(zipFile);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while (!cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                loaded += n;
                // The ring is only updated when the percentage changes.
                if (total > 0 && loaded * 100 / total != shown) {
                    shown = (int) (loaded * 100 / total);
                    setProgress(shown);
                }
            }
        } finally {
            // Only the file stream is closed here; the input belongs to the response, which
            // onResponse closes.
            out.close();
        }
    }

    /**
     * Each entry name is resolved as a path relative to folder, and existing files are
     * overwritten. Directory entries only create the directory. File entries create their parent
     * directories first, since an archive need not list directories before their files.
     */
    protected void unzip(File zipFile, File folder) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so this loop copies exactly one entry.
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Called from the network thread, so the view update is posted to the UI thread.
     */
    protected void setProgress(final int progress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setProgress(progress);
            }
        });
    }

    // The dialog stays open with the failure message; its button closes it.
    protected void showFailure(IOException e) {
        Log.e(TAG, "download failed : " + e.getMessage());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a cancel, the dialog is already dismissed, so the message is left
                // unchanged.
                if (!cancelled) {
                    messageText.setText(R.string.download_failed);
                }
            }
        });
    }
}
