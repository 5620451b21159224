package renranex.game.kit;

/**
 * Messages from the cloud device.
 */
public interface CloudMessageListener {
    /**
     * The one-argument form carries a message that has no name.
     */
    void onMessage(String name, String message);

    void onMessage(String message);
}
