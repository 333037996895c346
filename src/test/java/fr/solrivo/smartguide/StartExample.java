/*
 * Drives the launch path end to end against a local PackageServer on port 8089. The path runs
 * through the launcher activity, the two-step package screen with its question and download
 * dialogs, the guide's splash, and finally the main screen, which must be PagerTabActivity. At
 * each step the test takes the intent that the previous activity started, builds that activity,
 * lets it settle, and records it with show. The shared screen counter numbers the images so they
 * sort in the order they were reached.
 */
package fr.solrivo.smartguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import packageserver.PackageServer;

/**
 * Starts the app as a user would (README: "Start the app"); not part of the default test run. Prints
 * each screen's activity and texts and writes a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /**
     * Incremented before use, so the first image is numbered 1.
     */
    int screen = 0;

    @Test
    public void start() throws Exception {
        PackageServer server = PackageServer.start(8089);
        // The finally block stops the server even when a wait times out or an assertion fails,
        // which frees port 8089.
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher activity is found through a MAIN/LAUNCHER query on the package manager
            // rather than by class name, and the first match is taken.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            Activity splash = launch(new Intent().setClassName(info.activityInfo.packageName, info.activityInfo.name));
            show(splash.getClass().getName(), splash.getWindow().getDecorView());
            // Together with the 1000 ms idled inside launch, this brings the splash to about five
            // seconds, the delay after which TwoStepsTest expects it to open its action.
            SampleGuide.idle(4000);

            Activity twoSteps = launch(shadowOf(splash).getNextStartedActivity());
            show(twoSteps.getClass().getName(), twoSteps.getWindow().getDecorView());
            // Passing null lets any showing dialog count; here that is the language question.
            Dialog question = waitForDialog(null);
            show("dialog", question.getWindow().getDecorView());
            // The right button accepts the question, which brings up the download dialog.
            question.findViewById(R.id.dialog_button_right).performClick();

            Dialog download = waitForDialog(question);
            show("dialog", download.getWindow().getDecorView());
            Intent next = null;
            // Polls up to 200 times, about 10 s of sleep plus idled time, for the activity started
            // after the download. If none comes, next stays null and launch fails on it.
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(50);
                SampleGuide.idle(100);
                next = shadowOf(twoSteps).getNextStartedActivity();
            }
            Activity guideSplash = launch(next);
            show(guideSplash.getClass().getName(), guideSplash.getWindow().getDecorView());
            SampleGuide.idle(4000);

            Activity main = launch(shadowOf(guideSplash).getNextStartedActivity());
            // Idling before show lets the image capture work done after setup.
            SampleGuide.idle(2000);
            show(main.getClass().getName(), main.getWindow().getDecorView());
            assertEquals("fr.solrivo.smartguide.activity.PagerTabActivity", main.getClass().getName());
        } finally {
            server.stop();
        }
    }

    Activity launch(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so whichever activity the app
        // chose is built rather than a fixed type.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Ten rounds of real sleep and idle give background work and posted messages about one
        // second of each.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            SampleGuide.idle(100);
        }
        return activity;
    }

    Dialog waitForDialog(Dialog previous) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Excluding previous lets the same method wait for a new dialog after a click instead
            // of returning the one already shown.
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                SampleGuide.idle(100);
                return dialog;
            }
            Thread.sleep(50);
            SampleGuide.idle(100);
        }
        throw new AssertionError("no dialog");
    }

    void show(String name, View view) throws IOException {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        System.out.println("== " + name + " " + texts);
        // A view not yet laid out can have zero width or height, which Bitmap.createBitmap
        // rejects, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // For example, the third call, for the first dialog, writes target/screens/3-dialog.png.
        // "dialog" has no '.', so lastIndexOf gives -1 and the whole name is kept; a class name
        // keeps only its last segment.
        File file = new File("target/screens/" + (++screen) + "-" + name.substring(name.lastIndexOf('.') + 1) + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    void collectTexts(View view, List<String> texts) {
        // Invisible or gone subtrees are skipped, so the printed texts leave out hidden views.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
