/*
 * Groups the callback interfaces for player events. Each method of the error and video interfaces
 * takes a PlayerListeners instance as its first argument.
 */
package com.nortetec.base;

public abstract class PlayerListeners {
    public interface ResultCallback {
        void onResult(int cmdID, String data);
    }

    public interface PlayErrorListener {
        // 播放相关报错
        void onPlayError(PlayerListeners listener, int errorCode, String errorMsg);
    }

    public interface VideoListener {
        // 视频相关
        void onRenderedFirstFrame(PlayerListeners listener, int height, int width);

        void onScreenRotation(PlayerListeners listener, int rotation);

        void onVideoSizeChanged(PlayerListeners listener, int width, int height);
    }
}
