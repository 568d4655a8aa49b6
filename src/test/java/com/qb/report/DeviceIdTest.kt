/*
 * Robolectric tests of the device id that a report run leaves behind, and of a toast raised off
 * the main thread. systemOaid puts an object with getOAID(Context), its class and that method into
 * ReflectionCache, or clears all three on null. report runs a RunnableTask over a ReportHelper and
 * 4 on a new thread and joins it, so the asserts see the finished run. The @After hook clears
 * ReflectionCache so that no test inherits a manager.
 */
package com.qb.report

import android.content.Context
import android.os.Looper
import app.ui.click.RunnableTask
import d0.AppDataStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import reflection.ReflectionCache
import toast.ToastUtils

@RunWith(RobolectricTestRunner::class)
class DeviceIdTest {

    /** A system id manager as Xiaomi devices have it. */
    class SystemIdManager(private val oaid: String) {
        fun getOAID(context: Context) = oaid
    }

    private fun systemOaid(oaid: String?) {
        // Each of these lines reads the one before, so null here also turns the class and the
        // method to null.
        ReflectionCache.instance = oaid?.let { SystemIdManager(it) }
        ReflectionCache.managerClass = ReflectionCache.instance?.javaClass
        ReflectionCache.oaidMethod = ReflectionCache.managerClass?.getMethod("getOAID", Context::class.java)
    }

    private fun report() = Thread(RunnableTask(ReportHelper(RuntimeEnvironment.getApplication()), 4)).apply { start() }.join()

    @After
    fun noSystemManager() = systemOaid(null)

    @Test
    fun theOaidOfTheFirstVendorServiceThatAnswersBecomesTheDeviceIdUnlessOneWasHandedOut() {
        report()
        assertTrue(AppDataStore.mmkv!!.d("QID") == null)
        systemOaid("oaid-of-this-phone")
        report()
        assertEquals("oaid-of-this-phone", DeviceConfigure.getQID())
        systemOaid("another")
        report()
        // Once an id exists, a later, different answer does not replace it.
        assertEquals("oaid-of-this-phone", DeviceConfigure.getQID())
    }

    @Test
    fun withoutAnyVendorServiceTheDeviceGetsAMadeUpIdThatStays() {
        report()
        val qid = DeviceConfigure.getQID()
        assertTrue(qid.matches(Regex("[0-9a-f]{32}")))
        assertEquals(qid, DeviceConfigure.getQID())
    }

    @Test
    fun aToastFromAnotherThreadShowsOnTheMainThread() {
        Thread { ToastUtils.show("后台消息") }.apply { start() }.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("后台消息", ShadowToast.getTextOfLatestToast())
    }
}
