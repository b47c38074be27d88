package com.teldarel.mail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Clase que permite el envio de correos usando la API JavaMail
 * 
 * @see javax.mail Paquetes de JavaMail API
 *
 */
public class NotificacionesMail2 {

	/**
	 * Accepted values of tipoServer in the four-argument constructor; any other value throws.
	 */
	public static final int GOOGLE_SMTP = 1 ;
	public static final int YAHOO_SMTP = 2 ;
	public static final int HOTMAIL_SMTP = 3 ;

	/**
	 * Works on a copy, so these settings never change the JVM-wide system properties.
	 */
	private Properties properties = (Properties) System.getProperties().clone() ; 
	private Session session ;

	/**
	 * Builds a session without authentication for the given host. A null port leaves the JavaMail
	 * default.
	 */
	public NotificacionesMail2 ( String telcaServer, String puerto ) throws Exception {
		
		// SSL sockets are used, with fallback true allowing a plain socket if the SSL one cannot
		// be made.
		properties.put ( "mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory" ) ;
		properties.put ( "mail.smtp.socketFactory.fallback", "true" ) ;
		properties.put ( "mail.smtp.starttls.enable", "true" ) ;
		properties.put ( "mail.debug", "true" ) ;
		properties.put ( "mail.transport.protocol", "smtp" ) ;
		
		properties.put ( "mail.smtp.host", telcaServer ) ;
		properties.put ( "mail.smtp.auth", "false" ) ;
		if ( puerto != null ) {
			properties.setProperty ( "mail.smtp.port", puerto ) ;
		}
		
		session = Session.getInstance ( properties ) ;
	}

	/**
	 *
	 * @param tipoServer - Indica el tipo de servidor SMTP (Gmail, Hotmail, etc)
	 * @param usuario - Usuario del correo desde el cual se van a enviar los correos
	 * @param contrasenia - Contraseña del correo
	 * @throws Exception - En caso de error emite una excepcion tipo Exception con la descripcion del error
	 */
	public NotificacionesMail2 ( int tipoServer, String usuario, String contrasenia, String puerto ) throws Exception {

		properties.put ( "mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory" ) ;
		properties.put ( "mail.smtp.socketFactory.fallback", "true" ) ;
		properties.put ( "mail.smtp.starttls.enable", "true" ) ;
		properties.put ( "mail.smtp.auth", "true" ) ;
		
		properties.put ( "mail.debug" , "true" ) ;
		properties.put ( "mail.transport.protocol", "smtp" ) ;

		// Gmail and Yahoo default to port 465 with the SSL socket factory on the same port.
		// Hotmail defaults to 25 and removes the socket factory, so it connects plain and can
		// upgrade through STARTTLS.
		switch ( tipoServer ) {
		case GOOGLE_SMTP:
			String puertoGoogle = puerto ;
			if ( puerto == null || puerto.trim().equals ( "" ) ) {
				puertoGoogle = "465" ;
			}
			properties.put ( "mail.smtp.host", "smtp.googlemail.com" ) ;	
			properties.put ( "mail.smtp.port", puertoGoogle ) ;
			properties.put ( "mail.smtp.socketFactory.port", puertoGoogle ) ;
			
			SMTPAuthenticator auth = new SMTPAuthenticator ( usuario, contrasenia ) ;
			session = Session.getInstance ( properties, auth ) ;
			// Turns off session debugging despite mail.debug being set to true above.
			session.setDebug ( false ) ;
			break;
		case YAHOO_SMTP:
			
			String puertoYahoo = puerto ;
			if ( puerto == null || puerto.trim().equalsIgnoreCase ( "" ) ) {
				puertoYahoo = "465" ;
			}
			properties.put ( "mail.smtp.host", "smtp.mail.yahoo.com" ) ;
			properties.put ( "mail.smtp.port", puertoYahoo ) ;
			properties.put ( "mail.smtp.socketFactory.port", puertoYahoo ) ;
			
			SMTPAuthenticator authYahoo = new SMTPAuthenticator ( usuario, contrasenia ) ;
			session = Session.getInstance ( properties, authYahoo ) ;
			session.setDebug ( false ) ;
			break;
		case HOTMAIL_SMTP:
			String puertoHotmail = puerto ;
			if ( puerto == null || puerto.trim().equalsIgnoreCase ( "" ) ) {
				puertoHotmail = "25" ;
			}
			
			// Removing these keys is what stops the SSL socket factory from being used for
			// Hotmail.
			properties.remove ( "mail.smtp.socketFactory.port" ) ;
			properties.remove ( "mail.smtp.socketFactory.class" ) ;
			
			properties.put ( "mail.smtp.host", "smtp.live.com" ) ;
			properties.put("mail.smtp.port", puertoHotmail);
			
			SMTPAuthenticator authHotmail = new SMTPAuthenticator ( usuario, contrasenia ) ;
			session = Session.getInstance ( properties, authHotmail ) ;
			session.setDebug ( false ) ;
			break;
		default:
			throw new Exception ( "Tipo de server no valido" ) ;
		}

	}

	/**
	 * Permite realizar el envio de un correo cuando el servidor no esta habilitado para conexiones SSL
	 * 
	 * @throws Exception - En caso de error emite una excepcion tipo Exception con la descripcion del error
	 */
	public void byPassSSLAuthentication () throws Exception {
		// Stores Boolean values rather than Strings, and turns off both implicit SSL and STARTTLS.
		if ( properties.containsKey ( "mail.smtp.ssl.enable" ) ) {
			properties.remove ( "mail.smtp.ssl.enable" ) ;
		}
		properties.put ( "mail.smtp.ssl.enable" , false ) ;

		if ( properties.containsKey ( "mail.smtp.starttls.enable" ) ) {
			properties.remove ( "mail.smtp.starttls.enable" ) ;
		}
		properties.put ( "mail.smtp.starttls.enable", false ) ;
	}

	/**
	 * Permite agregar una propiedad para la configuracion del mail. Por ejemplo pudiera ser </br>
	 *  mail.smtp.socketFactory.fallback y el valor colocarlo a false
	 * @param key - Nombre de la propiedad
	 * @param value - Valor de la propiedad
	 * 
	 * @throws Exception - En caso de error emite una excepcion tipo Exception con la descripcion del error
	 */
	public void setProperty ( String key, String value ) throws Exception {
		// Properties.contains tests values, not keys. The later put replaces any existing key
		// anyway.
		if ( properties.contains ( key ) ) {
			properties.remove ( key ) ;
		}

		properties.put ( key, value ) ;
	}

	/**
	 * Values are in milliseconds, given as strings.
	 */
	public void setReadTimeout ( String timeout ) {
		properties.put ( "mail.smtp.timeout", timeout ) ;
	}

	public void setWriteTimeout ( String timeout ) {
		properties.put ( "mail.smtp.writetimeout", timeout ) ;
	}

	public void setConnectionTimeout ( String timeout ) {
		properties.put ( "mail.smtp.connectiontimeout", timeout ) ;
	}

	/**
	 * Permite realizar el envio de correos desde el contructor de envios de correos
	 * 
	 * @param de - (String) - Indica el correo de salida (por ejemplo: usuario@correo.example)
	 * @param destinatarios - (List<String>) Indica una lista de correos de destinatarios
	 * @param mensaje - (String) Indica el mensaje que se va a enviar por medio del correo. Si se desea enviar un mensaje HTML se debe usar etiquetas HTML
	 * @param asunto - (String) Indica el asunto del mensaje que se va a enviar por medio del correo
	 * @param pathAdjunto - (String) Indica el nombre del archivo en disco que se desea adjuntar al correo
	 * 
	 * @throws Exception - En caso de error emite una excepcion tipo Exception con la descripcion del error
	 */
	public void enviarCorreo ( String de, List<String> destinatarios, String mensaje, String asunto, String pathAdjunto ) throws Exception {

		if ( de == null || de.trim().equals ( "" ) ) {
			throw new Exception ( "Debe especificar el remitente (parametro de)" ) ;
		}

		if ( destinatarios == null || destinatarios.size() == 0 ) {
			throw new Exception ( "Debe especificar al menos un destinatario (parametro destinatario)" ) ;
		}

		MimeMessage message = new MimeMessage ( session ) ;
		message.setFrom ( new InternetAddress ( de ) ) ;

		// Always true once the earlier check has passed; each address becomes a separate TO
		// recipient.
		if ( destinatarios != null && !destinatarios.equals ( "" ) ) {
			Iterator<String> i = destinatarios.iterator() ;
			while ( i.hasNext() ) {
				message.addRecipient ( Message.RecipientType.TO, new InternetAddress ( i.next() ) ) ;
			}
		}

		if ( asunto == null ) asunto = "" ;
		message.setSubject ( asunto ) ;

		MimeBodyPart messageBodyPart = new MimeBodyPart();
		// The body is always sent as text/html, so plain text should be HTML-escaped by the
		// caller.
		messageBodyPart.setContent ( mensaje, "text/html" ) ;

		Multipart multipart = new MimeMultipart() ;
		multipart.addBodyPart ( messageBodyPart ) ;

		if ( pathAdjunto !=null && !pathAdjunto.trim().equals ( "" ) ) {
			messageBodyPart = new MimeBodyPart() ;
			DataSource source = new FileDataSource ( pathAdjunto ) ;
			messageBodyPart.setDataHandler ( new DataHandler ( source ) ) ;
			
			int indice = 0 ;
			
			// The file name is whatever follows the last separator. A backslash is checked second,
			// so it wins when both kinds appear. For example, "/tmp/rep.xls" gives "rep.xls".
			if ( pathAdjunto.contains ( "/" ) ) {
				indice = pathAdjunto.lastIndexOf ( '/' ) + 1 ;
			} 
			
			if ( pathAdjunto.contains ( "\\" ) ) {
				indice = pathAdjunto.lastIndexOf ( '\\' ) + 1 ;
			}
			
			String nombreArchivo = pathAdjunto.substring ( indice ) ;
			messageBodyPart.setFileName ( nombreArchivo ) ;
			multipart.addBodyPart ( messageBodyPart ) ;
		}

		message.setContent ( multipart ) ;

		Transport.send ( message ) ;

	}

	/**
	 * Sample run using the Hotmail settings (HOTMAIL_SMTP) on port 587, with SSL and STARTTLS switched off.
	 */
	public static void main(String[] args) {
		try {
			NotificacionesMail2 not = new NotificacionesMail2 ( HOTMAIL_SMTP, "remitente@correo.example", "CONTRASENIA", "587" ) ;
			not.byPassSSLAuthentication() ;
			ArrayList<String> destino = new ArrayList<String>() ;
			destino.add("destinatario@correo.example") ;
			not.enviarCorreo("remitente@correo.example", destino, "Hola esta es una prueba", "Asunto prueba", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
