/*
 * Message helper whose underlying transport can be switched, identified by the TYPE_WS or
 * TYPE_MQTT constants.
 */
package renranex.game.kit.initer.msg;

public interface IMessageHelperProxy extends  IMessageHelper {

    int TYPE_WS = 1, TYPE_MQTT = 2;

    void changeType(int newType);

}
