package account

import com.qb.camera.module.mine.ui.SettingActivity
import network.BaseResponse
import network.ResultCallback
import retrofit2.Call
import retrofit2.Response
import toast.ToastUtils

/** The user is already forgotten locally; whatever the server says, the screen shows logged out. */
class LogoutCallback(private val activity: SettingActivity) : ResultCallback<BaseResponse<Any>> {

    override fun onResponse(call: Call<BaseResponse<Any>>, response: Response<BaseResponse<Any>>) {
        ToastUtils.show("已退出登录")
        activity.updateLoginView()
    }

    override fun onFailure(call: Call<BaseResponse<Any>>, t: Throwable) {
        activity.updateLoginView()
    }
}
