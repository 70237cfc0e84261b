package app.ble.master;

/**
 * Base of the package's listener interfaces.
 */
public interface BaseListener {
}
