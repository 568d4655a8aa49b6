/*
 * Returns the context configuration's first locale, the highest in priority.
 */
package locale

import android.content.Context
import java.util.Locale

object LocaleUtils {
    @JvmStatic
    fun getLocale(context: Context): Locale = context.resources.configuration.locales[0]
}
