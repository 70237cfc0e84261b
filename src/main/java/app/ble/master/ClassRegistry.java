package app.ble.master;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state classes loaded in this process.
 */
public class ClassRegistry {

	private static final Set<Class<?>> classes = ConcurrentHashMap.newKeySet();

	public static boolean register(Class<?> clazz) {
		return classes.add(clazz);
	}

}
