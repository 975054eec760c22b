package elrirex.xvideoplayer;

/**
 * Holds the swipe callback that Videoview implements.
 */
public class GestureDetection {

    public interface SimpleGestureListener {
        void onSwipe(int direction);
    }
}
