/*
 * A menu entry with a title, a key and a selected flag.
 */
package model

class GuestionMenuItem {
    var title: String = ""
    var key: String = ""
    var selected: Boolean = false
}
