/*
 * Shared helpers for the upload code. They check whether the current thread is running the main
 * looper, write info logs under the FlutterObs tag, and close an ObsClient without throwing.
 */
package com.telrevex.flutter_obs;

import android.os.Looper;
import android.util.Log;

import com.obs.services.ObsClient;

import java.io.IOException;

/**
 * Thread check, logging and closing a client for the upload classes.
 */
public class ObsUtils {
    private static final String TAG = "FlutterObs";

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void logI(String message) {
        Log.i(TAG, message);
    }

    public static void close(ObsClient client) {
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                logI("obs client close failed: " + e);
            }
        }
    }
}
