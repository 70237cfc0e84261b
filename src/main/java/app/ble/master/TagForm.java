/*
 * Two tag forms, each carrying a one-byte code read through getCode: 0 for Primitive and 1 for
 * Constructed.
 */
package app.ble.master;

public enum TagForm {
    Primitive((byte) 0),
    Constructed((byte) 1);

    private final byte code;

    TagForm(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

}
