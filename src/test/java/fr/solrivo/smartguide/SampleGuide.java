/*
 * Prepares the sample guide for Robolectric tests and starts its screens. open copies the guide's
 * folder from the stubs tree into the package manager's folder as sample_fr and creates session 1;
 * start and build then launch activities with that session index added to their extras, so open
 * must run first in each test. Every launch idles the main looper for a second, letting posted
 * work and short animations finish before assertions.
 */
package fr.solrivo.smartguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import fr.solrivo.lib_sma_packagemanager.package_manager.SMAPackageManager;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;

/** Test helper: the sample guide that the package server serves, unpacked as a download leaves it. */
public final class SampleGuide {

    /**
     * A relative path, so the tests must run with the module directory as working directory.
     */
    public static final File FOLDER = new File("stubs/package-server/guides/sample");

    /** Unpacks the sample guide as package "sample_fr" and opens it as session 1. */
    public static AppSession open() {
        Application app = RuntimeEnvironment.getApplication();
        // Existing files are overwritten, so a repeated call leaves the same content.
        copy(FOLDER, new File(SMAPackageManager.getInstance(app).getPackageFolder(), "sample_fr"));
        // Session index 1 must match the index build adds to every intent.
        AppSession session = MainApp.getNewSession(1, "packages/sample_fr", 3, app);
        // The list is static, so each call to open adds another session to it.
        MainApp.appSessionList.add(session);
        return session;
    }

    /** Starts an activity of session 1 with these extras, as startActivitySmartGuide does. */
    public static <T extends Activity> T start(Class<T> type, Bundle extras) {
        return build(type, extras).get();
    }

    /** The same, giving the activity's controller. */
    public static <T extends Activity> ActivityController<T> build(Class<T> type, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // The index is written into the caller's Bundle itself, so that Bundle is changed as well.
        extras.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, 1);
        intent.putExtras(extras);
        // setup runs the create, start, postCreate, resume and visible steps in order.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(1000);
        return controller;
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due, so
        // delayed posts and animations complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void copy(File from, File to) {
        try {
            to.mkdirs();
            // listFiles returns null when the source is not a directory, which ends in a
            // NullPointerException; subdirectories are copied recursively.
            for (File f : from.listFiles()) {
                if (f.isDirectory()) {
                    copy(f, new File(to, f.getName()));
                } else {
                    Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            // IO errors are rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
