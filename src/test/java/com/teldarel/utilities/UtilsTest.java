/*
 * Checks that Utils lists each field of an object with the value from its getter, marks a field
 * without a getter, and rejects a null object.
 */
package com.teldarel.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UtilsTest {

	public static class Persona {
		private String nombre = "Ana";
		private int edad = 30;
		private String clave = "secreta";

		public String getNombre() { return nombre; }
		public int getEdad() { return edad; }
	}

	@Test
	public void listaCadaAtributoConSuValor() {
		// clave has no getter, so it gets the marker text instead of its value.
		assertEquals("nombre: Ana, edad: 30, clave : Sin metodo Get", Utils.escribePropiedadesObjetoString(new Persona()));
	}

	@Test
	public void rechazaObjetoNulo() {
		try {
			Utils.escribePropiedadesObjeto(null);
			fail("Se esperaba el rechazo del objeto nulo");
		} catch (Exception e) {
			assertEquals("Objeto no puede ser null", e.getMessage());
		}
	}
}
