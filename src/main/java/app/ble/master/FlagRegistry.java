package app.ble.master;

import java.util.HashMap;
import java.util.Map;

public class FlagRegistry {

    public enum TransportType {
        None,
        HCE,
        BLE
    }

    private static volatile FlagRegistry instance;
    private static Map<TransportType, Boolean> flags;

    private FlagRegistry() {
        flags = new HashMap<>();
    }

    private static void ensureInitialized() {
        if (instance == null) {
            synchronized (FlagRegistry.class) {
                if (instance == null) {
                    instance = new FlagRegistry();
                    flags = new HashMap<>();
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
