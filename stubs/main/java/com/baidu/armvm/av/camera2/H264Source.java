// Stand-in for the camera's H.264 encoder (MediaCodec), which cannot be had here: it gives the
// Annex-B output an encoder gives for the capture size - a real SPS and PPS for width x height,
// then one IDR slice per second and P slices between - but the slices carry the frame number and
// capture time instead of coded pictures.
package com.baidu.armvm.av.camera2;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.function.Supplier;

import com.baidu.armvm.av.AvDataListener;

public class H264Source {
    private static final byte[] START_CODE = {0, 0, 0, 1};

    private final int width;
    private final int height;
    private final int gop;
    private final int fps;
    private final boolean configWithKeyFrames;
    private boolean configSent;
    private long frame;

    /**
     * @param configWithKeyFrames SPS and PPS go in front of every IDR frame, else once in a buffer
     *                            of their own (the codec-config buffer)
     */
    public H264Source(int width, int height, int fps, boolean configWithKeyFrames) {
        this.width = width;
        this.height = height;
        this.gop = Math.max(1, fps);
        this.fps = fps;
        this.configWithKeyFrames = configWithKeyFrames;
    }

    /**
     * Starts a capture thread handing the next buffer to the current listener at the capture rate;
     * it ends when interrupted.
     */
    public Thread capture(Supplier<AvDataListener> listener, String name) {
        final long frameMs = 1000L / Math.max(1, fps);
        Thread capture = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                byte[] buffer = next();
                AvDataListener l = listener.get();
                if (l != null) {
                    l.onData(1, ByteBuffer.wrap(buffer), 0, buffer.length);
                }
                try {
                    Thread.sleep(frameMs);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, name);
        capture.setDaemon(true);
        capture.start();
        return capture;
    }

    /** The encoder's next output buffer. */
    public byte[] next() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean key = frame % gop == 0;
        if (!configSent || key && configWithKeyFrames) {
            writeNal(out, 0x67, sps());
            writeNal(out, 0x68, pps());
            if (!configSent && !configWithKeyFrames) {
                configSent = true;
                return out.toByteArray();
            }
            configSent = true;
        }
        BitWriter slice = new BitWriter();
        slice.u(32, (int) frame);
        long timeUs = Camera2Util.presentationTimeUs();
        slice.u(32, (int) (timeUs >>> 32));
        slice.u(32, (int) timeUs);
        slice.trailingBits();
        writeNal(out, key ? 0x65 : 0x41, slice.toByteArray());
        frame++;
        return out.toByteArray();
    }

    /** Start code and SPS NAL unit of this stream. */
    public byte[] spsNal() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeNal(out, 0x67, sps());
        return out.toByteArray();
    }

    /** Start code and PPS NAL unit of this stream. */
    public byte[] ppsNal() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeNal(out, 0x68, pps());
        return out.toByteArray();
    }

    private byte[] sps() {
        int mbWidth = (width + 15) / 16;
        int mbHeight = (height + 15) / 16;
        BitWriter w = new BitWriter();
        w.u(8, 66);   // profile_idc: baseline
        w.u(8, 0xC0); // constraint_set0/1
        w.u(8, 40);   // level_idc 4.0
        w.ue(0);      // seq_parameter_set_id
        w.ue(0);      // log2_max_frame_num_minus4
        w.ue(2);      // pic_order_cnt_type
        w.ue(1);      // max_num_ref_frames
        w.u(1, 0);    // gaps_in_frame_num_value_allowed_flag
        w.ue(mbWidth - 1);
        w.ue(mbHeight - 1);
        w.u(1, 1);    // frame_mbs_only_flag
        w.u(1, 1);    // direct_8x8_inference_flag
        boolean crop = mbWidth * 16 != width || mbHeight * 16 != height;
        w.u(1, crop ? 1 : 0);
        if (crop) {
            w.ue(0);
            w.ue((mbWidth * 16 - width) / 2);
            w.ue(0);
            w.ue((mbHeight * 16 - height) / 2);
        }
        w.u(1, 0);    // vui_parameters_present_flag
        w.trailingBits();
        return w.toByteArray();
    }

    private static byte[] pps() {
        BitWriter w = new BitWriter();
        w.ue(0);      // pic_parameter_set_id
        w.ue(0);      // seq_parameter_set_id
        w.u(1, 0);    // entropy_coding_mode_flag: CAVLC
        w.u(1, 0);    // bottom_field_pic_order_in_frame_present_flag
        w.ue(0);      // num_slice_groups_minus1
        w.ue(0);      // num_ref_idx_l0_default_active_minus1
        w.ue(0);      // num_ref_idx_l1_default_active_minus1
        w.u(1, 0);    // weighted_pred_flag
        w.u(2, 0);    // weighted_bipred_idc
        w.ue(0);      // pic_init_qp_minus26 (se 0)
        w.ue(0);      // pic_init_qs_minus26 (se 0)
        w.ue(0);      // chroma_qp_index_offset (se 0)
        w.u(1, 1);    // deblocking_filter_control_present_flag
        w.u(1, 0);    // constrained_intra_pred_flag
        w.u(1, 0);    // redundant_pic_cnt_present_flag
        w.trailingBits();
        return w.toByteArray();
    }

    /** Start code, NAL header, then the payload with emulation-prevention bytes. */
    private static void writeNal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(START_CODE, 0, START_CODE.length);
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    private static final class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int bits;

        void u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = current << 1 | (value >>> i & 1);
                if (++bits == 8) {
                    out.write(current);
                    current = 0;
                    bits = 0;
                }
            }
        }

        void ue(int value) {
            int code = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(code);
            u(length - 1, 0);
            u(length, code);
        }

        void trailingBits() {
            u(1, 1);
            while (bits != 0) {
                u(1, 0);
            }
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }
}
