/*
 * Stateless helpers that read facts about the device, the app and the network: version code and
 * name, locale language, model string, Android ID, IMEI, carrier name from the SIM operator code,
 * dp/px conversions and a CHANNEL manifest meta-data value. The overloads without a Context, and
 * several of the getters, use App.getInstance(), so they need App.onCreate to have run.
 * versionCode, versionName, androidId, imei and isMobileDataEnabled catch their failures and fall
 * back to 0, null, "" or false. The carrier helpers first call hasSim, and getCellularOperatorType
 * also requires mobile data to be on before it maps the code.
 */
package com.torrirel.simpleplay.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import com.torrirel.simpleplay.app.App
import java.util.Locale

object SystemUtil {

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    @JvmStatic
    fun versionCode(context: Context): Long{
        val manager = context.packageManager
        var code = 0L
        try {
            val info = manager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists only from API 28; below that, only the int versionCode is
            // available and is widened to Long.
            code = if (Build.VERSION.SDK_INT < 28){
                info.versionCode.toLong()
            }else{
                info.longVersionCode
            }

        } catch (e: PackageManager.NameNotFoundException) {
            // When the package is not found, the result stays 0.
            e.printStackTrace()
        }
        return code
    }

    /**
     * 获取版本号名称
     *
     * @return 当前应用的版本号
     */
    @JvmStatic
    fun versionName(context: Context): String?{
        val manager = context.packageManager
        var name:String? = null
        try {
            val info = manager.getPackageInfo(context.packageName, 0)
            // Null when the manifest sets no version name, and also when the lookup fails.
            name = info.versionName

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return name
    }

    /**
     * 获取手机当前系统语言
     * @return
     */
    @JvmStatic
    val systemLanguage: String
        get() = Locale.getDefault().language

    /**
     * 获取手机型号
     *
     * @return
     */
    @JvmStatic
    val systemModel: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // 有些设备厂商会把品牌信息放在型号里面, 这种情况不重复拼接品牌信息
            return if (model.startsWith(manufacturer)) {
                capitalize(model)
            } else {
                capitalize(manufacturer) + " " + model
            }
        }

    /**
     * Upper-cases only the first character and leaves the rest as it is; null or empty input gives
     * "".
     */
    private fun capitalize(s: String?): String {
        if (s == null || 0 == s.length) {
            return ""
        }
        val first = s[0]
        if (Character.isUpperCase(first)) {
            return s
        } else {
            return Character.toUpperCase(first).toString() + s.substring(1)
        }
    }

    /**
     * 获取 AndroidId
     *
     * @return
     */
    @JvmStatic
    val androidId: String
        @SuppressLint("HardwareIds")
        get() {
            return try {
                // Any exception from the lookup makes the getter return "".
                Settings.Secure.getString(App.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

    /**
     * android 系统下  deviceID, 可能为空
     * 需要权限 android.Manifest.permission.READ_PHONE_STATE
     *
     * @return
     */
    @JvmStatic
    val imei: String
        get() {
            var deviceId = ""
            try {
                // Attempted only below API 29; from 29 on, the getter returns "". Reflection calls
                // getImei(int) with slot 0, and a missing method, a missing permission or a null
                // result is caught and leaves "".
                if (Build.VERSION.SDK_INT < 29) {
                    @SuppressLint("MissingPermission") val telephonyManager = App.getInstance().getSystemService(Context.TELEPHONY_SERVICE)
                            as TelephonyManager
                    deviceId = telephonyManager.javaClass.getMethod("getImei", Int::class.javaPrimitiveType
                    ).invoke(telephonyManager, 0) as String
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return deviceId
        }

    /**
     * 获取 android 系统版本号
     *
     * @return
     */
    val systemVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * 获取订阅的运营商的类型 如：中国移动
     *
     * @return 运营商的类型
     */
    @JvmStatic
    fun getSubscriptionOperatorType(context: Context): String {
        // Returns the no-SIM text before the TelephonyManager is read for the operator.
        if (!hasSim(context)) {
            return "无sim卡"
        }
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // simOperator is the MCC+MNC of the SIM's carrier, also while roaming; unlisted codes return "".
        var operatorType = ""
        // 获取运营商
        val operatorStr = telephonyManager.simOperator
        // 中国联通
        if ("46001" == operatorStr || "46006" == operatorStr || "46009" == operatorStr) {
            operatorType = "中国联通"
            // 中国移动
        } else if ("46000" == operatorStr || "46002" == operatorStr || "46004" == operatorStr || "46007" == operatorStr) {
            operatorType = "中国移动"
            // 中国电信
        } else if ("46003" == operatorStr || "46005" == operatorStr || "46011" == operatorStr) {
            operatorType = "中国电信"
        } else if ("46020" == operatorStr) {
            operatorType = "中国铁通"
        }
        // Stays "" when the code matches none of the listed values.
        return operatorType
    }

    /**
     * 获取当前使用的运营商的类型 如：中国移动
     *
     * @return 运营商的类型
     */
    fun getCellularOperatorType(context: Context): String {
        // The SIM check comes first, so without a SIM the mobile data state is never read.
        if (!hasSim(context)) {
            return "无sim卡"
        } else if (!isMobileDataEnabled(context)) {
            return "数据流量未打开"
        }
        // Uses the same code-to-name mapping as getSubscriptionOperatorType and also reads
        // simOperator, so it names the SIM's operator.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var operatorType = ""
        // 获取运营商
        val operatorStr = telephonyManager.simOperator
        // 中国联通
        if ("46001" == operatorStr || "46006" == operatorStr || "46009" == operatorStr) {
            operatorType = "中国联通"
            // 中国移动
        } else if ("46000" == operatorStr || "46002" == operatorStr || "46004" == operatorStr || "46007" == operatorStr) {
            operatorType = "中国移动"
            // 中国电信
        } else if ("46003" == operatorStr || "46005" == operatorStr || "46011" == operatorStr) {
            operatorType = "中国电信"
        } else if ("46020" == operatorStr) {
            operatorType = "中国铁通"
        }
        return operatorType
    }

    /**
     * 返回移动数据是否打开
     *
     * @return 移动数据是否打开
     */
    private fun isMobileDataEnabled(context: Context): Boolean {
        var isMobileData = false
        try {
            // Calls ConnectivityManager's getMobileDataEnabled through reflection. Any Throwable
            // leaves false, so false means either data is off or its state could not be read.
            val getMobileDataEnabledMethod = ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
            getMobileDataEnabledMethod.isAccessible = true
            isMobileData = getMobileDataEnabledMethod.invoke(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    as Boolean
        } catch (e: Throwable) {
            Log.d("isMobileDataEnabled", "Check mobile data encountered exception")
        }
        return isMobileData
    }

    /**
     * 返回手机是否有SIM卡
     *
     * @return 手机是否有SIM卡
     */
    private fun hasSim(context: Context): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // A SIM counts as present only when simOperator is non-empty, so a SIM that reports no
        // operator code is treated as absent.
        return !TextUtils.isEmpty(telephonyManager.simOperator)
    }

    /**
     * 像素转 dp(dp/dip)
     *
     * @param pxValue
     * @return
     */
    @JvmStatic
    fun px2dp(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds non-negative values to the nearest integer; for
        // example, 100 px at density 3.0 gives 33.33 + 0.5 = 33.83, which becomes 33.
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 像素转 dp(dp/dip)
     *
     * @param pxValue
     * @return
     */
    @JvmStatic
    fun px2dp(pxValue: Float): Int {
        val scale = App.getInstance().resources.displayMetrics.density
        // Same formula as above, using the App instance's display density.
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * dp(dp/dip) 转像素
     *
     * @param dpValue
     * @return
     */
    @JvmStatic
    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * dp(dp/dip) 转像素
     *
     * @param dpValue
     * @return
     */
    @JvmStatic
    fun dp2px(dpValue: Float): Int {
        val scale = App.getInstance().resources.displayMetrics.density
        // Same formula as above, using the App instance's display density.
        return (dpValue * scale + 0.5f).toInt()
    }
    /**
     * 获取 渠道信息
     */
    @JvmStatic
    fun getChannel(context: Context): String {
        // 渠道名写在 manifest 的 meta-data CHANNEL 里
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Returns "" when the application has no meta-data bundle or no CHANNEL entry, and also
        // when the value is not stored as a string, because Bundle.getString then returns null.
        return info.metaData?.getString("CHANNEL") ?: ""
    }



}
