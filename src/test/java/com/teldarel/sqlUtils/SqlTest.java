/*
 * Checks the Sql helpers against a DATOS table rebuilt before each test: inserts with each
 * supported parameter type, every single-value and list query, queries with no rows, mapping rows
 * onto Registro, query logging with parameter-count checks, and a MySQL stored procedure. Results
 * are read back through both the helpers and plain JDBC.
 */
package com.teldarel.sqlUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.teldarel.BaseDatosPrueba;
import com.teldarel.Registro;

public class SqlTest extends BaseDatosPrueba {

	private static final Timestamp FECHA = Timestamp.valueOf("2020-01-31 13:45:00");
	private static final String INSERT = "INSERT INTO DATOS (NOMBRE, CANTIDAD, FOLIO, PRECIO, SALDO, FECHA, ACTIVO) VALUES (?, ?, ?, ?, ?, ?, ?)";

	@Rule
	public TemporaryFolder temporal = new TemporaryFolder();

	@Before
	public void creaTabla() throws Exception {
		// The database keeps its tables between tests, so the table is dropped first and every
		// test starts with no rows.
		BaseDatosPrueba.ejecuta(con, "DROP TABLE IF EXISTS DATOS", "CREATE TABLE DATOS (NOMBRE VARCHAR2(20), CANTIDAD NUMBER(10), FOLIO NUMBER(19), "
				+ "PRECIO DOUBLE PRECISION, SALDO NUMBER(12,2), FECHA TIMESTAMP, ACTIVO VARCHAR2(1), NOTA VARCHAR2(10), ARCHIVO BLOB)");
	}

	@Test
	public void insertaCadaTipoYLoConsulta() throws Exception {
		File archivo = temporal.newFile("datos.bin");
		// A seeded Random gives the same 6000 bytes on each run; the File parameter is expected to
		// be stored as the BLOB contents.
		byte[] contenido = new byte[6000];
		new Random(7).nextBytes(contenido);
		Files.write(archivo.toPath(), contenido);
		// ejecutaInsert returns the number of rows inserted; true goes into the one-character
		// ACTIVO column and reads back as Y.
		assertEquals(1, Sql.ejecutaInsert(con, "INSERT INTO DATOS VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[]{"uno", 7, 8L, 1.5, new BigDecimal("10.25"), FECHA, true, null, archivo}));
		// On Linux each open descriptor of the process appears under /proc/self/fd as a link to
		// its file, so this fails if the insert left the file open.
		for (File abierto : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(archivo.getCanonicalPath(), abierto.getCanonicalPath());
		}

		ResultSet rs = con.createStatement().executeQuery("SELECT ARCHIVO, NOTA FROM DATOS");
		rs.next();
		assertArrayEquals(contenido, rs.getBytes(1));
		assertNull(rs.getString(2));
		rs.close();

		Object[] uno = new Object[]{"uno"};
		// Every single-row helper binds uno to the one placeholder; the row helper returns each
		// column as a string, so CANTIDAD comes back as 7.
		assertEquals(Arrays.asList("uno"), Sql.ejecutaConsultaColumna(con, "SELECT NOMBRE FROM DATOS", null));
		assertEquals(Arrays.asList("uno", "7", "Y"), Sql.ejecutaConsultaFila(con, "SELECT NOMBRE, CANTIDAD, ACTIVO FROM DATOS WHERE NOMBRE = ?", uno));
		assertEquals(7, Sql.ejecutaConsultaInt(con, "SELECT CANTIDAD FROM DATOS WHERE NOMBRE = ?", uno));
		assertEquals(8L, Sql.ejecutaConsultaLong(con, "SELECT FOLIO FROM DATOS WHERE NOMBRE = ?", uno));
		assertEquals(1.5, Sql.ejecutaConsultaDouble(con, "SELECT PRECIO FROM DATOS WHERE NOMBRE = ?", uno), 0);
		assertEquals(new BigDecimal("10.25"), new BigDecimal(Sql.ejecutaConsultaString(con, "SELECT SALDO FROM DATOS WHERE NOMBRE = ?", uno)));
		assertEquals(FECHA, Sql.ejecutaConsultaTimestamp(con, "SELECT FECHA FROM DATOS WHERE NOMBRE = ?", uno));
	}

	@Test
	public void consultasSinFilas() throws Exception {
		Object[] nadie = new Object[]{"nadie"};
		// With no matching row, the list helpers return empty lists, the numeric ones zero and the
		// String and Timestamp ones null.
		assertTrue(Sql.ejecutaConsultaColumna(con, "SELECT NOMBRE FROM DATOS WHERE NOMBRE = ?", nadie).isEmpty());
		assertTrue(Sql.ejecutaConsultaFila(con, "SELECT NOMBRE FROM DATOS WHERE NOMBRE = ?", nadie).isEmpty());
		assertEquals(0, Sql.ejecutaConsultaInt(con, "SELECT CANTIDAD FROM DATOS WHERE NOMBRE = ?", nadie));
		assertEquals(0L, Sql.ejecutaConsultaLong(con, "SELECT FOLIO FROM DATOS WHERE NOMBRE = ?", nadie));
		assertEquals(0, Sql.ejecutaConsultaDouble(con, "SELECT PRECIO FROM DATOS WHERE NOMBRE = ?", nadie), 0);
		assertNull(Sql.ejecutaConsultaString(con, "SELECT NOMBRE FROM DATOS WHERE NOMBRE = ?", nadie));
		assertNull(Sql.ejecutaConsultaTimestamp(con, "SELECT FECHA FROM DATOS WHERE NOMBRE = ?", nadie));
	}

	@Test
	public void consultaObjetosConCadaTipo() throws Exception {
		Sql.ejecutaInsert(con, INSERT, new Object[]{"s", 1, 10L, 1.5, new BigDecimal("2.25"), FECHA, "S"});
		Sql.ejecutaInsert(con, INSERT, new Object[]{"y", 2, 20L, 2.5, null, null, "Y"});
		Sql.ejecutaInsert(con, INSERT, new Object[]{"n", 3, 30L, 3.5, null, null, "N"});

		// SELECT * also returns NOTA and ARCHIVO, which Registro has no property for, and the
		// mapping must not fail on them; S and Y map to true and N to false.
		ArrayList<?> registros = Sql.ejecutaConsultaObjeto(Registro.class, con, "SELECT * FROM DATOS ORDER BY CANTIDAD", null);
		assertEquals(3, registros.size());
		Registro s = (Registro) registros.get(0);
		assertEquals("s", s.getNombre());
		assertEquals(1, s.getCantidad());
		assertEquals(10L, s.getFolio());
		assertEquals(1.5, s.getPrecio(), 0);
		assertEquals(new BigDecimal("2.25"), s.getSaldo());
		assertEquals(FECHA, s.getFecha());
		assertTrue(s.getActivo());
		assertTrue(((Registro) registros.get(1)).getActivo());
		assertNull(((Registro) registros.get(1)).getSaldo());
		assertFalse(((Registro) registros.get(2)).getActivo());
	}

	@Test(expected = DataTypeSQLException.class)
	public void rechazaTipoDeParametroNoSoportado() throws Exception {
		// A plain java.util.Date, unlike Timestamp, is not an accepted parameter type.
		Sql.ejecutaInsert(con, "INSERT INTO DATOS (FECHA) VALUES (?)", new Object[]{new Date()});
	}

	@Test
	public void registraConsultaConParametrosYRevisaSuNumero() throws Exception {
		Logger log = Logger.getLogger("prueba.sql");
		StringWriter salida = BaseDatosPrueba.capturaLog(log);
		// The logged line shows each parameter spliced into the SQL, strings quoted and nulls as
		// null, followed by the text passed after the logger.
		Sql.ejecutaInsert(con, INSERT, new Object[]{"uno", 7, 8L, 1.5, null, null, false}, log, "alta", true);
		assertEquals("QUERY A EJECUTAR --> INSERT INTO DATOS (NOMBRE, CANTIDAD, FOLIO, PRECIO, SALDO, FECHA, ACTIVO) VALUES ('uno', 7, 8, 1.5, null, null, false); alta",
				salida.toString().trim());
		assertEquals("N", Sql.ejecutaConsultaString(con, "SELECT ACTIVO FROM DATOS WHERE NOMBRE = ?", new Object[]{"uno"}, log, null, false));

		// One placeholder with zero or two parameters must raise BadNumberParameterException when
		// the last argument is true.
		for (Object[] parametros : new Object[][]{{}, {"uno", "dos"}}) {
			try {
				Sql.ejecutaConsultaInt(con, "SELECT CANTIDAD FROM DATOS WHERE NOMBRE = ?", parametros, log, null, true);
				fail("Se esperaba BadNumberParameterException");
			} catch (BadNumberParameterException e) {
			}
		}
	}

	@Test
	public void ejecutaProcedimientoEnMysql() throws Exception {
		FuenteBD mysql = BaseDatosPrueba.mysql();
		Connection conMysql = mysql.getConexion();
		try {
			// The procedure stores twice its value, so passing 21 must leave 42 in CONTADOR; the
			// table is created only if absent and emptied first, since the MySQL data outlives the
			// test.
			BaseDatosPrueba.ejecuta(conMysql, "CREATE TABLE IF NOT EXISTS CONTADOR (NOMBRE VARCHAR(20), VALOR INT)",
					"DELETE FROM CONTADOR", "DROP PROCEDURE IF EXISTS AGREGA_CONTADOR",
					"CREATE PROCEDURE AGREGA_CONTADOR(IN P_NOMBRE VARCHAR(20), IN P_VALOR INT) BEGIN INSERT INTO CONTADOR VALUES (P_NOMBRE, P_VALOR * 2); END");
			Sql.ejecutaProcedure(conMysql, "{call AGREGA_CONTADOR(?, ?)}", new Object[]{"visitas", 21});
			assertEquals(42, Sql.ejecutaConsultaInt(conMysql, "SELECT VALOR FROM CONTADOR WHERE NOMBRE = ?", new Object[]{"visitas"}));
		} finally {
			conMysql.close();
			mysql.cerrarPool();
		}
	}
}
