package com.printer.escpos;

/** Bytes as bare upper-case hex digits, two per byte, in array order ({0x4D, 0x42} -> "4D42"). */
public class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }

    /** The bytes from index start up to, not including, end. */
    public static String toHexRange(byte[] bytes, int start, int end) {
        StringBuilder sb = new StringBuilder((end - start) * 2);
        for (int i = start; i < end; i++) {
            sb.append(DIGITS[(bytes[i] >> 4) & 0xF]).append(DIGITS[bytes[i] & 0xF]);
        }
        return sb.toString();
    }
}
