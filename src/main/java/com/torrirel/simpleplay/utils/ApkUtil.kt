package com.torrirel.simpleplay.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/**
 * 安装APK
 */
object ApkUtil {

    /**
     * Starts the system package installer for the file at apkPath; a path with no file starts nothing.
     * From API 24 the file goes out as a content URI of the manifest's FileProvider.
     */
    @JvmStatic
    fun installApp(activity: Activity, apkPath: String?) {
        val file = File(apkPath ?: return)
        if (!file.isFile) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val uri = if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        activity.startActivity(intent)
    }
}
