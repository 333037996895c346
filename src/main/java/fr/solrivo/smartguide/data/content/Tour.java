/*
 * A tour of content.json: a title and its POIs' idx values.
 */
package fr.solrivo.smartguide.data.content;

import java.util.ArrayList;
import java.util.List;

public class Tour {

    public int idx;

    public String title;

    public List<Integer> pois_idx = new ArrayList<>();
}
