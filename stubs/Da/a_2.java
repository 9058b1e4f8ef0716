// Stand-in for the Flutter engine's plug-in interface and its binding.
package Da;

import Ia.e_2;
import android.content.Context;

public interface a_2 {
    void onAttachedToEngine(b_2 binding);

    void onDetachedFromEngine(b_2 binding);

    /** The binding: the application context and the engine's messenger. */
    class b_2 {
        private final Context context;
        private final e_2 messenger;

        public b_2(Context context, e_2 messenger) {
            this.context = context;
            this.messenger = messenger;
        }

        public Context a() {
            return context;
        }

        public e_2 b() {
            return messenger;
        }
    }
}
