package com.pelvedex.globilab.communication;

import android.os.Bundle;
import android.os.Message;

import java.util.Arrays;

/**
 * Frames, checks and parses the logger's messages, and encodes the commands sent to it. The same
 * frame is used both ways, over the classic socket and over BLE:
 *
 *   [0]      start byte 0xa5
 *   [1]      length of the whole frame in bytes, start byte and checksum included (4..255)
 *   [2]      code: the command on the way to the logger, the reply type on the way back
 *   [3..n-2] payload; words are 2 bytes, big-endian
 *   [n-1]    checksum: the low 8 bits of the sum of bytes 0..n-2
 *
 * Commands and their payloads:
 *   0xaa wake, 0x10 status, 0x33 stop, 0x45 table, 0x46 next packet, 0x55 snapshot, 0x99 delete:
 *        no payload
 *   0x11 setup:        rate index, samples index (0xff keeps the logger's own), sensor bits (word)
 *   0x22/0xcc start:   rate index (0xff keeps the logger's own), samples (word, 0 keeps the
 *                      logger's own count)
 *   0x44 download:     experiment number (1..nExp)
 *   0xe1 sensor:       sensor ID to calibrate
 *
 * Replies and their payloads:
 *   0x81 snapshot:     the values of all sensors, in sensor ID order
 *   0x82 sensor IDs:   one byte per sensor; bit i of the sensor bits is the i-th sensor
 *   0x83 status:       acknowledged command (or 0x23 battery low, 0x24 memory full), mode (0 idle,
 *                      1 running, 2 busy setting), firmware major, firmware minor, rate index,
 *                      samples index, sensor bits (word), stored experiments, battery %, ext1,
 *                      ext2, firmware text (ASCII, the rest of the payload)
 *   0x84 online:       sample number (word), sensor bits (word), the values of the active sensors
 *   0x85 extended:     ext1, ext2 (the IDs plugged into the external inputs, 0 for none)
 *   0x86 dymo online:  readings of 5 words each
 *   0x55 table row:    experiment number, rate index, sensor bits (word), samples (word), year
 *                      - 2000, month, day, hour, minute, second
 *   0x54 download:     experiment number, packet number (word); packet 0 goes on with sensor
 *                      bits (word), rate index and samples (word); then up to
 *                      DOWNLOAD_BYTES_PER_PACKET bytes of the stored samples. A sample holds the
 *                      values of its active sensors, after a 6-byte time stamp at manual rate.
 */
public class myMessageParser {

    private static final byte START_BYTE = (byte) 0xa5;
    private static final int MIN_FRAME_LENGTH = 4;
    private static final int DOWNLOAD_BYTES_PER_PACKET = 240;

    private static final byte SNAPSHOT = (byte) 0x81;
    private static final byte SENSOR_IDS = (byte) 0x82;
    private static final byte STATUS = (byte) 0x83;
    private static final byte ONLINE = (byte) 0x84;
    private static final byte EXTENDED = (byte) 0x85;
    private static final byte DYMO_ONLINE = (byte) 0x86;
    private static final byte TABLE_ROW = 0x55;
    private static final byte DOWNLOAD_PACKET = 0x54;

    /**
     * Returns the length of a whole, checked frame at the start of buf, 0 when more bytes are
     * needed, or minus the number of bytes to drop: junk before a start byte, or a start byte
     * whose frame has a bad length or checksum.
     */
    public static int checkIfMessageReady(byte[] buf, int n) {
        if (n <= 0) return 0;
        if (buf[0] != START_BYTE) {
            int junk = 1;
            while (junk < n && buf[junk] != START_BYTE) junk++;
            return -junk;
        }
        if (n < 2) return 0;
        int len = buf[1] & 0xff;
        if (len < MIN_FRAME_LENGTH) return -1;
        if (n < len) return 0;
        if (buf[len - 1] != checksum(buf, len - 1)) return -1;
        return len;
    }

    /**
     * msg.obj holds a checked frame and msg.arg1 its length. The keys follow the reply code.
     */
    public static Bundle parseMessage(Message msg, int type) {
        byte[] m = (byte[]) msg.obj;
        int end = msg.arg1 - 1;
        Bundle b = new Bundle();
        switch (m[2]) {
            case SNAPSHOT:
                b.putByteArray("sensVals", Arrays.copyOfRange(m, 3, end));
                break;
            case SENSOR_IDS:
                b.putByteArray("sensID", Arrays.copyOfRange(m, 3, end));
                break;
            case STATUS:
                b.putInt("mode", m[4] & 0xff);
                b.putShort("versionBig", (short) (m[5] & 0xff));
                b.putShort("versionSmall", (short) (m[6] & 0xff));
                b.putInt("rateIndex", m[7] & 0xff);
                b.putInt("samplesIndex", m[8] & 0xff);
                b.putShort("sensorBits", (short) word(m, 9));
                b.putInt("nExp", m[11] & 0xff);
                b.putInt("battery", m[12] & 0xff);
                b.putInt("ext1", m[13] & 0xff);
                b.putInt("ext2", m[14] & 0xff);
                b.putString("firmware", new String(m, 15, end - 15));
                break;
            case ONLINE:
                b.putInt("nsamp", word(m, 3));
                b.putShort("sensorBits", (short) word(m, 5));
                b.putByteArray("sensVals", Arrays.copyOfRange(m, 7, end));
                break;
            case EXTENDED:
                b.putInt("ext1", m[3] & 0xff);
                b.putInt("ext2", m[4] & 0xff);
                break;
            case DYMO_ONLINE:
                int[] vals = new int[(end - 3) / 2];
                for (int i = 0; i < vals.length; i++) vals[i] = word(m, 3 + 2 * i);
                b.putIntArray("dymoVals", vals);
                b.putInt("length", vals.length / 5);
                break;
            case TABLE_ROW:
                b.putInt("expNum", m[3] & 0xff);
                b.putInt("rateIndex", m[4] & 0xff);
                b.putShort("sensorBits", (short) word(m, 5));
                b.putInt("samples", word(m, 7));
                b.putString("dateTime", String.format("%02d/%02d/%02d %02d:%02d:%02d",
                        m[11], m[10], m[9], m[12], m[13], m[14]));
                break;
            case DOWNLOAD_PACKET:
                b.putInt("expNum", m[3] & 0xff);
                int packNum = word(m, 4);
                b.putInt("packNum", packNum);
                int data = 6;
                if (packNum == 0) {
                    b.putShort("sensorBits", (short) word(m, 6));
                    b.putInt("rateIndex", m[8] & 0xff);
                    b.putInt("samples", word(m, 9));
                    data = 11;
                }
                b.putByteArray("downloadBytes", Arrays.copyOfRange(m, data, end));
                break;
        }
        return b;
    }

    public static boolean isDymoOnline(byte code) {
        return code == DYMO_ONLINE;
    }

    /**
     * Packets that carry samples * bytesPerSample bytes; a download has at least one packet.
     */
    public static int expectedNumberOfPackets(int samples, int bytesPerSample) {
        int bytes = samples * bytesPerSample;
        return Math.max(1, (bytes + DOWNLOAD_BYTES_PER_PACKET - 1) / DOWNLOAD_BYTES_PER_PACKET);
    }

    /**
     * Builds the frame of a command from the Bundle its sender hands over (null for none).
     */
    public static byte[] encodeCommand(byte cmd, Bundle b) {
        byte[] payload;
        switch (cmd) {
            case 0x11:
                int bits = b.getShort("sensorBits");
                payload = new byte[] {index(b, "rateIndex"), index(b, "samplesIndex"),
                        (byte) (bits >> 8), (byte) bits};
                break;
            case 0x22:
            case (byte) 0xcc:
                int nSamp = b == null ? 0 : b.getInt("nSamp");
                payload = new byte[] {index(b, "rateIndex"), (byte) (nSamp >> 8), (byte) nSamp};
                break;
            case 0x44:
                payload = new byte[] {(byte) b.getInt("expNum")};
                break;
            case (byte) 0xe1:
                payload = new byte[] {(byte) b.getInt("sensID")};
                break;
            default:
                payload = new byte[0];
        }
        byte[] frame = new byte[payload.length + MIN_FRAME_LENGTH];
        frame[0] = START_BYTE;
        frame[1] = (byte) frame.length;
        frame[2] = cmd;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        return frame;
    }

    // A negative or missing index is sent as 0xff, which the logger reads as "keep".
    private static byte index(Bundle b, String key) {
        int i = b == null ? -1 : b.getInt(key, -1);
        return i < 0 ? (byte) 0xff : (byte) i;
    }

    private static int word(byte[] m, int i) {
        return (m[i] & 0xff) * 256 + (m[i + 1] & 0xff);
    }

    private static byte checksum(byte[] buf, int n) {
        int sum = 0;
        for (int i = 0; i < n; i++) sum += buf[i];
        return (byte) sum;
    }
}
