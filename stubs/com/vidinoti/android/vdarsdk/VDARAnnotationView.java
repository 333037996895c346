// Stand-in for the AR SDK's camera and annotation view, which can't be had (no AR engine here): a
// plain view, black in dark screen mode and see-through otherwise, with no camera and no
// annotations to draw.
package com.vidinoti.android.vdarsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class VDARAnnotationView extends View {

    protected boolean resumed;

    public VDARAnnotationView(Context context) {
        super(context);
    }

    public VDARAnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDarkScreenMode(boolean dark) {
        setBackgroundColor(dark ? Color.BLACK : Color.TRANSPARENT);
    }

    // No annotations are drawn, so there is nothing to animate.
    public void setAnimationSpeed(float speed) {
    }

    // No camera preview to start or stop: only the state is kept.
    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    // Test-facing: whether the view was last resumed rather than paused.
    public boolean isResumed() {
        return resumed;
    }
}
