/*
 * Maps a raw unlock reason code to a named reason. fromInt scans in declaration order and falls
 * back to NotApplicable: for example, 0x10 gives OpenedByStaffKey and 0x05 gives NotApplicable.
 */
package com.torleza.parkgrove.residences.app;

public enum UnlockReason {
    OpenedByGuestKey(0x01),

    OpenedByStaffKey(0x10),

    OpenedbySpecialKey(0x20),

    NotApplicable(0x01);

    private final int value;

    UnlockReason(final int value) {
        this.value = value;
    }

    public static UnlockReason fromInt( final int value ) {
        UnlockReason result = UnlockReason.NotApplicable;
        for (final UnlockReason v : values() ) {
            if ( v.value == value ) {
                result = v;
                break;
            }
        }
        return result;
    }
}
