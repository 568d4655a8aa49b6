package render

import com.qb.effect.base.BaseEffectActivity

/** Work for the GL thread; kind 3 loads a sticker's material into the effect engine. */
class RenderEventRunnable(private val activity: BaseEffectActivity, private val path: String, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            3 -> activity.effectManager.setStickerPath(path)
        }
    }
}
