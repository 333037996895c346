package fr.solrivo.smartguide.data.function;

import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.POI;

import java.util.ArrayList;
import java.util.List;

/**
 * A beacon of the guide, matched on minor, with its map layer and its POIs.
 */
public class Beacon {

    public int minor;

    public String map_layer_name;

    public List<Integer> pois_idx = new ArrayList<>();

    /**
     * The POIs of pois_idx found in appContent.
     */
    public List<POI> getPOIs(AppContent appContent) {
        List<POI> result = new ArrayList<>();
        for (Integer poiIdx : pois_idx) {
            POI poi = appContent.getPOI(poiIdx);
            if (poi != null) {
                result.add(poi);
            }
        }
        return result;
    }
}
