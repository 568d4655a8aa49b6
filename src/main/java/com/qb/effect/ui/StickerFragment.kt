/*
 * Shows one category's stickers in a horizontal list built in onCreateView. The creator sets
 * stickers and onStickerSelectListener before the view exists. selectedPosition, with -1 meaning
 * none, is the only selection state. select updates it and the two affected rows before telling
 * the listener.
 */
package com.qb.effect.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.shuyu.lpxja.R
import sticker.StickerItem
import u4.ImageLoader

/** One category's stickers; the chosen one is framed. */
class StickerFragment : Fragment() {

    fun interface OnStickerSelectListener {
        fun onStickerSelect(item: StickerItem, position: Int)
    }

    @JvmField
    var stickers: List<StickerItem>? = null

    @JvmField
    var selectedPosition = -1

    @JvmField
    var recyclerView: RecyclerView? = null

    @JvmField
    var onStickerSelectListener: OnStickerSelectListener? = null

    @JvmField
    var adapter: RecyclerView.Adapter<*>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_sticker, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Only reached for positions below getItemCount, which is 0 while stickers is
                // null.
                val item = stickers!![position]
                // This is set on every bind, so a recycled row never keeps another row's
                // selection.
                holder.itemView.isSelected = position == selectedPosition
                holder.itemView.findViewById<TextView>(R.id.stickerNameTv).text = item.name
                ImageLoader.with(holder.itemView.context).load(item.icon).into(holder.itemView.findViewById<ImageView>(R.id.stickerIv))
                // bindingAdapterPosition is read at tap time, so the row's current position is
                // used even after items move.
                holder.itemView.setOnClickListener { select(holder.bindingAdapterPosition) }
            }

            override fun getItemCount() = stickers?.size ?: 0
        }.also { adapter = it }
        recyclerView = list
        return list
    }

    private fun select(position: Int) {
        // A tap on the already selected sticker does nothing, not even a second callback.
        if (position == selectedPosition) return
        val old = selectedPosition
        selectedPosition = position
        // Only the old and new rows are rebound.
        adapter?.notifyItemChanged(old)
        adapter?.notifyItemChanged(position)
        // The listener receives the position within this category's list only.
        onStickerSelectListener?.onStickerSelect(stickers!![position], position)
    }
}
