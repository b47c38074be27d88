/*
 * Checked exception holding just a message passed to Exception.
 */
package com.teldarel.sqlUtils;

public class DataTypeSQLException extends Exception {


	private static final long serialVersionUID = 4217996095433555790L;
	
	public DataTypeSQLException(String msj) {
		super(msj);
	}

}
