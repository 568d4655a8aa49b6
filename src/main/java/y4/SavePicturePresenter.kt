/*
 * Fetches the common config after showing loading, and stores each non-null answer as JSON under
 * COMMON_CONFIG_KEY. On an error it takes the value that AppDataStore.mmkv's d returns for that
 * key and parses it into a HomeConfig. It shows an error only when that value is null or empty.
 */
package y4

import a5.SavePictureResultView
import app.login.GsonUtils
import com.qb.camera.module.base.BasePresenter
import d0.AppDataStore
import h5.HomeConfig
import network.ApiCallback
import network.ApiClient

class SavePicturePresenter : BasePresenter<SavePictureResultView>() {

    /** The common config, kept as COMMON_CONFIG_KEY; offline the kept one serves. */
    fun getCommonConfig() {
        view?.showLoading()
        ApiClient.Holder.instance.service().commonConfig().schedule().subscribe(object : ApiCallback<HomeConfig>() {
            override fun onSuccess(data: HomeConfig?) {
                if (data != null) AppDataStore.put("COMMON_CONFIG_KEY", GsonUtils.toJson(data))
                // A null answer is still passed to showConfig, but nothing is stored.
                view?.showConfig(data)
            }

            override fun onError(code: Int, msg: String?) {
                val cached = AppDataStore.mmkv?.d("COMMON_CONFIG_KEY")
                if (cached.isNullOrEmpty()) view?.showError()
                else view?.showConfig(GsonUtils.fromJson(cached, HomeConfig::class.java))
            }
        })
    }
}
