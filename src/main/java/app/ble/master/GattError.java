package app.ble.master;

/**
 * A GATT failure reported by a lock session.
 */
public class GattError {
}
