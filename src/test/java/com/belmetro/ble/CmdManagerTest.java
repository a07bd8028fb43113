/*
 * Checks the frame format CmdManager builds and the helpers BlueToothService reads frames with.
 * The 8-byte header holds 0xab, an ack flag, the payload length, the CRC and a sequence number. It
 * is followed by command, version, key, value length and value. The CRC is CRC-16/CCITT-FALSE over
 * the payload, and the parser's check must accept good frames and reject corrupted ones. The
 * 5-byte packed alarm bits and the hex text records are read through are checked too. GetCmdBytes
 * keeps a sequence counter across calls, so the second frame's id is the first's plus one.
 */
package com.belmetro.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CmdManagerTest {

    /** The check BlueToothService.parserData makes before it acknowledges a frame. */
    private static boolean crcOk(byte[] rt) {
        // The clone has its CRC bytes zeroed and recomputed; the frame passes only if the result
        // matches the received frame byte for byte.
        byte[] crc = rt.clone();
        crc[4] = 0;
        crc[5] = 0;
        return ToolKit.bytesToHexString(CmdManager.cmdCRC(crc)).equals(ToolKit.bytesToHexString(rt));
    }

    @Test
    public void framePlacesHeaderPayloadAndNextSequenceId() {
        byte[] f = CmdManager.GetCmdBytes((byte) 0x02, (byte) 0x05, new byte[] {1, 2, 3, 4});
        // 8 header bytes plus a 9-byte payload: command, version 0, key, a 2-byte length of 4, and
        // the 4 value bytes.
        assertEquals(17, f.length);
        assertEquals(0xab, f[0] & 0xff);
        assertEquals(0x00, f[1]);
        assertEquals(9, (f[2] << 8) | f[3]);      // payload: command, version, key, length, value
        assertArrayEquals(new byte[] {2, 0, 5, 0, 4, 1, 2, 3, 4}, Arrays.copyOfRange(f, 8, 17));
        // receiveData reads the whole frame length from [3]
        assertEquals(f.length, (f[3] & 0xff) - 5 + 13);

        byte[] g = CmdManager.GetCmdBytes((byte) 0x04, (byte) 0x01, new byte[] {});
        assertEquals(13, g.length);
        assertEquals(5, g[3]);
        int seqF = ((f[6] & 0xff) << 8) | (f[7] & 0xff);
        int seqG = ((g[6] & 0xff) << 8) | (g[7] & 0xff);
        // The sequence wraps at 16 bits, so 0xffff is followed by 0.
        assertEquals((seqF + 1) & 0xffff, seqG);
    }

    @Test
    public void crcIsCcittFalseOfPayloadAndParserCheckRejectsCorruption() {
        byte[] check = new byte[17];
        // "123456789" sits at offset 8 where the payload starts, and the CRC is written into bytes
        // 4 and 5.
        System.arraycopy("123456789".getBytes(), 0, check, 8, 9);
        CmdManager.cmdCRC(check);
        // 0x29b1 is the standard check value of CRC-16/CCITT-FALSE for "123456789".
        assertEquals(0x29b1, ((check[4] & 0xff) << 8) | (check[5] & 0xff));

        byte[] f = CmdManager.GetCmdBytes((byte) 0x02, (byte) 0x2A, new byte[] {7, 8, 9});
        assertTrue(crcOk(f));
        byte[] badValue = f.clone();
        // The value starts at byte 13, so byte 14 is the middle value byte.
        badValue[14] ^= 0x01;
        assertFalse(crcOk(badValue));
        byte[] badCrc = f.clone();
        badCrc[5] ^= 0x40;
        assertFalse(crcOk(badCrc));
    }

    @Test
    public void clockBitsPackedLikeClockSettingParseBack() {
        byte year = 16, month = 11, day = 25, hour = 19, min = 45, id = 3, repeat = 0x55;
        byte[] c = new byte[5];
        c[4] = repeat;
        // From the top the fields are year 6 bits, month 4, day 5, hour 5, minute 6, id 3, four
        // bits not read here, and repeat 7. Month, hour and minute straddle byte boundaries, hence
        // each is split into two shifts.
        c[3] = (byte) ((min << 6) | (id << 3));
        c[2] = (byte) ((hour << 4) | (min >> 2));
        c[1] = (byte) ((hour >> 4) | (month << 6) | (day << 1));
        c[0] = (byte) ((month >> 2) | (year << 2));
        String s = ToolKit.bytes2BinaryStr(c);
        int len = s.length();
        assertEquals(40, len);
        // bytes2BinaryStr gives eight digits a byte, so the fields are cut counting back from the
        // end of the 40 digits.
        assertEquals(repeat, ToolKit.binaryStr2Integer(s.substring(len - 7, len)));
        assertEquals(id, ToolKit.binaryStr2Integer(s.substring(len - 14, len - 11)));
        assertEquals(min, ToolKit.binaryStr2Integer(s.substring(len - 20, len - 14)));
        assertEquals(hour, ToolKit.binaryStr2Integer(s.substring(len - 25, len - 20)));
        assertEquals(day, ToolKit.binaryStr2Integer(s.substring(len - 30, len - 25)));
        assertEquals(month, ToolKit.binaryStr2Integer(s.substring(len - 34, len - 30)));
        assertEquals(year, ToolKit.binaryStr2Integer(s.substring(len - 40, len - 34)));

        // sport and sleep records read 4-byte big-endian numbers through the hex text
        assertEquals("000fab10", ToolKit.bytesToHexString(new byte[] {0, 0x0f, (byte) 0xab, 0x10}));
    }
}
