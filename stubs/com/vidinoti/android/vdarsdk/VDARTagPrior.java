// Stand-in for the AR SDK's VDARTagPrior, which can't be had (no AR engine here): a prior that
// limits a remote sync to one tag.
package com.vidinoti.android.vdarsdk;

public class VDARTagPrior extends VDARPrior {

    protected String tag;

    public VDARTagPrior(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
