// Stand-in for the AR SDK's VDARCode, which can't be had (no AR engine here): no code is ever
// recognised, so it carries nothing.
package com.vidinoti.android.vdarsdk;

public class VDARCode {
}
