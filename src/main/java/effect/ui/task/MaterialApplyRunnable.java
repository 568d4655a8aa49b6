/*
 * Runs once a material has finished preparing. If the activity's pending sticker uses this
 * material, the sticker is applied at any recorded size. Pending is then cleared, a render event
 * for path is queued on the GL thread, and the tags update the board, the capture button and
 * effect nodes. In every case the material is then reported as processed and its recorded size is
 * dropped.
 */
package effect.ui.task;

import android.opengl.GLSurfaceView;
import android.view.View;

import sticker.StickerItem;

import render.RenderEventRunnable;

import com.qb.effect.resource.Material;
import com.qb.effect.ui.BeautyAndStickerActivity;

import device.identifier.IdentifierHelper;


import locale.LocaleUtils;

/**
 * 素材准备好后应用等待中的贴纸
 *
 */
public final class MaterialApplyRunnable implements Runnable{

    public final BeautyAndStickerActivity activity;
    public final Material material;
    public final String path;

    public MaterialApplyRunnable(BeautyAndStickerActivity activity, Material material, String path) {
        this.activity = activity;
        this.material = material;
        this.path = path;
    }

    @Override
    public void run() {
            IdentifierHelper.checkParameterNotNull(activity, "this$0");
            IdentifierHelper.checkParameterNotNull(material, "$material");
            IdentifierHelper.checkParameterNotNull(path, "$path");
            StickerItem stickerItem = activity.pendingSticker;
            int visibility = View.VISIBLE;
            // Compares by identity, so the pending sticker must hold this exact Material object,
            // not merely an equal one.
            if (stickerItem != null && material == stickerItem.material) {
                BeautyAndStickerActivity.StickerSize sizeBean = activity.stickerSizes.get(material);
                if (sizeBean == null) {
                    // With no recorded size, the sticker is applied with width and height 0.
                    activity.applySticker(stickerItem, 0, 0);
                } else {
                    activity.applySticker(stickerItem, sizeBean.width, sizeBean.height);
                }
                // Cleared so that a later run for the same material skips this branch and does not
                // apply the sticker again.
                activity.pendingSticker = null;
                GLSurfaceView gLSurfaceView = activity.surfaceView;
                if (gLSurfaceView != null) {
                    // queueEvent runs the event on the GL render thread, not the thread running
                    // this code.
                    gLSurfaceView.queueEvent(new RenderEventRunnable(activity, path, 3));
                }
                String tags = activity.effectTags;
                // Tags are matched as substrings, so "hideboard" anywhere in the string is enough.
                if (tags != null && tags.contains("hideboard")) {
                    activity.hideBoard(activity.tabBoardFragment);
                }

                if (tags != null && tags.contains("msgcap")) {
                    // The button stays visible unless the tags contain "msgcap".
                    visibility = View.GONE;
                }
                activity.captureButton.setVisibility(visibility);
                String language = LocaleUtils.getLocale(activity.context).getLanguage();
                // Only the exact language code "zh" picks "shuiyin"; every other language, or a
                // null one, picks "shuiyin_en".
                String nodeName = IdentifierHelper.equalsNullSafe(language, "zh") ? "shuiyin" : "shuiyin_en";
                // With "GAN" the node is added and its "save" value set to 0. Without it the node
                // is removed, so a node added for an earlier GAN sticker does not stay.
                if (tags != null && tags.contains("GAN")) {
                    activity.effectManager.addNodes(new String[]{nodeName});
                    activity.effectManager.updateNode(nodeName, "save", 0.0f);
                } else {
                    activity.effectManager.removeNodes(new String[]{nodeName});
                }
            }


            // Runs whether or not this material was pending, and removes its size entry so the map
            // does not keep entries for finished materials.
            BeautyAndStickerActivity.onMaterialProcessed(activity, material);
            activity.stickerSizes.remove(material);
    }
}
