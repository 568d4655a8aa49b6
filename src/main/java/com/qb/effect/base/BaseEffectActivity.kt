package com.qb.effect.base

import effect.engine.EffectManager

/** A camera screen with beauty and sticker effects. */
abstract class BaseEffectActivity : BaseGLActivity() {
    @JvmField
    val effectManager = EffectManager()
}
