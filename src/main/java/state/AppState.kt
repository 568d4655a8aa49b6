package state

import bean.UpdateInfo
import com.qb.camera.module.home.model.bean.UserEntity
import d0.AppDataStore
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object AppState {

    const val PRIVACY_KEY = "privacy_agreed"

    /** The signed-in user; read from the store when memory holds none. */
    var userEntity: UserEntity? = null
        get() {
            if (field == null) field = AppDataStore.mmkv?.c(UserEntity::class.java)
            return field
        }

    @JvmField
    var privacyAgreed = false

    var appConfig: AppConfig? = null

    var sellPrice: String? = null

    var networkStatus: String? = null

    @JvmField
    var updateInfo: UpdateInfo? = null

    val isConfigDisabled: Boolean
        get() = appConfig == null

    val defaultPrivacyChecked: Boolean
        get() = appConfig?.privacyChecked ?: false

    val showSubscribeRule: Boolean
        get() = appConfig?.subscribeRule ?: false

    /** The server knows this user: signed in, or a buyer known by this device. */
    val isLogin: Boolean
        get() = userEntity != null

    fun agreePrivacy() {
        privacyAgreed = true
        AppDataStore.put(PRIVACY_KEY, true)
    }

    /** VIP flag set and, when the end date parses, not yet past. */
    fun isVip(): Boolean {
        val user = userEntity ?: return false
        if (!user.vip) return false
        val end = user.endDateTime ?: return true
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(end)!!.time > System.currentTimeMillis()
        } catch (e: ParseException) {
            true
        }
    }

    /** A signed-in user who has used the feature fewer times than the config allows. */
    fun hasFreeCount(code: String): Boolean {
        val user = userEntity ?: return false
        return (user.counter?.get(code) ?: 0) < (appConfig?.freeCounts?.get(code) ?: 0)
    }

    fun isCurrentBackMusic(): Boolean = appConfig?.natureVideo ?: false

    fun isQuickLink2Hidden(): Boolean = appConfig?.hideQuickLink2 ?: false
}
