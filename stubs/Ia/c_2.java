// Stand-in for the Flutter engine's event channel.
package Ia;

public class c_2 {
    private final e_2 messenger;
    private final String name;

    public c_2(e_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets this channel's stream handler on the messenger, or clears it for null. */
    public void d(d_2 handler) {
        messenger.streamHandlers.put(name, handler);
    }

    /** The event sink. */
    public interface b_2 {
        void success(Object event);
    }

    public interface d_2 {
        void onListen(Object arguments, b_2 events);

        void onCancel(Object arguments);
    }
}
