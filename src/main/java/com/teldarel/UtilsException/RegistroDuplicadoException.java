/*
 * A checked exception with an optional message; it adds no state or behaviour beyond Exception.
 */
package com.teldarel.UtilsException;

public class RegistroDuplicadoException extends Exception {

	private static final long serialVersionUID = 8738180822037447022L;

	public RegistroDuplicadoException (){
		super() ;
	}
	
	public RegistroDuplicadoException (String mensaje) {
		super ( mensaje ) ;
	}

}
