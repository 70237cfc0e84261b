package com.torleza.parkgrove.residences.app;

/**
 * ReaderBatteryStatus is the enum which contains the possible values for the reader battery level.
 */
public enum ReaderBatteryStatus {

    /**
     * Good
     */
    Good(0x00),

    /**
     * Warning
     */
    Warning(0x01),

    /**
     * Critical
     */
    Critical(0x02),

    /**
     * Not applicable
     */
    NotApplicable(-1);

    private final int value;

    private ReaderBatteryStatus(int value) {
        this.value = value;
    }

    /**
     * Parse int into ReaderBatteryStatus enum
     */
    public static ReaderBatteryStatus fromInt(int value) {
        // Any code other than 0x00, 0x01 or 0x02 falls back to NotApplicable, which also matches
        // -1 directly.
        ReaderBatteryStatus readerBatteryStatus = NotApplicable;

        for (ReaderBatteryStatus status : ReaderBatteryStatus.values()) {
            if (status.value == value) {
                readerBatteryStatus = status;
                break;
            }
        }
        return readerBatteryStatus;
    }

    /**
     * get ReaderBatteryStatus value
     *
     * @return ReaderBatteryStatus value
     */
    public Integer getValueBatteryStatus() {
        // Returns the raw code boxed as Integer. NotApplicable gives -1.
        return this.value;
    }
}
