/*
 * Turns an AppStructure into UI pieces and builds page descriptions for links.
 * getOrderedViewControllers is the base: getFragmentList, getDataTitleList,
 * getRightActionViewControllers and getMenuDataList all iterate it, so position i in each list
 * refers to the same root page. The other factories build ad-hoc ViewControllerDescriptions whose
 * action is a fragment class name. Their description map is keyed by string resource values.
 * getFragmentList turns an action back into a fragment by reflection.
 */
package fr.solrivo.smartguide.utils;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the pages of a structure and the view controllers opened from links.
 */
public class StructureManager {

    // Fragment of each POI player_type, as POIPagerActivity picks them.
    protected static final String[] POI_FRAGMENTS = {
            "fr.solrivo.smartguide.fragment.POIShortTextFragment",
            "fr.solrivo.smartguide.fragment.POIFullScreenFragment",
            "fr.solrivo.smartguide.fragment.POILongTextFragment",
            "fr.solrivo.smartguide.fragment.POIWebViewFragment",
            "fr.solrivo.smartguide.fragment.POIFatherSonsFragment"};

    /**
     * The root pages in the order of viewControllers; an idx without a description is skipped.
     */
    public static List<ViewControllerDescription> getOrderedViewControllers(AppStructure appStructure) {
        List<ViewControllerDescription> result = new ArrayList<>();
        // Duplicate indices yield the same page twice; an empty viewControllers gives an empty
        // list.
        for (Integer idx : appStructure.viewControllers) {
            ViewControllerDescription viewController = appStructure.getViewControllerDescription(idx);
            if (viewController != null) {
                result.add(viewController);
            }
        }
        return result;
    }

    /**
     * One fragment per root page, made from its action, with the session idx and the page as
     * arguments.
     */
    public static List<Fragment> getFragmentList(AppStructure appStructure, int appSessionIdx) {
        List<Fragment> result = new ArrayList<>();
        for (ViewControllerDescription viewController : getOrderedViewControllers(appStructure)) {
            Fragment fragment;
            try {
                // The action must name a Fragment subclass with a public no-argument constructor;
                // any other class fails at construction or at the cast.
                fragment = (Fragment) Class.forName(viewController.getAction()).newInstance();
            } catch (Exception e) {
                // Any lookup, construction or cast failure is rethrown unchecked, so one bad
                // action aborts the whole list instead of skipping that page.
                throw new RuntimeException("No fragment for " + viewController.getAction(), e);
            }
            // The session idx and the page travel as fragment arguments, which the platform keeps
            // when it re-creates the fragment.
            Bundle bundle = new Bundle();
            bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
            fragment.setArguments(bundle);
            result.add(fragment);
        }
        return result;
    }

    /**
     * One title per root page, in the same order as getFragmentList. Each title takes the page idx
     * as its id and 0 as its type.
     */
    public static List<DataTitle> getDataTitleList(Context context, AppStructure appStructure) {
        List<DataTitle> result = new ArrayList<>();
        for (ViewControllerDescription viewController : getOrderedViewControllers(appStructure)) {
            result.add(new DataTitle(viewController.getTitle(context), viewController.getIdx(), 0));
        }
        return result;
    }

    /**
     * One entry per root page: the page its right action opens, or null.
     */
    public static List<ViewControllerDescription> getRightActionViewControllers(Context context, AppStructure appStructure) {
        List<ViewControllerDescription> result = new ArrayList<>();
        for (ViewControllerDescription viewController : getOrderedViewControllers(appStructure)) {
            // Null entries are kept, so indices still line up with the other per-page lists.
            result.add(viewController.getRightActionViewController(context, appStructure));
        }
        return result;
    }

    /**
     * Burger menu rows: id = page position, the page title, its icon (else its image).
     */
    public static List<SMADataView> getMenuDataList(Context context, AppStructure appStructure) {
        List<SMADataView> result = new ArrayList<>();
        List<ViewControllerDescription> viewControllers = getOrderedViewControllers(appStructure);
        for (int position = 0; position < viewControllers.size(); position++) {
            ViewControllerDescription viewController = viewControllers.get(position);
            SMADataView dataView = new SMADataView(R.layout.list_row_menu);
            // The row id is the position in the ordered list, not the page idx, so it indexes
            // getFragmentList's result directly.
            dataView.setId(position);
            dataView.setTitle(viewController.getTitle(context));
            // With no icon, the row falls back to the value stored under the default_image key,
            // which is cast to String and so must be a String or absent.
            if (viewController.getIconFile(context) != null) {
                dataView.setImage(viewController.getIconFile(context));
            } else {
                dataView.setImage((String) viewController.getDescription(context.getString(R.string.default_image)));
            }
            result.add(dataView);
        }
        return result;
    }

    /**
     * The lexicon page (the view controller with a lexique_url) opened at the term of call, e.g.
     * "lookup:venus" opens "lexique.html#venus". Null when the structure has no lexicon.
     */
    public static ViewControllerDescription getLexiqueViewController(Context context, String call, AppStructure appStructure) {
        // Scans every description, not only root pages, and uses the first one with a lexique_url;
        // any later ones are ignored.
        for (ViewControllerDescription viewController : appStructure.viewControllerDescriptions) {
            String lexiqueUrl = (String) viewController.getDescription(context.getString(R.string.lexique_url));
            if (lexiqueUrl != null) {
                // Every occurrence of "lookup:" is removed and the rest becomes the anchor. The
                // page is built with loadInNewActivity false, and call must be non-null once a
                // lexicon is found.
                return getGameWebViewController(context, lexiqueUrl + "#" + call.replace("lookup:", ""), viewController.getTitle(context), false);
            }
        }
        return null;
    }

    /**
     * The POI fragment for playerType (ErrorFragment when unknown) showing poiIdx.
     */
    public static ViewControllerDescription getPOIViewController(Context context, String title, int playerType, int idx, int poiIdx) {
        String action = "fr.solrivo.smartguide.fragment.ErrorFragment";
        // Player types 0 to 4 index POI_FRAGMENTS, so 2 gives POILongTextFragment. Negative values
        // and values of 5 or more keep ErrorFragment.
        if (playerType >= 0 && playerType < POI_FRAGMENTS.length) {
            action = POI_FRAGMENTS[playerType];
        }
        HashMap<String, Object> description = new HashMap<>();
        description.put(context.getString(R.string.default_title), title);
        description.put(context.getString(R.string.poi_idx), poiIdx);
        // Unlike the other factories, this keeps the caller's idx; the POI idx goes in the
        // description under poi_idx.
        return new ViewControllerDescription(idx, action, description);
    }

    /**
     * A web page for a link: loads call, titled with url (call without its scheme).
     */
    public static ViewControllerDescription getWebViewController(Context context, String call, String url, boolean isInternalURL) {
        // The url argument becomes the title, and isInternalURL is stored as the
        // webiew_load_in_fragment value.
        return getGameWebViewController(context, call, url, isInternalURL);
    }

    /**
     * Built with idx 0; the media idx goes in the description under media_idx.
     */
    public static ViewControllerDescription getMediaImageViewController(Context context, String title, int mediaIdx) {
        HashMap<String, Object> description = new HashMap<>();
        description.put(context.getString(R.string.default_title), title);
        description.put(context.getString(R.string.media_idx), mediaIdx);
        return new ViewControllerDescription(0, "fr.solrivo.smartguide.fragment.MediaImageFragment", description);
    }

    /**
     * Built with idx 0 and only a title in its description.
     */
    public static ViewControllerDescription getSelfieViewController(Context context, String title) {
        HashMap<String, Object> description = new HashMap<>();
        description.put(context.getString(R.string.default_title), title);
        return new ViewControllerDescription(0, "fr.solrivo.smartguide.fragment.SelfieFragment", description);
    }

    /**
     * A GameWebViewFragment page on url; loadInNewActivity is its webiew_load_in_fragment value.
     */
    public static ViewControllerDescription getGameWebViewController(Context context, String url, String title, boolean loadInNewActivity) {
        // The keys are string resource values, so any reader of this map must look them up through
        // the same resources.
        HashMap<String, Object> description = new HashMap<>();
        description.put(context.getString(R.string.webview_url), url);
        description.put(context.getString(R.string.default_title), title);
        description.put(context.getString(R.string.webiew_load_in_fragment), loadInNewActivity);
        return new ViewControllerDescription(0, "fr.solrivo.smartguide.fragment.GameWebViewFragment", description);
    }
}
