/*
 * A Logger whose every method has an empty body, so messages and throwables passed to it are
 * dropped. Callers still pay for building the message strings.
 */
package app.ble.master;

public class NoOpLogger implements Logger {
    @Override
    public void warn(String s){}

    @Override
    public void error(String s, Throwable e){}

    @Override
    public void trace(String s){}

    @Override
    public void debugWithCause(String s, Throwable e){}

    @Override
    public void debug(String s){}

    @Override
    public void info(String s){}
}
