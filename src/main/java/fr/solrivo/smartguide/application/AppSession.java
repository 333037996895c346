/*
 * Holds one app session's loaded data (structure, description, content, beacon region, asset
 * manager) along with a set of style strings. The constructor links each POI media role to its
 * Media, then starts beacon ranging when a region is given and the device runs API 18 or later. It
 * then replaces default style values with entries from the class style description found under the
 * runtime class name. Ranging results go through an Estimote listener, which sets POI visibility
 * flags and notifies an optional BeaconMapListener. stopBeacon disconnects the manager.
 */
package fr.solrivo.smartguide.application;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;

import fr.solrivo.lib.SMAAssetManager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.config.AppDescription;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.function.BeaconMapListener;
import fr.solrivo.smartguide.data.function.BeaconRegion;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppSession {

    private String TAG = "AppSession";

    public int idx;
    public String packageName;
    public Context context;

    public AppStructure appStructure;
    public AppDescription appDescription;
    public AppContent appContent;
    /**
     * When null, no beacon ranging starts and initBeacon logs an error instead.
     */
    public BeaconRegion beaconRegion;
    public SMAAssetManager assetManager;

    // Variables Style
    public String COLOR_STATUS_BAR = "#CCCCCC";
    /**
     * Each default stays in force unless initDesign finds a non-null value under the matching
     * resource-string key; FONT_TITLE and FONT_DIALOG_TEXT default to empty strings.
     */
    public String BACKGROUND_NAVBAR = "#FFFFFF";
    public String COLOR_TITLE = "#FFFFFF";
    public String COLOR_TINT_SELECTED = "#FFFFFF";
    public String COLOR_TINT_ICON = "#FFFFFF";
    public String FONT_TITLE = "";
    public String COLOR_DROP_DOWN_TITLE = "#FFFFFF";
    public String COLOR_BACKGROUND_DROP_DOWN_TITLE = "#FFFFFF";
    public String COLOR_DIVIDER_DROP_DOWN = "#555555";
    public String COLOR_DROP_DOWN_VALIDATE = "#555555";
    public String COLOR_SPINNER_ON_OFF = "#555555";
    public String BACKGROUND_DIALOG_BACKGROUND = "#99FFFFFF";
    public String COLOR_DIALOG_TEXT = "#555555";
    public String COLOR_DIALOG_BUTTON_TEXT = "#789789";
    public String COLOR_DIALOG_BUTTON_TEXT_SELECTED = "#ABCABC";
    public String COLOR_DIALOG_FINISHED_PROGRESS = "#ABCABC";
    public String COLOR_DIALOG_UNFINISHED_PROGRESS = "#CCCCCC";
    public String FONT_DIALOG_TEXT = "";

    public AppSession(int idx, Context context,
                      AppStructure appStructure,
                      AppDescription appDescription,
                      AppContent appContent,
                      BeaconRegion beaconRegion,
                      String packageName,
                      SMAAssetManager assetManager
                      ) {
        this.idx = idx;
        this.appStructure = appStructure;
        this.appDescription = appDescription;
        this.appContent = appContent;
        this.beaconRegion = beaconRegion;
        this.packageName = packageName;
        this.context = context;
        this.assetManager = assetManager;

        // dispatchContent must run before any POI media lookup, because
        // POI.mediasWithRoleAndCategory reads mediaRole.media, which stays null until this step
        // fills it in.
        this.dispatchContent();
        this.initBeacon();
        this.initDesign();
    }

    // Pour chaque POI, assigner les medias dans la liste des mediaRole
    public void dispatchContent() {

        // With no content there is nothing to link; each MediaRole gets its media from appContent
        // by media_idx, overwriting any value it held before.
        if (appContent != null) {
            for (POI p : appContent.pois) {
                for (Media.MediaRole mediaRole : p.medias_roles) {
                    mediaRole.media = appContent.getMedia(mediaRole.media_idx);
                }
            }
        }
    }

    public void initBeacon(){
        if (this.beaconRegion != null) {
            // Ranging only starts on API 18 (JELLY_BEAN_MR2) or later; on an older device with a
            // region, nothing is logged and beaconManager stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.scanBeaconRegion();
            }
        }
        else
            Log.e(TAG,"Scan beacon disabled for this session");
    }

    public void scanBeaconRegion(){

        // Because this method is public, a direct call on a device below API 18 returns here
        // before any manager is created.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            return;
        }
        beaconManager = new BeaconManager(context.getApplicationContext());
        // Background scanning runs for 1000 ms per cycle (TimeUnit converts 1 s) with a 0 ms wait
        // between cycles.
        beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(1), 0);
        beaconManager.setRangingListener(new BeaconManager.RangingListener() {
            @Override
            public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
                // An empty beacon list reports noBeaconDetected to the listener, if one is set.
                if (!beacons.isEmpty()) {
                    // The first beacon in the reported list is the one treated as nearest; only
                    // its minor is compared with the configured beacons, not its major.
                    final Beacon nearestBeacon = beacons.get(0);
                    if (beaconRegion != null) {
                        boolean detected = false;
                        // Every configured beacon is visited even after a match, because the
                        // hiding pass below must update the POIs of each beacon.
                        for (fr.solrivo.smartguide.data.function.Beacon compareBeacon : beaconRegion.beacons) {

                            // POIS non détectés cachés
                            if ( beaconRegion.hide_poi_not_detected ) {
                                // POIs of the matching beacon are shown and POIs of any other
                                // beacon are hidden. Example: configured minors 1 and 2, nearest
                                // minor 2, so minor-1 POIs get isHidden true and minor-2 POIs
                                // false. A POI attached to several beacons keeps the value set by
                                // the last of them in the list.
                                for (POI poi : compareBeacon.getPOIs(appContent)) {
                                    if (compareBeacon.minor == nearestBeacon.getMinor()) {
                                        poi.isHidden = false;
                                    } else {
                                        poi.isHidden = true;
                                    }
                                }
                            }

                            // Mise à jour de la Map
                            if (!detected && compareBeacon.minor == nearestBeacon.getMinor() && beaconMapListener != null) {
                                beaconMapListener.onBeaconDetected(compareBeacon, beaconRegion.major);
                                detected = true;
                            }
                        }

                        // Aucun beacon de la région ne correspond
                        if (!detected && beaconMapListener != null)
                            beaconMapListener.noBeaconDetected();
                    }
                }
                else if (beaconMapListener != null)
                    beaconMapListener.noBeaconDetected();
            }
        });
        // With null UUID, major and minor, the region puts no filter on beacons, so all matching
        // happens in the listener above.
        final Region ALL_ESTIMOTE_BEACONS = new Region("regionId", null, null, null);
        // Ranging is started from the ready callback, after the asynchronous connect completes.
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                beaconManager.startRanging(ALL_ESTIMOTE_BEACONS);
            }
        });
    }

    /**
     * Kept so that ranging stops when this session is replaced.
     */
    protected BeaconManager beaconManager;

    /**
     * Does nothing when no manager was created, that is when the region was null or the device is
     * below API 18.
     */
    public void stopBeacon(){
        if (beaconManager != null)
            beaconManager.disconnect();
    }

    /**
     * Null until setBeaconMapListener is called; detections that arrive earlier still update POI
     * visibility but reach no listener.
     */
    public BeaconMapListener beaconMapListener ;

    public void setBeaconMapListener(BeaconMapListener beaconMapListener) {
        this.beaconMapListener = beaconMapListener;
    }

    /**
     * The style is looked up by getClass().getName(), so a subclass session reads the entry for
     * its own class name. Each key is a string resource resolved through RString. A non-null value
     * is cast to String and replaces the default; a missing class style or key leaves the defaults
     * in place.
     */
    public void initDesign(){
        // Récupérer le style associé à cette classe
        if (appStructure != null) {

            ClassStyleDescription classStyle = appStructure.getClassStyleDescription(getClass().getName());
            if (classStyle != null) {
                if (classStyle.getDescription(RString(R.string.app_color_status_bar)) != null)
                    COLOR_STATUS_BAR = (String) classStyle.getDescription(RString(R.string.app_color_status_bar));
                if (classStyle.getDescription(RString(R.string.app_bkg_nav_bar)) != null)
                    BACKGROUND_NAVBAR = (String) classStyle.getDescription(RString(R.string.app_bkg_nav_bar));
                if (classStyle.getDescription(RString(R.string.app_color_title)) != null)
                    COLOR_TITLE = (String) classStyle.getDescription(RString(R.string.app_color_title));
                if (classStyle.getDescription(RString(R.string.app_font_title)) != null)
                    FONT_TITLE = (String) classStyle.getDescription(RString(R.string.app_font_title));
                if (classStyle.getDescription(RString(R.string.app_color_tint_selected_nav_bar_button)) != null)
                    COLOR_TINT_SELECTED = (String) classStyle.getDescription(RString(R.string.app_color_tint_selected_nav_bar_button));
                if (classStyle.getDescription(RString(R.string.app_color_tint_main_icon)) != null)
                    COLOR_TINT_ICON = (String) classStyle.getDescription(RString(R.string.app_color_tint_main_icon));
                if (classStyle.getDescription(RString(R.string.app_color_bkg_dialog)) != null)
                    BACKGROUND_DIALOG_BACKGROUND = (String) classStyle.getDescription(RString(R.string.app_color_bkg_dialog));
                if (classStyle.getDescription(RString(R.string.app_color_dialog_text)) != null)
                    COLOR_DIALOG_TEXT = (String) classStyle.getDescription(RString(R.string.app_color_dialog_text));
                if (classStyle.getDescription(RString(R.string.app_color_dialog_btn_text)) != null)
                    COLOR_DIALOG_BUTTON_TEXT = (String) classStyle.getDescription(RString(R.string.app_color_dialog_btn_text));
                if (classStyle.getDescription(RString(R.string.app_color_dialog_btn_text_selected)) != null)
                    COLOR_DIALOG_BUTTON_TEXT_SELECTED = (String) classStyle.getDescription(RString(R.string.app_color_dialog_btn_text_selected));
                if (classStyle.getDescription(RString(R.string.app_font_dialog_text)) != null)
                    FONT_DIALOG_TEXT = (String) classStyle.getDescription(RString(R.string.app_font_dialog_text));
                if (classStyle.getDescription(RString(R.string.app_color_dialog_finished_progress)) != null)
                    COLOR_DIALOG_FINISHED_PROGRESS = (String) classStyle.getDescription(RString(R.string.app_color_dialog_finished_progress));
                if (classStyle.getDescription(RString(R.string.app_color_dialog_unfinished_progress)) != null)
                    COLOR_DIALOG_UNFINISHED_PROGRESS = (String) classStyle.getDescription(RString(R.string.app_color_dialog_unfinished_progress));
                if (classStyle.getDescription(RString(R.string.app_color_background_drop_down_title)) != null)
                    COLOR_BACKGROUND_DROP_DOWN_TITLE = (String) classStyle.getDescription(RString(R.string.app_color_background_drop_down_title));
                if (classStyle.getDescription(RString(R.string.app_color_drop_down_title)) != null)
                    COLOR_DROP_DOWN_TITLE = (String) classStyle.getDescription(RString(R.string.app_color_drop_down_title));
                if (classStyle.getDescription(RString(R.string.app_color_divider_drop_down)) != null)
                    COLOR_DIVIDER_DROP_DOWN = (String) classStyle.getDescription(RString(R.string.app_color_divider_drop_down));
                if (classStyle.getDescription(RString(R.string.app_color_drop_down_validate)) != null)
                    COLOR_DROP_DOWN_VALIDATE = (String) classStyle.getDescription(RString(R.string.app_color_drop_down_validate));
                if (classStyle.getDescription(RString(R.string.app_color_spinner_on_off)) != null)
                    COLOR_SPINNER_ON_OFF = (String) classStyle.getDescription(RString(R.string.app_color_spinner_on_off));
            }
        }
    }

    /**
     * Returns the text of a string resource, or null when the id names a resource of another type.
     * An id with no resource makes getResourceTypeName throw Resources.NotFoundException. Needs a
     * non-null context, which initDesign relies on from within the constructor.
     */
    protected String RString(int strId) {
        String str = null;
        if (context.getResources().getResourceTypeName(strId).equals("string")) {
            str = context.getResources().getString(strId);
        }

        return str;
    }
}
