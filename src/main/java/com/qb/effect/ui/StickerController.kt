/*
 * Handles a sticker choice: it records the choice on the activity and shows loading, then
 * downloads the material on a new thread. The outcome is posted back to the main thread.
 */
package com.qb.effect.ui

import android.os.Handler
import android.os.Looper
import app.login.DevLog
import effect.ui.task.ActivityActionRunnable
import effect.ui.task.MaterialApplyRunnable
import platform.PlatformError
import sticker.StickerItem
import java.io.File
import java.io.IOException
import java.net.URL

/** A chosen sticker's material is fetched from the server, then applied on the main thread. */
class StickerController(private val activity: BeautyAndStickerActivity) {

    fun onStickerSelected(item: StickerItem, category: Int, position: Int) {
        val material = item.material
        DevLog.logInfo("sticker $category/$position ${item.name}")
        // The shared activity fields are written on the calling thread before the download starts,
        // so they always hold the last sticker chosen.
        activity.pendingSticker = item
        activity.effectTags = material.tags
        activity.stickerSizes[material] = BeautyAndStickerActivity.StickerSize(material.width, material.height)
        activity.showMaterialLoading(material)
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                // The file is cached by material id, so choosing the same material again downloads
                // and overwrites the same file.
                val file = File(activity.cacheDir, "materials/${material.id}").apply { parentFile?.mkdirs() }
                URL(material.url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                main.post(MaterialApplyRunnable(activity, material, file.path))
            } catch (e: IOException) {
                // Only an IOException posts the network-error action. A partial file is left in
                // the cache.
                main.post(ActivityActionRunnable(PlatformError.NETWORK_ERROR, activity, material))
            }
        }.start()
    }
}
