/*
 * One sample picture's optional image URL, Serializable so an Intent can carry it.
 */
package bean

import java.io.Serializable

data class DemoItem(val imageUrl: String?) : Serializable
