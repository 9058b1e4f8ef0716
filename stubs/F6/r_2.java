// Stand-in for the media-player library's track selection type; nothing calls its members.
package F6;

public interface r_2 {
}
