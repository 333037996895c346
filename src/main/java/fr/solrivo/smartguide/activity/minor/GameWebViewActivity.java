/*
 * Hosts the minigame fragment in a frame layout that slides in from the right and slides back out
 * before the activity closes. The intent's extras bundle, with the session index added, becomes
 * the fragment's arguments, and the title comes from the passed controller's description. Leaving
 * by back needs confirmation in a dialog, and the confirm button starts the exit slide. finish is
 * overridden to run the close animation first. The closeAnimationProcessing flag stops the finish
 * called at the end of the slide from starting the animation again.
 */
package fr.solrivo.smartguide.activity.minor;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.GameWebViewFragment;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

/**
 * Activity hosting the minigame web view fragment
 */
public class GameWebViewActivity extends BaseActivity {

    //Log
    private String TAG = "GameWebViewActivity";

    //View
    protected FrameLayout animateLayout;

    //Data
    protected ViewControllerDescription viewController;
    /**
     * Set on the first closeAnimation call and never cleared, which turns later calls, including
     * the one made through finish, into no-ops.
     */
    private boolean closeAnimationProcessing = false;
    /**
     * The intent's extras, kept so the same bundle can be handed on to the fragment.
     */
    protected Bundle bundle;

    //*********************************************************************************************
    //GENERAL EVENT
    //*********************************************************************************************
    //onCreate get intent and call init function
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        initContentViews();
        initDesign(this.getClass().getName());
        startAnimation();
    }

    @Override
    public void onBackPressed() {
        // Asks the player to confirm leaving rather than closing at once, using title, message and
        // button texts from string resources.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.game_leave_title));
        alertDialog.setMessage(getString(R.string.game_leave_subtitle));


        alertDialog.setPositiveButton(getString(R.string.game_leave_positive_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeAnimation();
                    }
                });

        alertDialog.setNegativeButton(getString(R.string.game_leave_negative_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only dismisses the dialog, and the game stays open.
                        dialog.cancel();
                    }
                });

        alertDialog.show();

    }

    @Override
    public void finish(){
        // Every finish, from any caller, first starts the close animation. When the slide ends it
        // calls finish again; this time closeAnimation returns at once and super.finish closes the
        // activity.
        closeAnimation();
        super.finish();
    }

    //*********************************************************************************************
    //INIT
    //*********************************************************************************************
    protected void initContentViews(){

        //Get Intent data
        bundle = getIntent().getExtras();

        if(bundle != null) {
            //Get view controler
            viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        //Init Nav Bar
        initBackNavBar();

        //Set Text
        switchTitleView = (SwitchTitleView)findViewById(R.id.title);
        // The title is the controller's description under the default_title key, read twice: once
        // to test for null and once to pass it on.
        if(switchTitleView != null && viewController.getDescription(RString(R.string.default_title)) != null){
            switchTitleView.initData((String)viewController.getDescription(RString(R.string.default_title)), assetManager);
        }

        //Init Fragment
        if(bundle != null) {
            // The fragment is created only when extras exist, because the extras bundle is what
            // carries its data.
            final BaseFragment fragment = new GameWebViewFragment();

            //allow the fragment to access to bundle containing passed data from intent to fragment
            bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
            fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Puts the fragment straight into animate_layout without a transition; the slide is
            // done by startAnimation on the layout itself.
            fragmentTransaction.replace(R.id.animate_layout, fragment);
            fragmentTransaction.commit();
        }

    }

    protected void initDesign(String classPath){
        initDesignNavBar();
    }

    protected void closeAnimation(){

        if(!closeAnimationProcessing) {
            //get the current layout
            animateLayout = (FrameLayout)findViewById(R.id.animate_layout);
            // Set before the slide starts, so the re-entry through the finish override during
            // onAnimationEnd exits immediately.
            closeAnimationProcessing = true;

            //animate and finish
            animateLayout.animate().translationX(Utils.getWindowsWidth(this)).setDuration(getResources().getInteger(R.integer.animation_base_time)).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animateLayout.setVisibility(View.INVISIBLE);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }).start();
            closeNavBarAnimation();
        }
    }

    protected void startAnimation(){
        animateLayout = (FrameLayout)findViewById(R.id.animate_layout);
        // Starts one window width to the right and slides to 0 over animation_base_time, along
        // with the nav bar's entry animation.
        animateLayout.setTranslationX(Utils.getWindowsWidth(this));
        animateLayout.animate().translationX(0).setDuration(getResources().getInteger(R.integer.animation_base_time)).start();
        startNavBarAnimation();
    }
}
