/*
 * Receives a request's result with a status; RequestGameExitListTask sends 1 or 0.
 */
package kp.cloud.game.net;

public interface IRequestCallback<T> {
    void onResult(T result, int status);
}
