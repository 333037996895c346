// Stand-in for the AR SDK's VDARContext, which can't be had (no AR engine here): a named context,
// made by a test and handed to VDARSDKController.triggerSensor.
package com.vidinoti.android.vdarsdk;

public class VDARContext {

    protected String name;

    public VDARContext(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
