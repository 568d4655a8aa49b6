/*
 * Declares a home feature adapter on the quick adapter base with layout id 0 and no starting list,
 * and its convert override leaves the row views untouched.
 */
package com.qb.camera.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import h5.HomeFeatureItem

class HomeListAdapter protected constructor() :
    BaseQuickAdapter<HomeFeatureItem, BaseViewHolder>(0, null) {

    override fun convert(helper: BaseViewHolder, itemProfile: HomeFeatureItem) {
    }
}
