// Stand-in for the media-player library's DASH manifest type; nothing calls its members.
package r6;

public interface c_2 {
}
