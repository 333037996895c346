// Stand-in for the beacon SDK's Beacon, which can't be had (no radio here): a beacon is only its
// minor, made by a test and handed to BeaconManager.report.
package com.estimote.sdk;

public class Beacon {

    protected int minor;

    public Beacon(int minor) {
        this.minor = minor;
    }

    public int getMinor() {
        return minor;
    }
}
