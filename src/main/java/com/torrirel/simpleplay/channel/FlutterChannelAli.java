/*
 * Dart must call initOss before uploadFile. initOss builds the shared oss client on a background
 * thread and answers null once the client is set. uploadFile joins that thread, checks oss, then
 * starts an asynchronous put whose callbacks send the reply. The fields oss and ossThread are the
 * only state the two calls share. Every reply goes through callbackMainThread, so the Flutter
 * Result is completed on the main looper whichever thread produced it.
 */
package com.torrirel.simpleplay.channel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.hjq.toast.ToastUtils;
import com.torrirel.simpleplay.app.App;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handles the "com.torrirel.simpleplay/ali" channel. It builds an OSS client from STS credentials
 * and uploads local files. Dart gets the object name back on success and an empty string
 * otherwise.
 */
public class FlutterChannelAli implements MethodChannel.MethodCallHandler {

    private final String TAG = "FlutterChannelAli";

    /**
     * Null until the initOss thread assigns it. uploadFile takes null to mean no client exists and
     * replies with an empty string.
     */
    private OSS oss;

    /**
     * Holds the most recent client-building thread. A later initOss replaces it, so uploadFile
     * waits only for the newest build.
     */
    private Thread ossThread;

    private final FlutterEngine flutterEngine;
    private final FlutterActivity mActivity;

    /**
     * Bound to the main looper, so work done on the init thread and in OSS callbacks can reach
     * Flutter's Result on the main thread.
     */
    private final Handler handler;

    public FlutterChannelAli(FlutterEngine flutterEngine, FlutterActivity mActivity) {
        this.flutterEngine = flutterEngine;
        this.mActivity = mActivity;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The channel name must match the one used on the Dart side, or no calls arrive here.
     */
    public void registerWith() {
        new MethodChannel(flutterEngine.getDartExecutor(), "com.torrirel.simpleplay/ali").setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Arguments are read by key. A key Dart leaves out becomes null, which is passed on
        // unchanged.
        switch (call.method) {
            case "initOss":
                String accessKeyId = call.argument("accessKeyId");
                String secretKeyId = call.argument("secretKeyId");
                String securityToken = call.argument("securityToken");
                initOss(accessKeyId, secretKeyId, securityToken, result);
                break;
            case "uploadFile":
                String objectName = call.argument("objectName");
                String uploadFilePath = call.argument("uploadFilePath");
                uploadFile(objectName, uploadFilePath, result);
                break;
            default:
                break;
        }

    }

    /**
     * Each call makes a new client for the given STS triple. The timeouts are in milliseconds, so
     * 15 * 1000 is 15000 ms.
     */
    private void initOss(String accessKeyId, String secretKeyId, String securityToken, MethodChannel.Result flutterResult) {
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒。
        conf.setSocketTimeout(15 * 1000); // socket超时15秒。
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个。
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次。

        // The client is built on a new thread, which answers initOss once oss is set. uploadFile
        // waits for this thread, so an upload sent just after initOss finds the client.
        ossThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The endpoint comes from the oss.endpoint system property and falls back to the
                // Hangzhou URL when the property is unset.
                oss = new OSSClient(App.Companion.getInstance().getApplicationContext(), System.getProperty("oss.endpoint", "https://oss-cn-hangzhou.aliyuncs.com"), credentialProvider, conf);
                // This answers initOss only after oss is assigned, so Dart can upload as soon as
                // its initOss call has completed.
                callbackMainThread(flutterResult, null);
            }
        });
        ossThread.start();
    }

    /**
     * Uploads the local file at uploadFilePath to the fixed bucket under the key objectName. The
     * join below blocks whichever thread delivered the method call until any pending client build
     * has finished.
     */
    private void uploadFile(String objectName, String uploadFilePath, MethodChannel.Result flutterResult) {
        // 构造上传请求。
        PutObjectRequest put = new PutObjectRequest("easy-game-play", objectName, uploadFilePath);

        // 异步上传时可以设置进度回调。
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        if (ossThread != null) {
            try {
                // join returns at once if the thread has already ended.
                ossThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and goes on. oss may still be null at this point,
                // and the check below handles that case.
                Thread.currentThread().interrupt();
            }
        }
        // Without initOss there is no client: this replies "" so the Dart call still completes.
        // The progress callback set above goes unused in that case.
        if (oss == null) {
            callbackMainThread(flutterResult, "");
            return;
        }

        // asyncPutObject returns immediately. The reply to Dart is sent later from onSuccess or
        // onFailure.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 上传成功回调
                callbackMainThread(flutterResult, objectName);
            }

            // Either exception may be null. clientException covers local problems.
            // serviceException holds the server's error fields, which are logged and then toasted
            // as "code---message".
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 上传失败回调
                // 请求异常
                if (clientException != null) {
                    // 本地异常
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());

                    ToastUtils.show(serviceException.getErrorCode() + "---" + serviceException.getRawMessage());
                }
                // Dart gets "" for every kind of failure, so the cause can only be seen in the
                // logs and the toast.
                callbackMainThread(flutterResult, "");
            }
        });

    }

    /**
     * Posts instead of calling directly because the init thread and the OSS callbacks run off the
     * main thread.
     */
    private void callbackMainThread(MethodChannel.Result result, Object object) {
        handler.post(() -> result.success(object));
    }
}
