/*
 * Kinds of event a message callback receives: connect, close, message and failure.
 */
package renranex.game.kit.initer.msg;

public enum MessageEvent {
    onConnect, onClose, onMessage,onFailure
}
