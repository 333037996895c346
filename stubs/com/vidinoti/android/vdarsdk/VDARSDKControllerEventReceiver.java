// Stand-in for the AR SDK's engine event interface, which can't be had (no AR engine here).
package com.vidinoti.android.vdarsdk;

import java.util.ArrayList;

public interface VDARSDKControllerEventReceiver {
    void onCodesRecognized(ArrayList<VDARCode> codes);

    void onFatalError(String error);

    void onPresentAnnotations();

    void onAnnotationsHidden();

    void onTrackingStarted(int width, int height);

    void onEnterContext(VDARContext context);

    void onExitContext(VDARContext context);

    void onRequireSynchronization(ArrayList<VDARPrior> priors);
}
