/*
 * An Executor that hands every task to one single-thread executor, so tasks run one at a time, in
 * submission order, on a background thread.
 */
package app.ble.master;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SerialExecutor implements Executor {

    private Executor delegate;

    public SerialExecutor() {
        delegate = Executors.newSingleThreadExecutor();
    }

    @Override
    public void execute(Runnable runnable) {
        delegate.execute(runnable);
    }
}
