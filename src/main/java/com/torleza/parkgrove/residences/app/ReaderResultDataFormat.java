package com.torleza.parkgrove.residences.app;

/**
 * ReaderResultDataFormat is the enum which contains the possible values for result data
 */
public enum ReaderResultDataFormat {

    /**
     * Standard
     */
    Standard(0x01),
    /**
     * Unknown
     */
    Unknown(-1);

    private final int value;

    private ReaderResultDataFormat(int value) {
        this.value = value;
    }

    /**
     * Parse int into ReaderResultDataFormat enum
     *
     * @return result data format, Unknown if no value matches
     */
    public static ReaderResultDataFormat fromInt(int value) {
        // Only 0x01 yields Standard. Every other input, including -1, returns Unknown.
        ReaderResultDataFormat f = Unknown;

        for (ReaderResultDataFormat formatEnum : ReaderResultDataFormat.values()) {
            if (formatEnum.value == value) {
                f = formatEnum;
                break;
            }
        }
        return f;
    }
}
