/*
 * View contract that receives a HomeConfig, which may be null.
 */
package a5

import com.qb.camera.module.base.BaseView
import h5.HomeConfig

interface SavePictureResultView : BaseView {
    fun showConfig(result: HomeConfig?)
}
