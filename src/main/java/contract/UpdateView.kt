/*
 * Screen callback that receives the update information to present.
 */
package contract

import bean.UpdateInfo
import com.qb.camera.module.base.BaseView

interface UpdateView : BaseView {
    fun showUpdateInfo(info: UpdateInfo)
}
