/*
 * Shows the picture passed in the imageMedia extra on the hair-style screen, then posts a
 * follow-up task to the preview view.
 */
package com.qb.camera.module.compose.ui

import android.os.Bundle
import app.ui.click.ClickHandler
import app.ui.click.RunnableTask
import com.luck.picture.lib.entity.LocalMedia
import com.qb.camera.databinding.ActivityHairPaintPictureBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.base.BaseView
import u4.ImageLoader

/** The hair-style screen: the chosen picture, with a loading overlay while it is read. */
class HairPaintActivity : BaseActivity<ActivityHairPaintPictureBinding, BasePresenter<*>>(), BaseView {

    override fun getViewBinding() = ActivityHairPaintPictureBinding.inflate(layoutInflater)

    override fun createPresenter() = BasePresenter<BaseView>()

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        binding.hairBackIv.setOnClickListener(ClickHandler(this, 3))
        val media = intent.getParcelableExtra<LocalMedia>("imageMedia")
        // The compressed copy is preferred, and the original path is used when there is none.
        ImageLoader.with(this).load(media?.compressPath ?: media?.path).into(binding.hairPreviewIv)
        // Posted to the preview's message queue, so it runs after onCreateFollow returns.
        binding.hairPreviewIv.post(RunnableTask(this, 1))
    }

    /**
     * Empty: this screen does not use the loading or error callbacks.
     */
    override fun showLoading() {}

    override fun hideLoading() {}

    override fun showError() {}
}
