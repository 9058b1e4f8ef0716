// Stand-in for the media-player library's DASH event-message handler; nothing calls its members.
package com.google.android.exoplayer2.source.dash;

public interface d_2 {
    /** Stand-in for its player event-message callback. */
    interface c_2 {
    }
}
