// Stand-in for the AR SDK's sensor event interface, which can't be had (no AR engine here).
package com.vidinoti.android.vdarsdk;

public interface VDARSDKSensorEventReceiver {
    void onSensorTriggered(Sensor sensor, VDARContext context);

    void onSensorUpdated(Sensor sensor, VDARContext context);
}
