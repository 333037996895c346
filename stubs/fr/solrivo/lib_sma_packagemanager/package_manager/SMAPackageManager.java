// Replacement for the maker's fr.solrivo.lib_sma_packagemanager library, which can't be had: the
// package folder under the app's files, the list of unpacked packages in it, and OkHttp GETs.
package fr.solrivo.lib_sma_packagemanager.package_manager;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SMAPackageManager {

    protected static SMAPackageManager instance;

    protected Context context;
    protected OkHttpClient client = new OkHttpClient();

    protected SMAPackageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SMAPackageManager getInstance(Context context) {
        // One instance per application
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SMAPackageManager(context);
        }
        return instance;
    }

    public File getPackageFolder() {
        File folder = new File(context.getFilesDir(), "packages");
        folder.mkdirs();
        return folder;
    }

    // Ids of the sub-folders that hold an unpacked package (its structure.json), sorted by name.
    public List<String> packageList() {
        List<String> result = new ArrayList<>();
        File[] folders = getPackageFolder().listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (new File(folder, "structure.json").isFile()) {
                    result.add(folder.getName());
                }
            }
        }
        Collections.sort(result);
        return result;
    }

    public void deleteAllPackages(String keepId) {
        File[] folders = getPackageFolder().listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (!folder.getName().equals(keepId)) {
                    delete(folder);
                }
            }
        }
    }

    public void startGETRequest(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }

    protected void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
