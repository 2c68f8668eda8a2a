/*
 * Hosts the Flutter UI. When the engine is configured, it registers three native channel bridges
 * and starts a background fetch of an HMS push token, which is saved to private shared
 * preferences. onStart, onPause and onStop each post a matching marker event on the default
 * EventBus, so other components can follow this activity's state without holding a reference to
 * it. A permission reply is handed back to FlutterChannelPhone when its request code matches.
 */
package com.torrirel.simpleplay

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.torrirel.simpleplay.channel.FlutterChannelAli
import com.torrirel.simpleplay.channel.FlutterChannelMob
import com.torrirel.simpleplay.channel.FlutterChannelPhone
import com.torrirel.simpleplay.event.MainActivityOnPause
import com.torrirel.simpleplay.event.MainActivityOnStart
import com.torrirel.simpleplay.event.MainActivityOnStop
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import org.greenrobot.eventbus.EventBus

class MainActivity: FlutterActivity() {

    /**
     * 初始化插件
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // super runs first, and then each channel is built with this engine and this activity and
        // registered on it.
        super.configureFlutterEngine(flutterEngine)
        FlutterChannelPhone(flutterEngine, this).registerWith()
        FlutterChannelMob(flutterEngine, this).registerWith()
        FlutterChannelAli(flutterEngine, this).registerWith()
        // Returns at once; the token is fetched and stored later on a separate thread.
        getHMSToken()
    }

    override fun onStart() {
        super.onStart()
        // Posted after super, so subscribers see the event only once the activity's own start
        // handling has run.
        EventBus.getDefault().post(MainActivityOnStart())
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(MainActivityOnPause())
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().post(MainActivityOnStop())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 定位权限请求的返回
        if (requestCode == FlutterChannelPhone.LOCATION_PERMISSION_REQUEST_CODE) {
            // Only this request code is forwarded as the location reply; other codes go to super
            // alone.
            FlutterChannelPhone.getLocationResult(this, FlutterChannelPhone.locationResult)
        }
    }

    /**
     * Uses a plain new Thread so the HmsInstanceId.getToken call does not run on the main thread;
     * the thread is not tied to the activity lifecycle.
     */
    private fun getHMSToken() {
        object : Thread() {
            override fun run() {
                try {
                    // The app id comes from the AGConnect config key "client/app_id", and "HCM" is
                    // passed to getToken as the scope.
                    val appId = AGConnectServicesConfig.fromContext(this@MainActivity).getString("client/app_id")
                    val token = HmsInstanceId.getInstance(this@MainActivity).getToken(appId, "HCM")
                    // Logs only whether a token arrived, never the token itself.
                    Log.i("HMS Token", "get token:" + if (TextUtils.isEmpty(token)) "empty" else "received")
                    if (!TextUtils.isEmpty(token)) {
                        // An empty token leaves any previously stored HWSToken untouched; apply()
                        // writes to disk asynchronously.
                        this@MainActivity.getSharedPreferences("com.torrirel.simpleplay", Context.MODE_PRIVATE).edit().putString("HWSToken", token).apply()

                    }
                } catch (e: ApiException) {
                    // Only ApiException is caught here; any other exception thrown inside run() is
                    // not handled in this method.
                    Log.e("HMS Token", "get token failed, $e")
                }
            }
        }.start()
    }


}
