/*
 * Exercises the launcher splash and the two-step package screen with Robolectric. The splash opens
 * the two-step screen on session 0, either on a tap or after its delay. That screen weighs the
 * phone language, the stored language and any unpacked package against what PackageServer lists,
 * then asks, downloads or opens a package into session 1. Tests that need the server start it on
 * port 8089, and stopServer stops it after each test. Results do not arrive synchronously, so the
 * static helpers poll with await.
 */
package fr.solrivo.smartguide;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.Callable;

import fr.solrivo.lib_sma_packagemanager.package_manager.SMAPackageManager;
import fr.solrivo.smartguide.activity.SplashActivity;
import fr.solrivo.smartguide.activity.TwoStepsPackageActivity;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.utils.LanguageUtils;
import packageserver.PackageServer;

@RunWith(RobolectricTestRunner.class)
public class TwoStepsTest {

    /**
     * Stays null when a test never starts a server, which the After method tolerates.
     */
    PackageServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Checks once, then up to 400 more times with a short idle and a 25 ms sleep, about 10 s of
     * sleeping in all, before asserting that the condition held.
     */
    static void await(Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < 400 && !ok; i++) {
            SampleGuide.idle(10);
            Thread.sleep(25);
            ok = done.call();
        }
        assertTrue(ok);
    }

    static Dialog awaitDialog(final int viewId) throws Exception {
        // Requiring the given view id tells the wanted dialog apart from an earlier one that is
        // still the latest and showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void unpack(String id) {
        Context app = RuntimeEnvironment.getApplication();
        // Copies the sample guide folder into the package folder under id, so the app finds an
        // installed package that assertOpened sees as packages/<id>.
        SampleGuide.copy(SampleGuide.FOLDER, new File(SMAPackageManager.getInstance(app).getPackageFolder(), id));
    }

    // The launcher on session 0, tapped through to its action.
    static TwoStepsPackageActivity launch() {
        // Tapping the splash image starts the next activity at once instead of waiting out the
        // delay.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_image).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(TwoStepsPackageActivity.class, next).setup().get();
    }

    static void assertOpened(Activity twoSteps, String path) throws Exception {
        // A one-element array lets the lambda keep the intent it polled, because
        // getNextStartedActivity consumes it and the lambda can only capture effectively final
        // locals.
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(twoSteps).getNextStartedActivity()) != null);
        assertEquals(SplashActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(1, started[0].getIntExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, -1));
        // packageName holds the relative package folder, for example packages/sample_en after the
        // English package is downloaded.
        assertEquals(path, MainApp.getSession(1).packageName);
        assertEquals("Sample guide", MainApp.getSession(1).appStructure.title);
        assertTrue(twoSteps.isFinishing());
    }

    static String storedLanguage() {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the language stored in the app's private preferences, named after its package;
        // returns null if none was ever stored.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("language", null);
    }

    @Test
    public void splashShowsImageAndTapOpensActionOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = (ImageView) splash.findViewById(R.id.splash_image);
        await(() -> image.getDrawable() != null);
        // The second tap must not start a second activity, which the null check below proves.
        image.performClick();
        image.performClick();
        // Idling past the five-second delay also shows that the timer does not start another
        // activity after the tap.
        SampleGuide.idle(5000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TwoStepsPackageActivity.class.getName(), next.getComponent().getClassName());
        // Session index 0 is passed on to the two-step screen.
        assertEquals(0, next.getIntExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, -1));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        // "n/a" leaves the phone's language
        assertEquals("en", LanguageUtils.getAppLanguage(splash));
    }

    @Test
    public void splashOpensActionAfterFiveSecondsOnce() throws Exception {
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A late image would lay out near the deadline, and each frame moves the clock on.
        ImageView image = (ImageView) splash.findViewById(R.id.splash_image);
        await(() -> image.getDrawable() != null);
        // Idles until 4990 ms after creation, however long the image wait took, so the first check
        // runs just before the deadline and the 200 ms idle just after it.
        SampleGuide.idle(created + 4990 - SystemClock.uptimeMillis());
        assertNull(shadowOf(splash).getNextStartedActivity());
        SampleGuide.idle(200);
        assertEquals(TwoStepsPackageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A tap after the timer has fired must not start anything more.
        splash.findViewById(R.id.splash_image).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Left during the delay, it opens nothing.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        // The activity is fully torn down before the delay expires, and idling 5100 ms then shows
        // that the pending open was dropped.
        left.pause().stop().destroy();
        SampleGuide.idle(5100);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void splashForcesDescriptionLanguage() {
        // The sample description forces fr, which the splash must apply over the phone language.
        SampleGuide.open().appDescription.language = "fr";
        SampleGuide.start(SplashActivity.class, new Bundle());
        assertEquals("fr", LanguageUtils.getAppLanguage(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void phoneLanguageYesDownloadsItWithProgressAndOpensIt() throws Exception {
        // With the phone in English and an English package on the server, the first dialog asks
        // about that language.
        RuntimeEnvironment.setQualifiers("en");
        server = PackageServer.start(8089);
        TwoStepsPackageActivity twoSteps = launch();
        Dialog ask = awaitDialog(R.id.dialog_button_right);
        assertEquals("Download the guide in English?", text(ask, R.id.dialog_message));
        ask.findViewById(R.id.dialog_button_right).performClick();
        // The yes click shows the download dialog at once, so no wait is needed. Its progress view
        // is kept to check that it reached 100 once the package opens.
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        DonutProgress progress = (DonutProgress) download.findViewById(R.id.download_progress);
        assertOpened(twoSteps, "packages/sample_en");
        assertEquals(100, progress.getProgress());
        assertEquals("en", storedLanguage());
    }

    @Test
    public void otherLanguagesListsThemAndPickDownloadsThatOne() throws Exception {
        RuntimeEnvironment.setQualifiers("fr");
        server = PackageServer.start(8089);
        TwoStepsPackageActivity twoSteps = launch();
        // The left button of the first dialog leads to the list of languages the server offers.
        awaitDialog(R.id.dialog_button_left).findViewById(R.id.dialog_button_left).performClick();
        RecyclerView list = (RecyclerView) awaitDialog(R.id.list).findViewById(R.id.list);
        // The list fills after the dialog shows, so the test waits for both rows before reading
        // their titles.
        await(() -> list.getChildCount() == 2);
        assertEquals("Français", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        assertEquals("English", ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText().toString());
        // Picking the second row, English, and then confirming with the right button downloads
        // sample_en.
        list.getChildAt(1).performClick();
        awaitDialog(R.id.dialog_button_right).findViewById(R.id.dialog_button_right).performClick();
        assertOpened(twoSteps, "packages/sample_en");
        assertEquals("en", LanguageUtils.getAppLanguage(twoSteps.getApplication()));
        assertEquals("en", storedLanguage());
    }

    @Test
    public void phoneLanguageNotOnServerListsLanguages() throws Exception {
        // German is not on the server, so the list appears directly without a yes/no question.
        RuntimeEnvironment.setQualifiers("de");
        server = PackageServer.start(8089);
        launch();
        RecyclerView list = (RecyclerView) awaitDialog(R.id.list).findViewById(R.id.list);
        await(() -> list.getChildCount() == 2);
    }

    @Test
    public void singleLanguageAppDownloadsItsLanguageWithoutChoice() throws Exception {
        // Giving session 0 a fixed language leads to a single-button dialog whose message starts
        // with the new-package text.
        MainApp.getSession(0).appDescription.language = "en";
        server = PackageServer.start(8089);
        TwoStepsPackageActivity twoSteps = launch();
        Dialog ask = awaitDialog(R.id.dialog_button);
        assertTrue(text(ask, R.id.dialog_message).startsWith(twoSteps.getString(R.string.download_new_package)));
        ask.findViewById(R.id.dialog_button).performClick();
        assertOpened(twoSteps, "packages/sample_en");
    }

    // A single-language app whose language the server lacks offers nothing.
    @Test
    public void singleLanguageAppNotOnServerOffersNothing() throws Exception {
        MainApp.getSession(0).appDescription.language = "de";
        server = PackageServer.start(8089);
        TwoStepsPackageActivity twoSteps = launch();
        // Waits for the logged server reply, then idles once more, so the absence of a dialog is
        // checked after the reply has been handled.
        await(() -> ShadowLog.getLogsForTag("TwoStepsPackageActivity").stream().anyMatch(l -> l.msg.startsWith("response : ")));
        SampleGuide.idle(10);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(twoSteps.isFinishing());
    }

    @Test
    public void localPackageStillListedOpensWithoutAsking() throws Exception {
        server = PackageServer.start(8089);
        // sample_fr is both unpacked and listed by the server, so it opens with no dialog.
        unpack("sample_fr");
        assertOpened(launch(), "packages/sample_fr");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void localPackageNoLongerListedAsksUpdateAndCancelOpensIt() throws Exception {
        server = PackageServer.start(8089);
        // sample_old is unpacked but no longer listed, so the update question appears; its left
        // button opens the old package.
        unpack("sample_old");
        TwoStepsPackageActivity twoSteps = launch();
        Dialog ask = awaitDialog(R.id.dialog_button_left);
        assertTrue(text(ask, R.id.dialog_message).startsWith(twoSteps.getString(R.string.download_updated_package)));
        ask.findViewById(R.id.dialog_button_left).performClick();
        assertOpened(twoSteps, "packages/sample_old");
    }

    // The server has nothing for the installed package (not in the stored language, or no list): it opens.
    @Test
    public void localPackageOpensWhenServerHasNothingForIt() throws Exception {
        server = PackageServer.start(8089);
        unpack("sample_fr");
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the stored de is in place before launch reads it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("language", "de").commit();
        assertOpened(launch(), "packages/sample_fr");
        // The second case points the list URL at a file the server does not have.
        MainApp.getSession(0).appDescription.two_steps_url = "http://127.0.0.1:8089/missing.json";
        assertOpened(launch(), "packages/sample_fr");
    }

    // Opening the installed package again replaces its session, whose beacon ranging stops.
    @Test
    public void serverUnreachableOpensLocalPackage() throws Exception {
        // No server is started here, so the listing request fails and the unpacked package opens.
        unpack("sample_fr");
        assertOpened(launch(), "packages/sample_fr");
        AppSession replaced = MainApp.getSession(1);
        assertOpened(launch(), "packages/sample_fr");
        // After pending tasks run, a beacon report hides POI 1 in the current session only, while
        // the replaced session's POI stays visible.
        SampleGuide.idle(0);
        BeaconManager.report(singletonList(new Beacon(2)));
        assertTrue(MainApp.getSession(1).appContent.getPOI(1).isHidden);
        assertFalse(replaced.appContent.getPOI(1).isHidden);
    }

    @Test
    public void serverUnreachableWithoutPackageTriesAgain() throws Exception {
        launch();
        // About half a second of idling and sleeping with no server gives the failing request time
        // to finish, and no dialog may appear.
        for (int i = 0; i < 20; i++) {
            SampleGuide.idle(10);
            Thread.sleep(25);
        }
        assertNull(ShadowDialog.getLatestDialog());
        // Starting the server later must still lead to the question dialog, which shows the screen
        // tries again by itself.
        server = PackageServer.start(8089);
        awaitDialog(R.id.dialog_button_right);
    }
}
