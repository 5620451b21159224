package kp.cloud.game;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Launch parameters handed to the play screen (keys in ParamKey).
 */
public class Params implements Serializable {
    /**
     * Kept at 1 so earlier serialized Params still read; every stored value must itself be
     * Serializable to write one.
     */
    private static final long serialVersionUID = 1L;

    private final HashMap<String, Object> values = new HashMap<>();

    public Params put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /** The value under key, or def when it is absent or null. */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        Object value = values.get(key);
        // The cast is unchecked: a wrong type fails only where the caller uses the result.
        return value != null ? (T) value : def;
    }
}
