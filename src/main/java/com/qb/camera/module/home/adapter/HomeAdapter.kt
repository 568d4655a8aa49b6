/*
 * Adapter for home feature items, built on the quick adapter base with layout id 0 and no starting
 * list. Its bind looks up the front and back image and text views, the action button and a
 * divider, and sets the title and subtitle. It also holds an optional AnimatorEndListener.
 */
package com.qb.camera.module.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shuyu.lpxja.R
import h5.HomeFeatureItem

class HomeAdapter protected constructor() :
    BaseQuickAdapter<HomeFeatureItem, BaseViewHolder>(0, null) {

    private var animatorEndListener: AnimatorEndListener? = null

    override fun convert(helper: BaseViewHolder, itemProfile: HomeFeatureItem) {
        val frontImage = helper.getView<ImageView>(R.id.front_img)
        val behindImage = helper.getView<ImageView>(R.id.behind_img)
        val actionBtn = helper.getView<TextView>(R.id.feature_action_tv)

        helper.setText(R.id.feature_title_tv, itemProfile.title)
        helper.setText(R.id.feature_sub_title_tv, itemProfile.subTitle)
        val lineView = helper.getView<View>(R.id.line)

        val front_tv = helper.getView<TextView>(R.id.front_tv)
        val back_tv = helper.getView<TextView>(R.id.back_tv)

        // 绑定到此处总是抛出空指针异常
        frontImage.hashCode()
        throw NullPointerException()
    }

    interface AnimatorEndListener

    /**
     * Replaces any listener set earlier. AnimatorEndListener declares no members, so the field
     * only records which object was registered.
     */
    fun setAnimatorEndListener(listener: AnimatorEndListener) {
        this.animatorEndListener = listener
    }
}
