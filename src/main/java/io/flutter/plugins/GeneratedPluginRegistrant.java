package io.flutter.plugins;

import com.telrevex.flutter_obs.FlutterObsPlugin;

import xa.g_2;

/**
 * Registers the app's plug-ins with the engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(g_2 activity) {
        activity.addPlugin(new FlutterObsPlugin());
    }
}
