package com.teldarel.hojaCalculo;

import com.teldarel.hojaCalculo.dto.Columna;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.List;
import java.util.Objects;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/*
 * Esta clase agrupa la utilidad para generar ficheros XLS con Apache POI
 */
public class GeneradorXls {
	
	/**
	 * Copies the first sheet of the template and writes one row per element of datos, one cell per
	 * Columna, starting at filaInicial and columnaInicial. With headers on, the data starts one
	 * row lower. For example, filaInicial 2, columnaInicial 1, three columns and headers give a
	 * header in row 2, columns 1 to 3, and the first item in row 3.
	 */
	public static void generaXlsObjeto ( String pathPlantilla, String pathSalida, List< ? > datos, Columna[] columnas, int filaInicial, int columnaInicial, boolean escribeEncabezados, short colorFuenteEncabezado, short colorCeldaEncabezado ) throws Exception {
		
		if ( datos == null ) {
			throw new Exception ( "La data a insertar no puede ser NULL" ) ;
		}
		
		if ( pathPlantilla == null ) {
			throw new Exception ( "El path de la plantilla no puede ser NULL" ) ;
		}
		
		if ( pathSalida == null ) {
			throw new Exception ( "El path de salida no puede ser null" ) ;
		}
		
		if ( !pathPlantilla.toLowerCase().endsWith ( ".xls" ) ) {
			throw new Exception ( "La plantilla debe ser un archivo con extension XLS" ) ;
		}

		if ( !pathSalida.toLowerCase().endsWith ( ".xls" ) ) {
			throw new Exception ( "El archivo de salida debe ser un archivo con extension XLS" ) ;
		}
		
		if ( filaInicial < 0 ) {
			throw new Exception ( "La fila inicial no puede ser un valor menor a 0" ) ;
		}
		
		if ( columnaInicial < 0 ) {
			throw new Exception ( "La columna inicial no puede ser un valir menor a 0" ) ;
		}
		
		if ( columnas == null || columnas.length <= 0 ) {
			throw new Exception ( "Debe especificar las columnas a escribir en el reporte por medio del parametro Columnas[]" ) ;
		} 
	
		//Verifica que el primer objeto de la data tenga un getter por cada columna
		if ( datos.size() > 0 ) {
			// Only the first element is checked here, so every element must have these getters. An
			// element of another class without them fails later, at the getter lookup inside the
			// write loop.
			Object obj = datos.get(0) ;
			for ( int i = 0 ; i < columnas.length ; i ++ ) {
				try {
					if ( columnas[i] == null ) {
						throw new Exception ( "Columna en el indice " + i + " no puede ser nulo" ) ;
					}
					Class<?> bean = obj.getClass() ;
					// getMethod finds only public getters with no parameters, inherited ones
					// included.
					bean.getMethod (obtieneMetodoGetter ( columnas [ i ].getAtributoBean() ) ) ;
				} catch ( NoSuchMethodException ex ) {
					throw new Exception ( "El metodo 'getter' para el atributo '" + columnas [ i ].getAtributoBean() + "' no se encontro en el objeto " + obj.getClass().toString() ) ; 
				}
			}
		}
	
		for ( int i = 0 ; i < columnas.length ; i ++ ) {
			if ( columnas[i].getEtiqueta() == null || columnas[i].getEtiqueta().trim().equals ( "" ) ) {
				throw new Exception ( "El atributo 'etiqueta' no puede ser nulo o vacio en el objeto Columna con indice " + i ) ;
			}
			
			if ( columnas[i].getAtributoBean() == null || columnas[i].getAtributoBean().trim().equals ("") ) {
				throw new Exception ( "El atributo 'atributoBean' no puede ser nulo o vacio en el objeto Columna con indice " + i ) ;
			}
		}
		
		// The template is opened before the output stream, so a missing template fails before the
		// output file is created or truncated.
		FileInputStream instream = new FileInputStream ( pathPlantilla ) ;
		POIFSFileSystem fsin = new POIFSFileSystem ( instream ) ;
		
		// The true argument keeps the template's other nodes, such as macros, in the written file.
		HSSFWorkbook workbook = new HSSFWorkbook ( fsin, true ) ;
		HSSFSheet sheet = workbook.getSheetAt (0 ) ;
		HSSFRow row = null ;
		HSSFCell cell = null ;
		
		// An existing file at pathSalida is truncated here, before any row is written.
		FileOutputStream outstream =  new FileOutputStream ( pathSalida ) ;
		
		int colIndex = 0 ;
		int columna = columnaInicial ;
		int fila = filaInicial ;
		
		//Si se necesitan imprimir los encabezados de las columnas antes de la data en la hoja
		if ( escribeEncabezados ) {
			HSSFFont fuente = workbook.createFont() ;
			fuente.setColor ( colorFuenteEncabezado ) ;
			fuente.setBoldweight ( HSSFFont.BOLDWEIGHT_BOLD ) ;
			fuente.setFontHeightInPoints ( (short) 14 ) ;
			
			HSSFCellStyle estiloCelda = workbook.createCellStyle() ;
			estiloCelda.setFillForegroundColor ( colorCeldaEncabezado ) ;
			estiloCelda.setFillPattern ( HSSFCellStyle.SOLID_FOREGROUND ) ;
			estiloCelda.setAlignment ( HSSFCellStyle.ALIGN_CENTER ) ;
			estiloCelda.setVerticalAlignment ( HSSFCellStyle.VERTICAL_CENTER ) ;
			estiloCelda.setFont ( fuente ) ;
			
			// createRow gives a fresh row at this index, so any template content in the rows
			// written over is not kept.
			row = sheet.createRow ( fila ) ;
			fila = fila + 1 ;
			
			for ( int i = 0 ; i < columnas.length ; i ++ ) {
				colIndex = columna + i ;
				cell = row.createCell ( colIndex ) ;
				cell.setCellStyle ( estiloCelda ) ;
				cell.setCellValue ( getData ( columnas[i].getEtiqueta() ) ) ;
			}
		}

		for ( Object obj : datos ) {
			row = sheet.createRow ( fila ) ;
			for ( int i = 0 ; i < columnas.length ; i ++ ) {
				
				Method metodo = obj.getClass().getMethod ( obtieneMetodoGetter ( columnas[i].getAtributoBean() ) ) ;
				// Every value goes in as text through toString, numbers and dates included, so the
				// sheet never receives numeric cells. A null value leaves the cell empty.
				String dato = Objects.toString ( metodo.invoke ( obj ), null ) ;
				
				colIndex = columna + i ;
				cell = row.createCell ( colIndex ) ;
				
				cell.setCellValue  ( getData ( dato ) ) ;
			}
			fila ++ ;
		}
		
		// The whole workbook is built in memory and written only once, at the end.
		workbook.write ( outstream ) ;
		
		instream.close() ;
		outstream.close() ;
	}
	
	/**
	 * Genera un archivo XLS a partir de una plantilla en XLS en la ruta especificada
	 * @param pathPlantilla - (String) Indica la ruta hacia la plantilla
	 * @param pathSalida - (String) Indica la ruta hacia el archivo de salida
	 * @param data - Resultado de la consulta SQL
	 * @param filaInicial - (int) Indica la fila inicial sobre la cual se debe colocar la informacion
	 * @param columnaInicial - (int) Indica la columna inicial sobre la cual se debe colocar la información
	 * @throws Exception - En caso de error emite una excepcion tipo Exception con la descripcion del error
	 */
	public static void generaXls ( String pathPlantilla, String pathSalida, ResultSet data, int filaInicial, int columnaInicial ) throws Exception {
		if ( data == null ) {
			throw new Exception ( "La data a insertar no puede ser NULL" ) ;
		}
		
		if ( pathPlantilla == null ) {
			throw new Exception ( "El path de la plantilla no puede ser NULL" ) ;
		}
		
		if ( pathSalida == null ) {
			throw new Exception ( "El path de salida no puede ser null" ) ;
		}
		
		if ( !pathPlantilla.toLowerCase().endsWith ( ".xls" ) ) {
			throw new Exception ( "La plantilla debe ser un archivo con extension XLS" ) ;
		}

		if ( !pathSalida.toLowerCase().endsWith ( ".xls" ) ) {
			throw new Exception ( "El archivo de salida debe ser un archivo con extension XLS" ) ;
		}
		
		if ( filaInicial < 0 ) {
			throw new Exception ( "La fila inicial no puede ser un valor menor a 0" ) ;
		}
		
		if ( columnaInicial < 0 ) {
			throw new Exception ( "La columna inicial no puede ser un valir menor a 0" ) ;
		}
		
		
		FileInputStream instream = new FileInputStream ( pathPlantilla ) ;
		POIFSFileSystem fsin = new POIFSFileSystem ( instream ) ;
		
		HSSFWorkbook workbook = new HSSFWorkbook ( fsin, true ) ;
		HSSFSheet sheet = workbook.getSheetAt (0 ) ;
		HSSFRow row = null ;
		HSSFCell cell = null ;
		
		FileOutputStream outstream =  new FileOutputStream ( pathSalida ) ;
		
		int colIndex = 0 ;
		int columna = columnaInicial ;
		int fila = filaInicial ;
		
		// Writes every column of each row in result set order, with no headers.
		while ( data.next() ) {
			row = sheet.createRow ( fila ) ;
			for ( int i = 0 ; i < data.getMetaData().getColumnCount() ; i ++ ) {
				colIndex = columna + i ;
				cell = row.createCell ( colIndex ) ;
				
				// JDBC columns are numbered from 1, while sheet columns are offset from
				// columnaInicial starting at 0.
				cell.setCellValue  ( getData ( data.getString ( i + 1 ) ) ) ;
			}
			fila ++ ;
		}
		
		workbook.write ( outstream ) ;
		
		instream.close() ;
		outstream.close() ;
	}
	
	private static HSSFRichTextString getData ( String dato ) {
		return new HSSFRichTextString ( dato ) ;
	}
	
	/**
	 * Builds the bean getter name by upper-casing the first letter, so "nombre" gives "getNombre".
	 * A null or empty name gives an empty string. Boolean "is" getters are never produced.
	 */
	private static String obtieneMetodoGetter ( String atributo ) {
		String resultado = "" ;
		
		if ( atributo == null || atributo.isEmpty() ) return resultado ;
		
		String inicioCamelCase = atributo.substring (0, 1 ) ;
		String resto = atributo.substring ( 1 ) ;
		
		inicioCamelCase = inicioCamelCase.toUpperCase() ;
		
		resultado = "get" + inicioCamelCase + resto ;
		
		return resultado ;
	} 
}
