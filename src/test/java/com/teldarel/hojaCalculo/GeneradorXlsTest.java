/*
 * Checks the spreadsheet generator against a template written before each test, with one sheet
 * holding Titulo in its first cell. Each test generates a new file from that template, reads its
 * first sheet back and compares cells by row and column as text.
 */
package com.teldarel.hojaCalculo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.teldarel.BaseDatosPrueba;
import com.teldarel.Registro;
import com.teldarel.hojaCalculo.dto.Columna;

public class GeneradorXlsTest extends BaseDatosPrueba {

	@Rule
	public TemporaryFolder temporal = new TemporaryFolder();

	private String plantilla;
	private String salida;

	@Before
	public void creaPlantilla() throws Exception {
		plantilla = new File(temporal.getRoot(), "plantilla.xls").getPath();
		salida = new File(temporal.getRoot(), "reporte.xls").getPath();
		HSSFWorkbook libro = new HSSFWorkbook();
		libro.createSheet("Reporte").createRow(0).createCell(0).setCellValue("Titulo");
		FileOutputStream archivo = new FileOutputStream(plantilla);
		libro.write(archivo);
		archivo.close();
	}

	/**
	 * Each read also asserts that the template title is still in the first cell, so every test
	 * checks that the output is written onto a copy of the template.
	 */
	private HSSFSheet leeSalida() throws Exception {
		FileInputStream archivo = new FileInputStream(salida);
		HSSFSheet hoja = new HSSFWorkbook(archivo).getSheetAt(0);
		archivo.close();
		assertEquals("Titulo", texto(hoja, 0, 0));
		return hoja;
	}

	private static String texto(HSSFSheet hoja, int fila, int columna) {
		return hoja.getRow(fila).getCell(columna).getStringCellValue();
	}

	private static Registro registro(String nombre, int cantidad) {
		Registro registro = new Registro();
		registro.setNombre(nombre);
		registro.setCantidad(cantidad);
		return registro;
	}

	@Test
	public void escribeEncabezadosYUnaFilaPorObjeto() throws Exception {
		Columna[] columnas = {new Columna("Nombre", "nombre"), new Columna("Cantidad", "cantidad")};
		// With start row 2 and start column 1, the headers land in row 2 from column 1 and the
		// three objects take rows 3 to 5; the null name is expected as empty cell text and each
		// int quantity as the text 1, 2 or 3.
		GeneradorXls.generaXlsObjeto(plantilla, salida, Arrays.asList(registro("uno", 1), registro("dos", 2), registro(null, 3)), columnas, 2, 1, true,
				HSSFColor.WHITE.index, HSSFColor.BLUE.index);

		HSSFSheet hoja = leeSalida();
		assertEquals("Nombre", texto(hoja, 2, 1));
		assertEquals("Cantidad", texto(hoja, 2, 2));
		assertEquals("uno", texto(hoja, 3, 1));
		assertEquals("1", texto(hoja, 3, 2));
		assertEquals("dos", texto(hoja, 4, 1));
		assertEquals("2", texto(hoja, 4, 2));
		assertEquals("", texto(hoja, 5, 1));
		assertEquals("3", texto(hoja, 5, 2));
	}

	@Test
	public void escribeLasFilasDeUnaConsulta() throws Exception {
		ResultSet rs = con.createStatement().executeQuery("SELECT 'a' AS LETRA, 1 AS NUMERO FROM dual UNION ALL SELECT 'b', 2 FROM dual ORDER BY 2");
		// Rows start at row 1, column 0, leaving the title row alone; ORDER BY 2 fixes the order
		// so that a sits above b.
		GeneradorXls.generaXls(plantilla, salida, rs, 1, 0);

		HSSFSheet hoja = leeSalida();
		assertEquals("a", texto(hoja, 1, 0));
		assertEquals("1", texto(hoja, 1, 1));
		assertEquals("b", texto(hoja, 2, 0));
		assertEquals("2", texto(hoja, 2, 1));
	}

	@Test
	public void rechazaSalidaSinXlsYAtributoSinGetter() {
		// Pairs each output path with its expected message: the .txt path fails the extension
		// check, and the valid path then fails because Registro has no getter for edad, with the
		// message ending in the class's toString.
		String[] salidas = {temporal.getRoot() + "/reporte.txt", salida};
		Columna[] columnas = {new Columna("Nombre", "nombre"), new Columna("Edad", "edad")};
		String[] mensajes = {"El archivo de salida debe ser un archivo con extension XLS",
				"El metodo 'getter' para el atributo 'edad' no se encontro en el objeto " + Registro.class};
		for (int i = 0; i < salidas.length; i++) {
			try {
				GeneradorXls.generaXlsObjeto(plantilla, salidas[i], Arrays.asList(registro("uno", 1)), columnas, 0, 0, false, (short) 0, (short) 0);
				fail("Se esperaba: " + mensajes[i]);
			} catch (Exception e) {
				assertEquals(mensajes[i], e.getMessage());
			}
		}
	}
}
