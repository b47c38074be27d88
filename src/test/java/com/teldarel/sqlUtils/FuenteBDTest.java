/*
 * Checks the ways FuenteBD builds pools and direct connections: explicit parameters, default pool
 * sizes, a properties file, SID and service-name URLs, and MySQL. Each connection is proven by
 * running SELECT 1 through Sql and is then closed, and each pool is closed after use.
 */
package com.teldarel.sqlUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.teldarel.BaseDatosPrueba;

public class FuenteBDTest {

	@Rule
	public TemporaryFolder temporal = new TemporaryFolder();

	/**
	 * Registers the H2-backed driver for Oracle thin URLs before any pool is made, so each SID or
	 * service name opens its own in-memory database.
	 */
	@BeforeClass
	public static void cargaDriver() throws Exception {
		BaseDatosPrueba.cargaDriverOracle();
	}

	private static void consulta(Connection con) throws Exception {
		try {
			assertEquals(1, Sql.ejecutaConsultaInt(con, "SELECT 1 FROM dual", null));
		} finally {
			con.close();
		}
	}

	private static void consulta(FuenteBD fuente) throws Exception {
		consulta(fuente.getConexion());
		fuente.cerrarPool();
	}

	/**
	 * Runs the call and requires it to throw an exception with exactly this message; returning
	 * normally fails the test.
	 */
	private static void rechaza(String mensaje, Callable llamada) {
		try {
			llamada.call();
			fail("Se esperaba: " + mensaje);
		} catch (Exception e) {
			assertEquals(mensaje, e.getMessage());
		}
	}

	/**
	 * A local interface so that a call may throw checked exceptions and return nothing.
	 */
	private interface Callable {
		void call() throws Exception;
	}

	@Test
	public void poolOracleEjecutaConsulta() throws Exception {
		consulta(BaseDatosPrueba.oracle("FUENTE"));
	}

	@Test
	public void poolDesdeArchivoProperties() throws Exception {
		File archivo = temporal.newFile("pool.properties");
		Properties p = new Properties();
		// Only the URL carries host, port and SID; the getters below expect FuenteBD to parse them
		// back out of it.
		p.setProperty("driverClassName", "oracle.jdbc.driver.OracleDriver");
		p.setProperty("url", "jdbc:oracle:thin:@localhost:1521:ARCHIVO");
		p.setProperty("username", "sa");
		p.setProperty("password", "clave");
		FileOutputStream salida = new FileOutputStream(archivo);
		p.store(salida, null);
		salida.close();

		FuenteBD fuente = new FuenteBD(archivo.getPath());
		assertEquals("localhost", fuente.getServidor());
		assertEquals("1521", fuente.getPuerto());
		assertEquals("ARCHIVO", fuente.getSid());
		consulta(fuente);
		// Once cerrarPool has run, getConexion is expected to throw a NullPointerException.
		try {
			fuente.getConexion();
			fail("El pool debia quedar cerrado");
		} catch (NullPointerException e) {
		}
	}

	@Test
	public void poolesDesdeParametros() throws Exception {
		// The five-argument constructor is expected to fill in the pool sizes 12, 3, 8 and 5.
		FuenteBD defecto = new FuenteBD("localhost", "1521", "DEFECTO", "sa", "clave");
		assertEquals(12, defecto.getConexionesMaxActivas());
		assertEquals(3, defecto.getConexionesMinInactivas());
		assertEquals(8, defecto.getConexionesMaxInactivas());
		assertEquals(5, defecto.getConexionesInicialesPool());
		consulta(defecto);
		consulta(new FuenteBD(FuenteBD.ORACLE_SERVICE_NAME, "localhost", "1521", "SERVICIO", "sa", "clave", 4, 0, 2, 1));
		consulta(BaseDatosPrueba.mysql());
	}

	@Test
	public void rechazaTipoBaseYPuertoVacio() {
		// Type 4 is not a known database type, and a port of one space counts as empty in both
		// constructors.
		rechaza("Tipo de base de datos no valida", new Callable() { public void call() throws Exception {
			new FuenteBD(4, "localhost", "1521", "SID", "sa", "clave", 4, 0, 2, 1);
		} });
		rechaza("El puerto no puede ser null o vacio", new Callable() { public void call() throws Exception {
			new FuenteBD(FuenteBD.ORACLE, "localhost", " ", "SID", "sa", "clave", 4, 0, 2, 1);
		} });
		rechaza("El puerto no puede ser null o vacio", new Callable() { public void call() throws Exception {
			new FuenteBD("localhost", " ", "SID", "sa", "clave");
		} });
	}

	@Test
	public void conexionesDirectas() throws Exception {
		FuenteBD fuente = BaseDatosPrueba.oracle("DIRECTA");
		consulta(fuente.getConexionDirecta());
		consulta(fuente.getConexionDirectaServiceName());
		consulta(FuenteBD.getConexionDirecta("localhost", "1521", "DIRECTA", "sa", "clave"));
		consulta(FuenteBD.getConexionDirectaServiceName("localhost", "1521", "DIRECTA", "sa", "clave"));
		consulta(FuenteBD.getConexionDirectaMysql("127.0.0.1", "3306", "teldarel", "teldarel", "teldarel"));
		consulta(FuenteBD.getConexionDirectaMysql("jdbc:mysql://127.0.0.1:3306/teldarel", "teldarel", "teldarel"));
		// A null user must be refused with this message.
		rechaza("Atributo usuario es nulo o no se ha especificado correctamente", new Callable() { public void call() throws Exception {
			FuenteBD.getConexionDirecta("localhost", "1521", "DIRECTA", null, "clave");
		} });
	}
}
