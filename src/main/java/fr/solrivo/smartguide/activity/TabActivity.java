/*
 * Builds a tabbed screen of fragment pages from appStructure, without a title bar. initDesign
 * reads the tab colours from this class's style entry and colours the tab bar before
 * initContentViews builds the pages and tabs. The tab bar is created vertical in portrait and
 * horizontal otherwise. A page change hides the soft keyboard, and back must be pressed twice
 * within two seconds to leave.
 */
package fr.solrivo.smartguide.activity;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.commonlib.tab.SMATabLayout;
import fr.solrivo.commonlib.tab.SMATabMode;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TabActivity extends BaseActivity {
    // ###############################################
    // ################# VARIABLES ###################
    // ###############################################
    private   String                          TAG                      = TabActivity.class.getSimpleName();
    // #### GUI ####
    protected SMATabLayout                    tab;
    protected SMAViewPager                    pager;
    /**
     * Null when appStructure has no style entry for this class name; the colour defaults below are
     * then used as they are.
     */
    protected ClassStyleDescription classStyleDescription;
    protected boolean doubleBackToExitPressedOnce = false;
    ///>>> style

    protected String COLOR_TAB_SELECTED = "#000000";
    protected String COLOR_TAB_UNSELECTED = "#DDDDDD";
    protected String COLOR_TAB_BACKGROUND = "#FFFFFF";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        // Must run before initContentViews, because the icons and title colours read the
        // configured tab colours when the tab bar is built.
        initDesign(getClass().getName());
        initContentViews();

    }

    // GUI Instantiation
    protected void initContentViews() {
        tab = (SMATabLayout) findViewById(R.id.tab);
        pager = (SMAViewPager) findViewById(R.id.pager);
        final List<Fragment> fragmentList = StructureManager.getFragmentList(appStructure, appSessionIdx);
        pager.fragmentManager(getFragmentManager())
                .setFragments(fragmentList)
                .create();
        // Keeps every page alive. For example, 3 fragments give a limit of 2.
        pager.setOffscreenPageLimit(fragmentList.size() - 1);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // getCurrentFocus can be null when nothing has focus. The exception is swallowed,
                // so hiding the keyboard is best effort.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Only configured here; create below builds the tabs once the mode is known.
        tab.titles(getTabTitles(appStructure))
                .icons(getIconList(appStructure))
                .stateListColorTitle(
                        assetManager.getStateListColor()
                                .selected(COLOR_TAB_SELECTED)
                                .inverse(COLOR_TAB_UNSELECTED)
                )
                .textSize(10)
                .viewPager(pager);
        // Portrait gives VERTICAL. Landscape, or any other orientation value, gives HORIZONTAL.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            tab.create(SMATabMode.VERTICAL);
        } else {
            tab.create(SMATabMode.HORIZONTAL);
        }
    }

    /**
     * Unlike the other settings, the colours below are applied even when no style entry exists;
     * the defaults are used then. The selected colour also colours the tab indicator.
     */
    protected void initDesign(String classPath) {
        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null) {
            if (classStyleDescription.getDescription(RString(R.string.tab_color_tab_icon_selected)) != null) {
                COLOR_TAB_SELECTED =(String) classStyleDescription.getDescription(RString(R.string.tab_color_tab_icon_selected));
            }
            if (classStyleDescription.getDescription(RString(R.string.tab_color_tab_icon_unselected)) != null) {
                COLOR_TAB_UNSELECTED =(String) classStyleDescription.getDescription(RString(R.string.tab_color_tab_icon_unselected));
            }
            if (classStyleDescription.getDescription(RString(R.string.tab_bkg_tab_bar)) != null) {
                COLOR_TAB_BACKGROUND =(String) classStyleDescription.getDescription(RString(R.string.tab_bkg_tab_bar));
            }
        }
        // Looked up here because initContentViews has not run yet.
        tab = (SMATabLayout) findViewById(R.id.tab);
        tab.setSelectedTabIndicatorColor(Color.parseColor(COLOR_TAB_SELECTED));
        tab.setBackgroundColor(Color.parseColor(COLOR_TAB_BACKGROUND));
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 0 s shows the toast; a second press before 2 s exits; a later
        // one only shows the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.double_tap_to_leave), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Walks appStructure.viewControllers in order and adds the title of each description whose idx
     * matches. A missing idx adds nothing, and a shared idx adds one title per matching
     * description.
     */
    public List<String> getTabTitles(AppStructure appStructure) {
        List<String> result = new ArrayList<>();
        for (int i : appStructure.viewControllers) {
            for (ViewControllerDescription v : appStructure.viewControllerDescriptions) {
                if (v.getIdx() == i) {
                    result.add(v.getTabTitle(this));
                }
            }
        }
        return result;
    }

    /**
     * Matches descriptions in the same order as getTabTitles, so tab i gets icon i. Each icon is a
     * two-state drawable: selected and unselected.
     */
    protected List<Drawable> getIconList(AppStructure appStructure) {
        List<Drawable> result = new ArrayList<>();
        List<ViewControllerDescription> viewControllerDescriptions = new ArrayList<>();

        for (int i : appStructure.viewControllers) {
            for (ViewControllerDescription v : appStructure.viewControllerDescriptions) {
                if (v.getIdx() == i) {
                    viewControllerDescriptions.add(v);
                }
            }
        }
        for (ViewControllerDescription v : viewControllerDescriptions) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // A dedicated selected icon is used when its asset exists. Otherwise the normal
            // icon is tinted with COLOR_TAB_SELECTED.
            if (Utils.getImageNameToLoad(v.getSelectedIconFile(this), 0, assetManager) != null) {
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, assetManager.getDrawable(v.getSelectedIconFile(this)));
            } else {
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, assetManager.getDrawable(v.getIconFile(this)).filter(COLOR_TAB_SELECTED));
            }
            // Added last because the empty state set matches any state and StateListDrawable uses
            // the first match.
            stateListDrawable.addState(new int[]{}, assetManager.getDrawable(v.getIconFile(this)).filter(COLOR_TAB_UNSELECTED));
            result.add(stateListDrawable);

        }
        return result;
    }
}
