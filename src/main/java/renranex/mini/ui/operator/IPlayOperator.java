/*
 * Playback controls: send pad key codes, read the play config, device id and current video
 * quality, and switch quality, audio and video scaling.
 */
package renranex.mini.ui.operator;

import renranex.mini.ui.param.PlayConfig;

/**
 * @Description: 定义播放相关的操作
 */
public interface IPlayOperator {

    void sendPadKey(int code);

    PlayConfig getPlayConfig();

    String getVideoQuality();

    boolean isAudioEnable();

    void switchVideoQuality(String quality);

    void switchAudio(boolean enable);

    void switchVideoScale(boolean enable);

    String getDeviceId();
}
