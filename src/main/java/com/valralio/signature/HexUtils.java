/*
 * Converts between byte arrays and lowercase hexadecimal strings, two digits per byte.
 */
package com.valralio.signature;

public class HexUtils {
    public HexUtils() {
    }

    public static String toHex(byte[] bArray) {
        if (bArray == null) {
            return null;
        } else {
            StringBuilder stringBuilder = new StringBuilder(bArray.length * 2);

            int i;
            int h;
            for (i = 0; i < bArray.length; ++i) {
                // The high nibble comes first: byte 0x3F masks to 0x30 and shifts to 3, appending
                // '3', then the low nibble 15 appends 'f', giving "3f".
                h = (bArray[i] & 240) >> 4;
                stringBuilder.append("0123456789abcdef".charAt(h));
                h = bArray[i] & 15;
                stringBuilder.append("0123456789abcdef".charAt(h));
            }

            return stringBuilder.toString();
        }
    }

    public static byte[] toBytes(String hex) {
        return toBytesAt(hex, 0);
    }

    public static byte[] toBytesAt(String hex, int offset) {
        // Integer division drops an odd trailing digit: "abc" from offset 0 gives length 1 and
        // decodes only "ab", and fewer than two digits return null.
        int binaryArrayLength = (hex.length() - offset) / 2;
        if (binaryArrayLength <= 0) {
            return null;
        } else {
            byte[] bArray = new byte[binaryArrayLength];
            int i = 0;

            for (int j = offset; i < binaryArrayLength; j = i * 2 + offset) {
                bArray[i] = (byte) (Character.digit(hex.charAt(j), 16) << 4);
                ++j;
                bArray[i] = (byte) (bArray[i] + Character.digit(hex.charAt(j), 16));
                ++i;
            }

            return bArray;
        }
    }
}
