/*
 * A button checks the camera permission on each tap. It asks for the permission when it is missing
 * and otherwise starts the camera app, and a granted answer also starts it. The capture result
 * comes back in onActivityResult, where the returned bitmap is shown in the image view. The two
 * request codes keep the permission callback and the capture callback apart.
 */
package fr.solrivo.smartguide.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.fragment.base.BaseFragment;

/**
 * Takes a picture with the system camera app and shows the thumbnail it returns.
 */
public class SelfieFragment extends BaseFragment {

    /**
     * Request codes that the callbacks compare against, so the two must stay distinct.
     */
    protected final int REQUEST_IMAGE_CAPTURE = 1, REQUEST_CAMERA_PERMISSION = 2;

    protected View view;
    protected ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_selfie, container, false);
        initContentViews();
        initDesign(this.getClass().getName());
        return view;
    }

    @Override
    protected void initContentViews() {
        imageView = (ImageView) view.findViewById(R.id.selfie_image);
        // The check runs on every tap, so a permission granted later in the system settings is
        // picked up.
        view.findViewById(R.id.selfie_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manifest declares CAMERA, so the camera intent needs it granted (API 23+).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The fragment's own requestPermissions sends the answer to this fragment's
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                } else {
                    takePicture();
                }
            }
        });
    }

    protected void takePicture() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty grantResults from a cancelled request, does nothing, and the user
        // must tap again.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }
    }

    @Override
    protected void initDesign(String classPath) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without EXTRA_OUTPUT the camera app returns a small bitmap in the "data" extra.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK && data != null) {
            // Reached only for an OK capture that returned data, so a cancelled capture keeps the
            // previous picture.
            imageView.setImageBitmap((Bitmap) data.getExtras().get("data"));
        }
    }
}
