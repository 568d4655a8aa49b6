// Stand-in for PictureSelector's camerax module (not served): the camera is the device's own, opened
// with ACTION_IMAGE_CAPTURE and writing into the output folder; the other settings are the custom
// camera screen's and have nothing to steer here.
package com.luck.lib.camerax;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import java.io.File;

public final class SimpleCameraX {
    private String outputPathDir;

    private SimpleCameraX() {}

    public static SimpleCameraX of() {
        return new SimpleCameraX();
    }

    public SimpleCameraX isAutoRotation(boolean autoRotation) {
        return this;
    }

    public SimpleCameraX setCameraMode(int cameraMode) {
        return this;
    }

    public SimpleCameraX setCameraAroundState(boolean front) {
        return this;
    }

    public SimpleCameraX isManualFocusCameraPreview(boolean manualFocus) {
        return this;
    }

    public SimpleCameraX setImageEngine(CameraImageEngine engine) {
        return this;
    }

    public SimpleCameraX setOutputPathDir(String dir) {
        outputPathDir = dir;
        return this;
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        File photo = new File(outputPathDir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photo))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }
}
