/*
 * Callbacks the picture editor receives around a generation: progress dialog and fake progress,
 * the generated image or its URL, config check and feature config results, and lock refresh.
 */
package contract

import bean.FeatureConfig
import com.qb.camera.module.base.BaseView
import config.ConfigCheckResult
import result.ImageResult

interface EditPictureView : BaseView {
    fun showToast(message: String?)
    fun showProgressDialog()
    fun hideProgressDialog()
    fun startFakeProgress()
    fun onGenerateFinished()
    fun onImageGenerated(result: ImageResult?)
    fun onImageUrlReceived(url: String?)
    fun onConfigChecked(result: ConfigCheckResult?)
    fun onConfigLoaded(config: FeatureConfig?)
    fun refreshFeatureLock()
}
