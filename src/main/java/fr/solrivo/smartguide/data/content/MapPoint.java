/*
 * Serializable position of a POI on one map, kept both as x/y and lat/lng, with the index of its
 * map and of its pin media.
 */
package fr.solrivo.smartguide.data.content;

import java.io.Serializable;

public class MapPoint implements Serializable {


    public double map_x;

    public double map_y;

    // Coordinates
    public double map_lat;

    public double map_lng;

    public int map_idx;

    public int pin_media_idx;

    public Media pinMedia = null;

    String title;

    public String toString() {
        return String.format("x:%.2f y:%.2f map idx:%d", this.map_x, this.map_y, this.map_idx);
    }
}
