/*
 * Screen that is told its feedback submission has succeeded.
 */
package contracts

import com.qb.camera.module.base.BaseView

interface FeedbackView : BaseView {
    fun onSubmitSuccess()
}
