package effect.ui.task;

import android.opengl.GLSurfaceView;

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
        BeautyAndStickerActivity activity = this.activity;
        Material material = this.material;
        String path = this.path;
            IdentifierHelper.checkParameterNotNull(activity, "this$0");
            IdentifierHelper.checkParameterNotNull(material, "$material");
            IdentifierHelper.checkParameterNotNull(path, "$path");
            StickerItem stickerItem = activity.pendingSticker;
            int i = 0;
            // Only applies when the pending sticker belongs to this exact Material instance,
            // compared by reference.
            if (stickerItem != null && material == stickerItem.material) {
                BeautyAndStickerActivity.StickerSize sizeBean = activity.stickerSizes.get(material);
                // With no recorded size, the sticker is applied with width and height 0.
                if (sizeBean == null) {
                    activity.applySticker(stickerItem, 0, 0);
                } else {
                    activity.applySticker(stickerItem, sizeBean.width, sizeBean.height);
                }
                // Cleared so the same pending sticker is not applied twice.
                activity.pendingSticker = null;
                GLSurfaceView gLSurfaceView = activity.surfaceView;
                if (gLSurfaceView != null) {
                    // Queued so it runs on the GL thread, not the caller's thread.
                    gLSurfaceView.queueEvent(new RenderEventRunnable(activity, path, 3));
                }
                String str = activity.effectTags;
                if (str != null && str.contains("hideboard")) {
                    activity.hideBoard(activity.tabBoardFragment);
                }

                String str2 = activity.effectTags;
                if (str2 != null && str2.contains("msgcap")) {
                    // 8 is View.GONE. The button stays VISIBLE (0) unless the tags contain
                    // "msgcap".
                    i = 8;
                }
                activity.captureButton.setVisibility(i);
                String language = LocaleUtils.getLocale(activity.context).getLanguage();
                // A "zh" language picks the first node name. Any other language, or a null one,
                // picks the second.
                String str3 = IdentifierHelper.equalsNullSafe(language, "zh") ? "shuiyin" : "shuiyin_en";
                String str4 = activity.effectTags;
                if (str4 != null && str4.contains("GAN")) {
                    // With the "GAN" tag the node is added and its "save" value set to 0.
                    // Otherwise it is removed.
                    activity.effectManager.addNodes(new String[]{str3});
                    activity.effectManager.updateNode(str3, "save", 0.0f);
                } else {
                    activity.effectManager.removeNodes(new String[]{str3});
                }
            }


            // Runs whether or not a sticker matched. The stored size is dropped so it cannot be
            // reused for a later apply.
            BeautyAndStickerActivity.onMaterialProcessed(activity, material);
            activity.stickerSizes.remove(material);
    }
}
