/*
 * Holds the POIs, medias and tours parsed from a guide's content.json, with each list starting
 * empty. Each getter scans its list in order and returns the first entry whose idx matches.
 */
package fr.solrivo.smartguide.data.content;

import java.util.ArrayList;
import java.util.List;

/**
 * content.json of a guide. The getters look up by idx and give null when absent.
 */
public class AppContent {

    public List<POI> pois = new ArrayList<>();

    public List<Media> medias = new ArrayList<>();

    public List<Tour> tours = new ArrayList<>();

    /**
     * Returns the first match, so when two POIs share an idx the later one is never reached.
     */
    public POI getPOI(int idx) {
        for (POI poi : pois) {
            if (poi.idx == idx) {
                return poi;
            }
        }
        return null;
    }

    public Media getMedia(int idx) {
        for (Media media : medias) {
            if (media.idx == idx) {
                return media;
            }
        }
        return null;
    }

    public Tour getTour(int idx) {
        for (Tour tour : tours) {
            if (tour.idx == idx) {
                return tour;
            }
        }
        return null;
    }
}
