/*
 * Callback told either which beacon was detected, with its major, or that none was.
 */
package fr.solrivo.smartguide.data.function;

public interface BeaconMapListener {

    void onBeaconDetected(Beacon beacon, int major);

    void noBeaconDetected();
}
