package com.torrirel.simpleplay.utils

import android.app.Activity
import android.content.Context
import android.os.Vibrator

/**
 * 提示: 震动
 */
object TipHelp {

    /**
     * Vibrates the device for time ms; needs android.permission.VIBRATE.
     */
    @JvmStatic
    fun Vibrate(activity: Activity, time: Int) {
        val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(time.toLong())
    }
}
