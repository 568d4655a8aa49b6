/*
 * Runs one-tap login: the SDK hands back a token, which goes to the login API together with the
 * caller's from value. A returned user is put in AppState, passed to AppDataStore.mmkv when that
 * is present, and then announced on the default EventBus; failures only show a toast.
 */
package app.login

import android.app.Activity
import com.qb.camera.module.home.model.bean.UserEntity
import d0.AppDataStore
import login.sdk.OneKeyLoginSdk
import network.ApiCallback
import network.ApiClient
import org.greenrobot.eventbus.EventBus
import r4.UserInfoEvent
import state.AppState
import toast.ToastUtils

object OneClickLogin {

    /** One-tap login with the SIM's number; the signed-in user is stored and announced with UserInfoEvent. */
    @JvmStatic
    fun startLogin(from: Int, activity: Activity) {
        OneKeyLoginSdk.getLoginToken(activity) { token ->
            if (token == null) {
                ToastUtils.show("一键登录失败，请确认本机号码")
                return@getLoginToken
            }
            val params = mapOf<String, Any>("loginToken" to token, "from" to from)
            ApiClient.Holder.instance.service().login(params).schedule().subscribe(object : ApiCallback<UserEntity>() {
                override fun onSuccess(data: UserEntity?) {
                    // A successful response without a body changes nothing and posts no event.
                    if (data == null) return
                    AppState.userEntity = data
                    AppDataStore.mmkv?.f(data)
                    // Posted only after AppState is updated, so subscribers that read AppState see
                    // the new user.
                    EventBus.getDefault().post(UserInfoEvent())
                }

                override fun onError(code: Int, msg: String?) {
                    ToastUtils.show(msg)
                }
            })
        }
    }
}
