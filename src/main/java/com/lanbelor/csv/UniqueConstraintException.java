/*
 * Checked exception carrying only a detail message, raised when a value repeats in a column whose
 * values are meant to be unique.
 */
package com.lanbelor.csv;

/**
 * Signals a value that already exists in a column whose values should be unique
 *
 */
public class UniqueConstraintException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance
	 * @param message the detail message
	 */
	public UniqueConstraintException(String message) {
		super(message);
	}

}
