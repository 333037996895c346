package fr.solrivo.smartguide.fragment;

import fr.solrivo.smartguide.fragment.base.POIFragment;

/**
 * player_type 0: photo, title, subtitle and short text.
 */
public class POIShortTextFragment extends POIFragment {
}
