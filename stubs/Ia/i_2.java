// Stand-in for the Flutter engine's method call.
package Ia;

import java.util.Map;

public class i_2 {
    /** The method's name. */
    public final String a;
    public final Object arguments;

    public i_2(String method, Object arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /** That entry of a Map argument, null when absent. */
    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
