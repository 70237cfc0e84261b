/*
 * A BaseState with a description and a StateDetails payload; clearFields sets all three fields,
 * including the inherited error, to null.
 */
package app.ble.master;

public final class DetailedState extends BaseState {

    public String description;
    public StateDetails details;

    public void clearFields() {
        description = null;
        error = null;
        details = null;
    }

}
