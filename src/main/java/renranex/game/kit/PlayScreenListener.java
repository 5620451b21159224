package renranex.game.kit;

/**
 * Size and orientation changes of the game's picture.
 */
public interface PlayScreenListener {
    /**
     * Gives the picture's new size in pixels; orientation changes arrive separately.
     */
    void onVideoSizeChange(int width, int height);

    void onOrientationChange(int orientation);
}
