package net.ihg.util;

/**
 * Base of objects made by {@link ClassFactoryUtil}: once created, onInit reads the object's
 * settings, which are given as system properties prefixed with the class name.
 */
public abstract class InitializableBase {

	private ConfigurationHelper configurationHelper;

	protected InitializableBase() {
		// getClass() is the runtime subclass, so a subclass com.x.Foo reads settings named
		// "com.x.Foo.key".
		configurationHelper = new ConfigurationHelper(getClass().getName());
	}

	protected ConfigurationHelper getConfigurationHelper() {
		return configurationHelper;
	}

	protected abstract void onInit();
}
