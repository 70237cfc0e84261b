package app.ble.master;

/**
 * Gives a state or event a name through name().
 */
public interface Named {

	String name();

}
