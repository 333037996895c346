/*
 * Presents every POI of a tour as a horizontal pager, one fragment per POI, and opens on the POI
 * named in the intent extras. initContentViews picks each fragment class by the POI's player_type
 * and creates it by reflection in setFragmentPOI. It also fills a title list in the same order as
 * the fragments, so a selected page index addresses both lists. The content slides in from the
 * right edge on create and slides back out on back press before the activity finishes.
 */
package fr.solrivo.smartguide.activity.minor;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.ArrayList;
import java.util.List;

public class POIPagerActivity extends BaseActivity {

    protected SMAViewPager poiPager;
    protected List<Fragment> fragmentList;
    protected int tourIdx;
    protected int position;
    protected int currentPOIId;
    protected Bundle bundle;
    protected RestrictedTourPOI restrictedTourPOI;
    protected FrameLayout animateLayout;
    private boolean closeAnimationProcessing = false;// Empêche de relancer l'animation de fermeture

    public POIPagerActivity() {
        super();
        // Created in the constructor so the list exists before onCreate fills it.
        fragmentList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_pager);
        // Can run before initContentViews because it looks up the animated layout on its own.
        startAnimation();
        initContentViews();
        initDesign(this.getClass().getName());
    }

    protected void initContentViews() {
        this.initBackNavBar();
        poiPager = (SMAViewPager) findViewById(R.id.poi_pager);
        bundle = getIntent().getExtras();

        if (bundle != null) {
            // Without extras, tourIdx and currentPOIId stay 0.
            tourIdx = bundle.getInt(InitConfig.INTENT_EXTRA_TOUR_IDX);
            currentPOIId = bundle.getInt("poi_idx");
        }
        Tour tour = this.appContent.getTour(tourIdx);
        List<DataTitle> titleList = new ArrayList<>();
        switchTitleView = (SwitchTitleView) findViewById(R.id.title);
        // Finds the page index of the requested POI. For example, pois_idx [12, 7, 30] with
        // poi_idx 7 gives position 1. A POI that is not in the tour leaves position at 0, and if
        // an index repeats, the last match wins.
        for (int pos = 0; pos < tour.pois_idx.size(); pos++) {
            if (tour.pois_idx.get(pos) == currentPOIId) {
                position = pos;
            }
        }
        for (Integer poiIdx : tour.pois_idx) {
            POI poi = appContent.getPOI(poiIdx);
            // Must be assigned before setFragmentPOI is called, because that method reads this
            // field into the fragment's arguments.
            restrictedTourPOI = new RestrictedTourPOI(poi, tourIdx);
            assert poi != null;
            Fragment fragmentPOI;
            // player_type values 0 to 4 map to the short text, full screen, long text, web view
            // and father/sons fragments; any other value gets ErrorFragment.
            switch (poi.player_type) {
                case 0:
                    fragmentPOI = setFragmentPOI("fr.solrivo.smartguide.fragment.POIShortTextFragment");
                    break;
                case 1:
                    fragmentPOI = setFragmentPOI("fr.solrivo.smartguide.fragment.POIFullScreenFragment");
                    break;
                case 2:
                    fragmentPOI = setFragmentPOI("fr.solrivo.smartguide.fragment.POILongTextFragment");
                    break;
                case 3:
                    fragmentPOI = setFragmentPOI("fr.solrivo.smartguide.fragment.POIWebViewFragment");
                    break;
                case 4:
                    fragmentPOI = setFragmentPOI("fr.solrivo.smartguide.fragment.POIFatherSonsFragment");
                    break;
                default:
                    fragmentPOI = setFragmentPOI("fr.solrivo.smartguide.fragment.ErrorFragment");
                    break;
            }
            fragmentList.add(fragmentPOI);
            // Kept parallel to fragmentList, so index i in both lists refers to the same POI.
            titleList.add(new DataTitle(poi.title, poi.idx, 0));
        }
        poiPager.fragmentManager(getFragmentManager())
                .setFragments(fragmentList)
                .create();
        // Selected before the listener is added, so the listener does not fire for the starting
        // page; the starting title comes from TITLE_SWITCH_FIRST_TITLE_SELECTED instead.
        poiPager.setCurrentItem(position);
        poiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only titles held as String are shown; other title types leave the current text
                // unchanged.
                if (titleList.get(position).title instanceof String) {
                    switchTitleView.setText((String) titleList.get(position).title);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        switchTitleView.TITLE_SWITCH_FIRST_TITLE_SELECTED = position;
        switchTitleView.initData(titleList, assetManager);

    }

    protected void initDesign(String classPath) {
        this.initDesignNavBar();
    }

    /**
     * Instantiates the named class through its public no-argument constructor and gives it the
     * session index and the current restrictedTourPOI. Returns null if the class cannot be found,
     * instantiated or accessed; the stack trace is printed.
     */
    protected Fragment setFragmentPOI(String fragmentPath) {
        Fragment fragmentPOI = null;
        try {
            fragmentPOI = (Fragment) Class.forName(fragmentPath).newInstance();
            Bundle b = new Bundle();
            b.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
            b.putSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI, restrictedTourPOI);
            fragmentPOI.setArguments(b);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return fragmentPOI;
    }

    @Override
    public void onBackPressed() {
        closeAnimation();
    }

    protected void startAnimation() {
        animateLayout = (FrameLayout) findViewById(R.id.animate_layout);
        // Places the content one window width to the right, off screen, so animating translationX
        // to 0 slides it in.
        animateLayout.setTranslationX(Utils.getWindowsWidth(this));
        animateLayout.animate()
                .setDuration(getResources().getInteger(R.integer.animation_base_time))
                .translationX(0)
                .start();
        startNavBarAnimation();
    }


    protected void closeAnimation() {
        // A repeated back press while the slide-out runs is ignored, so finish is reached only
        // once.
        if (!closeAnimationProcessing) {
            closeAnimationProcessing = true;
            animateLayout = (FrameLayout) findViewById(R.id.animate_layout);
            if (animateLayout != null) {
                // Slides the content one window width to the right. When the slide ends, the view
                // is hidden and the activity finishes with no system transition.
                animateLayout.animate()
                        .translationX(Utils.getWindowsWidth(this))
                        .setDuration(getResources().getInteger(R.integer.animation_base_time))
                        .setListener(new Animator.AnimatorListener() {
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
                        })
                        .start();
                // The nav bar closing animation starts alongside the slide, not after it.
                closeNavBarAnimation();
            }
        }
    }
}
