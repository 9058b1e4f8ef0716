/*
 * Launches the app as the Dart side would and checks three things: the launcher intent resolves to
 * MainActivity, getPlatformVersion answers with the Android release, and an unknown method is
 * reported as not implemented.
 */
package com.example.cfan_flutter;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import com.telrevex.flutter_obs.DartSide;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchRegistersPluginUntilDestroyed() {
        DartSide dart = new DartSide();
        assertEquals(MainActivity.class.getName(), dart.launch.getComponent().getClassName());
        assertEquals("Android " + Build.VERSION.RELEASE, dart.call("getPlatformVersion", null));
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.call("deleteAll", null));

        // After the activity is destroyed, the same call is expected to come back as not
        // implemented, because the channel no longer answers.
        dart.app.destroy();
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.call("getPlatformVersion", null));
    }
}
