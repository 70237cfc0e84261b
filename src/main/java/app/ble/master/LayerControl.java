/*
 * Contract for a protocol layer that turns one incoming command into its response bytes, plus
 * cleanup, reset and a maximum-length setting.
 */
package app.ble.master;

public interface LayerControl {
    byte[] processCommand(byte[] data);
    void cleanUp();
    void reset();
    void setMaxLength(int maxLength);
}
