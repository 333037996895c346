/*
 * POI tied to a tour index, built from an existing POI whose field values, lists included, are
 * reused as references rather than copied; isHidden is not carried over and starts false.
 */
package fr.solrivo.smartguide.data.content;

import java.io.Serializable;

public class RestrictedTourPOI extends POI implements Serializable {

    public int tour_idx;

    public RestrictedTourPOI(POI poi, int tour_idx) {
        super(
                poi.cartel_number,
                poi.extras,
                poi.idx,
                poi.long_text,
                poi.medias_roles,
                poi.player_type,
                poi.related_pois_idx,
                poi.short_text,
                poi.sort_key,
                poi.subtitle,
                poi.title,
                poi.map_points);

        this.tour_idx = tour_idx;
    }

    public String toString() {
        return super.toString() + "tour_idx = " + tour_idx + "\n";
    }
}
