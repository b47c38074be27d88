/*
 * Checked exception that carries only a message string, with no added fields.
 */
package com.teldarel.sqlUtils;

public class BadNumberParameterException extends Exception {

	private static final long serialVersionUID = 951004214209407139L;
	
	public BadNumberParameterException(String msj) {
		super(msj);
	}
	
}
