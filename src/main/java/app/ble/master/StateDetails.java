package app.ble.master;

/**
 * Details kept by a DetailedState.
 */
public class StateDetails {
}
