/*
 * Gives a class's fully qualified name, as Class.getName returns it.
 */
package app.ble.master;

public class Initializer {

	public static String nameOf(Class<?> clazz) {
		return clazz.getName();
	}

}
