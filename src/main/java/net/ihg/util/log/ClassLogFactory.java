/*
 * Returns a new ClassLog over the java.util.logging logger of that name.
 */
package net.ihg.util.log;

public class ClassLogFactory {

	public static ClassLog getLog(String name) {
		return ClassLog.getClassLog(name);
	}
}
