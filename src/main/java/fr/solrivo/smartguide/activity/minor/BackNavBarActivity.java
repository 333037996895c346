/*
 * Hosts a fragment, named by class in a ViewControllerDescription taken from the intent, inside a
 * FragmentContainer that slides in from the right edge on start and slides back out before the
 * activity finishes. onCreate runs in a fixed order. initContentViews reads the controller, sets
 * the title, builds the fragment by reflection and passes it the session index and the controller.
 * The entry slide and the nav bar animation start next, and initActionButton runs last because it
 * reads the viewController that initContentViews stored. Each tap on the right action button makes
 * the next controller current, flips its fragment in, updates the title and rebuilds the button
 * from that controller.
 */
package fr.solrivo.smartguide.activity.minor;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.widgetcontroller.layout.FragmentContainer;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

/**
 * Activity with a back nav bar hosting the fragment described by the view controller
 */
public class BackNavBarActivity extends BaseActivity {

    //Log
    private String TAG = "BackNavBarActivity";

    //View
    protected FragmentContainer animateLayout;

    //Data
    protected ViewControllerDescription viewController;
    /**
     * Set when the exit slide starts and never cleared, so back presses during the slide neither
     * restart it nor reach finish a second time.
     */
    private boolean closeAnimationProcessing = false;

    //Event count
    protected int eventIdx = 1;

    /**
     * Gives anonymous listeners a handle on this activity, since inside them `this` is the
     * listener.
     */
    protected BackNavBarActivity getActivity(){
        return this;
    }

    //*********************************************************************************************
    //GENERAL EVENT
    //*********************************************************************************************
    //onCreate get intent and call init function
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_back_nav_bar);
        // Must run before startAnimation and initActionButton, which use the animateLayout and
        // viewController fields it fills.
        initContentViews();
        initDesign(this.getClass().getName());
        startAnimation();
        initActionButton();
    }

    /**
     * Back runs the exit slide instead of finishing at once; finish is called from the animation
     * end callback.
     */
    @Override
    public void onBackPressed() {
        closeAnimation();
    }

    //*********************************************************************************************
    //INIT
    //*********************************************************************************************
    protected void initContentViews(){
        //Init
        initBackNavBar();

        //Get Intent data
        final Bundle bundle = getIntent().getExtras();

        //IF Get information from the extra bundle
        if(bundle != null) {
            //Get View controller
            viewController = (ViewControllerDescription)bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        //IF Get information from passed viewController
        if(viewController != null) {

            //Set Text
            switchTitleView = (SwitchTitleView)findViewById(R.id.title);
            // When the layout has no title view, the title step is skipped and the fragment is
            // still set up.
            if (switchTitleView != null) {
                switchTitleView.initData(viewController.getTitle(this), assetManager);
            }

            //get the fragment
            Fragment fragment = getFragment(viewController.action);

            //init animate layout and fragment
            animateLayout = (FragmentContainer)findViewById(R.id.animate_layout);

            //IF a fragment could be created, init it
            if (fragment != null) {
                // Passes on the same session index and controller the activity holds, so the
                // fragment can read the same data.
                Bundle b = new Bundle();
                b.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
                fragment.setArguments(b);
                // The container is bound to its own view id before the first replace, and the NULL
                // animation shows that fragment without a transition while the whole container
                // slides in through startAnimation.
                animateLayout.initData(fragment, R.id.animate_layout);
                animateLayout.replaceCurrentFragment(fragment, FragmentAnimation.NULL);
            }
        }

    }

    protected void initDesign(String classPath){
        initDesignNavBar();
    }

    /**
     * Slides the container right by one window width over animation_base_time and closes the nav
     * bar at the same time; the activity finishes only when the slide ends.
     */
    protected void closeAnimation(){
        if(!closeAnimationProcessing) {
            closeAnimationProcessing = true;
            //get the current layout
            animateLayout = (FragmentContainer)findViewById(R.id.animate_layout);
            if (animateLayout != null) {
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
                        // Keeps the container hidden from its off-screen position while the
                        // activity finishes.
                        animateLayout.setVisibility(View.INVISIBLE);
                        finish();
                        // Both zeros turn off the system enter and exit transitions, because the
                        // slide has already done the visual exit.
                        overridePendingTransition(0, 0);

                    }
                }).start();
                closeNavBarAnimation();
            }
        }
    }

    /**
     * Places the container one window width to the right and animates it back to 0. For example,
     * on a 1080 px wide window it starts at +1080 and slides to 0 over animation_base_time.
     */
    protected void startAnimation(){
        animateLayout = (FragmentContainer)findViewById(R.id.animate_layout);

        if (animateLayout != null) {
            animateLayout.setTranslationX(Utils.getWindowsWidth(this));
            animateLayout.animate().translationX(0).setDuration(getResources().getInteger(R.integer.animation_base_time)).start();
        }

        startNavBarAnimation();
    }

    //*********************************************************************************************
    //NAV BAR BUTTONS
    //*********************************************************************************************

    /**
     * Set the action button of the action bar
     */
    protected void initActionButton(){

        // The background tints pressed, focused and selected states with the session tint colour
        // and stays transparent otherwise.
        btnAction = (ImageButton)findViewById(R.id.btn_action);

        btnAction.setBackground(assetManager.getStateListDrawable().pressed(appSession.COLOR_TINT_SELECTED).focused(appSession.COLOR_TINT_SELECTED).selected(appSession.COLOR_TINT_SELECTED).inverse("#00000000"));
        btnAction.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnAction.setVisibility(View.VISIBLE);

        // A null result means the current controller has no right action, and the base class sets
        // the button with no icon and no listener.
        ViewControllerDescription nextViewController = viewController.getRightActionViewController(getActivity(), appStructure);
        if(nextViewController == null){
            initActionButton(null, null);
        }
        else {
            initActionButton(nextViewController.getIconFile(this), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaced before the button is rebuilt, so initActionButton() below chains to
                    // the new controller's own right action.
                    viewController = nextViewController;

                    //get the action target
                    final Fragment fragment = getFragment(nextViewController.action);
                    // A new bundle is built per tap with the same keys as in initContentViews, so
                    // each fragment gets its own arguments.
                    final Bundle b = new Bundle();
                    b.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                    b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
                    fragment.setArguments(b);

                    // FLIP animates only this swap between fragments, unlike the NULL used for the
                    // first fragment.
                    animateLayout.replaceCurrentFragment(fragment, FragmentAnimation.FLIP);
                    switchTitleView.setTitle(new DataTitle(nextViewController.getTitle(getActivity()), 0, 0));

                    // Rebuilding from the new controller moves the chain along one step per tap;
                    // when that controller has no right action, the button is cleared.
                    initActionButton();


                }
            });
        }

    }

    //*********************************************************************************************
    //TOOLS
    //*********************************************************************************************

    protected Fragment getFragment(String fragmentPath){
        // Builds the fragment through its public no-argument constructor. A missing class, an
        // abstract class or a constructor that can't be reached is printed and gives null, which
        // initContentViews checks before use.
        try {
            return (Fragment) Class.forName(fragmentPath).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
