// Stand-in for the beacon SDK's BeaconManager, which can't be had. There is no radio here: nothing
// is scanned, and a ranging listener only hears the beacons a test hands in through report().
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    // Every manager that has started ranging, in start order.
    private static final List<BeaconManager> ranging = new ArrayList<>();

    protected RangingListener rangingListener;
    protected Region region;

    public BeaconManager(Context context) {
    }

    // No radio, so there is no scan period to set.
    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    // There is no service to bind: it is ready at once, told on the main looper.
    public void connect(final ServiceReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void startRanging(Region region) {
        this.region = region;
        synchronized (ranging) {
            if (!ranging.contains(this)) ranging.add(this);
        }
    }

    // Stops ranging: this manager's listener hears nothing more.
    public void disconnect() {
        synchronized (ranging) {
            ranging.remove(this);
        }
    }

    /**
     * Test-facing: hands these beacons (nearest first) to the listener of every manager ranging,
     * on the calling thread, as one ranging result.
     */
    public static void report(List<Beacon> beacons) {
        List<BeaconManager> managers;
        synchronized (ranging) {
            managers = new ArrayList<>(ranging);
        }
        for (BeaconManager manager : managers) {
            if (manager.rangingListener != null)
                manager.rangingListener.onBeaconsDiscovered(manager.region, beacons);
        }
    }
}
