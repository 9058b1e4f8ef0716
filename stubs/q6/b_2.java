// Stand-in for the media-player library's stream element type; nothing calls its members.
package q6;

public interface b_2 {
}
