package app.ble.master;

/**
 * Called with the state object when a state is reached or an event is taken.
 */
public interface StateListener<T> {

	void onState(T state);

}
