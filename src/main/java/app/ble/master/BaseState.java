package app.ble.master;

import app.ble.model.connection.ConnectionError;

public abstract class BaseState extends ManagerState {
    public ConnectionError state2;
}
