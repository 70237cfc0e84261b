package app.ble.model.device;

/**
 * A lock as reported to a ReportingListener.
 */
public class LockInfo {
}
