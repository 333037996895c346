/*
 * Shows a camera-driven augmented-reality view and opens a POI screen when the VDAR SDK fires a
 * sensor for a context named like "poi:<index>". onCreateView starts the SDK singleton, registers
 * this fragment for SDK and sensor events, hands the camera feed to the controller and wires the
 * annotation view from the layout; onDestroyView unregisters both receivers. Pause and resume are
 * forwarded to the annotation view, and every onStart after the first swaps in a fresh annotation
 * view. Remote context syncs go through synchronize, where a class-wide flag allows one pending
 * sync at a time, and offline progress shows a snackbar whose action calls synchronize again.
 */
package fr.solrivo.smartguide.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vidinoti.android.vdarsdk.Sensor;
import com.vidinoti.android.vdarsdk.VDARAnnotationView;
import com.vidinoti.android.vdarsdk.VDARCode;
import com.vidinoti.android.vdarsdk.VDARContext;
import com.vidinoti.android.vdarsdk.VDARPrior;
import com.vidinoti.android.vdarsdk.VDARRemoteController;
import com.vidinoti.android.vdarsdk.VDARSDKController;
import com.vidinoti.android.vdarsdk.VDARSDKControllerEventReceiver;
import com.vidinoti.android.vdarsdk.VDARSDKSensorEventReceiver;
import com.vidinoti.android.vdarsdk.VDARTagPrior;
import com.vidinoti.android.vdarsdk.camera.DeviceCameraImageSender;

import fr.solrivo.commonlib.dialog.SMADialog;
import fr.solrivo.commonlib.dialog.SMADialogListener;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ARFragment extends BaseFragment implements VDARSDKControllerEventReceiver, VDARSDKSensorEventReceiver {
    private static String TAG = "ARFragment";

    /**
     * License key passed to VDARSDKController.startSDK, which startSDK calls only when no
     * controller singleton exists yet.
     */
    private final static String MY_SDK_LICENSE_KEY = "YOUR_SDK_LICENSE_KEY";

    protected View view;
    protected ViewControllerDescription viewController;

    /**
     * Stays null when the DeviceCameraImageSender constructor throws IOException.
     */
    protected DeviceCameraImageSender imageSender = null;
    /**
     * Taken from the layout in initContentViews; onStart replaces it with a new instance on every
     * restart.
     */
    protected VDARAnnotationView annotationView = null;
    protected RelativeLayout relativeLayout;

    /**
     * Static, so it is shared by every ARFragment instance; every read and write happens inside
     * synchronized (ARFragment.class).
     */
    private static boolean syncInProgress = false;

    /**
     * Set to false at the end of the first onStart, so only later onStart calls rebuild the
     * annotation view.
     */
    protected boolean firstlaunch = true; //Le premier lancement n'est pas considéré comme restart

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The controller must exist before the getInstance() calls below; startSDK creates it only
        // when getInstance() returns null.
        startSDK(this.getActivity());

        //Initialise le contexte de la VDAR SDK
        VDARSDKController.getInstance().setActivity(this.getActivity());

        //Commence à écouter le statut de la SDK
        VDARSDKController.getInstance().registerEventReceiver(this);

        //Commence l'écoute des capteurs
        VDARSDKController.getInstance().registerSensorEventReceiver(this);

        try {
            imageSender = new DeviceCameraImageSender();
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        //Donne le flux de la caméra à la SDK
        VDARSDKController.getInstance().setImageSender(imageSender);

        // Must run before initContentViews, which looks up the annotation view through the view
        // field.
        view = inflater.inflate(R.layout.fragment_ar, container, false);

        relativeLayout = (RelativeLayout) view.findViewById(R.id.ar_layout);

        // initContentViews already requests a sync, so the synchronize call below returns at the
        // flag check while that sync is still pending.
        initContentViews();

        //initialise le design
        initDesign(getClass().getName());

        //Notifie l'annotationView qu'elle a été requêté pour être démarrée
        if (annotationView != null)
            annotationView.onResume();

        //Lancer la synchronization de la base de données
        synchronize(null);

        return view;
    }

    /**
     * Resumes the annotation view whenever the fragment is reported visible; becoming invisible
     * does not pause it here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (annotationView != null && isVisibleToUser)
            annotationView.onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Notifie l'annotationView qu'elle doit être reprise
        if (annotationView != null) {
            annotationView.onResume();
        }
    }

    /**
     * On the first start nothing is rebuilt, because onCreateView has just set the view up. On
     * later starts the old annotation view is removed and a new one with the same dark-screen and
     * speed settings is appended to relativeLayout, so RelativeLayout draws it above earlier
     * children.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (annotationView != null && !firstlaunch) {
            //reset annotationView
            relativeLayout.removeView(annotationView);
            annotationView = new VDARAnnotationView(getActivity());
            annotationView.setDarkScreenMode(false);
            annotationView.setAnimationSpeed(1);
            annotationView.onResume();
            relativeLayout.addView(annotationView);

            //Relancer la synchronization de la base de données
            synchronize(null);
        }
        firstlaunch = false;

    }

    @Override
    public void onPause() {
        super.onPause();

        //Notifie l'annotationView qu'elle doit être mis en pause
        if (annotationView != null) {
            annotationView.onPause();
        }
    }

    /**
     * Mirrors the registrations made in onCreateView, so each created view holds exactly one
     * registration of each kind.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Arrête l'écoute de la SDK et des capteurs, reprise au prochain onCreateView
        VDARSDKController.getInstance().unregisterEventReceiver(this);
        VDARSDKController.getInstance().unregisterSensorEventReceiver(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (VDARSDKController.getInstance() != null) {
            VDARSDKController.getInstance().releaseMemory();
        }
    }

    /**
     * viewController stays null when the fragment has no arguments, and synchronize then adds no
     * tag prior.
     */
    @Override
    protected void initContentViews() {

        //Récupère les données sérialisées transmises à l'activité
        Bundle b = this.getArguments();

        if (b != null) {
            viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        //Annotation view setup
        annotationView = (VDARAnnotationView) view.findViewById(R.id.arview);
        annotationView.setDarkScreenMode(false);
        annotationView.setAnimationSpeed(1);

        //Lancer la synchronization de la base de données
        synchronize(null);
    }

    @Override
    protected void initDesign(String classPath) {
    }

    /**
     * AR content is stored under the app's files directory in "arcontent". When a controller
     * already exists the call does nothing, so later fragments reuse the first singleton and its
     * key.
     */
    static void startSDK(Context context) {

        //Start the SDK singleton if necessary
        if (VDARSDKController.getInstance() == null) {

            String path = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/arcontent";
            Log.e(TAG, "startSDK : " + path);
            VDARSDKController.startSDK(context, path, MY_SDK_LICENSE_KEY);
        }
    }

    /**
     * The SDK callbacks with empty bodies ignore those events; only onExitContext logs, and sensor
     * triggers are handled in onSensorTriggered.
     */
    @Override
    public void onCodesRecognized(ArrayList<VDARCode> arrayList) {

    }

    @Override
    public void onFatalError(String s) {

    }

    @Override
    public void onPresentAnnotations() {

    }

    @Override
    public void onAnnotationsHidden() {

    }

    @Override
    public void onTrackingStarted(int i, int i1) {

    }

    @Override
    public void onEnterContext(VDARContext vdarContext) {

    }

    @Override
    public void onExitContext(VDARContext vdarContext) {
        Log.e(TAG, "onExitContext - VDARContext name : "  + vdarContext.getName());
    }

    /**
     * The SDK's own sync request is not acted on; syncs start from onCreateView, initContentViews,
     * onStart and the snackbar action.
     */
    @Override
    public void onRequireSynchronization(ArrayList<VDARPrior> arrayList) {
    }

    /**
     * Permission results are passed to the SDK controller unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        VDARSDKController.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Check-and-set of the flag happens under one lock, so two concurrent callers cannot both
     * start a sync. The work is queued with addNewAfterLoadingTask to run after the SDK's loading.
     * Every call shown passes null for priors.
     */
    private void synchronize(final ArrayList<VDARPrior> priors) {
        //Synchronize remote contexts

        synchronized (ARFragment.class) {
            if (syncInProgress) {
                return;
            }

            // The flag is cleared when the remote controller reports completion, or when no sync starts.
            syncInProgress = true;
        }
        VDARSDKController.getInstance().addNewAfterLoadingTask(new Runnable() {
            @Override
            public void run() {

                // Once the user has left the screen, no sync starts; the next AR screen starts one.
                if (getActivity() == null) {
                    synchronized (ARFragment.class) {
                        syncInProgress = false;
                    }
                    return;
                }

                // A copy is built so the caller's list is never modified. If the view controller's
                // "tag" description is "hall", the list ends up as [VDARTagPrior("hall")].
                ArrayList<VDARPrior> priors_list = new ArrayList<>();
                if (priors != null) priors_list.addAll(priors);

                if (viewController != null && viewController.getDescription("tag") != null) {
                    priors_list.add(new VDARTagPrior((String) viewController.getDescription("tag")));
                }

                Log.e(TAG, "Starting sync");
                // The dialog is only built here; it appears on non-final progress updates while
                // online and is cancelled on completion.
                final SMADialog downloadDialog = new SMADialog(getActivity())
                        .cancelableOnTouchOutside(false)
                        .setCustomlayout(R.layout.dialog_download_indeterminate, new SMADialogListener() {
                            @Override
                            public void onCreate(final Dialog dialog) {

                                ((ProgressBar) dialog.findViewById(R.id.progress_bar)).setIndeterminate(true);
                                TextView message = ((TextView) dialog.findViewById(R.id.dialog_text));
                                message.setText(R.string.loading);
                                ((Button) dialog.findViewById(R.id.dialog_button_retry)).setVisibility(View.INVISIBLE);
                                Button cancelButton = ((Button) dialog.findViewById(R.id.dialog_button_cancel));
                                cancelButton.setText(R.string.enable_gps_cancel_button);
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling only closes the dialog; it does not stop the
                                        // remote sync or clear syncInProgress.
                                        dialog.cancel();
                                    }
                                });
                            }
                        });
                // The observer may be called many times: several progress updates and one
                // completed update.
                VDARRemoteController.getInstance().syncRemoteContextsAsynchronouslyWithPriors(priors_list, new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        // The cast assumes the remote controller always sends ObserverUpdateInfo
                        // as the update data.
                        VDARRemoteController.ObserverUpdateInfo info = (VDARRemoteController.ObserverUpdateInfo) data;

                        // Completion clears the flag even if the user has left the screen, so the
                        // next synchronize call can start a new sync.
                        if (info.isCompleted()) {
                            downloadDialog.cancel();
                            Log.e(TAG, "Done syncing. Synced " + info.getFetchedContexts().size() + " models.");
                            synchronized (ARFragment.class) {
                                syncInProgress = false;
                            }

                        } else if (getActivity() != null) {
                            // Each progress update that is not final shows the dialog again while
                            // online. When offline, it shows the retry snackbar instead. Once the
                            // user has left the screen, nothing is shown.
                            if(Utils.isOnline(getActivity())){
                                downloadDialog.show();
                            }else{
                                makeSnackbar();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Navigates to a POI when the triggered context's name has the form "poi:<index>" in any
     * letter case. For "POI:12", the first part lowercases to "poi", the index parses to 12, and
     * appContent.getPOI(12) is opened. "poi:abc" hits NumberFormatException, which is printed and
     * ignored. A bare "poi" fails the length check.
     */
    @Override
    public void onSensorTriggered(Sensor sensor, final VDARContext vdarContext) {

        if (getActivity() != null && vdarContext != null)
        {
            Log.e(TAG, "onEnterContext - VDARContext name : " + vdarContext.getName());
            // The name check and the activity start run on the UI thread through runOnUiThread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (vdarContext.getName() != null && vdarContext.getName().split(":")[0].toLowerCase().equals("poi") && vdarContext.getName().split(":").length > 1){

                        try {
                            int poiIdx = Integer.parseInt(vdarContext.getName().split(":")[1]);

                            POI poi = appContent.getPOI(poiIdx);

                            if (poi != null) {
                                Bundle bundle = new Bundle();
                                // The POI's view controller goes under the same extra key that
                                // initContentViews reads, with 0 passed as the fourth argument.
                                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), poi.title, poi.player_type, 0, poi.idx));
                                startActivitySmartGuide(BackNavBarActivity.class, bundle);
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }


    }

    @Override
    public void onSensorUpdated(Sensor sensor, VDARContext vdarContext) {
    }

    /**
     * Shows an indefinite "no internet" snackbar on the coordinator layout. Its refresh action
     * calls synchronize(null), which starts a new sync only when syncInProgress is false.
     */
    public void makeSnackbar() {


        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.coordinator_layout), R.string.no_internet_connection, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.refresh_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronize(null);
            }
        });

        final View snackbarView = snackbar.getView();
        snackbar.show();


        ViewTreeObserver viewTreeObserver = snackbarView.getViewTreeObserver();
        // The listener removes itself on its first call, so it runs once, after the snackbar has
        // been laid out. Clearing the CoordinatorLayout Behavior drops the support library's
        // swipe-to-dismiss for this snackbar, and returning true lets the frame draw.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                snackbarView.getViewTreeObserver().removeOnPreDrawListener(this);

                CoordinatorLayout.LayoutParams l = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
                l.setBehavior(null);
                return true;
            }
        });
    }
}
