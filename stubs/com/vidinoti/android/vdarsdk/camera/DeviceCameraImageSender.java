// Stand-in for the AR SDK's camera feed, which can't be had (no AR engine here): it opens no
// camera and sends no image.
package com.vidinoti.android.vdarsdk.camera;

import java.io.IOException;

public class DeviceCameraImageSender {

    public DeviceCameraImageSender() throws IOException {
    }
}
