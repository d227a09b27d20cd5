package com.melrirex.base.utils;

import java.util.Locale;

/**
 * Hex text and bytes, two upper-case characters per byte.
 */
public class HexUtil {

    public static byte[] hexStringToBytes(String hex) {
        String clean = hex.replace(" ", "");
        byte[] bytes = new byte[clean.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(clean.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] hexToByte(String hex) {
        return hexStringToBytes(hex);
    }

    /**
     * The low byte of the value as two digits, so 0x121 and -1 give "21" and "FF".
     */
    public static String intToHex(int value) {
        return String.format(Locale.US, "%02X", value & 0xFF);
    }

    /**
     * The checksum of a frame: the low byte of the sum of all its bytes, as two digits.
     */
    public static String addHexString(String hex) {
        int sum = 0;
        for (byte b : hexStringToBytes(hex)) {
            sum += b & 0xFF;
        }
        return intToHex(sum);
    }

    public static String getHexString(byte[] bytes, int offset, int length, boolean space) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            if (space && sb.length() > 0) sb.append(' ');
            sb.append(intToHex(bytes[i]));
        }
        return sb.toString();
    }

    /**
     * Hex text to the characters its bytes encode, one byte each.
     */
    public static String hexStrToStr(String hex) {
        StringBuilder sb = new StringBuilder();
        for (byte b : hexStringToBytes(hex)) {
            sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }
}
