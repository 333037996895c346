package fr.solrivo.smartguide.fragment;

import android.view.View;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.fragment.base.POIFragment;

/**
 * player_type 2: the long text in a web view in place of the short text.
 */
public class POILongTextFragment extends POIFragment {

    @Override
    protected void initContentViews() {
        super.initContentViews();
        view.findViewById(R.id.poi_short_text).setVisibility(View.GONE);
        // The long text is already on the page.
        btnLongText.setVisibility(View.GONE);
        showWebView().loadTemplate(poi.long_text, assetManager, this);
    }
}
