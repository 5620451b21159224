package renranex.game.lib.core.kp.net;

/**
 * An HTTP call's outcome: code 0 with the body in msg, else the failure.
 */
public class ResponseResult {
    public int code;
    /**
     * On failure msg holds the error text instead of the body.
     */
    public String msg;
}
