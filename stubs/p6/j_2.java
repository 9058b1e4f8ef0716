// Stand-in for the media-player library's chunk source type; nothing calls its members.
package p6;

public interface j_2 {
}
