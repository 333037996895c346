package fr.solrivo.smartguide.application;

import android.app.Application;

import fr.solrivo.lib.SMAAssetManager;
import fr.solrivo.smartguide.data.config.AppDescription;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.function.BeaconRegion;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Holds the sessions of the process. Session 0 is the guide bundled in the assets folder "guide".
 */
public class MainApp extends Application {

    public static List<AppSession> appSessionList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // A new application starts with no session (tests start several in one JVM).
        appSessionList.clear();
        appSessionList.add(getNewSession(0, "guide", 0, this));
    }

    /**
     * The newest session with that idx, since opening a package again adds a new one. Null when
     * none.
     */
    public static AppSession getSession(int idx) {
        for (int i = appSessionList.size() - 1; i >= 0; i--) {
            if (appSessionList.get(i).idx == idx) {
                return appSessionList.get(i);
            }
        }
        return null;
    }

    /**
     * Reads the guide at path (mode as SMAAssetManager takes it). beacons.json is optional.
     */
    public static AppSession getNewSession(int idx, String path, int mode, Application app) {
        SMAAssetManager assetManager = new SMAAssetManager(app, path, mode);
        AppStructure appStructure = (AppStructure) readJson(assetManager, "structure.json", AppStructure.class);
        AppDescription appDescription = (AppDescription) readJson(assetManager, "description.json", AppDescription.class);
        AppContent appContent = (AppContent) readJson(assetManager, "content.json", AppContent.class);
        BeaconRegion beaconRegion = (BeaconRegion) readJson(assetManager, "beacons.json", BeaconRegion.class);
        return new AppSession(idx, app, appStructure, appDescription, appContent, beaconRegion, path, assetManager);
    }

    // Null when the file is missing.
    private static Object readJson(SMAAssetManager assetManager, String file, Class type) {
        InputStream inputStream = assetManager.getInputStream(file);
        if (inputStream == null) {
            return null;
        }
        Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        String json = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return Utils.parseJsonString(json, type);
    }
}
