/*
 * Reads the stack version from a SELECT command. parseStackVersion checks the header and length,
 * then compares the last two bytes with the STACK_0100 code. detectStackVersion wraps it so that
 * any failure yields STACK_UNKNOWN.
 */
package app.ble.master;

import java.util.Arrays;

public class StackVersionDetector {

    public enum StackVersion {
        STACK_UNKNOWN("FFFF"),
        STACK_0100("0100");

        private final String code;
        StackVersion(String code) {
            this.code = code;
        }

        /**
         * STACK_0100 answers with 0x90 0x00; any other version, including STACK_UNKNOWN, answers
         * with 0x6F 0x00.
         */
        public byte[] getStatusBytes() {
            if (this == STACK_0100)
                return new byte[]{(byte)0x90, 0x00};
            else
                return new byte[]{(byte)0x6F, 0x00};
        }
    }

    private Logger logger = LoggerFactory.getLogger(StackVersionDetector.class);

    /**
     * Takes the last two bytes, so data must hold at least two; the length checks in
     * parseStackVersion ensure this.
     */
    private byte[] extractTrailer(byte[] data) {
        byte[] trailer = new byte[2];
        System.arraycopy(data, data.length - 2, trailer, 0, 2);
        return trailer;
    }

    /**
     * Accepts only CLA 0x00, INS 0xA4, P1 0x04, P2 0x00, a nonzero Lc and exactly Lc data bytes
     * with no Le, so Lc 7 needs 12 bytes. The trailer is therefore the last two bytes of the data
     * field.
     */
    private StackVersion parseStackVersion(byte[] data) {
        if (data.length < 5) throw new RuntimeException("Invalid ISO-7816-4 packet length");
        if (data[0] != 0x00) throw new RuntimeException("Invalid ISO-7816-4 SELECT_AID packet");
        if (data[1] != (byte)0xA4) throw new RuntimeException("Invalid ISO-7816-4 SELECT_AID packet");
        if (data[2] != 0x04) throw new RuntimeException("Invalid ISO-7816-4 SELECT_AID P1 byte");
        if (data[3] != 0x00) throw new RuntimeException("Invalid ISO-7816-4 SELECT_AID P2 byte");
        int lc = (data[4] & 0xff);
        if (lc < 1) throw new RuntimeException("Invalid ISO-7816-4 SELECT_AID Lc byte");
        if (data.length != lc + 5) throw new RuntimeException("Invalid ISO-7816-4 SELECT_AID packet length");

        byte[] trailer = extractTrailer(data);

        if (Arrays.equals(trailer, HexUtils.decodeHex(StackVersion.STACK_0100.code))) {
            logger.info("Select stack version is 0100");
            return StackVersion.STACK_0100;
        } else {
            logger.info("Unknown stack version announced: " + ProtocolVersionParser.describe(trailer));
            return StackVersion.STACK_UNKNOWN;
        }
    }

    /**
     * Never throws for bad input: any exception, including one from null input, is logged and
     * mapped to STACK_UNKNOWN.
     */
    public StackVersion detectStackVersion(byte[] data) {
        try {
            return parseStackVersion(data);
        } catch (Exception e) {
            logger.warn("Error determining stack version: " + e.getLocalizedMessage());
            return StackVersion.STACK_UNKNOWN;
        }
    }

}
