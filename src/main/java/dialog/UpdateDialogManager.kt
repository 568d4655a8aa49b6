/*
 * Builds and shows the update dialog for an UpdateInfo on the activity held in the companion's
 * context, and records the info in AppState first. The update button hands control to ClickHandler
 * with code 7. The close button dismisses the dialog. When the update is forced, that button is
 * hidden and cancelling by back press is turned off, so the update button is the only way onward.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import app.ui.click.ClickHandler
import bean.UpdateInfo
import com.shuyu.lpxja.R
import state.AppState

/** The update offer; a forced update has no close button and cannot be dismissed. */
class UpdateDialogManager {

    @JvmField
    var dialog: Dialog? = null

    /** Holds the download-complete flag (R.string.download_complete_flag). */
    @JvmField
    var preferences: SharedPreferences? = null

    fun showDialog(info: UpdateInfo, flag: Boolean) {
        // With no activity in context, nothing is shown and no state changes.
        val host = context ?: return
        AppState.updateInfo = info
        preferences = host.getSharedPreferences("update", Context.MODE_PRIVATE)
        // A null isForcedUpgrade counts as not forced.
        val forced = info.isForcedUpgrade == true
        dialog = Dialog(host, R.style.CommonDialog).apply {
            setContentView(R.layout.dialog_update)
            setCancelable(!forced)
            findViewById<TextView>(R.id.updateVersionTv).text = host.getString(R.string.update_version_text, info.version)
            findViewById<TextView>(R.id.updateNotesTv).text = info.notes
            findViewById<View>(R.id.updateTv).setOnClickListener(ClickHandler(this@UpdateDialogManager, 7))
            findViewById<View>(R.id.updateCloseTv).apply {
                visibility = if (forced) View.GONE else View.VISIBLE
                setOnClickListener { dismiss() }
            }
            show()
        }
    }

    companion object {
        @JvmField
        var instance: UpdateDialogManager? = null

        /** The activity that shows the dialog. */
        @JvmField
        var context: Context? = null
    }
}
