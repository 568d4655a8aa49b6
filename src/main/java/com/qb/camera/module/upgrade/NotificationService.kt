/*
 * Downloads the update described by AppState.updateInfo on a background thread, then stops the
 * service for that start. download keeps one notification, id 1 on channel "update", and refreshes
 * its progress after every buffer read. It ends with a failure or done text. Only after a complete
 * copy does it set a flag in the "update" preferences and open the package installer on the saved
 * file.
 */
package com.qb.camera.module.upgrade

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import bean.UpdateInfo
import com.shuyu.lpxja.R
import state.AppState
import java.io.File
import java.io.IOException
import java.net.URL

/** Downloads the offered update with a progress notification, marks it complete and offers the install. */
class NotificationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val info = AppState.updateInfo
        // With no update info there is nothing to do, so this start ends at once. START_NOT_STICKY
        // keeps the system from restarting the service after it is killed.
        if (info == null) {
            stopSelf(startId)
        } else {
            Thread {
                download(info)
                stopSelf(startId)
            }.start()
        }
        return START_NOT_STICKY
    }

    private fun download(info: UpdateInfo) {
        val manager = getSystemService(NotificationManager::class.java)
        // Creating a channel whose id already exists does not add a second channel, so this can
        // run on every download.
        manager.createNotificationChannel(NotificationChannel("update", getString(R.string.update_channel_text), NotificationManager.IMPORTANCE_LOW))
        val notification = NotificationCompat.Builder(this, "update")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.update_version_text, info.version))
        // The file is named after the version in the app's external downloads folder, so
        // downloading the same version again overwrites it.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "${info.version}.apk")
        try {
            val connection = URL(info.apkUrl).openConnection()
            // This is -1 when the server sends no length, and in that case the bar below is
            // indeterminate.
            val total = connection.contentLengthLong
            connection.getInputStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        // The percentage is computed in Long before toInt: for example, 3,000,000
                        // of 12,000,000 bytes gives 25. With no known total, the bar is
                        // indeterminate at 0.
                        manager.notify(1, notification.setProgress(100, if (total > 0) (done * 100 / total).toInt() else 0, total <= 0).build())
                    }
                }
            }
        } catch (e: IOException) {
            // Only an IOException ends up here. The partial file stays, no flag is set and no
            // installer opens.
            manager.notify(1, notification.setProgress(0, 0, false).setContentText(getString(R.string.update_failed_text)).build())
            return
        }
        // The flag is written only after the whole stream was copied. Its key comes from a string
        // resource.
        getSharedPreferences("update", Context.MODE_PRIVATE).edit().putBoolean(getString(R.string.download_complete_flag), true).apply()
        manager.notify(1, notification.setProgress(0, 0, false).setContentText(getString(R.string.update_done_text)).build())
        // The authority must match a FileProvider declared for this package. The grant flag lets
        // the installer read the content URI, and NEW_TASK is needed to start an activity from a
        // service.
        val apk = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(apk, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}
