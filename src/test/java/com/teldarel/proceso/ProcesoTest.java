/*
 * Checks that Proceso reads a cursor, maps its rows to Registro objects, splits them into blocks
 * of at most the per-thread size and hands each block to a new Trabajador thread. Trabajador
 * records every block it finishes in a shared static list, which the tests reset before each run
 * and inspect after iniciaProceso returns.
 */
package com.teldarel.proceso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.teldarel.BaseDatosPrueba;
import com.teldarel.Registro;

public class ProcesoTest extends BaseDatosPrueba {

	/**
	 * Yields 250 rows whose columns all derive from X, one column per Registro property; for X = 4
	 * it gives n4, 4, 4000, 4.5, 5.00 and S.
	 */
	private static final String CURSOR = "SELECT 'n' || X AS NOMBRE, X AS CANTIDAD, X * 1000 AS FOLIO, X + 0.5 AS PRECIO, X * 1.25 AS SALDO, "
			+ "TIMESTAMP '2020-01-31 13:45:00' AS FECHA, CASE WHEN MOD(X, 2) = 0 THEN 'S' ELSE 'N' END AS ACTIVO FROM SYSTEM_RANGE(1, 250)";

	/**
	 * Worker of the tests: keeps the block it was given once it has ended
	 */
	public static class Trabajador extends Thread {
		/**
		 * Static so that every worker thread and the test see the same list; synchronized because
		 * the workers add to it concurrently.
		 */
		static final List<ArrayList<?>> bloques = Collections.synchronizedList(new ArrayList<ArrayList<?>>());
		/**
		 * Set only by the two-argument constructor, so a test can tell whether Proceso passed its
		 * parameters on.
		 */
		static Hashtable<?, ?> parametrosRecibidos;
		private ArrayList<?> lista;

		public Trabajador(ArrayList<?> lista) {
			this.lista = lista;
		}

		public Trabajador(Hashtable<?, ?> parametros, ArrayList<?> lista) {
			this(lista);
			parametrosRecibidos = parametros;
		}

		public void run() {
			try {
				// The pause makes the size checks pass only if iniciaProceso waits for its threads
				// to finish before returning.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			bloques.add(lista);
		}
	}

	@Before
	public void vaciaBloques() {
		Trabajador.bloques.clear();
		Trabajador.parametrosRecibidos = null;
	}

	private static List<Integer> tamaniosDeBloques() {
		List<Integer> tamanios = new ArrayList<Integer>();
		for (ArrayList<?> bloque : Trabajador.bloques) {
			tamanios.add(bloque.size());
		}
		Collections.sort(tamanios, Collections.reverseOrder());
		return tamanios;
	}

	@Test
	public void repartePorBloquesEntreLosHilos() throws Exception {
		Proceso proceso = new Proceso(Trabajador.class, Registro.class, 2, 100);
		proceso.setCursor(CURSOR, con);
		proceso.iniciaProceso();

		// 250 rows in blocks of 100 give two full blocks and one of 50; the sizes are sorted
		// because the threads finish in any order.
		assertEquals(Arrays.asList(100, 100, 50), tamaniosDeBloques());
		HashSet<Integer> cantidades = new HashSet<Integer>();
		for (ArrayList<?> bloque : Trabajador.bloques) {
			for (Object objeto : bloque) {
				Registro registro = (Registro) objeto;
				int x = registro.getCantidad();
				cantidades.add(x);
				assertEquals("n" + x, registro.getNombre());
				assertEquals(x * 1000L, registro.getFolio());
				assertEquals(x + 0.5, registro.getPrecio(), 0);
				assertEquals(0, new BigDecimal(x).multiply(new BigDecimal("1.25")).compareTo(registro.getSaldo()));
				assertEquals(Timestamp.valueOf("2020-01-31 13:45:00"), registro.getFecha());
				assertEquals(x % 2 == 0, registro.getActivo());
			}
		}
		// With block sizes summing to 250, 250 distinct quantities show that each row went into
		// exactly one block.
		assertEquals(250, cantidades.size());
	}

	@Test
	public void entregaLosParametrosAlHilo() throws Exception {
		Hashtable<String, Object> parametros = new Hashtable<String, Object>();
		parametros.put("lote", 7);
		Proceso proceso = new Proceso(Trabajador.class, Registro.class, 2, 100);
		proceso.setParametros(parametros);
		proceso.setCursor(CURSOR, con);
		proceso.iniciaProceso();

		assertEquals(Arrays.asList(100, 100, 50), tamaniosDeBloques());
		assertEquals(parametros, Trabajador.parametrosRecibidos);
	}

	@Test
	public void relanzaElErrorDeLaConsulta() throws Exception {
		Proceso proceso = new Proceso(Trabajador.class, Registro.class, 2, 100);
		proceso.setCursor("SELECT * FROM NO_EXISTE", con);
		try {
			proceso.iniciaProceso();
			fail("Se esperaba el error de la consulta");
		} catch (SQLException e) {
		}
		assertTrue(Trabajador.bloques.isEmpty());
	}

	@Test
	public void rechazaConfiguracionInvalida() throws Exception {
		// Zero threads and 1001 rows per thread each break a limit and must be refused by the
		// constructor with the paired message.
		int[][] valores = {{0, 100}, {2, 1001}};
		String[] mensajes = {"La cantidad de hilos a lanzar debe ser un valor entero positivo",
				"La cantidad de Registros a procesar por hilo no puede ser mayor a 1000"};
		for (int i = 0; i < valores.length; i++) {
			try {
				new Proceso(Trabajador.class, Registro.class, valores[i][0], valores[i][1]);
				fail("Se esperaba: " + mensajes[i]);
			} catch (Exception e) {
				assertEquals(mensajes[i], e.getMessage());
			}
		}
		try {
			new Proceso(Trabajador.class, Registro.class, 2, 100).setCursor(" ", con);
			fail("Se esperaba el rechazo del cursor vacio");
		} catch (Exception e) {
			assertEquals("El cursor no puede ser NULL o vacio", e.getMessage());
		}
	}
}
