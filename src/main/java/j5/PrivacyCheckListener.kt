package j5

import android.view.View
import android.widget.CompoundButton
import com.qb.camera.module.home.ui.ChoosePayActivity

/** Once the agreement is ticked, its reminder goes away. */
class PrivacyCheckListener(private val activity: ChoosePayActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        if (checked) activity.binding.tvPrivacyCheckedTips.visibility = View.GONE
    }
}
