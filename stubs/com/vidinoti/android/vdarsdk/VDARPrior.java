// Stand-in for the AR SDK's VDARPrior, which can't be had (no AR engine here): the base of the
// priors that narrow a remote sync.
package com.vidinoti.android.vdarsdk;

public class VDARPrior {
}
