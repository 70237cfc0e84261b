/*
 * Contract for receiving advertisement entries, clearing them, and handling lock events that carry
 * a type code and a listener.
 */
package app.ble.master;

import app.ble.model.lock.LockInfo;

public interface EntryCollector {


    void clearEntries();

    void addEntry(AdvertisementData data);

    void onEvent(LockInfo info, int type, ManagerListener listener);

}
