/*
 * Requests the common config each time its view is created. On success it caches the config as
 * JSON under COMMON_CONFIG_KEY and renders three rows in order: banners, quick links, then
 * categories. The binding is held only between onCreateView and onDestroyView, so a response that
 * arrives after the view is gone is dropped.
 */
package com.qb.camera.module.home.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.login.GsonUtils
import com.qb.camera.databinding.FragmentHomeBinding
import com.qb.camera.module.home.adapter.MultiTypeAdapter
import d0.AppDataStore
import h5.HomeBannersEntity
import h5.HomeCategoriesEntity
import h5.HomeConfig
import h5.HomeQuickLinksEntity
import network.ApiCallback
import network.ApiClient

/** The home page: banner, quick links and categories as the server's home config lays them out. */
class HomeFragment : Fragment() {

    private var binding: FragmentHomeBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentHomeBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.homeRv.layoutManager = LinearLayoutManager(requireContext())
        binding.homeVipTv.setOnClickListener {
            startActivity(Intent(requireContext(), ChoosePayActivity::class.java).putExtra("from", 1))
        }
        ApiClient.Holder.instance.service().commonConfig().schedule().subscribe(object : ApiCallback<HomeConfig>() {
            override fun onSuccess(data: HomeConfig?) {
                // A null body leaves the page empty and the cache untouched.
                if (data == null) return
                AppDataStore.put("COMMON_CONFIG_KEY", GsonUtils.toJson(data))
                show(data)
            }

            // Errors are ignored, and the page stays empty.
            override fun onError(code: Int, msg: String?) {}
        })
        return binding.root
    }

    private fun show(config: HomeConfig) {
        // Null after onDestroyView, when a late response must not touch views.
        val binding = binding ?: return
        val rows = arrayListOf<Any>(
            HomeBannersEntity(config.banners),
            HomeQuickLinksEntity(ArrayList(config.homeConfig), config.quickLinks2),
            HomeCategoriesEntity(config.categories),
        )
        // The host must be MainActivity; the cast fails in any other activity.
        binding.homeRv.adapter = MultiTypeAdapter(rows).apply { setOnStickerSelectListener(requireActivity() as MainActivity) }
    }

    override fun onDestroyView() {
        // Released so the fragment does not hold views after they are destroyed.
        binding = null
        super.onDestroyView()
    }
}
