/*
 * A BaseState with a free-text description; clearFields resets both the description and the
 * inherited error to null.
 */
package app.ble.master;

public final class BasicState extends BaseState {

    public String description;

    public void clearFields() {
        description = null;
        error = null;
    }

}
