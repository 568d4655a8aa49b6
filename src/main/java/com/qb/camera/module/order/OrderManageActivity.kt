/*
 * Shows the user's orders in a two-page ViewPager2, where each page is a RecyclerView with its own
 * OrderAdapter. Page 0 lists every order, and page 1 lists only those with both subscribe and paid
 * true. The list is fetched once in onCreateFollow, and that one response fills both adapters.
 * currentTab decides which tab is highlighted: a tab tap or a page swipe writes it and then calls
 * updateTabs.
 */
package com.qb.camera.module.order

import android.os.Bundle
import app.ui.click.ClickHandler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qb.camera.databinding.ActivityOrderManageBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.base.BaseView
import com.shuyu.lpxja.R
import h5.OrderItem
import network.ApiCallback
import network.ApiClient

/** The user's orders, and on the renew tab the subscriptions among them. */
class OrderManageActivity : BaseActivity<ActivityOrderManageBinding, BasePresenter<*>>(), BaseView {

    /**
     * This is a public JVM field, so Java code can set it too. 0 is the orders tab and 1 the renew
     * tab, matching the indexes into pages.
     */
    @JvmField
    var currentTab = defaultTab

    /**
     * Both adapters are built once with the activity, so pager binds and the network callback
     * always reach the same two adapters, even after a page view is rebound.
     */
    private val pages = listOf(OrderAdapter(), OrderAdapter())

    override fun getViewBinding() = ActivityOrderManageBinding.inflate(layoutInflater)

    override fun createPresenter() = BasePresenter<BaseView>()

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        setTitleText(getString(R.string.order_manage_title))
        binding.viewPager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.layout_order_page, parent, false)
            ) {}

            // The root of layout_order_page is cast to RecyclerView. Each bind gives it a new
            // LinearLayoutManager and the adapter for that page.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as RecyclerView).apply {
                    layoutManager = LinearLayoutManager(context)
                    adapter = pages[position]
                }
            }

            override fun getItemCount() = pages.size
        }
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // A swipe has already moved the pager, so updateTabs only recolours here. Its
                // currentItem check skips a second setCurrentItem.
                currentTab = position
                updateTabs(true)
            }
        })
        binding.renewTabTv.setOnClickListener(ClickHandler(this, 6))
        binding.orderTabTv.setOnClickListener {
            currentTab = 0
            updateTabs(true)
        }
        // This is set before data arrives, so both pages show the empty layout until the list
        // loads. They stay empty if the request fails, because onError does nothing.
        pages.forEach { it.setEmptyView(R.layout.layout_order_empty) }
        // The first show jumps to the tab without animation.
        updateTabs(false)
        ApiClient.Holder.instance.service().orderList().schedule().subscribe(object : ApiCallback<List<OrderItem>>() {
            override fun onSuccess(data: List<OrderItem>?) {
                pages[0].setList(data)
                // A null response gives null to both adapters. Otherwise the renew page gets a
                // filtered copy: for example, 5 orders of which 2 are paid subscriptions give 5
                // rows and 2 rows.
                pages[1].setList(data?.filter { it.subscribe && it.paid })
            }

            override fun onError(code: Int, msg: String?) {}
        })
    }

    /** Highlights the current tab and turns the pager to it. */
    fun updateTabs(smoothScroll: Boolean) {
        val selected = ContextCompat.getColor(this, R.color.color_0b81f9)
        val normal = ContextCompat.getColor(this, R.color.color_666666)
        binding.orderTabTv.setTextColor(if (currentTab == 0) selected else normal)
        binding.renewTabTv.setTextColor(if (currentTab == 1) selected else normal)
        if (binding.viewPager.currentItem != currentTab) binding.viewPager.setCurrentItem(currentTab, smoothScroll)
    }

    override fun showLoading() {}

    override fun hideLoading() {}

    override fun showError() {}

    class OrderAdapter : BaseQuickAdapter<OrderItem, BaseViewHolder>(R.layout.item_order) {
        override fun convert(holder: BaseViewHolder, item: OrderItem) {
            holder.setText(R.id.orderNameTv, item.productName)
            holder.setText(R.id.orderPriceTv, context.getString(R.string.money_unit_text, item.price))
            holder.setText(R.id.orderTimeTv, item.createTime)
            holder.setText(R.id.orderStateTv, if (item.paid) R.string.order_paid_text else R.string.order_unpaid_text)
        }
    }

    companion object {
        const val defaultTab = 0
    }
}
