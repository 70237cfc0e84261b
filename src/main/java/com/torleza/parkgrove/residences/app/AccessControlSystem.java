package com.torleza.parkgrove.residences.app;

public enum AccessControlSystem {
    /// <summary>
    /// Signals this is Visionline
    /// </summary>
    Visionline(1),

    /// <summary>
    /// Signals this is Vostio
    /// </summary>
    Vostio(2),

    /// <summary>
    /// Default: unknown
    /// </summary>
    SystemUnknown(-1);

    /**
     * Each constant has a distinct code, so fromInt maps every known code back to exactly one
     * constant.
     */
    private final int value;

    /// <summary>
    /// Constructor
    /// </summary>
    /// <param name="value">The numeric value for this system</param>
    AccessControlSystem(int value) {
        this.value = value;
    }

    /// <summary>
    /// Returns the Systems enum value for the correct type.
    /// Returns SystemUnknown if no value matches.
    /// </summary>
    /// <param name="value">The system value to get the correct enum for</param>
    /// <returns>The system enum</returns>
    public static AccessControlSystem fromInt(int value) {
        // Any value with no match gives SystemUnknown, and so does -1, which is SystemUnknown's
        // own code. When a value matches, the first constant in declaration order is returned.
        AccessControlSystem ret = AccessControlSystem.SystemUnknown;

        for (AccessControlSystem ts : AccessControlSystem.values()) {
            if (ts.value == value) {
                ret = ts;
                break;
            }
        }

        return ret;
    }
}
