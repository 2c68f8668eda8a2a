package com.torrirel.simpleplay.utils

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper

/**
 * 获取设备OAID: asks the device's OAID service and hands the OAID to the listener, "" where the device
 * has none.
 */
class OaidUtils(private val listener: AppIdsUpdater) {

    fun interface AppIdsUpdater {
        fun onIdsValid(oaid: String)
    }

    fun getDeviceIds(context: Context) {
        MdidSdkHelper.InitSdk(context, true) { isSupport, oaid ->
            listener.onIdsValid(if (isSupport && oaid != null) oaid else "")
        }
    }
}
