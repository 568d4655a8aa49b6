/*
 * Application entry point: it stores itself for global access, opens the local store, then loads
 * the saved privacy consent into AppState.
 */
package com.qb.camera

import android.app.Application
import d0.AppDataStore
import state.AppState

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppDataStore.init(this)
        AppState.privacyAgreed = AppDataStore.getBoolean(AppState.PRIVACY_KEY)
    }

    companion object {
        lateinit var instance: App
    }
}
