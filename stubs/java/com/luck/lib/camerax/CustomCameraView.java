// Stand-in for PictureSelector's camerax module (not served): the custom camera screen, of which only
// the flash button's cycle (auto, on, off) is reached.
package com.luck.lib.camerax;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class CustomCameraView extends FrameLayout {
    public static final int TYPE_FLASH_AUTO = 0x021;
    public static final int TYPE_FLASH_OFF = 0x023;

    public int typeFlash = TYPE_FLASH_OFF;

    public CustomCameraView(Context context) {
        super(context);
    }

    /** The flash button's click. */
    public static void f(CustomCameraView camera, View view) {
        camera.typeFlash = camera.typeFlash >= TYPE_FLASH_OFF ? TYPE_FLASH_AUTO : camera.typeFlash + 1;
    }
}
