/*
 * Adds a public, mutable ConnectionError field to ManagerState for the state classes that extend
 * it.
 */
package app.ble.master;

import app.ble.model.error.ConnectionError;

public abstract class BaseState extends ManagerState {
    public ConnectionError error;
}
