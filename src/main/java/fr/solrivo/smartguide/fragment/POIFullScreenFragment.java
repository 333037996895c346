package fr.solrivo.smartguide.fragment;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.fragment.base.POIFragment;

/**
 * player_type 1: the photo full screen with the title over it.
 */
public class POIFullScreenFragment extends POIFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_poi_full_screen;
    }
}
