/*
 * Holds one boolean flag per TransportType for the whole process. The flags live in a
 * ConcurrentHashMap that is created on the first setFlag or getFlag call. A flag that was never
 * set reads as false.
 */
package app.ble.master;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlagRegistry {

    public enum TransportType {
        None,
        HCE,
        BLE
    }

    private static volatile FlagRegistry instance;
    private static Map<TransportType, Boolean> flags;

    private FlagRegistry() {
        flags = new ConcurrentHashMap<>();
    }

    /**
     * Uses double-checked locking on the volatile instance. Creating the instance is what assigns
     * the static flags map, so both public methods call this first.
     */
    private static void ensureInitialized() {
        if (instance == null) {
            synchronized (FlagRegistry.class) {
                if (instance == null) {
                    instance = new FlagRegistry();
                }
            }
        }
    }

    public static void setFlag(TransportType type, boolean newState) {
        ensureInitialized();
        flags.put(type, newState);
    }

    public static boolean getFlag(TransportType type) {
        ensureInitialized();
        return flags.containsKey(type) && flags.get(type);
    }

}
