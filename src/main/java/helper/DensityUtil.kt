/*
 * Converts between dp and pixels using the app's display density.
 */
package helper

import com.qb.camera.App

object DensityUtil {

    @JvmStatic
    fun screenWidth(): Int = App.instance.resources.displayMetrics.widthPixels

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * App.instance.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun pxToDp(px: Float): Int = (px / App.instance.resources.displayMetrics.density + 0.5f).toInt()
}
