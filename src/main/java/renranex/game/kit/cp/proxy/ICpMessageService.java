/*
 * Contract for a reflectively loaded handler: set up with the main activity and game objects, fed
 * key/value messages, then torn down.
 */
package renranex.game.kit.cp.proxy;

import android.app.Activity;

import renranex.game.kit.GameBoxManager;
import renranex.game.kit.GameController;

public interface ICpMessageService {

    void init(Activity mainActivity, GameController gameController, GameBoxManager gameBox);

    boolean handleMessage(String key, String value);

    void destroy();

}
