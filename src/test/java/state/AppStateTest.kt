/*
 * Robolectric tests of AppState: what survives a restart, when a user counts as VIP, and how free
 * uses are checked against the configured limit. restartApp clears the in-memory user and consent
 * flag and runs App.onCreate again, so any value seen afterwards came back through onCreate. The
 * @After hook resets userEntity, appConfig and privacyAgreed, which all the tests share.
 */
package state

import com.qb.camera.App
import com.qb.camera.module.home.model.bean.UserEntity
import d0.AppDataStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStateTest {

    @After
    fun clear() {
        AppState.userEntity = null
        AppState.appConfig = null
        AppState.privacyAgreed = false
    }

    /** What a new process sees: nothing in memory, the app object created again. */
    private fun restartApp() {
        AppState.userEntity = null
        AppState.privacyAgreed = false
        (RuntimeEnvironment.getApplication() as App).onCreate()
    }

    @Test
    fun signedInUserAndConsentSurviveARestartAndLogoutForgetsOnlyTheUser() {
        AppState.agreePrivacy()
        AppDataStore.mmkv!!.f(UserEntity(phone = "13800000000", token = "t1", counter = mutableMapOf("mhzp" to 1)))
        restartApp()
        assertTrue(AppState.privacyAgreed)
        assertEquals("13800000000", AppState.userEntity!!.phone)
        assertEquals(1, AppState.userEntity!!.counter!!["mhzp"])
        assertTrue(AppState.isLogin)

        // After the store's q(), the restart finds no user, yet consent still comes back.
        AppDataStore.mmkv!!.q()
        restartApp()
        assertNull(AppState.userEntity)
        assertFalse(AppState.isLogin)
        assertTrue(AppState.privacyAgreed)
    }

    @Test
    fun vipNeedsTheFlagAndAnEndDateNotYetPast() {
        assertFalse(AppState.isVip())
        AppState.userEntity = UserEntity(vip = false, endDateTime = "2099-01-01 00:00:00")
        assertFalse(AppState.isVip())
        AppState.userEntity = UserEntity(vip = true, endDateTime = "2000-01-01 00:00:00")
        assertFalse(AppState.isVip())
        AppState.userEntity = UserEntity(vip = true, endDateTime = "2099-01-01 00:00:00")
        assertTrue(AppState.isVip())
        // An end date that is not a date at all, here the permanent value, still counts as not
        // past.
        AppState.userEntity = UserEntity(vip = true, endDateTime = "永久")
        assertTrue(AppState.isVip())
        // a member who bought without signing in is still known to the server, by this device
        assertTrue(AppState.isLogin)
    }

    @Test
    fun freeUsesAreCountedAgainstTheConfiguredLimit() {
        assertFalse(AppState.hasFreeCount("mhzp"))
        AppState.userEntity = UserEntity(token = "t", counter = mutableMapOf("mhzp" to 1))
        // A counter alone gives no free use: until appConfig sets a limit, hasFreeCount answers
        // false.
        assertFalse(AppState.hasFreeCount("mhzp"))
        AppState.appConfig = AppConfig(freeCounts = mapOf("mhzp" to 2))
        // One of two allowed uses spent leaves a free use; once the counter is set to 2 of 2, none
        // is left.
        assertTrue(AppState.hasFreeCount("mhzp"))
        AppState.userEntity!!.counter!!["mhzp"] = 2
        assertFalse(AppState.hasFreeCount("mhzp"))
        // image_seg is in neither the counter nor the limits, so it has no free use.
        assertFalse(AppState.hasFreeCount("image_seg"))
    }
}
