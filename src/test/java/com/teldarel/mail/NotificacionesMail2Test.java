/*
 * Runs the mail sender against an in-process GreenMail server started on a free local port for
 * each test and stopped afterwards. The tests cover an HTML message with an attachment sent to two
 * recipients, password checking through the HOTMAIL_SMTP preset, refusal of a self-signed
 * certificate over SMTPS, and the argument checks for server type and sender.
 */
package com.teldarel.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class NotificacionesMail2Test {

	@Rule
	public TemporaryFolder temporal = new TemporaryFolder();

	private GreenMail servidor;
	private String puerto;

	@Before
	public void iniciaServidor() {
		// Port 0 with dynamicPort lets the server pick a free port; it is kept as a string because
		// the sender's constructors take the port as text.
		servidor = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		servidor.start();
		puerto = String.valueOf(servidor.getSmtp().getPort());
	}

	@After
	public void detieneServidor() {
		servidor.stop();
	}

	@Test
	public void enviaHtmlConAdjuntoADosDestinatarios() throws Exception {
		File adjunto = temporal.newFile("reporte.txt");
		Files.write(adjunto.toPath(), "contenido del reporte".getBytes("UTF-8"));

		new NotificacionesMail2("localhost", puerto).enviarCorreo("remitente@correo.example",
				Arrays.asList("uno@correo.example", "dos@correo.example"), "<b>Hola</b>", "Asunto", adjunto.getPath());

		// GreenMail stores one message per recipient, so two addresses must give two messages; the
		// wait allows up to five seconds for both.
		assertTrue(servidor.waitForIncomingEmail(5000, 2));
		MimeMessage[] recibidos = servidor.getReceivedMessages();
		assertEquals(2, recibidos.length);
		for (MimeMessage recibido : recibidos) {
			assertEquals("Asunto", recibido.getSubject());
			// Part 0 must be the HTML body and part 1 the file, named after the attached file and
			// holding its text.
			MimeMultipart partes = (MimeMultipart) recibido.getContent();
			assertEquals("<b>Hola</b>", partes.getBodyPart(0).getContent());
			assertTrue(partes.getBodyPart(0).isMimeType("text/html"));
			assertEquals("reporte.txt", partes.getBodyPart(1).getFileName());
			assertEquals("contenido del reporte", GreenMailUtil.getBody(partes.getBodyPart(1)).trim());
		}
	}

	@Test
	public void presetHotmailIniciaSesion() throws Exception {
		// Only the login remitente with this password is accepted, so the first send, with a
		// different password, must fail and the second must be delivered.
		servidor.setUser("remitente@correo.example", "remitente", "clave");
		NotificacionesMail2 correo = new NotificacionesMail2(NotificacionesMail2.HOTMAIL_SMTP, "remitente", "otra", puerto);
		correo.byPassSSLAuthentication();
		try {
			correo.enviarCorreo("remitente@correo.example", Arrays.asList("destino@correo.example"), "Hola", "Prueba", null);
			fail("Se esperaba el rechazo de la contrasena");
		} catch (Exception e) {
		}

		correo = new NotificacionesMail2(NotificacionesMail2.HOTMAIL_SMTP, "remitente", "clave", puerto);
		correo.byPassSSLAuthentication();
		correo.enviarCorreo("remitente@correo.example", Arrays.asList("destino@correo.example"), "Hola", "Prueba", null);
		assertTrue(servidor.waitForIncomingEmail(5000, 1));
		assertEquals("Prueba", servidor.getReceivedMessages()[0].getSubject());
	}

	@Test
	public void rechazaCertificadoNoConfiable() throws Exception {
		GreenMail seguro = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS).dynamicPort());
		seguro.start();
		try {
			seguro.setUser("remitente@correo.example", "remitente", "clave");
			NotificacionesMail2 correo = new NotificacionesMail2(NotificacionesMail2.HOTMAIL_SMTP, "remitente", "clave", String.valueOf(seguro.getSmtps().getPort()));
			// Here byPassSSLAuthentication is not called and SSL is switched on against a server
			// with a self-signed certificate; the send must then fail with a MessagingException
			// and nothing may arrive.
			correo.setProperty("mail.smtp.ssl.enable", "true");
			try {
				correo.enviarCorreo("remitente@correo.example", Arrays.asList("destino@correo.example"), "Hola", "Prueba", null);
				fail("Se esperaba el rechazo del certificado autofirmado");
			} catch (MessagingException e) {
			}
			assertEquals(0, seguro.getReceivedMessages().length);
		} finally {
			seguro.stop();
		}
	}

	@Test
	public void rechazaServidorDesconocidoYFaltaDeRemitente() throws Exception {
		try {
			new NotificacionesMail2(9, "remitente", "clave", puerto);
			fail("Se esperaba el rechazo del tipo de servidor");
		} catch (Exception e) {
			assertEquals("Tipo de server no valido", e.getMessage());
		}
		try {
			// A sender made of a single space counts as missing, not only a null or empty one.
			new NotificacionesMail2("localhost", puerto).enviarCorreo(" ", Arrays.asList("uno@correo.example"), "Hola", "Asunto", null);
			fail("Se esperaba el rechazo del remitente");
		} catch (Exception e) {
			assertEquals("Debe especificar el remitente (parametro de)", e.getMessage());
		}
	}
}
