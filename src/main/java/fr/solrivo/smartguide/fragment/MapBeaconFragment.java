/*
 * Adds beacon-driven layers to the map. onCreateView registers this fragment as the session's
 * beacon listener and may ask once to enable Bluetooth; the session then calls onBeaconDetected
 * and noBeaconDetected. The first region beacon seen shows its tile layer, and a different beacon
 * replaces it only after repeated detections. The layer is removed after a run of empty scans or
 * when the user declines the Bluetooth prompt.
 */
package fr.solrivo.smartguide.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.function.Beacon;
import fr.solrivo.smartguide.data.function.BeaconMapListener;
import fr.solrivo.smartguide.data.function.BeaconRegion;

public class MapBeaconFragment extends MapFragment implements BeaconMapListener {
    private String TAG = "MapBeaconFragment";

    protected Beacon currentBeacon, nextBeacon;
    protected int counterNoBeacon = 0, counterChangeRegion = 0;
    /**
     * After 20 counted empty scans the layer is cleared; a new beacon must be seen 3 more times to
     * take over; 1 is the request code for the Bluetooth prompt.
     */
    protected final int maxCounterNoBeacon = 20, maxCounterChangeRegion = 3, REQUEST_ENABLE_BT = 1;
    protected BeaconRegion beaconRegion;
    /**
     * Static, so the prompt is shown at most once per process across all instances.
     */
    protected static boolean bluetoothAsked = false;

    public MapBeaconFragment() {
        super();
    }

    public static MapBeaconFragment newInstance() {
        return new MapBeaconFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registration happens before super builds the map view.
        initBeacons();
        enableBluetooth();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onBeaconDetected(Beacon beacon, int major) {
        // Beacons outside the region are ignored and reset neither counter.
        if (beaconRegion.beacons.contains(beacon)) {
            if (currentBeacon == null) {
                counterChangeRegion = 0;
                currentBeacon = beacon;
                // The layer file is the beacon's layer name plus "_25_01.png", so "floor1" gives
                // "floor1_25_01.png".
                mapView.addTileView(assetManager.getDrawable(beacon.map_layer_name + "_25_01.png"));
            } else {
                counterNoBeacon = 0;
                Log.e(TAG, "beacon discovered = " + beacon.minor + " / " + major);
                // Beacons are compared by identity here, while region membership uses contains.
                if (currentBeacon != beacon) {
                    if (nextBeacon != beacon) {
                        counterChangeRegion = 0;
                        nextBeacon = beacon;
                    } else {
                        // For example, with A current, a first B sets the candidate at 0, then
                        // three more B detections reach 1, 2 and 3 and switch the layer. A
                        // detection of A in between resets the count but keeps B as the candidate.
                        counterChangeRegion++;
                        Log.e(TAG, "counter change region : " + counterChangeRegion);

                        if (counterChangeRegion == maxCounterChangeRegion) {
                            counterChangeRegion = 0;
                            currentBeacon = beacon;
                            mapView.removeTilesView();
                            mapView.addTileView(assetManager.getDrawable(beacon.map_layer_name + "_25_01.png"));
                        }
                    }
                } else
                    counterChangeRegion = 0;
            }
        }
    }

    @Override
    public void noBeaconDetected() {
        Log.e(TAG, "No beacon detected");
        counterNoBeacon++;

        Log.e(TAG, "counter no beacon : " + counterNoBeacon);

        // The count is reset only by region detections made while a beacon is current, so the 20th
        // call since then clears the layer.
        if (counterNoBeacon == maxCounterNoBeacon) {
            currentBeacon = null;

            mapView.removeTilesView();
            counterNoBeacon = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            // Declining the prompt clears the layer; bluetoothAsked stays true, so the prompt is
            // not shown again.
            if (resultCode == Activity.RESULT_CANCELED) {
                currentBeacon = null;

                mapView.removeTilesView();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The session stops calling this fragment until initBeacons sets it again.
        if (appSession.beaconMapListener == this) appSession.setBeaconMapListener(null);
    }

    public void initBeacons() {

        // beaconRegion is read from appSession, while the listener is set on the session at
        // appSessionIdx.
        beaconRegion = appSession.beaconRegion;
        MainApp.getSession(appSessionIdx).setBeaconMapListener(this);
    }

    public void enableBluetooth() {

        if (!bluetoothAsked) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(getActivity(), "Bluetooth not supported", Toast.LENGTH_SHORT).show();
            } else if (!mBluetoothAdapter.isEnabled()) {
                // The flag is set only when an adapter exists but is off; a device without an
                // adapter gets the toast on every call.
                bluetoothAsked = true;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }
}
