// Stand-in for the Flutter engine's activity: it makes the messenger, has the generated registrant
// add the plug-ins, and detaches them when it is destroyed.
package xa;

import Da.a_2;
import Ia.e_2;
import android.app.Activity;
import android.os.Bundle;
import io.flutter.plugins.GeneratedPluginRegistrant;
import java.util.ArrayList;
import java.util.List;

public class g_2 extends Activity {
    private final List<a_2> plugins = new ArrayList<>();
    private e_2 messenger;
    private a_2.b_2 binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new e_2();
        binding = new a_2.b_2(getApplicationContext(), messenger);
        GeneratedPluginRegistrant.registerWith(this);
    }

    public void addPlugin(a_2 plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    @Override
    protected void onDestroy() {
        for (a_2 plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        super.onDestroy();
    }

    public e_2 getMessenger() {
        return messenger;
    }
}
