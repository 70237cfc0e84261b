package app.ble.master;

/**
 * An event that moves a state machine along a transition.
 */
public interface StateEvent {
}
