package com.qb.camera

import android.os.Looper
import app.util.AppUtils
import backend.BackendServer
import org.robolectric.Shadows.shadowOf

/** One backend stand-in per test JVM, emptied for each test, with the app pointed at it. */
object TestBackend {

    private val server: BackendServer by lazy { BackendServer.start(0) }

    fun start(): BackendServer {
        server.reset()
        AppUtils.serverUrl = server.url()
        return server
    }

    /** Lets the click debounce (500 ms) pass, as between two taps of a user. */
    fun nextTap() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
    }

    /** Runs the main looper until the condition holds (server answers arrive from other threads). */
    fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
