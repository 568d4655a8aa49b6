/*
 * Plays a video through MediaPlayer on its own thread, from either an asset descriptor or a file
 * path, one of which each public constructor supplies.
 */
package app.login

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView

/** Loops a muted video onto the surface until interrupted. */
class VideoPlayerThread private constructor(
    private val surface: Surface,
    private val textureView: TextureView,
    private val asset: AssetFileDescriptor?,
    private val path: String?,
) : Thread("VideoPlayer") {

    constructor(surface: Surface, textureView: TextureView, asset: AssetFileDescriptor) : this(surface, textureView, asset, null)

    constructor(surface: Surface, textureView: TextureView, path: String) : this(surface, textureView, null, path)

    override fun run() {
        val player = MediaPlayer()
        try {
            // The offset and length pick out the video's bytes inside the asset's file.
            if (asset != null) player.setDataSource(asset.fileDescriptor, asset.startOffset, asset.length)
            else player.setDataSource(path)
            player.setSurface(surface)
            player.setVolume(0f, 0f)
            player.isLooping = true
            player.prepare()
            player.start()
            // Polls every 200 ms; an interrupt during sleep throws InterruptedException, which
            // ends the loop just as the flag check does.
            while (!isInterrupted) sleep(200)
        } catch (e: InterruptedException) {
            // stopped
        } catch (e: Exception) {
            DevLog.logError("video: ${e.message}")
        } finally {
            // Runs on every exit path, so the player and the asset descriptor are released even
            // after a failed setup.
            player.release()
            asset?.close()
        }
    }
}
