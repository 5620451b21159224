/*
 * Plain data holder for one cloud-phone stream: the instance's identity and result, the control,
 * gateway and direct addresses it can be reached at, the stream parameters in effect and the
 * levels a viewer may switch to. Every field is public and is also readable through a getter.
 * Nothing here checks, converts or derives a value, so unset numbers stay 0 and unset references
 * stay null.
 */
package com.nortetec.base;

/**
 * Play description of a cloud-phone stream: the instance and where to reach it, and the stream's
 * parameters and selectable levels.
 */
public class SWPlayInfo {

    /** Direct (P2P) addresses of the instance. */
    public static class WebrtcRemoteList {
        /**
         * Each address is an IP string with its own port; the TCP and WebSocket pairs are set
         * independently of each other and of isComplete.
         */
        public String remoteTcpIp;
        public int remoteTcpPort;
        /** Both the WebSocket and the UDP address are known. */
        public boolean isComplete;
        public String remoteWsIp;
        public int remoteWsPort;
    }

    /**
     * One selectable stream quality: size in pixels, frame-rate range, bitrate and its quality
     * number (1 = best).
     */
    public static class VideoLevel {
        public int width;
        public int height;
        public int maxFps;
        public int minFps;
        public int bitrate;
        public int videoQuality;
        /** 2 H.264, 10 H.265. */
        public int encodeType;
        public int gop;
        public int resolutionLevel;
        public int maxDelay;
        public int minDelay;

        /**
         * Every field starts at 0; only width and height have setters, and the rest are assigned
         * directly.
         */
        public VideoLevel() {
        }

        /**
         * minFps and minDelay have no getter and are read from the fields.
         */
        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getMaxFps() {
            return maxFps;
        }

        public int getBitrate() {
            return bitrate;
        }

        public int getEncodeType() {
            return encodeType;
        }

        public int getGop() {
            return gop;
        }

        public int getResolutionLevel() {
            return resolutionLevel;
        }

        public int getVideoQuality() {
            return videoQuality;
        }

        public int getMaxDelay() {
            return maxDelay;
        }
    }

    /** 0 when the instance was allocated. */
    public int resultCode;
    public String padCode;
    public int userId;
    public String sessionId;
    public String traceServer;
    /**
     * The control, gateway and WebRTC control pairs are separate addresses, each an IP string with
     * its own int port, and none is checked here.
     */
    public String controlIp;
    public int controlPort;
    /** The connection type chosen for the instance. */
    public String webrtcMode;
    /**
     * Null until assigned, as is videoLevels.
     */
    public WebrtcRemoteList[] webrtcRemoteLists;
    public String webRtcGatewayIp;
    public int webRtcGatewayPort;
    public String webRtcControlIp;
    public int webRtcControlPort;
    /**
     * Parameters of the stream as played, with the same names as VideoLevel's fields; videoLevels
     * lists the alternatives.
     */
    public int width;
    public int height;
    public int bitrate;
    public int encodeType;
    public int maxFPS;
    public int minFPS;
    public int gop;
    public int videoQuality;
    /** 1 with audio. */
    public int playAudio;
    public int resolutionLevel;
    public VideoLevel[] videoLevels;

    /**
     * The top-level fields have getters but no setters; they are filled by direct assignment.
     */
    public int getResultCode() {
        return resultCode;
    }

    public String getPadCode() {
        return padCode;
    }

    public int getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTraceServer() {
        return traceServer;
    }

    public String getControlIp() {
        return controlIp;
    }

    public int getControlPort() {
        return controlPort;
    }

    public String getWebrtcMode() {
        return webrtcMode;
    }

    /**
     * Returns the stored array itself, so writing into it changes this object.
     */
    public WebrtcRemoteList[] getWebrtcRemoteLists() {
        return webrtcRemoteLists;
    }

    public String getWebRtcGatewayIp() {
        return webRtcGatewayIp;
    }

    public int getWebRtcGatewayPort() {
        return webRtcGatewayPort;
    }

    public String getWebRtcControlIp() {
        return webRtcControlIp;
    }

    public int getWebRtcControlPort() {
        return webRtcControlPort;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public int getMaxFPS() {
        return maxFPS;
    }

    public int getMinFPS() {
        return minFPS;
    }

    public int getGop() {
        return gop;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public int getPlayAudio() {
        return playAudio;
    }

    public int getResolutionLevel() {
        return resolutionLevel;
    }

    /**
     * Like getWebrtcRemoteLists, this returns the stored array, not a copy, and null when no
     * levels were set.
     */
    public VideoLevel[] getVideoLevels() {
        return videoLevels;
    }
}
