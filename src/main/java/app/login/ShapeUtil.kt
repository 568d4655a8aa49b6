/*
 * Builds GradientDrawable backgrounds from a shape type and two colors, with the corner radius and
 * stroke width given in dp and converted to pixels.
 */
package app.login

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import helper.DensityUtil

object ShapeUtil {

    enum class ShapeType { RECTANGLE }

    /** A rounded shape filled with fillColor and outlined with strokeColor. */
    @JvmStatic
    fun createDrawable(type: ShapeType, fillColor: Int, strokeColor: Int): Drawable =
        GradientDrawable().apply {
            // The when is exhaustive, so any new ShapeType value must get a mapping here.
            shape = when (type) {
                ShapeType.RECTANGLE -> GradientDrawable.RECTANGLE
            }
            cornerRadius = DensityUtil.dp2px(6f).toFloat()
            setColor(fillColor)
            setStroke(DensityUtil.dp2px(1f), strokeColor)
        }
}
