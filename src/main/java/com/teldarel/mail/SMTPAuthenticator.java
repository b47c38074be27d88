package com.teldarel.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Entrega el usuario y la contraseña de la cuenta de correo cuando el servidor SMTP pide autenticacion
 */
public class SMTPAuthenticator extends Authenticator {

	private String usuario ;
	private String contrasenia ;

	public SMTPAuthenticator ( String usuario, String contrasenia ) {
		this.usuario = usuario ;
		this.contrasenia = contrasenia ;
	}

	/**
	 * JavaMail calls this when the server asks for a login. It hands back the constructor's values
	 * unchecked, so they may be null.
	 */
	protected PasswordAuthentication getPasswordAuthentication () {
		return new PasswordAuthentication ( usuario, contrasenia ) ;
	}
}
