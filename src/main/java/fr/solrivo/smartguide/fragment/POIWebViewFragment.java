/*
 * Uses the web view layout, lets the base fill in the POI, then loads the POI's main HTML media
 * file into the web view it shows. Without that media, the web view stays as the layout sets it.
 */
package fr.solrivo.smartguide.fragment;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.fragment.base.POIFragment;

/**
 * player_type 3: the POI's main HTML media in a web view.
 */
public class POIWebViewFragment extends POIFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_poi_web_view;
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();
        if (poi.mainHTML() != null) {
            showWebView().loadPath(poi.mainHTML().filename, assetManager, this);
        }
    }
}
