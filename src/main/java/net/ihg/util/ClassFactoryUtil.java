package net.ihg.util;

public class ClassFactoryUtil {

	/**
	 * Creates an object of the named class with its no-argument constructor; an
	 * {@link InitializableBase} is initialised before it is returned.
	 */
	public static Object getObject(String className) throws Exception {
		// The class needs a no-argument constructor; reflection failures propagate. onInit runs
		// before the object is returned.
		Object o = Class.forName(className).getDeclaredConstructor().newInstance();
		if (o instanceof InitializableBase) {
			((InitializableBase) o).onInit();
		}
		return o;
	}
}
