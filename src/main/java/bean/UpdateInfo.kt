/*
 * An update check result; every field is optional, and forced upgrade defaults to false.
 */
package bean

data class UpdateInfo(
    val version: String? = null,
    val isForcedUpgrade: Boolean? = false,
    val notes: String? = null,
    val apkUrl: String? = null,
)
