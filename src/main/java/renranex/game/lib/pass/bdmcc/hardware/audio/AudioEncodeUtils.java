/*
 * Writes a 7-byte ADTS header into packet[0..6] using AAC LC, sampling index 11 and channel
 * configuration 2. packetLen fills the 13-bit frame-length field spread over bytes 3 to 5, so
 * packet needs at least 7 bytes.
 */
package renranex.game.lib.pass.bdmcc.hardware.audio;

public class AudioEncodeUtils {

    public static void addADTStoPacket(byte[] packet, int packetLen) {
        int profile = 2; // AAC LC
        int freqIdx = 11; // 8000Hz
        int chanCfg = 2; // CPE

        // fill in ADTS data
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        // (packetLen & 7) << 5
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

}
