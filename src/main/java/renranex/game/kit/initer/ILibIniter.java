package renranex.game.kit.initer;

import android.content.Context;

/**
 * A library's init step; Initer runs each one found in renranex.game.kit.initer.auto.
 */
public interface ILibIniter {
    /**
     * Implementations need a public no-argument constructor, since Initer creates them by
     * reflection.
     */
    void init(Context context, Boolean enableLog);
}
