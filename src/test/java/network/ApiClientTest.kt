/*
 * Robolectric tests of ApiClient's service calls against TestBackend. Result is an ApiCallback
 * that records the data or the error code and message, notes whether the answer came on the main
 * looper, and then sets done. Calls made through schedule() are awaited with TestBackend.waitUntil
 * on done. Tests share ApiClient.Holder.instance and AppState, so the token test clears the user
 * again at its end.
 */
package network

import android.os.Looper
import bean.ProductInfo
import com.qb.camera.TestBackend
import com.qb.camera.module.home.model.bean.UserEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import state.AppState

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    private class Result<T> : ApiCallback<T>() {
        var done = false
        var data: T? = null
        var code = 0
        var msg: String? = null
        var onMain = false

        override fun onSuccess(data: T?) {
            this.data = data
            finish()
        }

        override fun onError(code: Int, msg: String?) {
            this.code = code
            this.msg = msg
            finish()
        }

        private fun finish() {
            // This is evaluated while the callback runs, so it records the thread that delivered
            // the answer.
            onMain = Looper.myLooper() == Looper.getMainLooper()
            done = true
        }
    }

    @Test
    fun scheduledCallReachesTheServerAndAnswersOnTheMainThreadAsTheBean() {
        val backend = TestBackend.start()
        val result = Result<ProductInfo>()
        ApiClient.Holder.instance.service().productInfo().schedule().subscribe(result)
        // schedule() hands the call off, so nothing has arrived yet when subscribe returns.
        assertTrue(!result.done)
        TestBackend.waitUntil { result.done }
        assertTrue(result.onMain)
        assertEquals("28.8", result.data!!.sellPrice)
        assertEquals("微信", result.data!!.payWayList[1].name)
        assertEquals("到期后按月续费，可随时取消", result.data!!.attributionList[1].attributionValue)
        assertTrue(backend.requests().contains("GET /product/info"))
    }

    @Test
    fun theTokenOfTheSignedInUserTravelsWithEveryCall() {
        val backend = TestBackend.start()
        AppState.userEntity = UserEntity(token = backend.addUser("13800000000", true))
        val result = Result<UserEntity>()
        ApiClient.Holder.instance.service().userInfo().subscribe(result)
        // There is no wait here: without schedule() the answer is already in result when subscribe
        // returns.
        assertEquals("13800000000", result.data!!.phone)
        assertTrue(result.data!!.vip)
        AppState.userEntity = null
    }

    @Test
    fun refusalsAndTransportFailuresArriveAsErrors() {
        TestBackend.start()
        val refused = Result<UserEntity>()
        ApiClient.Holder.instance.service().userInfo().schedule().subscribe(refused)
        TestBackend.waitUntil { refused.done }
        assertEquals(401, refused.code)
        assertEquals("未登录", refused.msg)
        assertNull(refused.data)

        // After this, the next call fails in transport and still reaches onError on the main
        // thread, with code -1.
        app.util.AppUtils.serverUrl = "http://127.0.0.1:1/"
        val unreachable = Result<ProductInfo>()
        ApiClient.Holder.instance.service().productInfo().schedule().subscribe(unreachable)
        TestBackend.waitUntil { unreachable.done }
        assertEquals(-1, unreachable.code)
        assertTrue(unreachable.onMain)
    }
}
