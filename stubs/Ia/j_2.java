// Stand-in for the Flutter engine's method channel.
package Ia;

public class j_2 {
    private final e_2 messenger;
    private final String name;

    public j_2(e_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets this channel's handler on the messenger, or clears it for null. */
    public void e(c_2 handler) {
        messenger.methodHandlers.put(name, handler);
    }

    public interface c_2 {
        void onMethodCall(i_2 call, d_2 result);
    }

    public interface d_2 {
        void success(Object result);

        void notImplemented();
    }
}
