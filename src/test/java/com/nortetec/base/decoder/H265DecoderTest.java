/*
 * Drives H265Decoder.checkDecoder against Robolectric's shadow codec registry. Without an HEVC
 * decoder, it saves 2 as autoEncodeType and leaves the H.265 size limits at 0. Vendor decoders
 * have their maximum sizes recorded. A test decode of the bundled clip then runs, whose result is
 * saved later, so the tests poll for it before checking 10. A decoder that refuses the 1080P
 * configure makes the check fall back to a 720P probe, which still succeeds.
 */
package com.nortetec.base.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.nortetec.base.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class H265DecoderTest {

    /**
     * The same prefs file the code under test writes autoEncodeType to.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        CommonUtils.sApplication = app;
        prefs = app.getSharedPreferences("com.nortetec.play.SharedSdkParams", Context.MODE_PRIVATE);
        // commit writes at once, so each test starts without an autoEncodeType key.
        prefs.edit().clear().commit();
        // The size limits are static and would otherwise carry over from another test.
        CommonUtils.h264MaxWidth = CommonUtils.h264MaxHeight = CommonUtils.h265MaxWidth = CommonUtils.h265MaxHeight = 0;
    }

    @After
    public void tearDown() {
        // The shadow codec registries are static too, so a codec added in one test would otherwise
        // be seen by the next.
        ShadowMediaCodecList.reset();
        ShadowMediaCodec.clearCodecs();
        CommonUtils.h264MaxWidth = CommonUtils.h264MaxHeight = CommonUtils.h265MaxWidth = CommonUtils.h265MaxHeight = 0;
    }

    /**
     * Builds the capabilities of one decoder for one mime type: a single profile and level, a
     * maximum size given as KEY_WIDTH and KEY_HEIGHT, and the flexible YUV420 color format.
     */
    private static MediaCodecInfo.CodecCapabilities caps(String mime, int profile, int level, int width, int height) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
        MediaCodecInfo.CodecProfileLevel pl = new MediaCodecInfo.CodecProfileLevel();
        pl.profile = profile;
        pl.level = level;
        return MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
                .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{pl})
                .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build();
    }

    @Test
    public void reportsItsResultWithTheHostsDecoders() {
        // no H.265 decoder: only H.264 is saved, without a test decode
        H265Decoder.checkDecoder();
        assertEquals(2, prefs.getInt("autoEncodeType", -1));
        // Without an HEVC decoder, the H.265 width stays at its reset value 0.
        assertEquals(0, CommonUtils.h265MaxWidth);

        // vendor H.264 and H.265 decoders: their sizes are taken, and the 1080P clip decodes (VPS, SPS, PPS,
        // then its slices, one NAL unit a buffer): H.265 is saved
        prefs.edit().clear().commit();
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.vendor.video.decoder")
                .setIsEncoder(false).setIsSoftwareOnly(false).setCapabilities(
                        caps(MediaFormat.MIMETYPE_VIDEO_AVC, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,
                                MediaCodecInfo.CodecProfileLevel.AVCLevel52, 1920, 1088),
                        caps(MediaFormat.MIMETYPE_VIDEO_HEVC, MediaCodecInfo.CodecProfileLevel.HEVCProfileMain,
                                MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel51, 4096, 2176)).build());
        // The codec's process callback writes here and the test thread reads it, hence a
        // thread-safe list.
        List<Integer> nalTypes = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                (in, out) -> {
                    int at = in.position();
                    if (in.remaining() > 4) { // a 4-byte start code, then the NAL unit's type
                        boolean startCode = in.get(at) == 0 && in.get(at + 1) == 0 && in.get(at + 2) == 0 && in.get(at + 3) == 1;
                        // The NAL type sits in bits 1 to 6 of the byte after the start code. For
                        // example, 0x40 gives (64 >> 1) & 0x3f = 32. -1 marks a buffer that does
                        // not begin with a start code.
                        nalTypes.add(startCode ? (in.get(at + 4) >> 1) & 0x3f : -1);
                    }
                    // Copying input to output makes every buffer decode successfully.
                    out.put(in);
                }));
        H265Decoder.checkDecoder();
        // sizes stored portrait (short side first)
        assertEquals(1088, CommonUtils.h264MaxWidth);
        assertEquals(1920, CommonUtils.h264MaxHeight);
        // The result is saved only after the background test decode, so the test polls until the
        // key appears.
        TestSupport.waitFor(() -> prefs.contains("autoEncodeType"));
        assertEquals(10, prefs.getInt("autoEncodeType", -1));
        assertEquals(2176, CommonUtils.h265MaxWidth);
        assertEquals(4096, CommonUtils.h265MaxHeight);
        // The first four buffers are the parameter sets (32, 33, 34) and then a type 20 slice,
        // which H.265 defines as an IDR slice. So each NAL unit arrived alone and in this order.
        assertEquals(Arrays.asList(32, 33, 34, 20), nalTypes.subList(0, 4));
        assertTrue(nalTypes.size() > 4);
    }

    @Test
    public void decoderRefusing1080PFallsBackTo720P() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.vendor.hevc.decoder")
                .setIsEncoder(false).setIsSoftwareOnly(false).setCapabilities(caps(MediaFormat.MIMETYPE_VIDEO_HEVC,
                        MediaCodecInfo.CodecProfileLevel.HEVCProfileMain, MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel51,
                        720, 1280)).build());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // Throws for any width above 720, so configuring for the 1080P clip fails
                        // and only a probe at 720 or below can succeed.
                        if (format.getInteger(MediaFormat.KEY_WIDTH) > 720) {
                            throw new IllegalArgumentException("unsupported size");
                        }
                    }
                }));
        // configure throws for the 1080P clip: the 720P probe follows and decodes
        H265Decoder.checkDecoder();
        TestSupport.waitFor(() -> prefs.contains("autoEncodeType"));
        assertEquals(10, prefs.getInt("autoEncodeType", -1));
        // The recorded limits match this decoder's capability of 720 x 1280.
        assertEquals(720, CommonUtils.h265MaxWidth);
        assertEquals(1280, CommonUtils.h265MaxHeight);
    }
}
