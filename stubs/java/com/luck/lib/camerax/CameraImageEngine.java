// Stand-in for PictureSelector's camerax module (not served): how the camera screen loads its pictures.
package com.luck.lib.camerax;

import android.content.Context;
import android.widget.ImageView;

public interface CameraImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
