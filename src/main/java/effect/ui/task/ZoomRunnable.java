/*
 * Holds a zoom value captured at construction and, when run, passes it to the activity's effect
 * manager; a null activity throws NullPointerException instead.
 */
package effect.ui.task;

import com.qb.effect.ui.BeautyAndStickerActivity;

import device.identifier.IdentifierHelper;

/**
 * 将缩放值交给特效管理器
 *
 */
public final class ZoomRunnable implements Runnable{

    public final BeautyAndStickerActivity activity;
    public final float zoom;

    public ZoomRunnable(BeautyAndStickerActivity activity, float zoom) {
        this.activity = activity;
        this.zoom = zoom;
    }

    @Override
    public void run() {
        IdentifierHelper.checkParameterNotNull(activity, "this$0");
        activity.effectManager.setZoom(zoom);
    }
}
