/*
 * Receives ScreenShotUtil's report of whether the PNG was written.
 */
package kp.cloud.game.screenshot;

public interface OnScreenShotListener {
    void screenShot(boolean isSuccess);
}
