package renranex.game.kit;

/**
 * The answer of an SDK call: a result code and its data.
 */
public interface APICallback<T> {
    /**
     * data's type and meaning depend on the call that answers.
     */
    void onAPICallback(int code, T data);
}
