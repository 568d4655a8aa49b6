/*
 * Builds the profile tab's view, in which each row of the inflated binding opens its own screen
 * when tapped. The binding is not kept past onCreateView.
 */
package com.qb.camera.module.home.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.qb.camera.databinding.FragmentMineBinding
import com.qb.camera.module.mine.ui.AboutUsActivity
import com.qb.camera.module.mine.ui.FeedbackActivity
import com.qb.camera.module.mine.ui.SettingActivity
import com.qb.camera.module.order.OrderManageActivity

/** The mine page: VIP, orders, feedback, about us and settings. */
class MineFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentMineBinding.inflate(inflater, container, false)
        binding.mineVipTv.setOnClickListener {
            // The VIP row opens ChoosePayActivity with the extra "from" set to 3. The other rows
            // open their screen with a plain intent.
            startActivity(Intent(requireContext(), ChoosePayActivity::class.java).putExtra("from", 3))
        }
        binding.mineOrderTv.setOnClickListener { open(OrderManageActivity::class.java) }
        binding.mineFeedbackTv.setOnClickListener { open(FeedbackActivity::class.java) }
        binding.mineAboutTv.setOnClickListener { open(AboutUsActivity::class.java) }
        binding.mineSettingTv.setOnClickListener { open(SettingActivity::class.java) }
        return binding.root
    }

    /**
     * Starts the given activity class with no extras. requireContext() throws if the fragment is
     * not attached to a context.
     */
    private fun open(screen: Class<*>) {
        startActivity(Intent(requireContext(), screen))
    }
}
