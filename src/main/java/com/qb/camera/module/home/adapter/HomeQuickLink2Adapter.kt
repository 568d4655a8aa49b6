/*
 * Binds the secondary quick-link cards. Each card shows its title, and the title picks a
 * background, a fixed subtitle and a Lottie animation to play. Each of the four known titles maps
 * to an assets folder and a JSON file with the same short name, for example bnq and bnq.json. Any
 * other title gets only its title text, so its background, subtitle and animation stay as the
 * recycled view last had them.
 */
package com.qb.camera.module.home.adapter

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shuyu.lpxja.R
import h5.HomeQuickLinkItem
import java.util.ArrayList

class HomeQuickLink2Adapter(data: ArrayList<HomeQuickLinkItem>) :
    BaseQuickAdapter<HomeQuickLinkItem, BaseViewHolder>(R.layout.layout_home_quick_link2, data) {

    override fun convert(holder: BaseViewHolder, item: HomeQuickLinkItem) {
        holder.setText(R.id.tvTitle, item.title)
        // The match is on the exact title string, so a title that differs even slightly gets no
        // styling.
        when (item.title) {
            "变老变年轻" -> {
                holder.itemView.setBackgroundResource(R.drawable.bg_home_quick_link_bnq)
                holder.setText(R.id.tvSubTitle, "时光穿梭机")
                // The images folder is set before setAnimation so that images referenced by the
                // JSON are looked up in that folder, and playAnimation then starts the animation.
                holder.getView<LottieAnimationView>(R.id.lottie).setImageAssetsFolder("bnq")
                holder.getView<LottieAnimationView>(R.id.lottie).setAnimation("bnq.json")
                holder.getView<LottieAnimationView>(R.id.lottie).playAnimation()
            }
            "换发型" -> {
                holder.itemView.setBackgroundResource(R.drawable.bg_home_quick_link_hfx)
                holder.setText(R.id.tvSubTitle, "百变造型嗨起来")
                holder.getView<LottieAnimationView>(R.id.lottie).setImageAssetsFolder("hfx")
                holder.getView<LottieAnimationView>(R.id.lottie).setAnimation("hfx.json")
                holder.getView<LottieAnimationView>(R.id.lottie).playAnimation()
            }
            "卡通人像" -> {
                holder.itemView.setBackgroundResource(R.drawable.bg_home_quick_link_ktrx)
                holder.setText(R.id.tvSubTitle, "专属漫画头像")
                holder.getView<LottieAnimationView>(R.id.lottie).setImageAssetsFolder("ktrx")
                holder.getView<LottieAnimationView>(R.id.lottie).setAnimation("ktrx.json")
                holder.getView<LottieAnimationView>(R.id.lottie).playAnimation()
            }
            "老照片修复" -> {
                holder.itemView.setBackgroundResource(R.drawable.bg_home_quick_link_lzpxf)
                holder.setText(R.id.tvSubTitle, "修复模糊破损照片")
                holder.getView<LottieAnimationView>(R.id.lottie).setImageAssetsFolder("lzpxf")
                holder.getView<LottieAnimationView>(R.id.lottie).setAnimation("lzpxf.json")
                holder.getView<LottieAnimationView>(R.id.lottie).playAnimation()
            }
        }
    }

}
