/*
 * Robolectric tests that drive the sample guide's POI search list, the POI pager and its page
 * fragments, the game web view screen with its audio bar, and the selfie screen. Every test first
 * calls SampleGuide.open so the sample package is on disk and session 1 exists, then starts
 * screens through SampleGuide, which adds that session index and idles the main looper. The static
 * helpers read results the way a user would see them: row binds a list item through the adapter,
 * fragment finds pager pages by a tag built from the pager id and position, and click feeds a URL
 * to the web view's client. Assertions then follow the intents the screens start, as recorded by
 * the activity shadow.
 */
package fr.solrivo.smartguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import fr.solrivo.lib.audio.SMAAudioPlayer;
import fr.solrivo.smartguide.activity.PagerTabActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.activity.minor.GameWebViewActivity;
import fr.solrivo.smartguide.activity.minor.LongTextActivity;
import fr.solrivo.smartguide.activity.minor.MediaPagerActivity;
import fr.solrivo.smartguide.activity.minor.POIPagerActivity;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

/**
 * The Robolectric runner supplies the Android framework shadows that shadowOf and
 * RuntimeEnvironment rely on throughout.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {

    // A list row as the list binds it.
    static View row(RecyclerView list, int pos) {
        RecyclerView.Adapter a = list.getAdapter();
        // A fresh holder of the position's view type is created and bound, so the row exists even
        // if the RecyclerView never laid it out; the returned view is detached from the list, and
        // clicks on it reach whatever listener the adapter attached while binding.
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    /**
     * Collects the row_title text of every adapter position in order, header rows included, so
     * filtering can be checked as a plain list; a row without a row_title view ends in a
     * NullPointerException.
     */
    static List<String> titles(RecyclerView list) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            result.add(((TextView) row(list, i).findViewById(R.id.row_title)).getText().toString());
        }
        return result;
    }

    /**
     * Starts the POI pager for a tour index and a POI index, using the same "poi_idx" key that the
     * list row was seen to send.
     */
    static POIPagerActivity pager(int tour, int poi) {
        Bundle b = new Bundle();
        b.putInt(InitConfig.INTENT_EXTRA_TOUR_IDX, tour);
        b.putInt("poi_idx", poi);
        return SampleGuide.start(POIPagerActivity.class, b);
    }

    static Fragment fragment(Activity a, int pos) {
        // Only pages the pager has already instantiated are found this way; any other position
        // returns null.
        return a.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.poi_pager + ":" + pos);
    }

    static View page(Activity a, int pos) {
        return fragment(a, pos).getView();
    }

    /**
     * Simple class names of pages 0 to 2; with the current item at position 1 and ViewPager's
     * default off-screen limit of one, all three exist, and a missing one would throw a
     * NullPointerException.
     */
    static List<String> pageTypes(Activity a) {
        return Arrays.asList(fragment(a, 0).getClass().getSimpleName(), fragment(a, 1).getClass().getSimpleName(),
                fragment(a, 2).getClass().getSimpleName());
    }

    /**
     * Each screen tested here exposes its title bar as a SwitchTitleView with id title.
     */
    static String title(Activity a) {
        return ((SwitchTitleView) a.findViewById(R.id.title)).getText();
    }

    static GameWebViewActivity game(ViewControllerDescription vc) {
        return gameController(vc).get();
    }

    /**
     * gameController keeps the ActivityController so a test can drive pause, stop and destroy
     * itself; game only needs the activity.
     */
    static ActivityController<GameWebViewActivity> gameController(ViewControllerDescription vc) {
        Bundle b = new Bundle();
        b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, vc);
        return SampleGuide.build(GameWebViewActivity.class, b);
    }

    static boolean click(WebView webView, String url) {
        // True means the client handled the URL itself instead of letting the WebView load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    static ViewControllerDescription controller(Intent intent) {
        return (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
    }

    static void registerSound() {
        // ShadowMediaPlayer needs media info for each data source it is given, so the package's
        // sound file is registered with a 90000 ms duration and no preparation delay; 90000 ms is
        // the 1:30 the audio bar shows. The path must match the one the player receives, under the
        // files dir where SampleGuide.open unpacks sample_fr.
        File sound = new File(RuntimeEnvironment.getApplication().getFilesDir(), "packages/sample_fr/game/sound.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(90000, 0));
    }

    // Tours' POIs under their headers, filtered by title in any case or cartel; a row opens the POI pager there.
    @Test
    public void listPOISearchFiltersAndOpensPOIPager() {
        SampleGuide.open();
        PagerTabActivity activity = SampleGuide.start(PagerTabActivity.class, new Bundle());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Header rows share the adapter with POI rows, and POI numbers run on across tours.
        assertEquals(Arrays.asList("Tour A", "1. Venus", "2. The blue rectangle", "3. The green triangle",
                "Tour B", "4. The yellow circle", "5. The violet rectangle", "6. The cyan triangle"), titles(list));
        // Header rows must not react to taps.
        assertFalse(row(list, 0).isClickable());
        EditText search = (EditText) activity.findViewById(R.id.search);
        search.setText("BLUE");
        // Both headers stay even when a tour has no match left.
        assertEquals(Arrays.asList("Tour A", "2. The blue rectangle", "Tour B"), titles(list));
        search.setText("5");
        assertEquals(Arrays.asList("Tour A", "Tour B", "5. The violet rectangle"), titles(list));

        // After the filter, position 2 is POI 5; its intent must carry tour 2, POI 5 and the
        // session index 1 that SampleGuide used.
        row(list, 2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(POIPagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra(InitConfig.INTENT_EXTRA_TOUR_IDX, 0));
        assertEquals(5, intent.getIntExtra("poi_idx", 0));
        assertEquals(1, intent.getIntExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, 0));
    }

    // One page per POI by player_type (unknown gives the error page), opening on the asked POI; title follows; back slides out.
    @Test
    public void poiPagerPagesTitleAndBack() {
        SampleGuide.open();
        POIPagerActivity tourA = pager(1, 2);
        // Tour A maps POIs 1 to 3 onto three different fragment types.
        assertEquals(Arrays.asList("POIShortTextFragment", "POIFullScreenFragment", "POILongTextFragment"), pageTypes(tourA));

        POIPagerActivity activity = pager(2, 5);
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.poi_pager);
        // Tour B has POIs 4 to 6, so POI 5 opens at position 1.
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
        assertEquals(Arrays.asList("POIWebViewFragment", "POIFatherSonsFragment", "ErrorFragment"), pageTypes(activity));
        assertEquals("The violet rectangle", title(activity));
        viewPager.setCurrentItem(2);
        // The looper must be idled so the page scroll and the title switch run.
        SampleGuide.idle(500);
        assertEquals("The cyan triangle", title(activity));
        assertEquals(View.VISIBLE, page(activity, 2).findViewById(R.id.error_text).getVisibility());

        // Back first plays a slide-out, so the activity is not finishing yet; once the second has
        // passed it is finishing and the container is left invisible.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        SampleGuide.idle(1000);
        assertTrue(activity.isFinishing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.animate_layout).getVisibility());
    }

    // Each POI page shows its POI; long text opens LongTextActivity, the gallery MediaPagerActivity.
    @Test
    public void poiFragmentsShowPOIAndOpenLongTextAndGallery() {
        SampleGuide.open();
        POIPagerActivity activity = pager(1, 2);
        View venus = page(activity, 0);
        assertEquals("Venus", ((TextView) venus.findViewById(R.id.poi_title)).getText().toString());
        assertEquals("A red circle, the first work of the visit.", ((TextView) venus.findViewById(R.id.poi_short_text)).getText().toString());
        // A positive intrinsic width shows an image was decoded into poi_image, not left empty.
        assertTrue(((ImageView) venus.findViewById(R.id.poi_image)).getDrawable().getIntrinsicWidth() > 0);
        venus.findViewById(R.id.poi_btn_long_text).performClick();
        Intent longText = shadowOf(activity).getNextStartedActivity();
        assertEquals(LongTextActivity.class.getName(), longText.getComponent().getClassName());
        assertEquals("Venus", longText.getStringExtra(InitConfig.INTENT_EXTRA_TITLE));
        assertTrue(longText.getStringExtra(InitConfig.INTENT_EXTRA_TEMPLATE_HTML).startsWith("<p>The red circle is called Venus"));
        venus.findViewById(R.id.poi_btn_gallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPagerActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives a RestrictedTourPOI for POI 1 in tour 1.
        RestrictedTourPOI poi = (RestrictedTourPOI) gallery.getSerializableExtra(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI);
        assertEquals(1, poi.idx);
        assertEquals(1, poi.tour_idx);

        View blue = page(activity, 1);
        assertEquals("The blue rectangle", ((TextView) blue.findViewById(R.id.poi_title)).getText().toString());
        // The blue rectangle has no long text, so that button is gone while the gallery button
        // stays.
        assertEquals(View.GONE, blue.findViewById(R.id.poi_btn_long_text).getVisibility());
        assertEquals(View.VISIBLE, blue.findViewById(R.id.poi_btn_gallery).getVisibility());

        View green = page(activity, 2);
        assertEquals(View.GONE, green.findViewById(R.id.poi_short_text).getVisibility());
        assertEquals(View.GONE, green.findViewById(R.id.poi_btn_long_text).getVisibility());
        WebView longView = (WebView) green.findViewById(R.id.poi_web_view);
        // On this page the long text is loaded into poi_web_view through loadDataWithBaseURL, with
        // the short text hidden.
        assertTrue(shadowOf(longView).getLastLoadDataWithBaseURL().data.contains("The green triangle stands next to"));

        POIPagerActivity tourB = pager(2, 5);
        assertEquals("file:///android_asset/poi_page.html", shadowOf((WebView) page(tourB, 0).findViewById(R.id.poi_web_view)).getLastLoadedUrl());
        // The father-sons page lists POIs 1 to 3; tapping one opens a BackNavBarActivity whose
        // controller names the short-text fragment class and carries the POI index.
        RecyclerView related = (RecyclerView) page(tourB, 1).findViewById(R.id.poi_related_list);
        assertEquals(Arrays.asList("1. Venus", "2. The blue rectangle", "3. The green triangle"), titles(related));
        row(related, 0).performClick();
        Intent son = shadowOf(tourB).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), son.getComponent().getClassName());
        assertEquals("fr.solrivo.smartguide.fragment.POIShortTextFragment", controller(son).action);
        assertEquals(1, controller(son).getDescription("poi_idx"));
    }

    // The game page from the package with its ring; selfie:, plain links in place, action:exit.
    @Test
    public void gameWebViewPageProgressSelfieLinksAndExit() throws Exception {
        AppSession session = SampleGuide.open();
        // View controller description 4 of the sample structure is the game page.
        GameWebViewActivity activity = game(session.appStructure.getViewControllerDescription(4));
        assertEquals("The little game", title(activity));
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        String start = "file:///android_asset/game/index.html";
        assertEquals(start, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The response for the start URL is read whole, since the "\\A" delimiter matches only at
        // input start, so its text can be checked.
        String page = new Scanner(client.shouldInterceptRequest(webView, start).getData(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("<h1>The little game</h1>"));

        DonutProgress ring = (DonutProgress) activity.findViewById(R.id.donut_progress);
        // The ring stays hidden until the chrome client reports progress; a report of 60 shows it
        // holding 60 once the looper runs.
        assertEquals(View.GONE, ring.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        SampleGuide.idle(500);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(60, ring.getProgress());

        // selfie: links are reported handled and open the selfie fragment inside a
        // BackNavBarActivity.
        assertTrue(click(webView, "selfie:take"));
        Intent selfie = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), selfie.getComponent().getClassName());
        assertEquals("fr.solrivo.smartguide.fragment.SelfieFragment", controller(selfie).action);

        // A plain file link is also reported handled but is loaded in the same WebView, so no
        // activity starts.
        assertTrue(click(webView, "file:///android_asset/game/page2.html"));
        assertEquals("file:///android_asset/game/page2.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // action:exit finishes the screen with no looper idle needed.
        click(webView, "action:exit");
        assertTrue(activity.isFinishing());
    }

    // audio:….player: the bar plays at once, pauses, seeks and counts down for .mp3; other files, or a page
    // from outside the package, hide it. Leaving the screen releases the player.
    @Test
    public void gameWebViewAudioBar() {
        AppSession session = SampleGuide.open();
        // Must run before the game screen is built so the player can prepare sound.mp3.
        registerSound();
        ActivityController<GameWebViewActivity> controller = gameController(session.appStructure.getViewControllerDescription(4));
        GameWebViewActivity activity = controller.get();
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        View bar = activity.findViewById(R.id.background_audio);
        assertEquals(View.GONE, bar.getVisibility());

        // The .player suffix after the file name brings up the bar; 90000 ms shows as 1:30
        // remaining and playback starts with the button checked.
        click(webView, "audio:sound.mp3.player");
        ToggleButton button = (ToggleButton) activity.findViewById(R.id.btn_sound);
        TextView time = (TextView) activity.findViewById(R.id.time_remaining);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar_sound);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("1:30", time.getText().toString());
        assertTrue(button.isChecked());
        // After one second of playback 89 s remain, shown 1:29, and the seek bar's max equals the
        // duration.
        SampleGuide.idle(1000);
        assertEquals(90000, seekBar.getMax());
        assertEquals("1:29", time.getText().toString());

        button.performClick();
        assertFalse(button.isChecked());
        // The seek is applied when tracking stops, so the test sets progress then calls
        // onStopTrackingTouch; resuming from 60000 of 90000 ms and playing 200 ms leaves 29800 ms,
        // shown 0:29.
        seekBar.setProgress(60000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        button.performClick();
        assertTrue(button.isChecked());
        SampleGuide.idle(200);
        // A range is checked because the exact position depends on how far the clock moved.
        assertTrue(seekBar.getProgress() >= 60000 && seekBar.getProgress() < 61000);
        assertEquals("0:29", time.getText().toString());

        // A non-mp3 file hides the bar, and so does an mp3 link once the page came from outside
        // the package.
        click(webView, "audio:sound.wav.player");
        assertEquals(View.GONE, bar.getVisibility());
        webView.loadUrl("https://example.org/game/index.html");
        click(webView, "audio:sound.mp3.player");
        assertEquals(View.GONE, bar.getVisibility());

        // audioPlayer and its MediaPlayer are private, so they are read by reflection; fragment 0
        // must be the game fragment. END after destroy shows the player was released.
        SMAAudioPlayer player = ReflectionHelpers.getField(activity.getFragmentManager().getFragments().get(0), "audioPlayer");
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    // With webiew_load_in_fragment, links open a new game screen and audio waits; back asks before leaving.
    @Test
    public void gameWebViewNewScreenLinksAndBackConfirm() {
        AppSession session = SampleGuide.open();
        registerSound();
        // Description 5 is a game page whose links open new screens.
        GameWebViewActivity activity = game(session.appStructure.getViewControllerDescription(5));
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        // The external link starts another GameWebViewActivity carrying the URL, while this
        // WebView stays on its lexicon page.
        assertTrue(click(webView, "https://example.org/"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.org/", controller(next).getDescription("webview_url"));
        assertEquals("file:///android_asset/lexique.html", shadowOf(webView).getLastLoadedUrl());

        // With a game/ path the bar appears but playback does not start.
        click(webView, "audio:game/sound.mp3.player");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.background_audio).getVisibility());
        assertFalse(((ToggleButton) activity.findViewById(R.id.btn_sound)).isChecked());

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the game?", shadowOf(dialog).getTitle().toString());
        // The negative button closes the dialog and keeps the screen; the positive one on a second
        // back finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SampleGuide.idle(1000);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SampleGuide.idle(1000);
        assertTrue(activity.isFinishing());
    }

    // The selfie screen takes a picture through the camera intent and shows it.
    @Test
    public void selfieTakesAndShowsPicture() {
        SampleGuide.open();
        // Camera permission is granted first so the button click can reach the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Bundle b = new Bundle();
        b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                StructureManager.getSelfieViewController(RuntimeEnvironment.getApplication(), "Selfie"));
        BackNavBarActivity activity = SampleGuide.start(BackNavBarActivity.class, b);
        assertEquals("Selfie", title(activity));
        activity.findViewById(R.id.selfie_button).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // A 40 by 30 bitmap goes back as the "data" extra, the thumbnail form of an
        // ACTION_IMAGE_CAPTURE result, and the image view must then hold that very bitmap.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        SampleGuide.idle(100);
        ImageView image = (ImageView) activity.findViewById(R.id.selfie_image);
        assertEquals(picture, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
