/*
 * Computes a 16-bit CRC checksum over a byte array.
 */
package com.talralin.utils;

public class LsCRCUtil {

    /**
     * CRC-16/CCITT-FALSE：多项式0x1021，初值0xFFFF，不反转，不异或
     */
    public static int calcCrc16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // Left shifts push bits above 16, so the mask keeps the result in 0..0xFFFF; empty input
        // returns 0xFFFF.
        return crc & 0xFFFF;
    }
}
