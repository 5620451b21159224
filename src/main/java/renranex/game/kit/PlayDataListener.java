package renranex.game.kit;

/**
 * Data of a running game: ping, idle timeouts and play info.
 */
public interface PlayDataListener {
    /**
     * Called with each new ping value while the game runs.
     */
    void onPingUpdate(int ping);

    /**
     * @param type 1 foreground, 2 background
     * @return true when the listener handled the timeout
     */
    boolean onNoOpsTimeout(int type, long seconds);

    void onPlayInfo(String info);
}
