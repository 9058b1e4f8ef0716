/*
 * Connects the Flutter side to the OBS upload code. onAttachedToEngine wires this object to a j_2
 * built on methodChannel and an ObsJavaEventChannel to a c_2 built on eventChannel. It also
 * records the files directory path taken from the binding. onMethodCall then routes startUpload
 * and cancelUpload to that ObsJavaEventChannel. Upload status maps come back through a callback
 * that is posted to the main thread before reaching its eventSink. onAttachedToEngine must run
 * first: until then the handler is null and both upload calls answer false.
 */
package com.telrevex.flutter_obs;

import Da.a_2;

import Ia.c_2;
import Ia.i_2;
import Ia.j_2;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;

/**
 * FlutterObsPlugin
 */
public class FlutterObsPlugin implements a_2, j_2.c_2 {
    private static final String methodChannel = "com.obs.navigator";

    public static final String eventChannel = "com.obs/eventChannel";

    private j_2 mChannel;

    private c_2 mEventChannel; // 事件中心

    private ObsJavaEventChannel mEventHandler;


    private String mFilesDir;


    /**
     * Bound to the main looper, so status maps raised on the upload executor's thread are handed
     * to eventSink on the main thread instead.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private void runOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    public void onAttachedToEngine(a_2.b_2 flutterPluginBinding) {
        mChannel = new j_2(flutterPluginBinding.b(), methodChannel);
        mChannel.e(this);
        mEventHandler = ObsJavaEventChannel.getInstance();
        mEventChannel = new c_2(flutterPluginBinding.b(), eventChannel);
        mEventChannel.d(mEventHandler);
        mFilesDir = flutterPluginBinding.a().getFilesDir().getAbsolutePath();
    }


    @Override
    public void onDetachedFromEngine(a_2.b_2 binding) {
        if (mChannel != null) {
            mChannel.e(null);
        }
        if (mEventChannel != null) {
            mEventChannel.d(null);
        }
    }


    @Override
    public void onMethodCall(i_2 call, j_2.d_2 result) {
       String method = call.a;
        if ("getPlatformVersion".equals(method)) {
            // 获取安卓手机版本
            result.success("Android " + Build.VERSION.RELEASE);
        } else if ("startUpload".equals(method)) {
            // 开始上传
            List<HashMap<String, Object>> files = call.a("files");
            if (mEventHandler == null) {
                result.success(false);
                return;
            }
            boolean ret = mEventHandler.startUpload(files, mFilesDir, (data) -> {
                runOnUiThread(() -> {
                    if (mEventHandler != null) {
                        mEventHandler.eventSink(data);
                    }
                });
            });
            // Answers as soon as the uploads are started; true only means the list was non-empty,
            // and each upload's outcome arrives later as an event.
            result.success(ret);
        } else if ("cancelUpload".equals(method)) {
            String path = call.a("filePath");
            if (mEventHandler == null) {
                result.success(false);
                return;
            }
            result.success(mEventHandler.cancelUpload(path));
        } else {
            result.notImplemented();
        }
    }

}
