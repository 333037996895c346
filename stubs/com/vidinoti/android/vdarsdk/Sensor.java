// Stand-in for the AR SDK's Sensor, which can't be had (no AR engine here): an empty token a test
// passes to VDARSDKController.triggerSensor.
package com.vidinoti.android.vdarsdk;

public class Sensor {
}
