/*
 * Computes a table-driven 16-bit CRC with reflected polynomial 0x8408, a start value of 0xFFFF
 * (the complement of seed) and a final XOR with 0xFFFF. The two result bytes come low byte first.
 * The lookup table is rebuilt on every crc16 call.
 */
package app.ble.master;

import java.nio.ByteBuffer;

public class Crc16 {

    private static int polynomial = 0x8408, seed = 0x0000;

    public static byte[] crc16(byte[] bytes) {
        int[] table = buildTable(polynomial);
        return computeCrc(table, seed, bytes, 0, bytes.length);
    }

    private static byte[] computeCrc(int[] table, int seed, byte[] buf, int start, int size) {
        // An empty input leaves 0xFFFF, which the final XOR turns into the bytes 0x00 0x00.
        int crc = (~seed) & 0xFFFF;
        for (int i = 0, len = buf.length; i < len; ++i)
            crc = (table[(buf[i] ^ crc) & 0xFF] ^ (((crc & 0xFFFF) >>> 8) & 0xFFFF)) & 0xFFFF;
        ByteBuffer buffer = ByteBuffer.allocate(2);
        crc ^= 0xFFFF;
        // Low byte first: a CRC of 0x1234 becomes {0x34, 0x12}.
        buffer.put((byte) (crc & 0xFF));
        buffer.put((byte) ((crc >>> 8) & 0xFF));
        return buffer.array();
    }

    /**
     * Shifts each byte value right eight times, XORing in the polynomial whenever a 1 bit falls
     * out. For b = 1 this gives 0x1189.
     */
    private static int[] buildTable(int poly) {
        int[] table = new int[256];
        for (int b = 0; b < 256; ++b) {
            int crc = b;
            for (int i = 0; i < 8; ++i) {
                crc = ((crc & 1) == 1) ? ((crc & 0xFFFF) >>> 1) ^ (poly & 0xFFFF) : ((crc & 0xFFFF) >>> 1);
                crc &= 0xFFFF;
            }
            table[b] = crc;
        }
        return table;
    }

}
