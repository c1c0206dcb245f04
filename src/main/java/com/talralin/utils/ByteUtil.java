/*
 * Converts between Java values and raw big-endian bytes.
 */
package com.talralin.utils;

import java.nio.charset.StandardCharsets;

public class ByteUtil {

    /**
     * int转4字节，大端
     */
    public static byte[] int2Bytes(int value) {
        // Each cast keeps the low 8 bits, so 0x01020304 becomes {1, 2, 3, 4}.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * UTF-16大端字节转字符串，去掉定长字段末尾的补零
     */
    public static String bytesToUnicodeString(byte[] bytes) {
        // Rounds the length down to even, dropping an odd trailing byte; {0,'A',0,0} decodes to
        // "A".
        int len = bytes.length & ~1;
        while (len >= 2 && bytes[len - 1] == 0 && bytes[len - 2] == 0) {
            len -= 2;
        }
        return new String(bytes, 0, len, StandardCharsets.UTF_16BE);
    }
}
