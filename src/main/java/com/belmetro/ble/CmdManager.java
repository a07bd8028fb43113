package com.belmetro.ble;

/**
 * Builds the frames written to the watch: an 8-byte header (0xAB, 0x00 for data, payload length,
 * CRC16 of the payload, sequence id) followed by the payload (command, version, key, value length,
 * value). Lengths and the CRC are big-endian.
 */
public class CmdManager {

    private static int sequenceId = 0;

    public static synchronized byte[] GetCmdBytes(byte cmd, byte key, byte[] value) {
        int payloadLength = 5 + value.length;
        byte[] frame = new byte[8 + payloadLength];
        frame[0] = (byte) 0xab;
        frame[1] = 0x00;
        frame[2] = (byte) (payloadLength >> 8);
        frame[3] = (byte) payloadLength;
        frame[6] = (byte) (sequenceId >> 8);
        frame[7] = (byte) sequenceId;
        sequenceId = (sequenceId + 1) & 0xffff;
        frame[8] = cmd;
        frame[9] = 0x00;
        frame[10] = key;
        frame[11] = (byte) (value.length >> 8);
        frame[12] = (byte) value.length;
        System.arraycopy(value, 0, frame, 13, value.length);
        return cmdCRC(frame);
    }

    /** Writes the CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF) of frame[8..] into frame[4..5]. */
    public static byte[] cmdCRC(byte[] frame) {
        int crc = 0xffff;
        for (int i = 8; i < frame.length; i++) {
            crc ^= (frame[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        frame[4] = (byte) (crc >> 8);
        frame[5] = (byte) crc;
        return frame;
    }
}
