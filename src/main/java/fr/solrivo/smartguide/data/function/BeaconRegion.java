/*
 * One major value for the region, a flag for hiding POIs not detected, and its beacons.
 */
package fr.solrivo.smartguide.data.function;

import java.util.ArrayList;
import java.util.List;

/**
 * beacons.json of a guide.
 */
public class BeaconRegion {

    public int major;

    public boolean hide_poi_not_detected;

    public List<Beacon> beacons = new ArrayList<>();
}
