// Stand-in for the Flutter engine's binary messenger: it keeps each channel's handler by name, and
// its public methods let tests and the example play the Dart side.
package Ia;

import java.util.HashMap;
import java.util.Map;

public class e_2 {
    final Map<String, j_2.c_2> methodHandlers = new HashMap<>();
    final Map<String, c_2.d_2> streamHandlers = new HashMap<>();

    public void invokeMethod(String channel, String method, Object arguments, j_2.d_2 result) {
        j_2.c_2 handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new i_2(method, arguments), result);
        }
    }

    public void listen(String channel, Object arguments, c_2.b_2 events) {
        c_2.d_2 handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onListen(arguments, events);
        }
    }

    public void cancel(String channel, Object arguments) {
        c_2.d_2 handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }
}
