// Stand-in for the media-player library's loader error thrower type; nothing calls its members.
package G6;

public interface F_2 {
}
