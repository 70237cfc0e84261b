/*
 * Minimal logging interface with one method per level, two of which also take a Throwable.
 */
package app.ble.master;

public interface Logger {

    void warn(String s);

    void error(String s, Throwable e);

    void trace(String s);

    void debugWithCause(String s, Throwable e);

    void debug(String s);

    void info(String s);

}
