package app.login

import android.graphics.Bitmap
import android.graphics.PointF

/** One piece of a composed picture as shown on screen. */
data class MergeImageEntity(
    val image: Bitmap,
    val point: PointF,
    val rotate: Float,
    val mirror: Boolean,
    val width: Int,
    val height: Int,
)
