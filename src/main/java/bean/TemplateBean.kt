/*
 * A template entry: its id, title and image.
 */
package bean

data class TemplateBean(val id: String, val title: String, val image: String)
