/*
 * Both getLogger and getNoOpLogger return a new NoOpLogger, so logging through this factory
 * discards every message.
 */
package app.ble.master;

public class LoggerFactory {

    public static Logger getLogger(Class<?> clazz) {
        String name = Initializer.nameOf(clazz);
        return getNoOpLogger(name);
    }

    public static Logger getNoOpLogger(String name) {
        return new NoOpLogger();
    }
}
