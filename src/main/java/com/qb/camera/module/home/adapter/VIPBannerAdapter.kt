/*
 * Binds a list of banner items to image rows. It reports a near-endless count and wraps positions,
 * so the list can scroll without reaching an end.
 */
package com.qb.camera.module.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.shuyu.lpxja.R
import h5.BannerItem

/** The pay page's word banner: the items repeat without end, so the row can scroll forever. */
class VIPBannerAdapter(private val items: MutableList<BannerItem>) : RecyclerView.Adapter<VIPBannerAdapter.Holder>() {

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_vip_banner, parent, false) as ImageView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        /**
         * The position wraps by modulo; with 3 items, position 7 shows item 1.
         */
        val item = items[position % items.size]
        /**
         * An item with an empty URL shows its bundled drawable; otherwise Glide loads the URL.
         */
        if (item.url.isEmpty()) holder.image.setImageResource(item.resId)
        else Glide.with(holder.image).load(item.url).into(holder.image)
    }

    /**
     * An empty list reports 0, which also keeps onBind from taking a modulo by zero.
     */
    override fun getItemCount() = if (items.isEmpty()) 0 else Int.MAX_VALUE
}
