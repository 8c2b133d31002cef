package net.ihg.serializable;

/**
 * Thrown when serialised data does not have the expected form.
 */
public class InvalidFormatException extends Exception {

	/**
	 * Carries only a message, with no cause.
	 */
	public InvalidFormatException(String msg) {
		super(msg);
	}
}
