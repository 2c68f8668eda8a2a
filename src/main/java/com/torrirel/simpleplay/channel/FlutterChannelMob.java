/*
 * Drives one-tap login for Dart. secVerifyReady runs pre-verification and answers true or false.
 * secVerify applies the timeout, the page listeners and the UI settings, then opens the
 * authorization page and reports the outcome. closeSecVerify dismisses that page. The only state
 * the calls share is isAgreeChecked: the checkbox listener writes it, and the next build of the UI
 * settings reads it. Every reply is posted to the main looper through callbackMainThread.
 */
package com.torrirel.simpleplay.channel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hjq.toast.ToastUtils;
import com.mob.secverify.PreVerifyCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;
import com.torrirel.simpleplay.R;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles "com.torrirel.simpleplay/mob" for one-tap number login through SecVerify. Login outcomes
 * go back to Dart as a map keyed by "status".
 */
public class FlutterChannelMob implements MethodChannel.MethodCallHandler {

    private final String TAG = "FlutterChannelMob";

    /**
     * Last checkbox state reported by the authorization page, false until the user toggles it.
     * initUiSetting passes it to setCheckboxHidden. So it shapes the page opened by the next
     * secVerify call, not the page that is showing now.
     */
    private boolean isAgreeChecked = false;

    private final FlutterEngine flutterEngine;
    private final FlutterActivity mActivity;

    /**
     * Main-looper handler used to deliver replies from SDK callbacks.
     */
    private final Handler handler;

    public FlutterChannelMob(FlutterEngine flutterEngine, FlutterActivity mActivity) {
        this.flutterEngine = flutterEngine;
        this.mActivity = mActivity;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void registerWith() {
        new MethodChannel(flutterEngine.getDartExecutor(), "com.torrirel.simpleplay/mob").setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // closeSecVerify answers null after finishing the page. Unknown method names reply
        // notImplemented.
        switch (call.method) {
            case "secVerifyReady":
                secVerifyReady(result);
                break;
            case "secVerify":
                secVerify(result);
                break;
            case "closeSecVerify":
                SecVerify.finishOAuthPage();
                callbackMainThread(result, null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Lets Dart check, before it offers one-tap login, whether pre-verification succeeds. The
     * reply is true on completion and false on any VerifyException, whose details are dropped.
     */
    private void secVerifyReady(MethodChannel.Result result) {
        SecVerify.preVerify(new PreVerifyCallback() {
            @Override
            public void onComplete(Void data) {
                callbackMainThread(result, true);
            }

            @Override
            public void onFailure(VerifyException e) {
                callbackMainThread(result, false);

            }
        });
    }

    /**
     * The three init steps run before SecVerify.verify, so the page picks up the current timeout,
     * listeners and isAgreeChecked. A single map instance is shared by all four callbacks. Each
     * outcome writes its status and replies with that map.
     */
    private void secVerify(MethodChannel.Result result) {
        initSecVerify();
        initSecListener();
        initUiSetting();
        Map<String, String> map = new HashMap<>();
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onOtherLogin() {
                // 用户点击“其他登录方式”，执行其他登录方式的逻辑
                map.put("status", "otherLogin");
                // Dart is expected to switch to another login flow when it sees otherLogin.
                callbackMainThread(result, map);
            }

            @Override
            public void onUserCanceled() {
                map.put("status", "cancelLogin");
                callbackMainThread(result, map);
            }

            @Override
            public void onComplete(VerifyResult data) {
                // 用户点击“登录”，返回结果
                map.put("status", "secVerify");
                // On success the map also carries opToken, operator and token from VerifyResult,
                // next to status "secVerify".
                map.put("opToken", data.getOpToken());
                map.put("operator", data.getOperator());
                map.put("token", data.getToken());
                callbackMainThread(result, map);
            }

            @Override
            public void onFailure(VerifyException e) {
                // 登录验证失败，根据返回的 VerifyException 进行相应的后续处理
                ToastUtils.show(e.getMessage());
                // The exception message is shown only as a toast. Dart receives nothing but the
                // status failLogin.
                map.put("status", "failLogin");
                callbackMainThread(result, map);
            }

        });
    }

    private void initSecVerify() {
        // Applied again on every secVerify call, just before verify.
        SecVerify.setTimeOut(2000);
    }

    /**
     * Registers the page-event listeners again on each secVerify call. Every listener except the
     * checkbox one only logs the event with a millisecond timestamp.
     */
    private void initSecListener() {
        SecVerify.OtherOAuthPageCallBack(config -> {
            config.pageOpenCallback(() -> Log.i(TAG, System.currentTimeMillis() + " pageOpened"));
            config.loginBtnClickedCallback(() -> Log.i(TAG, System.currentTimeMillis() + " loginBtnClicked"));
            config.agreementPageClosedCallback(() -> Log.i(TAG, System.currentTimeMillis() + " agreementPageClosed"));
            config.agreementPageOpenedCallback(() -> Log.i(TAG, System.currentTimeMillis() + " agreementPageOpened"));
            config.cusAgreement1ClickedCallback(() -> Log.i(TAG, System.currentTimeMillis() + " cusAgreement1ClickedCallback"));
            config.cusAgreement2ClickedCallback(() -> Log.i(TAG, System.currentTimeMillis() + " cusAgreement2ClickedCallback"));
            config.pageCloseCallback(() -> Log.i(TAG, System.currentTimeMillis() + " pageClosed"));
            // The only listener with an effect: it keeps the latest state in isAgreeChecked for
            // initUiSetting to read.
            config.checkboxStatusChangedCallback(isChecked -> {
                Log.i(TAG, System.currentTimeMillis() + " current status is " + isChecked);
                isAgreeChecked = isChecked;
            });
        });
    }

    private void initUiSetting() {
        UiSettings.Builder builder = new UiSettings.Builder();
        // The setters ending in Id mostly take resource ids, but setLoginBtnTextId and the
        // agreement name setters are given literal strings here. Example: if the user ticked the
        // box on an earlier page, isAgreeChecked is true and this page is built with the checkbox
        // hidden.
        UiSettings settings = builder.setNumberColorId(R.color.text_3)
                .setNumberSizeId(R.dimen.sp_20)
                .setLoginBtnImgId(R.drawable.round_border_bg_main)
                .setLoginBtnTextId("本机号码一键登录")
                .setLoginBtnTextSize(15)
                .setLoginBtnHeight(50)
                .setLoginBtnTextColorId(R.color.white)
                .setSwitchAccTextSize(17)
                .setSwitchAccText("其他方式登录")
                .setSwitchAccColorId(R.color.app_main)
                .setAgreementColorId(R.color.app_main)
                .setAgreementBaseTextColorId(R.color.text_9)
                .setAgreementOffsetBottomY(45)
                .setCheckboxHidden(isAgreeChecked)

                .setSloganTextColor(R.color.text_9)
                .setSloganOffsetBottomY(15)

                .setImmersiveTheme(true)
                .setImmersiveStatusTextColorBlack(true)

                .setCusAgreementNameId1("用户协议")
                .setCusAgreementColor1(R.color.app_main)
                .setCusAgreementUrl1("http://portal.example/h5/agreementPolicy/user_agreement")

                .setCusAgreementNameId2("隐私协议")
                .setCusAgreementColor2(R.color.app_main)
                .setCusAgreementUrl2("http://portal.example/h5/agreementPolicy/privacy_policy")

                .build();
        // set UI according to UiSettings
        SecVerify.setUiSettings(settings);
    }

    /**
     * SecVerify callbacks are not guaranteed to run on the main thread, so posting keeps Flutter's
     * Result on the main looper.
     */
    private void callbackMainThread(MethodChannel.Result result, Object object) {
        handler.post(() -> result.success(object));
    }

}
