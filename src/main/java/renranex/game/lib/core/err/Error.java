package renranex.game.lib.core.err;

/**
 * An error code with its message, handed to the apply and play callbacks.
 */
public class Error {

    public int code;
    public String msg;

    /**
     * code and msg are public fields; readers such as ErrorMsg take them directly.
     */
    public static Error newInstance(int code, String msg) {
        Error error = new Error();
        error.code = code;
        error.msg = msg;
        return error;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", msg=" + msg + "}";
    }
}
