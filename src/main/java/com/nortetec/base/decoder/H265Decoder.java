/*
 * Tests whether the device can decode H.265 (HEVC) by configuring an HEVC MediaCodec decoder and
 * feeding it a bundled test clip. It records the result and the maximum decode sizes in
 * CommonUtils and in the static codecInfo store. checkDecoder first reads codec capability ranges
 * through detectMaxResolution, then starts a 1080P trial, and falls back to a 720P trial if that
 * fails. Each trial instance configures its codec in the constructor and decodes on a background
 * thread. Its callback then fires once and leads to reportResult, which saves the encode type and
 * sends statistics.
 */
package com.nortetec.base.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;

import com.baidu.armvm.log.SWLog;
import com.nortetec.base.stat.CodecInfoStore;
import com.nortetec.base.stat.PlayStats;
import com.nortetec.base.stat.StatLogger;
import com.nortetec.base.stat.StatParams;
import com.nortetec.base.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class H265Decoder {

  private MediaCodec mediaCodec;
  /**
   * Shared by every instance and by the static check; detectMaxResolution and reportResult write
   * codec names, sizes, the support flag and the error text into it.
   */
  public static CodecInfoStore codecInfo = new CodecInfoStore();

  /**
   * Name of the asset that the decode thread loads and feeds to the codec.
   */
  private String testName;
  /**
   * Starts true and is set false by any failure in configure, start or decode; its final value is
   * what the callback receives.
   */
  private boolean isAvailable = true;

  /**
   * Cleared right after it fires, so each instance reports once, whichever of initCodec,
   * startDecoding or DecodeTask ends the trial.
   */
  private DecodeCallback callback;

  public interface DecodeCallback {
    void onResult(boolean isAvailable);
  }

  /**
   * On configure or start failure the callback fires before the constructor returns; otherwise it
   * arrives later from the decode thread.
   */
  H265Decoder(int width, int height, String testName, DecodeCallback callback) {
    this.testName = testName;
    this.callback = callback;
    initCodec(width, height);
  }

  /**
   * Fallback after a failed 1080P trial; success overwrites the H.265 maximum with 720x1280 even
   * if a larger range was probed, and both outcomes end in reportResult.
   */
  private static void run720PTest() {
    new H265Decoder(720, 1280, "test720P", (isAvailable) -> {
      if (isAvailable) {
        Log.d("DecodeH265", "decodeHEVC720P: success");
        CommonUtils.h265MaxWidth = 720;
        CommonUtils.h265MaxHeight = 1280;
        reportResult(10, null);
      } else {
        Log.d("DecodeH265", "decodeHEVC720P: failed");
        reportResult(2, "H265解码器解码720P视频失败");
      }
    });
  }

  /**
   * When no HEVC decoder is found, only the H.264 limits are probed and failure is reported at
   * once; otherwise both limits are probed first, so the trial adjusts the probed values.
   */
  public static void checkDecoder() {
    boolean supportHevc = DecoderSupport.hasHevcDecoder(true);
    if (supportHevc) {
      detectMaxResolution(true);
      run1080PTest();
    } else {
      detectMaxResolution(false);
      reportResult(2, "没有H265解码器");
    }
  }

  private static void onTest1080Result(boolean isAvailable) {
    if (isAvailable) {
      Log.d("DecodeH265", "decodeHEVC1080P: success");
      // Raises rather than replaces: a probed 1088x1920 stays, and a probed 720x1280 becomes
      // 1080x1920.
      if (CommonUtils.h265MaxWidth < 1080) {
        CommonUtils.h265MaxWidth = 1080;
      }
      if (CommonUtils.h265MaxHeight < 1920) {
        CommonUtils.h265MaxHeight = 1920;
      }
      reportResult(10, null);
    } else {
      Log.d("DecodeH265", "decodeHEVC1080P: failed");
      // Runs on the failed trial's decode thread, after that codec was released in DecodeTask's
      // finally block.
      run720PTest();
    }
  }

  private static void run1080PTest() {
    new H265Decoder(1080, 1920, "test1080P", (isAvailable) -> {
      onTest1080Result(isAvailable);
    });
  }

  /**
   * Reads capability ranges from the default AVC decoder, and from the default HEVC decoder when
   * supported, storing each so that width is the smaller side; any exception ends both probes.
   */
  private static void detectMaxResolution(boolean isSupportHevc) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        MediaCodec mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo codecInfo = mediaCodec.getCodecInfo();
        SWLog.d("DecodeH265", "getSupportH264module name: " + codecInfo.getName());
        boolean isSwitch = false;
        // Codecs whose name contains the checked substring are skipped, leaving the earlier H.264
        // limits untouched.
        if (!codecInfo.getName().contains("google")) {
          int width = queryMaxWidth(codecInfo, MediaFormat.MIMETYPE_VIDEO_AVC);
          int height = queryMaxHeight(codecInfo, MediaFormat.MIMETYPE_VIDEO_AVC, width);
          // Example: a 1280x720 range is landscape, so height rises to 1080 and width to 1920, and
          // the pair is stored as 1080 wide by 1920 tall.
          isSwitch = (width > height);
          if (isSwitch) {
            if (height < 1080) {
              height = 1080;
            }
            if (width < 1920) {
              width = 1920;
            }
          } else {
            if (width < 1080) {
              width = 1080;
            }
            if (height < 1920) {
              height = 1920;
            }
          }
          H265Decoder.codecInfo.setH264Name(codecInfo.getName());
          H265Decoder.codecInfo.setH264Width(isSwitch ? height : width);
          H265Decoder.codecInfo.setH264Height(isSwitch ? width : height);
          CommonUtils.h264MaxWidth = isSwitch ? height : width;
          CommonUtils.h264MaxHeight = isSwitch ? width : height;
        }
        mediaCodec.release();
        SWLog.d("DecodeH265",
            "MediaCodec config h264MaxWidth: " + CommonUtils.h264MaxWidth + ", h264MaxHeight: "
                + CommonUtils.h264MaxHeight);

        // Unlike H.264, the HEVC limits get no 1080x1920 floor here; the 1080P trial applies that
        // floor later, only if it succeeds.
        if (isSupportHevc) {
          MediaCodec mediaCodec2 = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
          MediaCodecInfo codecInfo2 = mediaCodec2.getCodecInfo();
          SWLog.d("DecodeH265", "getSupportH265module name: " + codecInfo2.getName());
          if (!codecInfo2.getName().contains("google")) {
            int width2 = queryMaxWidth(codecInfo2, MediaFormat.MIMETYPE_VIDEO_HEVC);
            int height2 = queryMaxHeight(codecInfo2, MediaFormat.MIMETYPE_VIDEO_HEVC, width2);
            boolean isSwitch2 = (width2 > height2);
            CommonUtils.h265MaxWidth = isSwitch2 ? height2 : width2;
            CommonUtils.h265MaxHeight = isSwitch2 ? width2 : height2;

            H265Decoder.codecInfo.setH265Name(codecInfo2.getName());
            H265Decoder.codecInfo.setH265Width(isSwitch2 ? height2 : width2);
            H265Decoder.codecInfo.setH265Height(isSwitch2 ? width2 : height2);
          }
          mediaCodec2.release();
          SWLog.d("DecodeH265",
              "MediaCodec config h265MaxWidth: " + CommonUtils.h265MaxWidth + ", h265MaxHeight: "
                  + CommonUtils.h265MaxHeight);
        }
      } catch (Exception e) {
        e.printStackTrace();
        SWLog.ex("获取解码器支持最大宽高异常", e);
      }

    }
  }

  /**
   * If start or thread creation throws, the codec is released here and the callback gets false
   * from this thread instead of from DecodeTask.
   */
  void startDecoding() {
    try {
      mediaCodec.start();
      Thread decodeThread = new Thread(new DecodeTask());
      decodeThread.start();
    } catch (Exception e) {
      isAvailable = false;
      try {
        if (null != mediaCodec) {
          mediaCodec.stop();
          mediaCodec.release();
          mediaCodec = null;
        }
      } catch (Exception ex) {
        SWLog.e("DecodeH265", "解码H265释放失败");
      }
      if (callback != null) {
        callback.onResult(isAvailable);
        callback = null;
      }
    }
  }

  /**
   * Upper bound of the width range the codec reports for the given MIME type.
   */
  private static int queryMaxWidth(MediaCodecInfo codecInfo, String type) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
      MediaCodecInfo.VideoCapabilities codecCapabilities = capabilities.getVideoCapabilities();
      Range<Integer> maxWidths = codecCapabilities.getSupportedWidths();
      return maxWidths.getUpper();
    } else {
      return 0;
    }
  }

  /**
   * Asks for the heights valid at maxWidth rather than the overall height range, so the returned
   * pair is one combination the codec lists.
   */
  private static int queryMaxHeight(MediaCodecInfo codecInfo, String type, int maxWidth) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
      MediaCodecInfo.VideoCapabilities codecCapabilities = capabilities.getVideoCapabilities();
      Range<Integer> maxHeights = codecCapabilities.getSupportedHeightsFor(maxWidth);
      return maxHeights.getUpper();
    } else {
      return 0;
    }
  }

  /**
   * A null or empty errorMsg marks success; callers pass 10 with success and 2 with failure, and
   * that value is saved under "autoEncodeType" before the statistics are sent.
   */
  private static void reportResult(int encodeType, String errorMsg) {
    CommonUtils.saveEncodeType("com.nortetec.play.SharedSdkParams", "autoEncodeType",
        encodeType);
    codecInfo.setErrorMessage(errorMsg);
    if (TextUtils.isEmpty(errorMsg)) {
      SWLog.d("DecodeH265",
          "Check Result MediaCodec config h265MaxWidth: " + CommonUtils.h265MaxWidth
              + ", h265MaxHeight: "
              + CommonUtils.h265MaxHeight);
      codecInfo.setSupported(true);
    } else {
      codecInfo.setSupported(false);
      SWLog.d("DecodeH265", "not support h265: " + errorMsg);
    }
    PlayStats.reportCdnHost(StatParams.get(8));
    StatLogger.reportStat("checkDecoder");
  }

  /**
   * The codec is started only if creation and configuration succeeded. On failure a created codec
   * is released and the callback is told false.
   */
  private void initCodec(int width, int height) {
    try {
      mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
      MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC,
          width, height);
      mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
      mediaCodec.configure(mediaFormat, null, null, 0);
    } catch (Exception e) {
      e.printStackTrace();
      SWLog.e("DecodeH265", "创建解码失败");
      isAvailable = false;
      if (mediaCodec != null) {
        mediaCodec.release();
        mediaCodec = null;
      }
    } finally {
      // After a caught failure isAvailable is false, so the callback fires instead of decoding
      // starting.
      if (isAvailable) {
        startDecoding();
      } else if (callback != null) {
        callback.onResult(isAvailable);
        callback = null;
      }
    }
  }

  /**
   * Splits the asset at four-byte start codes 00 00 00 01, queues one chunk per input buffer and
   * drains output in the same loop until the codec signals end of stream.
   */
  private class DecodeTask implements Runnable {

    @Override
    public void run() {
      try {
        byte[] data = readAssetBytes(testName);
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        int bufferSize = data.length;
        long presentationTimeUs = 0;
        int index = 0;
        int frameCount = 0;

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean isEOS = false;
        // An empty asset skips the loop and leaves isAvailable true; once end of stream is queued,
        // index becomes -1, which keeps the loop draining output.
        while (bufferSize != 0 && index < bufferSize) {
          if (!isEOS) {
            // Searching from index + 1 skips the start code at index itself, so the chunk runs up
            // to the next start code.
            int nextNALIndex = findNalStart(data, index + 1, bufferSize);
            int id = mediaCodec.dequeueInputBuffer(10000);
            // A negative id means no buffer freed within 10 ms; index stays put, and the same
            // chunk is retried on the next pass.
            if (id >= 0) {

              int length;
              // With no later start code, an empty buffer flagged end of stream is queued.
              if (nextNALIndex == -1) {
                length = 0;
                isEOS = true;
              } else {
                length = nextNALIndex - index;
              }
              ByteBuffer inputBuffer = inputBuffers[id];
              inputBuffer.clear();
              inputBuffer.put(data, index, length);
              // Integer microseconds at 20 frames per second: frame 3 gets 1000000 * 3 / 20 =
              // 150000.
              presentationTimeUs = 1000000 * frameCount / 20;
              mediaCodec.queueInputBuffer(id, 0, length, presentationTimeUs,
                  isEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
              frameCount++;
              index = nextNALIndex;
            }
          }

          int outIndex = mediaCodec.dequeueOutputBuffer(info, 10000);
          if (outIndex >= 0) {
            Log.d("DecodeH265", "outIndex " + outIndex);
            Log.d("DecodeH265", "FLAG " + info.flags);
            mediaCodec.releaseOutputBuffer(outIndex, true);
          }
          // info keeps the flags from the last successful dequeue, so the loop ends once an output
          // buffer carried end of stream.
          if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        SWLog.e("DecodeH265", "视频解码失败");
        isAvailable = false;
      } finally {
        // Runs on success and failure alike; the codec is stopped and released before the
        // callback, so a follow-up trial starts with it freed.
        try {
          if (null != mediaCodec) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
          }
        } catch (Exception e) {
          SWLog.e("DecodeH265", "解码H265释放失败");
        }
        if (callback != null) {
          callback.onResult(isAvailable);
          callback = null;
        }
      }
    }
  }

  /**
   * Returns the position of the first 00 00 00 01 at or after index, or -1; the scan stops before
   * length - 4, so a start code in the final four bytes is not found.
   */
  private int findNalStart(byte[] data, int index, int length) {
    while (index < length - 4) {
      if (data[index] == 0 && data[index + 1] == 0 && data[index + 2] == 0
          && data[index + 3] == 1) {
        return index;
      }
      index++;
    }
    return -1;
  }

  /**
   * Loads the whole asset into memory in 1 KB reads; try-with-resources closes the stream even
   * when a read throws.
   */
  private byte[] readAssetBytes(String testName) throws IOException {
    try (InputStream input = CommonUtils.sApplication.getAssets().open(testName)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int len = 0;
      while ((len = input.read(buffer, 0, buffer.length)) != -1) {
        out.write(buffer, 0, len);
      }
      return out.toByteArray();
    }
  }
}
