/*
 * Robolectric tests for the guide's screen types: list, tabs, pager tabs, burger drawer, back
 * navigation bar, long text, media pager, and the dialogs and share panel of BaseActivity. Each
 * test opens the sample guide through SampleGuide, starts one screen, then checks what it shows
 * and which activity it starts next. The nested Screen subclass exposes BaseActivity's dialog and
 * share methods to the last test, and the clicks field counts its dialog button presses. draw,
 * link, resume and tap supply rendering and user input that Robolectric does not perform by
 * itself.
 */
package fr.solrivo.smartguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import fr.solrivo.smartguide.activity.BurgerActivity;
import fr.solrivo.smartguide.activity.ListActivity;
import fr.solrivo.smartguide.activity.PagerTabActivity;
import fr.solrivo.smartguide.activity.TabActivity;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.activity.minor.LongTextActivity;
import fr.solrivo.smartguide.activity.minor.MediaPagerActivity;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.GameWebViewFragment;
import fr.solrivo.smartguide.fragment.ListPOISearchFragment;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    // Opens the dialogs and the share panel of BaseActivity.
    public static class Screen extends BaseActivity {
        /**
         * Any count other than 1 or 2 gives the three-button dialog, and every button gets the
         * same listener.
         */
        void dialog(int buttons, View.OnClickListener l) {
            if (buttons == 1) launchDialog1Button("Message", "A", l);
            else if (buttons == 2) launchDialog2Buttons("Message", "A", "B", l, l);
            else launchDialog3Buttons("Message", "A", "B", "C", l, l, l);
        }

        void share(String msg) {
            openSharePanel(msg);
        }
    }

    /**
     * JUnit creates a new instance per test, so this count starts at 0 in the dialog test.
     */
    int clicks;

    static Bundle viewController(ViewControllerDescription vc) {
        Bundle b = new Bundle();
        b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, vc);
        return b;
    }

    /**
     * Requires the next started intent to target BackNavBarActivity and returns its controller
     * description; when nothing was started the null intent fails with a NullPointerException.
     */
    static ViewControllerDescription started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), next.getComponent().getClassName());
        return (ViewControllerDescription) next.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
    }

    // Draws the window as the screen would: a drawer settles while drawn.
    static void draw(Activity a) {
        // Thirty frames 16 ms apart, 480 ms in all, give the drawer time to finish moving.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            SampleGuide.idle(16);
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    static int colour(String c) {
        return Color.parseColor(c);
    }

    // ListActivity: a row with its image per page, a tap opens the page, back twice within 2 s leaves.
    @Test
    public void listShowsOneRowPerPageOpensItAndLeavesOnDoubleBack() {
        // A 1000dp tall screen fits all four rows, so each one is laid out as a child of the list.
        RuntimeEnvironment.setQualifiers("h1000dp");
        SampleGuide.open();
        ListActivity a = SampleGuide.start(ListActivity.class, new Bundle());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            // Each row is itself an ImageView whose picture is 120 px high.
            assertEquals(120, ((ImageView) list.getChildAt(i)).getDrawable().getIntrinsicHeight());
        }
        list.getChildAt(1).performClick();
        assertEquals(2, started(a).getIdx());

        // The first back only shows the toast; after 2.1 s that window has passed, so the next
        // back warns again, and the third, right after, finishes.
        a.onBackPressed();
        assertEquals(a.getString(R.string.double_tap_to_leave), ShadowToast.getTextOfLatestToast());
        SampleGuide.idle(2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // TabActivity, PagerTabActivity: a tab per page (own selected icon or tint), the page, title and action follow.
    @Test
    public void tabScreensShowOneTabPerPageAndFollowTheSelection() {
        SampleGuide.open();
        for (Activity a : new Activity[]{SampleGuide.start(TabActivity.class, new Bundle()), SampleGuide.start(PagerTabActivity.class, new Bundle())}) {
            boolean pagerTab = a instanceof PagerTabActivity;
            // Only PagerTabActivity tints with #E65028 and shows a title and action button;
            // TabActivity's tint is black.
            String tint = pagerTab ? "#E65028" : "#000000";
            TabLayout tab = a.findViewById(R.id.tab);
            ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
            assertEquals(4, pager.getAdapter().getCount());
            assertEquals(4, tab.getTabCount());
            String[] titles = {"List", "Map", "Scan", "Game"};
            for (int i = 0; i < 4; i++) {
                assertEquals(titles[i], tab.getTabAt(i).getText());
                // mutate gives a private copy so setting the selected state leaves the tab's icon
                // alone; tab 0 has its own selected icon and so no filter, while tabs 1 to 3 get
                // the SRC_IN tint, compared through PorterDuffColorFilter equality.
                Drawable icon = tab.getTabAt(i).getIcon().mutate();
                icon.setState(new int[]{android.R.attr.state_selected});
                Object filter = i == 0 ? null : new PorterDuffColorFilter(colour(tint), PorterDuff.Mode.SRC_IN);
                assertEquals(filter, icon.getCurrent().getColorFilter());
                assertEquals(48, icon.getCurrent().getIntrinsicWidth());
            }
            SwitchTitleView title = (SwitchTitleView) a.findViewById(R.id.title);
            View action = a.findViewById(R.id.btn_action);
            if (pagerTab) {
                assertEquals("Collection", title.getText());
                assertEquals(View.VISIBLE, action.getVisibility());
            }
            // Selecting tab 1 must move the pager; on PagerTabActivity the title becomes Map and
            // the action button becomes invisible.
            tab.getTabAt(1).select();
            SampleGuide.idle(500);
            assertEquals(1, pager.getCurrentItem());
            if (pagerTab) {
                assertEquals("Map", title.getText());
                assertEquals(View.INVISIBLE, action.getVisibility());
            }
        }
    }

    // BurgerActivity: btn_home opens the drawer, a row shows its page, the class style applies.
    @Test
    public void burgerOpensItsDrawerShowsTheChosenPageInTheClassStyle() {
        SampleGuide.open();
        BurgerActivity a = SampleGuide.start(BurgerActivity.class, new Bundle());
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.burger_drawer);
        a.findViewById(R.id.btn_home).performClick();
        // Drawing is needed because the drawer only moves as frames are drawn.
        draw(a);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        RecyclerView menu = (RecyclerView) a.findViewById(R.id.burger_menu_list);
        assertEquals(colour("#2B2B2B"), ((ColorDrawable) menu.getBackground()).getColor());
        assertEquals(4, menu.getChildCount());
        // The third menu row, index 2, is checked for the style's colours, default typeface and
        // image scale; clicking it sets the pager to item 2.
        ViewGroup row = (ViewGroup) menu.getChildAt(2);
        TextView rowTitle = row.findViewById(R.id.row_title);
        ImageView rowImage = row.findViewById(R.id.row_image);
        assertEquals("Scan a work", rowTitle.getText().toString());
        assertEquals(colour("#E65028"), rowTitle.getCurrentTextColor());
        assertSame(Typeface.DEFAULT, rowTitle.getTypeface());
        assertEquals(ImageView.ScaleType.FIT_START, rowImage.getScaleType());
        assertEquals(View.VISIBLE, rowImage.getVisibility());
        row.performClick();
        SampleGuide.idle(500);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
    }

    // BackNavBarActivity: its page and title, the right action flips in place and ends the chain, back slides out.
    @Test
    public void backNavBarShowsItsPageFlipsToTheRightActionAndSlidesOut() {
        AppSession s = SampleGuide.open();
        // Description 1 is the collection list page.
        BackNavBarActivity a = SampleGuide.start(BackNavBarActivity.class, viewController(s.appStructure.getViewControllerDescription(1)));
        View container = a.findViewById(R.id.animate_layout);
        SwitchTitleView title = (SwitchTitleView) a.findViewById(R.id.title);
        ImageView action = (ImageView) a.findViewById(R.id.btn_action);
        assertTrue(a.getFragmentManager().findFragmentById(R.id.animate_layout) instanceof ListPOISearchFragment);
        assertEquals("Collection", title.getText());
        assertEquals(0f, container.getTranslationX(), 0f);

        // The list's view is kept before the flip, since afterwards the container holds the new
        // fragment.
        View list = ((ViewGroup) container).getChildAt(0);
        // After the flip the old view is turned 180 degrees, the lexicon page faces front, and the
        // action button is cleared so no further flip follows.
        action.performClick();
        SampleGuide.idle(1000);
        Fragment lexicon = a.getFragmentManager().findFragmentById(R.id.animate_layout);
        assertTrue(lexicon instanceof GameWebViewFragment);
        assertEquals(180f, list.getRotationY(), 0f);
        assertEquals(0f, lexicon.getView().getRotationY(), 0f);
        assertEquals("Lexicon", title.getText());
        assertNull(action.getDrawable());
        assertFalse(action.isClickable());

        a.onBackPressed();
        SampleGuide.idle(1000);
        // Back slides the container out by the full window width, then hides it and finishes.
        assertEquals(a.getWindow().getDecorView().getWidth(), container.getTranslationX(), 0f);
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertTrue(a.isFinishing());
    }

    // LongTextActivity: the styled text, each kind of link, a tap closes unless it followed a lookup.
    @Test
    public void longTextShowsTheStyledTextFollowsItsLinksAndClosesOnATap() {
        AppSession s = SampleGuide.open();
        // POI 3 supplies the HTML and the title.
        POI poi = s.appContent.getPOI(3);
        Bundle b = new Bundle();
        b.putString(InitConfig.INTENT_EXTRA_TEMPLATE_HTML, poi.long_text);
        b.putString(InitConfig.INTENT_EXTRA_TITLE, poi.title);
        LongTextActivity a = SampleGuide.start(LongTextActivity.class, b);
        WebView web = (WebView) a.findViewById(R.id.long_text_web_view);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The HTML is wrapped in a page with a style block first and the POI text as body.
        assertTrue(page.startsWith("<html><head><style type=\"text/css\">\nbody{color: #333333;}"));
        assertTrue(page.endsWith("<body>" + poi.long_text + "</body></html>"));
        assertEquals(poi.title, ((SwitchTitleView) a.findViewById(R.id.title)).getText());

        link(web, "lookup:venus");
        // A tap right after a lookup must not close the screen.
        assertEquals("lexique.html#venus", started(a).getDescription("webview_url"));
        tap(web);
        assertFalse(a.isFinishing());
        // Pause then resume, as when a started screen returns, before each following link.
        resume(a);
        link(web, "poi://1");
        ViewControllerDescription vc = started(a);
        assertEquals("fr.solrivo.smartguide.fragment.POIShortTextFragment", vc.getAction());
        assertEquals(1, vc.getDescription("poi_idx"));
        resume(a);
        link(web, "https://example.org/");
        vc = started(a);
        assertEquals("https://example.org/", vc.getDescription("webview_url"));
        assertEquals("example.org", vc.getTitle(a));

        // Video, tel: and mailto: links go to system intents: a view, a dial, and a chooser
        // wrapping SENDTO.
        link(web, "https://www.youtube.com/embed/x");
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/embed/x", video.getDataString());
        link(web, "tel:0102030405");
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0102030405", dial.getDataString());
        link(web, "mailto:guide@example.org");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:guide@example.org", mail.getDataString());

        // A tap with no lookup before it closes the screen.
        tap(web);
        assertTrue(a.isFinishing());
    }

    static void link(WebView web, String url) {
        // Every link given must be handled by the client, not loaded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    static void resume(Activity a) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
    }

    static void tap(View v) {
        // Down and up 50 ms apart at one point make a tap; the idle lets delayed tap handling run.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        SampleGuide.idle(1000);
    }

    // MediaPagerActivity: a page per additional image, counter and arrows, a tap hides and shows the arrows.
    @Test
    public void mediaPagerCountsPagesMovesWithItsArrowsAndHidesThemOnATap() {
        AppSession s = SampleGuide.open();
        Bundle b = new Bundle();
        // POI 1 has two additional images; the RestrictedTourPOI is built with 0 as its second
        // argument.
        b.putSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI, new RestrictedTourPOI(s.appContent.getPOI(1), 0));
        MediaPagerActivity a = SampleGuide.start(MediaPagerActivity.class, b);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        SwitchTitleView title = (SwitchTitleView) a.findViewById(R.id.title);
        ImageView previous = (ImageView) a.findViewById(R.id.previousImage);
        ImageView next = (ImageView) a.findViewById(R.id.nextImage);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", title.getText());
        // At either end the arrow is dimmed to 0.5 alpha rather than hidden.
        assertEquals(0.5f, previous.getAlpha(), 0f);
        assertEquals(1f, next.getAlpha(), 0f);

        next.performClick();
        SampleGuide.idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", title.getText());
        assertEquals(1f, previous.getAlpha(), 0f);
        assertEquals(0.5f, next.getAlpha(), 0f);
        next.performClick();
        // Next on the last page keeps the pager on item 1.
        assertEquals(1, pager.getCurrentItem());
        previous.performClick();
        SampleGuide.idle(500);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/2", title.getText());

        // findViewById on the pager returns the first media_image among its pages.
        ImageView image = (ImageView) pager.findViewById(R.id.media_image);
        assertEquals(120, image.getDrawable().getIntrinsicHeight());
        // Each tap on the image toggles both arrows between GONE and VISIBLE.
        image.performClick();
        assertEquals(View.GONE, previous.getVisibility());
        assertEquals(View.GONE, next.getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    // BaseActivity: the 1-, 2- and 3-button dialogs in the session's colours, and the share chooser.
    @Test
    public void baseDialogsUseTheSessionColoursAndTheSharePanelIsAChooser() {
        SampleGuide.open();
        Screen a = SampleGuide.start(Screen.class, new Bundle());
        View.OnClickListener count = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;
            }
        };
        // Button ids for each dialog size, read left to right; their labels must be A, B and C in
        // turn.
        int[][] buttons = {{R.id.dialog_button}, {R.id.dialog_button_left, R.id.dialog_button_right},
                {R.id.dialog_button_left, R.id.dialog_button_center, R.id.dialog_button_right}};
        for (int n = 1; n <= 3; n++) {
            a.dialog(n, count);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertFalse(shadowOf(d).isCancelableOnTouchOutside());
            assertEquals(colour("#F2FFFFFF"), ((ColorDrawable) d.findViewById(R.id.dialog_background).getBackground()).getColor());
            TextView message = d.findViewById(R.id.dialog_message);
            assertEquals("Message", message.getText().toString());
            assertEquals(colour("#333333"), message.getCurrentTextColor());
            for (int i = 0; i < n; i++) {
                TextView button = d.findViewById(buttons[n - 1][i]);
                assertEquals("ABC".substring(i, i + 1), button.getText().toString());
                assertEquals(colour("#2B2B2B"), button.getTextColors().getDefaultColor());
                // Labels are #2B2B2B normally and #E65028 in the selected state.
                assertEquals(colour("#E65028"), button.getTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
                button.performClick();
            }
        }
        // 1 + 2 + 3 presses give 6, showing every button calls its listener.
        assertEquals(6, clicks);

        // The message must end up as the EXTRA_TEXT of a text/plain ACTION_SEND inside a chooser
        // titled Share.
        a.share("See this");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("See this", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
