/*
 * String constants for the action names login, logout, third, echo, pay and exit, kept together
 * for shared reference.
 */
package renranex.game.kit.initer.msg;

public class MessageAction {
    public static final String Login = "login";
    public static final String Logout = "logout";
    public static final String Third = "third";
    public static final String Echo = "echo";
    public static final String Pay = "pay";
    public static final String Exit = "exit";
}
