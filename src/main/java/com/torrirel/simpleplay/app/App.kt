/*
 * Records itself in a static slot, initialises the toast library and copies the display metrics
 * into static fields once, at creation. Other code reads these statics and getInstance (SystemUtil
 * uses it for its context-free helpers), so they hold real values only after onCreate has run. A
 * lazily built HttpProxyCacheServer is kept in the companion and shared as the video cache proxy.
 * MultiDex is installed while the base context is attached, which happens before onCreate.
 */
package com.torrirel.simpleplay.app

import android.app.ActivityManager
import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import androidx.multidex.MultiDex
import com.danikula.videocache.HttpProxyCacheServer
import com.hjq.toast.ToastUtils
import io.flutter.app.FlutterApplication

class App : FlutterApplication() {

    override fun onCreate() {
        super.onCreate()
        // Must be set before anything calls getInstance; reading the lateinit field earlier throws
        // UninitializedPropertyAccessException.
        instance = this
        //初始化Toast框架
        ToastUtils.init(this)
        getScreenSize()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed in the earliest hook, so classes in secondary dex files can be loaded by the
        // time onCreate runs.
        MultiDex.install(this)

    }


    /**
     * Walks the running app processes and returns the name of the one whose pid matches, or null
     * when none match.
     */
    private fun getProcessName(pid: Int): String? {
        var processName: String? = null
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val processes: List<ActivityManager.RunningAppProcessInfo> = am.runningAppProcesses
        val iterator: Iterator<ActivityManager.RunningAppProcessInfo> = processes.iterator()
        while (iterator.hasNext()) {
            val info = iterator.next()
            try {
                if (info.pid == pid) {
                    processName = info.processName
                    return processName
                }
            } catch (e: java.lang.Exception) {
                Log.d("MyApplication", "Process--Error>> :$e")
            }
        }
        return processName
    }

    /**
     * 获取手机屏幕尺寸
     */
    private fun getScreenSize() {
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        DIMEN_RATE = dm.density
        DIMEN_DPI = dm.densityDpi
        SCREEN_WIDTH = dm.widthPixels
        SCREEN_HEIGHT = dm.heightPixels
        val width = SCREEN_WIDTH
        val height = SCREEN_HEIGHT
        // Swaps the values so the width is always the short side, whatever the orientation at
        // startup; for example, a landscape 2340x1080 gives SCREEN_WIDTH 1080 and SCREEN_HEIGHT
        // 2340.
        if (width > height) {
            SCREEN_HEIGHT = width
            SCREEN_WIDTH = height
        }
    }


    companion object {
        /**
         * 当前的屏幕宽度, 单位px
         */
        @JvmField
        var SCREEN_WIDTH = 0
        /**
         * 当前的屏幕高度, 单位px
         */
        @JvmField
        var SCREEN_HEIGHT = 0
        /**
         * 表示每dp包含多少个px值
         */
        @JvmField
        var DIMEN_RATE = 0f
        /**
         * 表示每英寸多少像素, 当前的屏幕密度
         */
        @JvmField
        var DIMEN_DPI = 0

        @JvmField
        var proxy // 添加 HttpProxyCacheServer.Builder 代理对象
                : HttpProxyCacheServer? = null
        /**
         * 获取视频缓存代理
         */
        @JvmStatic
        fun getProxy(): HttpProxyCacheServer {
            // The first call builds the proxy with the App instance as its context; later calls
            // return the same object.
            return if (proxy == null) {
                // Limits the cache by number of files, not by total size.
                proxy = HttpProxyCacheServer.Builder(getInstance())
                    .maxCacheFilesCount(50) // 设置可以缓存50个视频
                    .build()
                proxy!!
            } else proxy!!
        }
        private lateinit var instance: App

        @Synchronized
        fun getInstance(): App {
            return instance
        }
        /**
         * 设备OAID
         */
        @JvmField
        var oaid: String? = null
    }


}
