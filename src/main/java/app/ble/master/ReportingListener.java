/*
 * A listener that extends BaseListener with one callback, which receives a LockInfo origin and a
 * text report.
 */
package app.ble.master;

import app.ble.model.device.LockInfo;

public interface ReportingListener extends BaseListener {


    void report(LockInfo origin, String text);


}
