package com.belmetro.ble;

/** Conversions used to read the watch's frames. */
public class ToolKit {

    /** Two lower-case hex digits per byte, in array order. */
    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Eight binary digits per byte, most significant bit first, in array order. */
    public static String bytes2BinaryStr(byte[] src) {
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            sb.append(Integer.toBinaryString((b & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }

    public static int binaryStr2Integer(String binary) {
        return Integer.parseInt(binary, 2);
    }
}
