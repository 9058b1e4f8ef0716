// Stand-in for the media-player library's transfer listener type; nothing calls its members.
package G6;

public interface M_2 {
}
