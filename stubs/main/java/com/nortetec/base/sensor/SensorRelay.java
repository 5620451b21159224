// Stand-in for the SDK's relay between the cloud phone's sensor requests and the local device's
// sensors, camera and microphone, which cannot be had here as the vendor's: camera and microphone
// requests go to AVUtils (when the app lets the SDK capture them and the permission is granted,
// else the permission is asked for); other sensors are left to the app.
package com.nortetec.base.sensor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.armvm.av.AVUtils;
import com.baidu.armvm.av.MediaCallback;
import com.baidu.armvm.av.audio.AudioParams;
import com.baidu.armvm.av.camera2.Camera2Params;
import com.nortetec.base.render.TextureViewHelper;
import com.nortetec.base.util.CommonUtils;

public class SensorRelay {
    private static volatile boolean collectAudio;
    private static volatile boolean collectVideo;
    private static volatile float outputBright = -1f;

    /** Whether the SDK itself captures the microphone / camera when the cloud phone asks. */
    public static void setCollectAudio(boolean collect) {
        collectAudio = collect;
    }

    public static void setCollectVideo(boolean collect) {
        collectVideo = collect;
    }

    /** Screen brightness the cloud phone asks for, 0..1. */
    public static void setOutputBright(float brightness) {
        outputBright = brightness;
    }

    /**
     * @param type  211 microphone, 212 back camera, 199 front camera, others sensors
     * @param onOff 1 start, 0 stop
     * @return false when the request is not handled here (the app gets it)
     */
    public static boolean handleSensorRequest(int type, int onOff, String param, MediaCallback callback) {
        boolean audio = type == AVUtils.SENSOR_TYPE_AUDIO;
        boolean video = type == AVUtils.SENSOR_TYPE_BACK_VIDEO || type == AVUtils.SENSOR_TYPE_FRONT_VIDEO;
        Context context = CommonUtils.sApplication;
        if (!(audio && collectAudio || video && collectVideo) || context == null) {
            return false;
        }
        if (onOff == 0) {
            if (audio) {
                AVUtils.stopAudio();
            } else {
                AVUtils.stopCamera();
            }
            return true;
        }
        String permission = audio ? Manifest.permission.RECORD_AUDIO : Manifest.permission.CAMERA;
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.onRequestPermission(permission);
            }
            return true;
        }
        if (audio) {
            AVUtils.startAudio(new AudioParams(), callback);
        } else {
            Camera2Params params = new Camera2Params();
            params.isFacingFront = type == AVUtils.SENSOR_TYPE_FRONT_VIDEO;
            AVUtils.openCamera(context, params, TextureViewHelper.get(), callback);
        }
        return true;
    }
}
