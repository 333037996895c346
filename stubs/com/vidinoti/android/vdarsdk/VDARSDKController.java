// Stand-in for the AR SDK's controller, which can't be had (no AR engine here). The licence check
// stays in force: no licence server can be reached, so every key (the placeholder included) is
// refused and the engine never runs. It therefore never triggers a context by itself: a sensor
// trigger only reaches the receivers through triggerSensor, which a test calls itself.
package com.vidinoti.android.vdarsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vidinoti.android.vdarsdk.camera.DeviceCameraImageSender;

import java.util.ArrayList;
import java.util.List;

public class VDARSDKController {

    private static VDARSDKController instance;

    protected final List<VDARSDKSensorEventReceiver> sensorReceivers = new ArrayList<>();

    public static synchronized void startSDK(Context context, String modelDir, String licenseKey) {
        if (instance == null) {
            instance = new VDARSDKController();
            Log.e("VDARSDKController", "Licence key refused: the AR engine stays stopped");
        }
    }

    public static synchronized VDARSDKController getInstance() {
        return instance;
    }

    // No camera or engine to attach to the activity.
    public void setActivity(Activity activity) {
    }

    // The engine never runs, so no camera image is read.
    public void setImageSender(DeviceCameraImageSender imageSender) {
    }

    // The engine never runs, so it sends no event.
    public void registerEventReceiver(VDARSDKControllerEventReceiver receiver) {
    }

    public void unregisterEventReceiver(VDARSDKControllerEventReceiver receiver) {
    }

    public synchronized void registerSensorEventReceiver(VDARSDKSensorEventReceiver receiver) {
        if (!sensorReceivers.contains(receiver)) sensorReceivers.add(receiver);
    }

    public synchronized void unregisterSensorEventReceiver(VDARSDKSensorEventReceiver receiver) {
        sensorReceivers.remove(receiver);
    }

    // Nothing is loaded, so there is no memory to release.
    public void releaseMemory() {
    }

    // The stand-in asks for no permission.
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // Loading is instant: the task runs on the main looper.
    public void addNewAfterLoadingTask(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Test-facing: tells every registered sensor receiver, on the calling thread, that this sensor
     * triggered this context.
     */
    public void triggerSensor(Sensor sensor, VDARContext context) {
        List<VDARSDKSensorEventReceiver> receivers;
        synchronized (this) {
            receivers = new ArrayList<>(sensorReceivers);
        }
        for (VDARSDKSensorEventReceiver receiver : receivers) {
            receiver.onSensorTriggered(sensor, context);
        }
    }
}
