/*
 * Gives database tests one connection per test: a class-wide pool opens before the first test and
 * closes after the last, and each test borrows con and hands it back. The static helpers build
 * other pools, run batches of statements and capture log output.
 */
package com.teldarel;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import com.teldarel.sqlUtils.FuenteBD;

/**
 * Pools to the Oracle stand-in and to the MariaDB of .ci/run, and a log capture, for the tests;
 * a test that extends it gets a pooled connection to the stand-in in con
 */
public class BaseDatosPrueba {

	private static FuenteBD fuente;
	protected Connection con;

	@BeforeClass
	public static void creaPool() throws Exception {
		fuente = oracle("PRUEBAS");
	}

	@AfterClass
	public static void cierraPool() throws Exception {
		fuente.cerrarPool();
	}

	@Before
	public void abreConexion() throws Exception {
		con = fuente.getConexion();
	}

	@After
	public void cierraConexion() throws Exception {
		con.close();
	}

	/**
	 * Loading the class runs its static block, which registers it ahead of the other drivers for
	 * jdbc:oracle:thin URLs, so it must run before any such URL is opened.
	 */
	public static void cargaDriverOracle() throws Exception {
		Class.forName("com.teldarel.stubs.DriverOracleH2");
	}

	public static FuenteBD oracle(String sid) throws Exception {
		cargaDriverOracle();
		return new FuenteBD("localhost", "1521", sid, "sa", "clave", 4, 0, 2, 1);
	}

	public static FuenteBD mysql() throws Exception {
		return new FuenteBD(FuenteBD.MYSQL, "127.0.0.1", "3306", "teldarel", "teldarel", "teldarel", 4, 0, 2, 1);
	}

	public static void ejecuta(Connection con, String... sentencias) throws Exception {
		Statement st = con.createStatement();
		for (String sentencia : sentencias) {
			st.execute(sentencia);
		}
		st.close();
	}

	/**
	 * The layout prints only the message and a line break, so a test can compare the captured text
	 * with the exact logged line.
	 */
	public static StringWriter capturaLog(Logger log) {
		StringWriter salida = new StringWriter();
		log.addAppender(new WriterAppender(new PatternLayout("%m%n"), salida));
		return salida;
	}
}
