/*
 * Thin wrappers that return Glide's RequestManager for a Context or for a FragmentActivity, whose
 * lifecycle then governs the requests.
 */
package u4

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

object ImageLoader {

    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)

    @JvmStatic
    fun with(activity: FragmentActivity): RequestManager = Glide.with(activity)
}
