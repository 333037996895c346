/*
 * Robolectric tests that drive the beacon map and AR pages against the sample guide that
 * SampleGuide loads. Beacon readings are fed through BeaconManager.report, and AR contexts through
 * the VDAR SDK controller's triggerSensor. host builds a PagerTabActivity on session 1 with
 * Bluetooth on, and page scrolls the pager to a fragment. map and layers identify the floor image
 * shown by comparing bitmaps. clear resets static flags by reflection so each test sees first-time
 * behaviour whatever ran before.
 */
package fr.solrivo.smartguide;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.vidinoti.android.vdarsdk.Sensor;
import com.vidinoti.android.vdarsdk.VDARAnnotationView;
import com.vidinoti.android.vdarsdk.VDARContext;
import com.vidinoti.android.vdarsdk.VDARRemoteController;
import com.vidinoti.android.vdarsdk.VDARSDKController;
import com.vidinoti.android.vdarsdk.VDARTagPrior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.solrivo.smartguide.activity.PagerTabActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.function.BeaconMapListener;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.ARFragment;
import fr.solrivo.smartguide.fragment.MapBeaconFragment;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    // Ranging tells the listener the nearest region beacon, or none, and hides the other POIs.
    @Test
    public void rangingTellsNearestRegionBeaconAndHidesOtherPOIs() {
        final AppSession session = SampleGuide.open();
        final List<String> told = new ArrayList<>();
        session.setBeaconMapListener(new BeaconMapListener() {
            public void onBeaconDetected(fr.solrivo.smartguide.data.function.Beacon beacon, int major) {
                told.add(beacon.map_layer_name + "/" + major);
            }

            public void noBeaconDetected() {
                told.add("none");
            }
        });
        SampleGuide.idle(0);
        // Beacon 2 comes first, so its region wins: the listener hears room_b, POIs 1 and 2 are
        // hidden, and 3 and 4 stay visible.
        BeaconManager.report(asList(new Beacon(2), new Beacon(1)));
        assertEquals(asList(true, true, false, false), hidden(session));
        // Beacon 1 first flips it: room_a is told and only POIs 3 and 4 are hidden.
        BeaconManager.report(asList(new Beacon(1), new Beacon(2)));
        assertEquals(asList(false, false, true, true), hidden(session));
        BeaconManager.report(Collections.<Beacon>emptyList());
        // Only the first beacon counts: beacon 9 belongs to no region, so the listener hears none
        // even though beacon 1 follows.
        BeaconManager.report(asList(new Beacon(9), new Beacon(1)));
        assertEquals(asList("room_b/1", "room_a/1", "none", "none"), told);
        // With no region detected, every POI ends up hidden.
        assertEquals(asList(true, true, true, true), hidden(session));
    }

    // The first beacon shows its layer, another replaces it after 4 readings in a row, 20 empty ones clear it.
    @Test
    public void mapBeaconLayerFollowsSteadyReadings() {
        ViewGroup map = map(host().get());
        // The first reading shows room_a at once.
        report(1, 1);
        assertEquals(asList("room_a"), layers(map));
        // Three readings of beacon 2 are not enough; the fourth in a row switches the layer to
        // room_b.
        report(2, 3);
        assertEquals(asList("room_a"), layers(map));
        report(2, 1);
        assertEquals(asList("room_b"), layers(map));
        // 19 empty readings keep room_b; the 20th clears it.
        report(0, 19);
        assertEquals(asList("room_b"), layers(map));
        report(0, 1);
        assertEquals(asList(), layers(map));
    }

    // Bluetooth off: asks once to enable it; a refusal clears the layer.
    @Test
    public void mapBeaconAsksBluetoothOnceAndRefusalClearsLayer() throws Exception {
        // bluetoothAsked is static, so it is reset for the first-time request to happen.
        clear(MapBeaconFragment.class, "bluetoothAsked");
        enableBluetooth(false);
        SampleGuide.open();
        PagerTabActivity activity = SampleGuide.start(PagerTabActivity.class, new Bundle());
        ViewGroup map = map(activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Readings still show a layer while the enable request is pending.
        report(1, 1);
        assertEquals(asList("room_a"), layers(map));
        // Refusing the request removes the shown layer.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(asList(), layers(map));
        // A second activity finds the flag set and makes no new request.
        assertNull(shadowOf(SampleGuide.start(PagerTabActivity.class, new Bundle())).getNextStartedActivityForResult());
    }

    // The AR view pauses and resumes with the fragment.
    @Test
    public void arViewPausesAndResumesWithFragment() {
        ActivityController<PagerTabActivity> controller = host();
        // Page 2 of the pager holds the AR fragment.
        VDARAnnotationView arView = (VDARAnnotationView) page(controller.get(), 2, ARFragment.class).getView().findViewById(R.id.arview);
        assertTrue(arView.isResumed());
        controller.pause();
        assertFalse(arView.isResumed());
        controller.resume();
        assertTrue(arView.isResumed());
    }

    // Offline, a sync shows the snackbar; refresh retries it (tag only), showing the dialog while it runs.
    @Test
    public void arSyncOfflineSnackbarRefreshShowsLoadingDialog() throws Exception {
        // syncInProgress is static and is reset so a sync can start.
        clear(ARFragment.class, "syncInProgress");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the AR page shows the offline snackbar and no dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        View ar = page(host().get(), 2, ARFragment.class).getView();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("No internet connection", ((TextView) ar.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the snackbar action retries the sync.
        ar.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // Runs main-looper tasks one at a time, up to 50, until the dialog appears, so it is
        // checked while the sync is still running.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading…", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        // The retry sends a single tag prior, "sample".
        assertEquals("sample", ((VDARTagPrior) VDARRemoteController.getInstance().getLastPriors().get(0)).getTag());
        SampleGuide.idle(1000);
        // After a simulated second, the sync has finished and the dialog has closed.
        assertFalse(dialog.isShowing());
    }

    // The AR screen left before the SDK has loaded (step 0) or before the sync reports (step 1): nothing shows, later syncs run.
    @Test
    public void arSyncAfterLeavingShowsNothing() throws Exception {
        clear(ARFragment.class, "syncInProgress");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        for (int step = 0; step < 2; step++) {
            shadowOf(cm).setActiveNetworkInfo(null);
            Activity activity = host().get();
            Fragment ar = page(activity, 2, ARFragment.class);
            shadowOf(cm).setActiveNetworkInfo(online);
            ar.getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
            // In step 1, one main-looper task runs before the fragment is removed; step 0 removes
            // it straight away.
            if (step == 1) shadowOf(Looper.getMainLooper()).runOneTask();
            // commitNow removes the fragment synchronously, before any pending sync work runs.
            activity.getFragmentManager().beginTransaction().remove(ar).commitNow();
            SampleGuide.idle(1000);
            assertNull(ShadowDialog.getLatestDialog());
        }
        // A fresh host after both aborted attempts sends new priors, showing that neither attempt
        // left a sync marked as running.
        List<?> priors = VDARRemoteController.getInstance().getLastPriors();
        host();
        assertTrue(priors != VDARRemoteController.getInstance().getLastPriors());
    }

    // A context "poi:N" opens POI N; any other name or an unknown POI opens nothing.
    @Test
    public void arContextPoiOpensThatPoiOnly() {
        PagerTabActivity activity = host().get();
        page(activity, 2, ARFragment.class);
        trigger("poi:3");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), opened.getComponent().getClassName());
        // The opened page carries poi_idx 3 in its description.
        assertEquals(3, ((ViewControllerDescription) opened.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER)).getDescription("poi_idx"));
        // The trigger opened exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An unknown POI, another prefix, a missing number and a non-numeric number each open
        // nothing.
        for (String name : new String[]{"poi:99", "room:3", "poi", "poi:x"}) trigger(name);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Turns Bluetooth on, loads the guide, runs the activity through setup and then lets a second
     * of scheduled work run.
     */
    private static ActivityController<PagerTabActivity> host() {
        enableBluetooth(true);
        SampleGuide.open();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagerTabActivity.class).putExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, 1);
        ActivityController<PagerTabActivity> controller = Robolectric.buildActivity(PagerTabActivity.class, intent).setup();
        SampleGuide.idle(1000);
        return controller;
    }

    /**
     * Jumps the pager without animation and returns the first attached fragment of that type, or
     * null.
     */
    private static Fragment page(Activity activity, int position, Class<? extends Fragment> type) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        SampleGuide.idle(100);
        for (Fragment f : activity.getFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    /**
     * setBoolean with a null target works only on static fields.
     */
    private static void clear(Class<?> type, String flag) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(flag);
        field.setAccessible(true);
        field.setBoolean(null, false);
    }

    private static ViewGroup map(Activity activity) {
        return (ViewGroup) page(activity, 1, MapBeaconFragment.class).getView().findViewById(R.id.map_view);
    }

    private static void enableBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    private static void trigger(String name) {
        VDARSDKController.getInstance().triggerSensor(new Sensor(), new VDARContext(name));
    }

    /**
     * Minor 0 means an empty reading; otherwise each reading holds one beacon with that minor.
     */
    private static void report(int minor, int times) {
        for (int i = 0; i < times; i++) BeaconManager.report(minor == 0 ? Collections.<Beacon>emptyList() : asList(new Beacon(minor)));
    }

    /**
     * Hidden state of POIs 1 to 4 in the sample guide.
     */
    private static List<Boolean> hidden(AppSession session) {
        List<Boolean> hidden = new ArrayList<>();
        for (int i = 1; i <= 4; i++) hidden.add(session.appContent.getPOI(i).isHidden);
        return hidden;
    }

    /**
     * Each child image counts only if its bitmap matches the room_a or room_b file exactly;
     * unmatched children are left out.
     */
    private static List<String> layers(ViewGroup map) {
        List<String> layers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) map.getChildAt(i)).getDrawable()).getBitmap();
            for (String name : new String[]{"room_a", "room_b"})
                if (shown.sameAs(BitmapFactory.decodeFile(new File(SampleGuide.FOLDER, name + "_25_01.png").getPath()))) layers.add(name);
        }
        return layers;
    }
}
