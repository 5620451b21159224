package renranex.game.kit;

/**
 * Play-state codes of a game (1301 playing, 1401 released, ...).
 */
public interface PlayStateListener {
    /**
     * code is a play-state code as listed above; msg is its text.
     */
    void onPlayState(int code, String msg);
}
