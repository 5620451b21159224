/*
 * Library initializer that passes the context and logging flag straight to MccLibHelper.init,
 * doing nothing else.
 */
package renranex.game.kit.initer.auto;

import android.content.Context;

import renranex.game.kit.initer.ILibIniter;
import renranex.game.lib.pass.bdmcc.MccLibHelper;

public class _InitImpl$$libGamePassBdMcc implements ILibIniter {

    @Override
    public void init(Context context, Boolean enableLog) {
        MccLibHelper.init(context, enableLog);
    }
}
