/*
 * Builds a screen of fragment pages switched from a tab bar, with a switchable title and an action
 * button, all taken from appStructure. onCreate first runs initDesign, which reads tab colours,
 * background and font from this class's style entry and styles the tab bar and title view. It then
 * runs initContentViews, which builds the pages, titles, tab icons and action button. Selecting a
 * tab moves the pager, since swiping is off. Each page change updates the title and the action
 * button's visibility and hides the soft keyboard. Back must be pressed twice within two seconds
 * to leave.
 */
package fr.solrivo.smartguide.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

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
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.ArrayList;
import java.util.List;

public class PagerTabActivity extends BaseActivity {
    // ###############################################
    // ################# VARIABLES ###################
    // ###############################################
    private   String                          TAG                      = PagerTabActivity.class.getSimpleName();
    /**
     * Assigned in initDesign when a style entry exists, and again in initContentViews, because
     * initDesign runs first and already needs the view.
     */
    protected SMATabLayout                    tab;
    protected SMAViewPager                    pager;
    // #### EVENT BUS ####
    protected EventBus                        bus                      = EventBus.getDefault();
    /**
     * Null when appStructure has no style entry for this class name; the style defaults below are
     * then kept and the tab bar is not restyled.
     */
    protected ClassStyleDescription           classStyleDescription;
    /**
     * True only during the two seconds after a first back press; see onBackPressed.
     */
    protected boolean                         doubleBackToExitPressedOnce = false;
    /**
     * Filled with one 0 for each entry of actionViewControllerList when the content views are
     * built.
     */
    List<Integer>                             currentSwitcherPositions;
    /**
     * Read by page position in setSwitcherPosition, so it needs an entry for every page index
     * reached; a null entry hides the action button unless that page is a FlipFragment.
     */
    List<ViewControllerDescription>           actionViewControllerList;
    ///>>> style
    protected String                          COLOR_TAB_SELECTED       = "#000000";
    protected String                          COLOR_TAB_UNSELECTED     = "#DDDDDD";
    /**
     * Either a "#" colour or the name of a drawable asset; initDesign checks the prefix to choose.
     */
    protected String                          TAB_BACKGROUND           = "#FFFFFF";
    /**
     * Passed to assetManager.getTypeFace in initDesign.
     */
    protected String                          FONT_TAB_TITLE           = "";

    // ###############################################
    // ###############################################
    // ################ LIFE CYCLE ###################
    // ###############################################
    // ###############################################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_tab);
        // Must run before initContentViews: getIconList and the title colour state list read
        // COLOR_TAB_SELECTED and COLOR_TAB_UNSELECTED when the tab bar is built. The runtime class
        // name is used, so a subclass is styled by its own entry.
        initDesign(getClass().getName());
        initContentViews();
    }

    // GUI Instantiation
    protected void initContentViews() {
        tab = (SMATabLayout) findViewById(R.id.tab);
        pager = (SMAViewPager) findViewById(R.id.pager);
        switchTitleView = (SwitchTitleView) findViewById(R.id.title);
        btnAction = (ImageButton) findViewById(R.id.btn_action);
        final List<Fragment> fragmentList = StructureManager.getFragmentList(appStructure, appSessionIdx);
        // Indexed by page position in onPageSelected, so it needs one title per page.
        final List<DataTitle> titleList = StructureManager.getDataTitleList(this, appStructure);
        actionViewControllerList = StructureManager.getRightActionViewControllers(this, appStructure);
        switchTitleView.initData(titleList, assetManager);
        // One 0 per action view controller, in the same order.
        currentSwitcherPositions = new ArrayList<>();
        for (int i = 0; i < actionViewControllerList.size(); i++) {
            currentSwitcherPositions.add(0);
        }
        // Transparent in the default state and tinted while pressed, focused or selected.
        btnAction.setBackground(assetManager.getStateListDrawable()
                .pressed(appSession.COLOR_TINT_SELECTED)
                .focused(appSession.COLOR_TINT_SELECTED)
                .selected(appSession.COLOR_TINT_SELECTED)
                .inverse("#00000000"));
        btnAction.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Sets the action button for the first page, because onPageSelected only fires on later
        // changes.
        setSwitcherPosition(0);
        pager.fragmentManager(getFragmentManager())
                .setFragments(fragmentList)
                .create();
        // A limit of page count minus one keeps every page alive. For example, 4 fragments give a
        // limit of 3, so no fragment is torn down when the user jumps between tabs.
        pager.setOffscreenPageLimit(fragmentList.size() - 1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // change TITLE
                switchTitleView.setTitle(titleList.get(position));
                // Updates the action button for the page now shown.
                setSwitcherPosition(position);
                // getCurrentFocus can be null when nothing has focus. The resulting exception is
                // swallowed, so hiding the keyboard is best effort and never breaks the page
                // change.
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
        // With swiping off, page changes come only from the tab listener below or from code.
        pager.swipeable(false);
        // Titles and icons are built from appStructure.viewControllers in the same order, so tab i
        // gets title i and icon i.
        tab.titles(getTabTitles(appStructure))
                .icons(getIconList(appStructure))
                .stateListColorTitle(
                        assetManager.getStateListColor()
                                .selected(COLOR_TAB_SELECTED)
                                .inverse(COLOR_TAB_UNSELECTED)

                )
                .viewPager(pager)
                .textSize(10)
                .create(SMATabMode.VERTICAL);

        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Jumps straight to the page without a scroll animation.
                pager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Each style key overrides its default only when present, and its value is cast to String. All
     * of the tab bar and title styling sits inside the null check, so a class without a style
     * entry keeps the layout's own look.
     */
    protected void initDesign(String classPath) {
        // Navigation bar styling, run even when there is no style entry.
        initDesignNavBar();
        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null) {
            if (classStyleDescription.getDescription(RString(R.string.tab_color_tab_icon_selected)) != null) {
                COLOR_TAB_SELECTED = (String) classStyleDescription.getDescription(RString(R.string.tab_color_tab_icon_selected));
            }
            if (classStyleDescription.getDescription(RString(R.string.tab_color_tab_icon_unselected)) != null) {
                COLOR_TAB_UNSELECTED = (String) classStyleDescription.getDescription(RString(R.string.tab_color_tab_icon_unselected));
            }
            if (classStyleDescription.getDescription(RString(R.string.tab_bkg_tab_bar)) != null) {
                TAB_BACKGROUND = (String) classStyleDescription.getDescription(RString(R.string.tab_bkg_tab_bar));
            }
            if (classStyleDescription.getDescription(RString(R.string.tab_font_tab_title)) != null) {
                FONT_TAB_TITLE = (String) classStyleDescription.getDescription(RString(R.string.tab_font_tab_title));
            }
            // Looked up here because initContentViews has not run yet.
            tab = (SMATabLayout) findViewById(R.id.tab);
            // For example, "#FFFFFF" is parsed as a colour, while any other value such as an asset
            // name is loaded as a drawable.
            if (TAB_BACKGROUND.startsWith("#")) {
                tab.setBackgroundColor(Color.parseColor(TAB_BACKGROUND));
            } else {
                tab.setBackground(assetManager.getDrawable(TAB_BACKGROUND));
            }
            tab.typeFace(assetManager.getTypeFace(FONT_TAB_TITLE));
            // A zero-height indicator hides the underline, so the selected tab is shown only by
            // its icon and title colours.
            tab.setSelectedTabIndicatorHeight(0);
            switchTitleView = (SwitchTitleView) findViewById(R.id.title);
            // Copies the app session's title colours and fonts into the title view, only when the
            // view is found.
            if (switchTitleView != null) {
                switchTitleView.TITLE_SWITCH_TEXT_COLOR = appSession.COLOR_TITLE;
                switchTitleView.TITLE_SWITCH_TEXT_FONT = appSession.FONT_TITLE;
                switchTitleView.DROP_DOWN_TITLE_COLOR = appSession.COLOR_DROP_DOWN_TITLE;
                switchTitleView.BACKGROUND_DROPDOWN_COLOR = appSession.COLOR_BACKGROUND_DROP_DOWN_TITLE;
                switchTitleView.DROP_DOWN_COLOR_DIVIDER = appSession.COLOR_DIVIDER_DROP_DOWN;
                switchTitleView.DROP_DOWN_COLOR_VALIDATE = appSession.COLOR_DROP_DOWN_VALIDATE;
                switchTitleView.COLOR_SPINNER_ON_OFF = appSession.COLOR_SPINNER_ON_OFF;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 0 s shows the toast; a second press at 1.5 s exits; a second
        // press at 2.5 s finds the flag cleared and only shows the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.double_tap_to_leave), Toast.LENGTH_SHORT).show();
            // The Handler posts to the current thread's looper, so the flag is reset on the same
            // thread that set it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Walks appStructure.viewControllers in order and picks each description whose idx matches. An
     * idx with no description adds no title, and two descriptions sharing an idx add two, so the
     * count can differ from the number of pages.
     */
    protected List<String> getTabTitles(AppStructure appStructure) {
        List<String> result = new ArrayList<>();
        List<ViewControllerDescription> viewControllerDescriptions = new ArrayList<>();
        for (int i : appStructure.viewControllers) {
            for (ViewControllerDescription v : appStructure.viewControllerDescriptions) {
                if (v.getIdx() == i) {
                    viewControllerDescriptions.add(v);
                }
            }
        }
        for (ViewControllerDescription v : viewControllerDescriptions) {
            result.add(v.getTabTitle(this));
        }
        return result;
    }

    /**
     * Matches descriptions exactly as getTabTitles does, so icons stay in the same order as
     * titles. Each icon is a two-state drawable: selected and unselected.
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
            // The empty state set matches any state, and StateListDrawable uses the first state
            // that matches. This entry must therefore be added after the selected state, or the
            // selected icon would never show.
            stateListDrawable.addState(new int[]{}, assetManager.getDrawable(v.getIconFile(this)).filter(COLOR_TAB_UNSELECTED));
            result.add(stateListDrawable);
        }
        return result;
    }

    /**
     * Page position p maps to the view controller description with idx p + 1, so page 0 reads idx
     * 1. The button is visible when that page is a FlipFragment or when the page has a non-null
     * right action; otherwise it is made INVISIBLE, which keeps its layout space.
     */
    protected void setSwitcherPosition(int position) {
        ViewControllerDescription viewControllerDescription = appStructure.getViewControllerDescription(position + 1);
        // List.get throws when position is past the end, so the list must cover every page.
        ViewControllerDescription viewController = actionViewControllerList.get(position);
        if (viewControllerDescription != null && viewControllerDescription.getAction().equals("fr.solrivo.smartguide.fragment.FlipFragment")) {
            btnAction.setVisibility(View.VISIBLE);
        } else {
            if (viewController != null) {
                btnAction.setVisibility(View.VISIBLE);
            } else {
                btnAction.setVisibility(View.INVISIBLE);
            }
        }
    }


}
