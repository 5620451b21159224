/*
 * Wraps encoded camera and microphone output for a MediaCallback and can also save it to files,
 * all through static state that holds one camera and one audio thread at a time. The camera
 * (Camera2 on API 21 and up, LegacyCamera below) and AudioEncodeThread both feed the shared
 * mAvCallback. It adds an ADTS header to each audio frame and splits H.264 buffers into SPS, PPS
 * and frame parts before passing them on. Open, stop and restart requests go through AvState:
 * stops that arrive while the camera is still opening are finished by a waiting background thread.
 * Errors trigger a limited number of restarts on a new thread.
 */
package com.baidu.armvm.av;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.TextureView;

import com.baidu.armvm.av.audio.AudioEncodeThread;
import com.baidu.armvm.av.audio.AudioParams;
import com.baidu.armvm.av.camera2.Camera2Handler;
import com.baidu.armvm.av.camera2.Camera2Params;
import com.baidu.armvm.av.camera2.Camera2Util;
import com.baidu.armvm.av.legacycamera.LegacyCamera;
import com.baidu.armvm.av.legacycamera.LegacyCameraListener;
import com.nortetec.base.util.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AVUtils {
    private static final String DIR_AUDIO = "audio/";
    private static final String DIR_VIDEO = "video/";
    public static final int SENSOR_TYPE_AUDIO = 211;
    public static final int SENSOR_TYPE_BACK_VIDEO = 212;
    public static final int SENSOR_TYPE_FRONT_VIDEO = 199;
    /**
     * Interval between polls while waiting for an opening camera, and the pause between stopping
     * and reopening on restart.
     */
    private static final long SLEEP_TIME = 50;
    private static final String TAG = "AVUtils";
    /**
     * Restarts allowed before giving up: with the counter starting at 0 the check "> 3" lets four
     * restarts through and refuses the fifth.
     */
    public static final int TRY_RESTART_NUM = 3;
    private static final long YIELD_SLEEP_TIME = 30;
    private static boolean debug = false;
    private static MediaCallback iaVcallback;
    /**
     * Set by the background stop thread while it waits, so a second stop request does not start
     * another waiting thread.
     */
    private static volatile boolean isStopThread = false;
    private static AudioEncodeThread mAudioEncodeThread;
    private static AudioParams mAudioParamsBean;
    private static Camera2Handler mCamera2Handler;
    private static BufferedOutputStream mOutputAudioStream;
    private static BufferedOutputStream mOutputVideoStream;
    /**
     * SPS and PPS from the last parameter-set buffer, sent again ahead of every later IDR frame so
     * each key frame can be decoded on its own.
     */
    private static byte[] mPPSData;
    private static byte[] mSPSData;
    private static Camera2Params sCamera2ParamsBean;
    private static Context sCameraContext;
    private static TextureView sPreviewTextureView;
    /**
     * Restart attempts so far. handVideoData sets it back to 0 once a valid SPS/PPS buffer
     * arrives, so only failures in a row count.
     */
    private static int sRestartNum;
    private static boolean sSaveAv;
    private static boolean sSaveAudio;
    /**
     * Lock for the camera open and stop paths, so an open and a stop never run at the same time.
     */
    private static char[] sVideoLock = new char[0];
    /**
     * One listener shared by the camera and the audio encoder thread, so both streams take the
     * same route into the callback and files.
     */
    private static AvDataListener mAvCallback = new AvDataListener() {
        @Override
        public void onData(int type, ByteBuffer byteBuffer, int offset, int size) {
            byte[] data;
            // A null buffer or non-positive size drops the frame. Only type 2 (audio) and type 1
            // (video) are routed; the data is copied out of the buffer before routing, so it
            // starts at 0 in the copy.
            if (byteBuffer != null && size > 0) {
                data = new byte[size];
                byteBuffer.get(data);
                if (type == 2) {
                    AVUtils.handAudioData(data, 0, size);
                } else if (type == 1) {
                    AVUtils.handVideoData(data, 0, size);
                }
            }
        }
    };

    // Fills the 7-byte ADTS header in front of one AAC frame
    private static synchronized void addADTStoPacket(byte[] packet, int packetLen) {
        if (mAudioParamsBean != null) {
            int freqIdx = mappingAacSampleRate(mAudioParamsBean.sampleRate);
            int chanCfg = mAudioParamsBean.channelCount;
            packet[0] = (byte) -1;
            packet[1] = (byte) -15;
            packet[2] = (byte) (((freqIdx << 2) + 64) + (chanCfg >> 2));
            packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
            packet[4] = (byte) ((packetLen & 2047) >> 3);
            packet[5] = (byte) (((packetLen & 7) << 5) + 31);
            packet[6] = (byte) -4;
        }
    }

    public static void clearState() {
        AvState.setPaused(false);
        AvState.resetStates();
    }

    public static String getExternalStorageFilePath() {
        // The camera's context, else the application's, so audio saved without a camera has a path.
        Context context = sCameraContext != null ? sCameraContext : CommonUtils.sApplication;
        if (context != null) {
            String externalStorageFilePath = null;
            // getExternalFilesDir can return null, and the exception from calling getPath on it is
            // caught so the fallback path below is used.
            try {
                externalStorageFilePath = context.getExternalFilesDir(null).getPath();
            } catch (Exception e) {
            }
            if (externalStorageFilePath == null && context != null) {
                externalStorageFilePath = "/sdcard/Android/data/" + context.getPackageName() + "/files/";
            }
            // Ends with a slash so callers can append "audio/" or "video/" directly.
            if (externalStorageFilePath != null && !externalStorageFilePath.endsWith("/")) {
                externalStorageFilePath = externalStorageFilePath + "/";
            }
            return externalStorageFilePath;
        }
        return null;
    }

    // Looks for the last start code 00 00 00 01 followed by an IDR slice (NAL type 5)
    private static int getIFrameStartIndex(byte[] data, int iFrameIndex) {
        int iFrameStartIndex = 0;
        if (data == null) {
            return 0;
        }
        int end = data.length - 5;
        for (int index = iFrameIndex; index < end; index++) {
            if (data[index] == 0 && data[index + 1] == 0 && data[index + 2] == 0 && data[index + 3] == 1 && (data[index + 4] & 31) == 5) {
                iFrameStartIndex = index - 1;
            }
        }
        if (iFrameStartIndex > 5 || iFrameStartIndex < end) {
            return iFrameStartIndex;
        }
        return 0;
    }

    // Looks for the last start code 00 00 00 01 followed by a PPS (NAL type 8)
    private static int getPpsStartIndex(byte[] data) {
        int ppsStartIndex = 0;
        if (data == null) {
            return 0;
        }
        int end = data.length - 5;
        for (int index = 0; index < end; index++) {
            if (data[index] == 0 && data[index + 1] == 0 && data[index + 2] == 0 && data[index + 3] == 1 && (data[index + 4] & 31) == 8) {
                ppsStartIndex = index - 1;
            }
        }
        if (ppsStartIndex > 5 || ppsStartIndex < end) {
            return ppsStartIndex;
        }
        return 0;
    }

    /**
     * The payload is copied behind a 7-byte header, so the packet sent and saved is len + 7 bytes
     * long. A 2-byte payload is sent with flag 0 and anything else with flag 1.
     */
    private static void handAudioData(byte[] data, int offset, int len) {
        if (data != null && data.length > 0) {
            byte[] adts = new byte[(len + 7)];
            addADTStoPacket(adts, adts.length);
            System.arraycopy(data, offset, adts, 7, len);
            if (iaVcallback != null) {
                if (len == 2) {
                    iaVcallback.onAvData(SENSOR_TYPE_AUDIO, 0, adts);
                } else {
                    iaVcallback.onAvData(SENSOR_TYPE_AUDIO, 1, adts);
                }
            }
            saveAVData(2, adts);
        }
    }

    /**
     * The callback's second argument tells the parts apart: 0 is SPS, 1 is PPS, 2 is an IDR frame
     * and 3 any other NAL. Indexing data[4] assumes a 4-byte start code at the start of the
     * buffer.
     */
    private static void handVideoData(byte[] data, int offset, int len) {
        if (!(iaVcallback == null || data == null || data.length <= 0)) {
            int spsLen;
            // SPS (NAL type 7), followed by the PPS and possibly an IDR frame
            if ((data[4] & 31) == 7) {
                int iFrameStartIndex;
                // Example, 100 bytes with SPS in bytes 0-9, PPS in 10-17 and IDR from 18: ppsIndex
                // = 9 and spsLen = 10, iFrameStartIndex = 17, ppsLen = 18 - 10 = 8, iFrameLen =
                // 100 - 8 - 10 = 82. With no IDR found, the PPS runs to the end and iFrameLen
                // stays -1.
                int ppsIndex = getPpsStartIndex(data);
                if (ppsIndex > 0) {
                    spsLen = ppsIndex + 1;
                    int ppsLen = len - spsLen;
                    iFrameStartIndex = getIFrameStartIndex(data, ppsIndex);
                    int iFrameLen = -1;
                    if (iFrameStartIndex > 0) {
                        ppsLen = (iFrameStartIndex + 1) - spsLen;
                        iFrameLen = (len - ppsLen) - spsLen;
                    }
                    if (spsLen > 0 && ppsLen > 0) {
                        // Parameter sets parsed, so the camera is producing output and the restart
                        // counter starts over.
                        sRestartNum = 0;
                        mSPSData = new byte[spsLen];
                        System.arraycopy(data, offset, mSPSData, 0, spsLen);
                        mPPSData = new byte[ppsLen];
                        System.arraycopy(data, ppsIndex + offset + 1, mPPSData, 0, ppsLen);
                        handlerDebugLog("handVideoData iFrameLen: " + iFrameLen);
                        // Without an IDR in the buffer the SPS and PPS are only cached, and they
                        // go out ahead of the next IDR frame.
                        if (iFrameLen > 0) {
                            byte[] iFrameData = new byte[iFrameLen];
                            System.arraycopy(data, (offset + iFrameStartIndex) + 1, iFrameData, 0, iFrameLen);
                            iaVcallback.onAvData(SENSOR_TYPE_BACK_VIDEO, 0, mSPSData);
                            iaVcallback.onAvData(SENSOR_TYPE_BACK_VIDEO, 1, mPPSData);
                            iaVcallback.onAvData(SENSOR_TYPE_BACK_VIDEO, 2, iFrameData);
                        }
                    }
                }
            } else if ((data[4] & 31) == 5) {
                if (!(mSPSData == null || mPPSData == null)) {
                    iaVcallback.onAvData(SENSOR_TYPE_BACK_VIDEO, 0, mSPSData);
                    iaVcallback.onAvData(SENSOR_TYPE_BACK_VIDEO, 1, mPPSData);
                }
                iaVcallback.onAvData(SENSOR_TYPE_BACK_VIDEO, 2, data);
            } else {
                iaVcallback.onAvData(SENSOR_TYPE_BACK_VIDEO, 3, data);
            }
        }
        // The raw buffer is saved as it came, whether or not a callback was set.
        saveAVData(1, data);
    }

    /**
     * Sends the message only when the debug flag is on, which is false unless something else
     * changes it.
     */
    public static void handlerDebugLog(String msg) {
        if (debug && iaVcallback != null) {
            iaVcallback.onLog(msg);
        }
    }

    public static void handlerLog(String msg) {
        if (iaVcallback != null) {
            iaVcallback.onLog(msg);
        }
    }

    private static void initFile(int type) {
        // Runs only when saving is on for that stream. Each call opens a new file named with a
        // yyyyMMdd_HHmmss stamp under audio/ or video/. Two calls within the same second get the
        // same name, and FileOutputStream truncates that file.
        if (2 == type ? sSaveAudio : sSaveAv) {
            String directory = getExternalStorageFilePath() + DIR_VIDEO;
            if (2 == type) {
                directory = getExternalStorageFilePath() + DIR_AUDIO;
            }
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String videoTimestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileName = directory + "video_" + videoTimestamp + ".h264";
            if (2 == type) {
                fileName = directory + "audio_" + videoTimestamp + ".aac";
            }
            File video = new File(fileName);
            if (!video.exists()) {
                try {
                    // If the file cannot be created or opened, the stream stays null and
                    // saveAVData writes nothing.
                    video.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            try {
                if (2 == type) {
                    mOutputAudioStream = new BufferedOutputStream(new FileOutputStream(video));
                } else {
                    mOutputVideoStream = new BufferedOutputStream(new FileOutputStream(video));
                }
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Only opens when the camera is fully stopped (state 5) or reset (state 1). State 2 is set
     * before the camera is started, and stopCamera reads it to know that an open is still under
     * way.
     */
    public static void internalOpenCamera(Context context, Camera2Params param, boolean needSpsPpsInfo, TextureView textureView, MediaCallback callback) {
        handlerLog("internalOpenCamera internalState\uff1a" + AvState.getVideoState() + ", outState: " + AvState.getOutVideoState());
        // Prints the current call stack to the log; nothing is thrown.
        new RuntimeException("print stacktrace").printStackTrace();
        if (5 == AvState.getVideoState() || 1 == AvState.getVideoState()) {
            synchronized (sVideoLock) {
                if (param != null) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        // A handler already present means a Camera2 open is under way, so a second
                        // call does nothing.
                        if (mCamera2Handler == null) {
                            AvState.setVideoState(2);
                            sCameraContext = context;
                            sCamera2ParamsBean = param;
                            mCamera2Handler = new Camera2Handler(needSpsPpsInfo, textureView);
                            mCamera2Handler.setAvDataListener(mAvCallback);
                            iaVcallback = callback;
                            sSaveAv = sCamera2ParamsBean.isSaveVideoData;
                            initFile(1);
                            CameraManager camera2Manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                            mCamera2Handler.initCamera(camera2Manager, param);
                            mCamera2Handler.startCamera();
                        }
                    } else {
                        AvState.setVideoState(2);
                        sCameraContext = context;
                        sCamera2ParamsBean = param;
                        iaVcallback = callback;
                        sSaveAv = sCamera2ParamsBean.isSaveVideoData;
                        initFile(1);
                        // The facing flag is inverted: front gives 0 and back gives 1. Recording
                        // starts only after the camera reports an open with result 0.
                        LegacyCamera.getInstance().setPreviewSize(sCamera2ParamsBean.width, sCamera2ParamsBean.height).setCameraFacing(!sCamera2ParamsBean.isFacingFront ? 1 : 0).setFps(sCamera2ParamsBean.fps).setCameraListener(new LegacyCameraListener() {
                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onOpen(int res) {
                                if (res == 0) {
                                    LegacyCamera.getInstance().startRecord();
                                }
                            }
                        }).setAvDataListener(mAvCallback).startPreview(textureView);
                    }
                }
            }
        }
    }

    private static void internalStopCamera() {
        synchronized (sVideoLock) {
            // Already stopped, so repeated stops are no-ops.
            if (5 == AvState.getVideoState()) {
                return;
            }
            handlerLog("camera stopCamera start mCamera2Handler = " + mCamera2Handler);
            // State 4 marks the stop in progress until the final 5.
            AvState.setVideoState(4);
            if (Build.VERSION.SDK_INT >= 21) {
                if (mCamera2Handler != null) {
                    mCamera2Handler.stopCamera();
                    mCamera2Handler = null;
                }
                stopVideoData();
            } else {
                LegacyCamera.getInstance().release();
                stopVideoData();
            }
            // Clearing the parameter sets keeps IDR frames from a later session from being sent
            // with stale SPS/PPS.
            mSPSData = null;
            mPPSData = null;
            // The preview view is dropped here, which is why restartCamera reads it before calling
            // this.
            sPreviewTextureView = null;
            AvState.setVideoState(5);
            handlerLog("camera stopCamera end");
        }
    }

    public static synchronized void openCamera(Context context, Camera2Params param, TextureView videoTextureView, MediaCallback callback) {
        // Requests made while paused are ignored; resume does not reopen the camera itself.
        if (!AvState.isPaused()) {
            openCamera(context, param, videoTextureView, callback, false);
        }
    }

    /**
     * Passes true to stopCamera so the next state is left as it was, and the background stop
     * thread will not reopen while paused.
     */
    public static void pause() {
        if (mAudioEncodeThread != null) {
            mAudioEncodeThread.setPause(true);
        }
        handlerLog("pause");
        AvState.setPaused(true);
        stopCamera(true);
    }

    /**
     * Clearing the callback, context and params afterwards makes later restart and reopen paths
     * skip reopening, since they require all three.
     */
    public static synchronized void releaseAV() {
        stopAudio();
        stopCamera();
        Camera2Util.reset();
        iaVcallback = null;
        sCameraContext = null;
        sCamera2ParamsBean = null;
    }

    /**
     * Runs on a new thread after a 30 ms delay, so a caller on the camera's own callback thread is
     * not blocked by the stop and reopen.
     */
    public static synchronized void restartCamera(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(YIELD_SLEEP_TIME);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                if (AVUtils.sRestartNum > TRY_RESTART_NUM) {
                    if (AVUtils.iaVcallback != null) {
                        AVUtils.iaVcallback.onError("restartCamera 3 times failed");
                    }
                    // Setting 3 first means the video state is no longer 5, so internalStopCamera
                    // does not return early.
                    AvState.setVideoState(3);
                    AVUtils.internalStopCamera();
                    return;
                }
                AVUtils.handlerLog("restart Camera start sRestartNum: " + AVUtils.sRestartNum);
                AVUtils.sRestartNum = AVUtils.sRestartNum + 1;
                if (!(AVUtils.sCameraContext == null || AVUtils.sCamera2ParamsBean == null || AVUtils.iaVcallback == null)) {
                    // Copied before internalStopCamera because that call clears the preview view.
                    Context finalContext = AVUtils.sCameraContext;
                    Camera2Params finalParamBean = AVUtils.sCamera2ParamsBean;
                    MediaCallback finalVcallback = AVUtils.iaVcallback;
                    TextureView finalTextureView = AVUtils.sPreviewTextureView;
                    AVUtils.internalStopCamera();
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // the camera was stopped from outside meanwhile, so it is not reopened
                    if (4 == AvState.getOutVideoState() || 5 == AvState.getOutVideoState()) {
                        AvState.setVideoState(3);
                    } else {
                        // The reopen asks for SPS/PPS info only when the error message contains
                        // "need change encode type".
                        AVUtils.internalOpenCamera(finalContext, finalParamBean, msg != null && msg.contains("need change encode type"), finalTextureView, finalVcallback);
                    }
                }
                AVUtils.handlerLog("restart Camera end");
            }
        }).start();
    }

    public static void resume() {
        handlerLog("resume");
        AvState.setPaused(false);
        if (mAudioEncodeThread != null) {
            mAudioEncodeThread.setPause(false);
        }
    }

    /**
     * Writes the bytes unchanged. A write error is printed and the frame is skipped, and the
     * stream is kept.
     */
    private static void saveAVData(int type, byte[] data) {
        if (2 == type ? sSaveAudio : sSaveAv) {
            try {
                if (2 == type) {
                    if (mOutputAudioStream != null) {
                        mOutputAudioStream.write(data, 0, data.length);
                    }
                } else if (mOutputVideoStream != null) {
                    mOutputVideoStream.write(data, 0, data.length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setReStartNum(int num) {
        sRestartNum = num;
    }

    /**
     * Stops any running audio thread first, so only one encoder writes at a time. The params are
     * stored before the thread starts because addADTStoPacket reads them for every frame.
     */
    public static void startAudio(AudioParams audioParam, MediaCallback callback) {
        if (audioParam != null) {
            stopAudio();
            mAudioParamsBean = audioParam;
            sSaveAudio = mAudioParamsBean.isSaveAudioData;
            iaVcallback = callback;
            mAudioEncodeThread = new AudioEncodeThread(audioParam);
            mAudioEncodeThread.setAvDataListener(mAvCallback);
            initFile(2);
            mAudioEncodeThread.start();
            mAudioEncodeThread.startRecord();
        }
    }

    public static void stopAudio() {
        if (mAudioEncodeThread != null) {
            mAudioEncodeThread.stopRecord();
            try {
                // Waits at most 2 s for the thread to end, then releases it either way.
                mAudioEncodeThread.join(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                mAudioEncodeThread.release();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            stopAudioData();
            mAudioEncodeThread = null;
        }
    }

    private static synchronized void stopAudioData() {
        if (mOutputAudioStream != null) {
            try {
                mOutputAudioStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mOutputAudioStream = null;
            }
        }
        // With the params cleared, any frame that still arrives gets an all-zero header.
        mAudioParamsBean = null;
    }

    public static synchronized void stopCamera() {
        stopCamera(false);
    }

    private static void stopVideoData() {
        if (mOutputVideoStream != null) {
            try {
                mOutputVideoStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mOutputVideoStream = null;
            }
        }
    }

    /**
     * An external call records 4 as the next state. An internal one leaves it, so the last
     * external request decides whether to reopen. A stop already in progress (out state 4) returns
     * at once.
     */
    private static synchronized void stopCamera(boolean isInternalCall) {
        handlerLog("stopCamera internalState\uff1a" + AvState.getVideoState() + ", outState: " + AvState.getOutVideoState() + "\uff0cisInternalCall\uff1a " + isInternalCall);
        if (!isInternalCall) {
            AvState.setNextState(4);
        }
        if (AvState.getOutVideoState() == 4) {
            return;
        }
        AvState.setOutVideoState(4);
        if (2 == AvState.getVideoState()) {
            // the camera is still opening: wait for it in the background before stopping
            if (!isStopThread) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AVUtils.isStopThread = true;
                        int time = 0;
                        // Polls every 50 ms for up to 30000 ms, at most 600 polls. It ends early
                        // when the open finishes or an open request sets the out state back to 2.
                        // Either way the camera is stopped next.
                        while (2 == AvState.getVideoState() && time < 30000 && AVUtils.isStopThread && 2 != AvState.getOutVideoState()) {
                            try {
                                Thread.sleep(SLEEP_TIME);
                                time += SLEEP_TIME;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (AVUtils.isStopThread) {
                            AVUtils.internalStopCamera();
                            AvState.setOutVideoState(5);
                            AVUtils.isStopThread = false;
                            // Reopens only if the last external request after this stop was an
                            // open and the player is not paused, using the saved context, params,
                            // view and callback.
                            if (2 == AvState.getNextState() && !AvState.isPaused()) {
                                AVUtils.handlerLog("need startCamera");
                                if (!(AVUtils.sCameraContext == null || AVUtils.sCamera2ParamsBean == null || AVUtils.iaVcallback == null)) {
                                    AVUtils.internalOpenCamera(AVUtils.sCameraContext, AVUtils.sCamera2ParamsBean, false, AVUtils.sPreviewTextureView, AVUtils.iaVcallback);
                                }
                            }
                        }
                    }
                }).start();
            }
        } else {
            internalStopCamera();
            AvState.setOutVideoState(5);
        }
    }

    /**
     * Every reported exception also starts a restart, counted against the limit. With a null
     * exception the message is logged, then still passed to onException.
     */
    public static void handlerLog(Exception e, String message) {
        if (iaVcallback != null) {
            if (e == null) {
                iaVcallback.onLog(message);
            }
            iaVcallback.onException(e, message);
        }
        handlerLog("handlerLog restartCamera");
        restartCamera(message);
    }

    /**
     * Records the request (out state 2, and next state 2 for external calls) before the open is
     * attempted, so a stop waiting in the background sees that a new open was asked for.
     */
    private static synchronized void openCamera(Context context, Camera2Params param, TextureView textureView, MediaCallback callback, boolean isInternalCall) {
        if (!isInternalCall) {
            AvState.setNextState(2);
        }
        AvState.setOutVideoState(2);
        Camera2Util.reset();
        sPreviewTextureView = textureView;
        internalOpenCamera(context, param, false, textureView, callback);
    }

    /**
     * Gives the AAC sampling-frequency index used in the ADTS header. Example, 44100 gives 4. Any
     * rate not listed, such as 8000, gets 11.
     */
    public static int mappingAacSampleRate(int sampleRate) {
        switch (sampleRate) {
            case 7350:
                return 12;
            case 11025:
                return 10;
            case 12000:
                return 9;
            case 16000:
                return 8;
            case 22050:
                return 7;
            case 24000:
                return 6;
            case 32000:
                return 5;
            case 44100:
                return 4;
            case 48000:
                return 3;
            case 64000:
                return 2;
            case 88200:
                return 1;
            case 96000:
                return 0;
            default:
                return 11;
        }
    }
}
