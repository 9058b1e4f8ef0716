// Stand-in for the media-player library's player id type; nothing calls its members.
package M5;

public interface u0_2 {
}
