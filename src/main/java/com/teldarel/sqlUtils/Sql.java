package com.teldarel.sqlUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Clase que encapsula llamadas simples a la base de datos; requiere manejo de recursos, consultas capturadas en String's, control de tipos de datos
 * de las variables, y algunos metodos utilitarios
 */

public class Sql 
{
	/**
	 * Ejecuta una consulta, y retorna un ArrayList<String> con los datos de la primera columna del RS
	 * @param con        Objeto Connection de una conexion ABIERTA a la DB
	 * @param sql        String que contiene la consulta a ejecutar
	 * @param parametros Array de Objetos con los parametros para reemplazar la '?' en la consulta, ver tipos de datos soportados en el metodo 'ingresaParametros'
	 * @return ArrayList<String> con los registros de la primera columna
	 * @throws SQLException
	 * @throws FileNotFoundException
	 * @throws DataTypeSQLException 
	 */ 
	public static ArrayList<String> ejecutaConsultaColumna (Connection con, String sql, Object[] parametros) throws SQLException,FileNotFoundException,DataTypeSQLException
	{			
		// The list holds one entry per row, in result-set order. A SQL NULL in the first column is
		// added as a null element, so the list size always equals the row count.
		ArrayList<String> resultado = new ArrayList<String>();
			
		// The statement is prepared before the try block, so a failure here leaves nothing to
		// close. Everything created after this point is released by the finally blocks.
		PreparedStatement pst = con.prepareStatement (sql);
		try 
		{
			// A null array is treated as "no parameters". The SQL must then contain no '?'
			// placeholders, or execution fails in the driver.
			parametros = (parametros == null) ? new Object[0] : parametros;
			ingresaParametros(pst, parametros);
						
			ResultSet rs = pst.executeQuery ();
	
			try 
			{
				while (rs.next ()) 
				{
                    resultado.add(rs.getString (1));
				}
	 		}
			finally 
			{
	     		// The result set is closed before the statement, in the reverse order of creation,
	     		// even when reading a row throws.
	     		rs.close();
	 		}
		}
		finally 
		{
	 	    pst.close ();
		}
				
		return resultado;
	}	
	
	/**
	 * Ejecuta una consulta, y retorna un ArrayList<String> con los datos de la primera fila del RS (puede ser mas de una columna)
	 * @param con        Objeto Connection de una conexion ABIERTA a la DB
	 * @param sql        String que contiene la consulta a ejecutar
	 * @param parametros Array de Objetos con los parametros para reemplazar la '?' en la consulta, ver tipos de datos soportados en el metodo 'ingresaParametros'
	 * @return ArrayList<String> con los resultados de la primera fila
	 * @throws SQLException
	 * @throws FileNotFoundException
	 * @throws DataTypeSQLException 
	 */ 	
	public static ArrayList<String> ejecutaConsultaFila (Connection con, String sql, Object[] parametros) throws SQLException,FileNotFoundException,DataTypeSQLException
	{
		// Only the first row is read. An empty result gives an empty list, not null, and any
		// further rows are ignored.
		ArrayList<String> resultado = new ArrayList<String>();		
		PreparedStatement pst = con.prepareStatement (sql);
	
		try 
		{						
			parametros = (parametros == null) ? new Object[0] : parametros;
			ingresaParametros(pst, parametros);
			
			ResultSet rs = pst.executeQuery ();
	
			try 
			{
				if (rs.next ()) 
				{
					ResultSetMetaData rsm = rs.getMetaData ();	  
					int columnas            = rsm.getColumnCount();
	     
					// JDBC columns are numbered from 1, hence i+1. For a three-column row this
					// reads columns 1, 2 and 3 in order.
					for(int i=0;i<columnas;i++) 
					{		
                        resultado.add(rs.getString(i+1));
					}
				}
			}
			finally 
			{
				rs.close ();
			}
		}
		finally 
		{
	    	pst.close ();
		}
						
		return resultado;
	}
	
	/**
	 * Ejecuta una consulta y retorna el primer campo de la primera fila como double, o 0 si no hay resultado
	 */
	public static double ejecutaConsultaDouble (Connection con, String sql, Object[] parametros) throws SQLException,FileNotFoundException,DataTypeSQLException
	{
		// Zero is returned both when there are no rows and when the first field is SQL NULL,
		// because getDouble maps NULL to 0. Callers cannot tell these two cases apart from the
		// return value.
		double resultado = 0;
		PreparedStatement pst = con.prepareStatement (sql);
		try 
		{
			parametros = (parametros == null) ? new Object[0] : parametros;
			ingresaParametros(pst, parametros);
			
			ResultSet rs = pst.executeQuery ();
			try 
			{
				if (rs.next ()) 
				{
					resultado = rs.getDouble(1);
				}
			}
			finally 
			{
				rs.close ();
			}
		}
		finally 
		{
			pst.close ();
		}
		
		return resultado;
	}
	
	/**
	 * Ejecuta una consulta y retorna el primer campo de la primera fila como long, o 0 si no hay resultado
	 */
	public static long ejecutaConsultaLong (Connection con, String sql, Object[] parametros) throws SQLException,FileNotFoundException,DataTypeSQLException
	{
		// As with the double variant, "no row" and a NULL value both come back as 0.
		long resultado = 0L;
		PreparedStatement pst = con.prepareStatement (sql);
		try 
		{
			parametros = (parametros == null) ? new Object[0] : parametros;
			ingresaParametros(pst, parametros);
			
			ResultSet rs = pst.executeQuery ();
			try 
			{
				if (rs.next ()) 
				{
					resultado = rs.getLong(1);
				}
			}
			finally 
			{
				rs.close ();
			}
		}
		finally 
		{
			pst.close ();
		}
		
		return resultado;
	}
	
	/**
	 * Ejecuta una consulta y retorna el primer campo de la primera fila como int, o 0 si no hay resultado
	 */
	public static int ejecutaConsultaInt (Connection con, String sql, Object[] parametros) throws SQLException,FileNotFoundException,DataTypeSQLException
	{
		// As with the double variant, "no row" and a NULL value both come back as 0.
		int resultado = 0;
		PreparedStatement pst = con.prepareStatement (sql);
		try 
		{
			parametros = (parametros == null) ? new Object[0] : parametros;
			ingresaParametros(pst, parametros);
			
			ResultSet rs = pst.executeQuery ();
			try 
			{
				if (rs.next ()) 
				{
					resultado = rs.getInt(1);
				}
			}
			finally 
			{
				rs.close ();
			}
		}
		finally 
		{
			pst.close ();
		}
		
		return resultado;
	}
	
	/**
	 * Ejecuta una consulta y retorna el primer campo de la primera fila como String, o null si no hay resultado
	 */
	public static String ejecutaConsultaString (Connection con, String sql, Object[] parametros) throws SQLException,FileNotFoundException,DataTypeSQLException
	{
		// Null is returned both for "no row" and for a NULL first field.
		String resultado = null;
		PreparedStatement pst = con.prepareStatement (sql);
		try 
		{
			parametros = (parametros == null) ? new Object[0] : parametros;
			ingresaParametros(pst, parametros);
			
			ResultSet rs = pst.executeQuery ();
			try 
			{
				if (rs.next ()) 
				{
					resultado = rs.getString(1);
				}
			}
			finally 
			{
				rs.close ();
			}
		}
		finally 
		{
			pst.close ();
		}
		
		return resultado;
	}
	
	/**
	 * Ejecuta una consulta y retorna el primer campo de la primera fila como Timestamp, o null si no hay resultado
	 */
	public static Timestamp ejecutaConsultaTimestamp (Connection con, String sql, Object[] parametros) throws SQLException,FileNotFoundException,DataTypeSQLException
	{
		// Null is returned both for "no row" and for a NULL first field.
		Timestamp resultado = null;
		PreparedStatement pst = con.prepareStatement (sql);
		try 
		{
			parametros = (parametros == null) ? new Object[0] : parametros;
			ingresaParametros(pst, parametros);
			
			ResultSet rs = pst.executeQuery ();
			try 
			{
				if (rs.next ()) 
				{
					resultado = rs.getTimestamp(1);
				}
			}
			finally 
			{
				rs.close ();
			}
		}
		finally 
		{
			pst.close ();
		}
		
		return resultado;
	}
	
	/**
	 * Ejecuta una sentencia de actualizacion y retorna el numero de filas afectadas
	 */
	public static int ejecutaInsert (Connection con, String sql, Object[] parametros) throws SQLException,FileNotFoundException,DataTypeSQLException
	{
		// The return value is the driver's update count, such as the number of rows inserted,
		// updated or deleted.
		int resultado = 0;
		PreparedStatement pst = con.prepareStatement (sql);
		try 
		{
			parametros = (parametros == null) ? new Object[0] : parametros;
			ingresaParametros(pst, parametros);
			
			// executeUpdate is used, so the statement must not return a result set.
			resultado = pst.executeUpdate ();
		}
		finally 
		{
			pst.close ();
		}
		
		return resultado;
	}
	
	/**
	 * Ejecuta una consulta y retorna una lista de objetos de la clase 'claseRegistro', asignando cada columna
	 * mediante el setter cuyo nombre es "set" + nombre de la columna (sin distinguir mayusculas)
	 * Para los campos boolean, 'S' o 'Y' se evaluan como true
	 */
	public static ArrayList<?> ejecutaConsultaObjeto (Class<?> claseRegistro, Connection con, String sql, Object[] parametros) throws SQLException, 
	                                                                                                                                InstantiationException, 
	                                                                                                                                IllegalAccessException, 
	                                                                                                                                InvocationTargetException, 
	                                                                                                                                DataTypeSQLException, 
	                                                                                                                                ParseException, 
	                                                                                                                                FileNotFoundException
	{
		// One new instance of claseRegistro is created per row. The class therefore needs an
		// accessible no-argument constructor, or newInstance throws.
		ArrayList<Object> resultado = new ArrayList<Object>();
		PreparedStatement pst = con.prepareStatement (sql);
		try 
		{
			parametros = (parametros == null) ? new Object[0] : parametros;
			ingresaParametros(pst, parametros);
			
			ResultSet rs = pst.executeQuery ();
			try 
			{
				// Column names are collected once, before iterating, and are reused for every row.
				ResultSetMetaData rsm = rs.getMetaData ();
				ArrayList<String> columnas = new ArrayList<String>();
				for (int i = 1; i <= rsm.getColumnCount(); i++)
				{
					columnas.add(rsm.getColumnName(i));
				}
				
				while (rs.next ()) 
				{
					Object registro = claseRegistro.newInstance();
					for (int i = 0; i < columnas.size(); i++)
					{
						// The value is read by column name, not by position. If two columns share
						// a name, the driver decides which one is returned.
						String campo = rs.getString(columnas.get(i));
						// Every public method, including inherited ones, is scanned for each
						// column. A column with no matching setter is silently skipped.
						Method[] metodos = claseRegistro.getMethods();
						for (int j = 0; j < metodos.length; j++)
						{
							// The match is "set" plus the column name, ignoring case. For example,
							// column NOMBRE matches setNombre or setnombre. Every overload with
							// that name is invoked.
							if (metodos[j].getName().equalsIgnoreCase("set" + columnas.get(i)))
							{
								// getParameterTypes()[0] is taken from the first parameter only. A
								// primitive prints as "int"; a class prints as "class
								// java.lang.String", which the next line reduces to "String".
								String tipo = metodos[j].getParameterTypes()[0].toString();
								tipo = (tipo.indexOf('.') >= 0) ? tipo.substring(tipo.lastIndexOf('.') + 1) : tipo;
								
								if (tipo.equalsIgnoreCase("String"))
								{
									metodos[j].setAccessible(true);
									metodos[j].invoke(registro, campo);
								}
								else if (tipo.equalsIgnoreCase("int"))
								{
									metodos[j].setAccessible(true);
									// Null or blank numeric text becomes "0", so the setter
									// receives 0 rather than failing. Text that is not a valid
									// number still throws NumberFormatException.
									campo = (campo != null && !campo.trim().equals("")) ? campo.trim() : "0";
									metodos[j].invoke(registro, Integer.parseInt(campo));
								}
								else if (tipo.equalsIgnoreCase("long"))
								{
									metodos[j].setAccessible(true);
									campo = (campo != null && !campo.trim().equals("")) ? campo.trim() : "0";
									metodos[j].invoke(registro, Long.parseLong(campo));
								}
								else if (tipo.equalsIgnoreCase("double"))
								{
									metodos[j].setAccessible(true);
									campo = (campo != null && !campo.trim().equals("")) ? campo.trim() : "0";
									metodos[j].invoke(registro, Double.parseDouble(campo));
								}
								else if (tipo.equalsIgnoreCase("float"))
								{
									metodos[j].setAccessible(true);
									campo = (campo != null && !campo.trim().equals("")) ? campo.trim() : "0";
									metodos[j].invoke(registro, Float.parseFloat(campo));
								}
								else if (tipo.equalsIgnoreCase("BigDecimal"))
								{
									metodos[j].setAccessible(true);
									// Unlike the primitive types, blank or null text passes null
									// to a BigDecimal setter instead of zero.
									campo = (campo != null && !campo.trim().equals("")) ? campo.trim() : null;
									metodos[j].invoke(registro, campo == null ? null : new BigDecimal(campo));
								}
								else if (tipo.equalsIgnoreCase("Timestamp"))
								{
									metodos[j].setAccessible(true);
									// When the column is NULL the setter is not called, so the
									// field keeps whatever the constructor set.
									if (campo != null)
									{
										// The text must begin in this pattern, for example
										// "2020-01-31 13:45:00". Trailing fractional seconds are
										// not parsed, and text that does not fit raises
										// ParseException.
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date date = sdf.parse(campo);
										Timestamp time = new Timestamp(date.getTime());
										metodos[j].invoke(registro, time);
									}
								}
								else if (tipo.equalsIgnoreCase("boolean"))
								{
									metodos[j].setAccessible(true);
									// Only "S" or "Y", ignoring case, count as true. NULL and any
									// other value, such as "N" or "1", count as false.
									boolean res = campo != null && (campo.equalsIgnoreCase("S") || campo.equalsIgnoreCase("Y"));
									metodos[j].invoke(registro, res);
								}
								else
								{
									// An unsupported setter type aborts the whole query. The
									// ResultSet and statement are still closed by the finally
									// blocks.
									throw new DataTypeSQLException("TIPO DE DATO " + tipo + " DEL BEAN NO SOPORTADO");
								}
							}
						}
					}
					resultado.add(registro);
				}
			}
			finally 
			{
				rs.close ();
			}
		}
		finally 
		{
			pst.close ();
		}
		
		return resultado;
	}
	
	/**
	 * Ejecuta una consulta; si 'debugMode' esta activo y hay Logger, registra la consulta con los placeholders '?'
	 * reemplazados por los parametros especificados
	 * @param con              Objeto Connection de una conexion ABIERTA a la DB
	 * @param sql              String que contiene la consulta a ejecutar
	 * @param parametros       Array de Objetos con los parametros para reemplazar la '?' en la consulta, ver tipos de datos soportados en el metodo 'ingresaParametros'
	 * @param log              Objeto Logger donde se registra la consulta
	 * @param posfijoMensaje   Mensaje adicional que se agrega despues de la consulta registrada
	 * @param debugMode        Campo para definir si se realizara o no la salida String
	 * @return ArrayList<String> con los registros de la primera columna
	 */
	public static ArrayList<String> ejecutaConsultaColumna (Connection con, String sql, Object[] parametros, Logger log, String posfijoMensaje, boolean debugMode) throws SQLException, 
	                                                                                                                BadNumberParameterException,
	                                                                                                                FileNotFoundException, 
	                                                                                                                DataTypeSQLException
	{
		// The log text is built only when both a logger is given and debugMode is on. Building it
		// also checks that the '?' count matches the parameters, and throws before the query runs.
		if (log != null && debugMode)
		{
			String consultaParametros = generaStringConsultaParametros(sql, parametros);			
			// The query is written at FATAL level, so it appears whatever threshold the logger is
			// configured with.
			log.fatal ("QUERY A EJECUTAR --> "+consultaParametros+ (posfijoMensaje!=null ? "; "+posfijoMensaje : ""));
		}
		// The logged text is only for display. The query itself still runs with bound parameters,
		// not the expanded string.
		return ejecutaConsultaColumna(con,sql,parametros);
	}	
	/**
	 * Ejecuta una consulta; si 'debugMode' esta activo y hay Logger, registra la consulta con los placeholders '?'
	 * reemplazados por los parametros especificados
	 * @param con              Objeto Connection de una conexion ABIERTA a la DB
	 * @param sql              String que contiene la consulta a ejecutar
	 * @param parametros       Array de Objetos con los parametros para reemplazar la '?' en la consulta, ver tipos de datos soportados en el metodo 'ingresaParametros'
	 * @param log              Objeto Logger donde se registra la consulta
	 * @param posfijoMensaje   Mensaje adicional que se agrega despues de la consulta registrada
	 * @param debugMode        Campo para definir si se realizara o no la salida String
	 * @return ArrayList<String> con los resultados de la primera fila
	 */
	public static ArrayList<String> ejecutaConsultaFila (Connection con, String sql, Object[] parametros, Logger log, String posfijoMensaje, boolean debugMode) throws SQLException, 
	                                                                                                                BadNumberParameterException,
	                                                                                                                FileNotFoundException, 
	                                                                                                                DataTypeSQLException
	{

		if (log != null && debugMode)
		{
			String consultaParametros = generaStringConsultaParametros(sql, parametros);			
			log.fatal ("QUERY A EJECUTAR --> "+consultaParametros+ (posfijoMensaje!=null ? "; "+posfijoMensaje : ""));
		}

		// Delegates after logging. Any parameter-count mismatch has already been raised by the
		// logging step.
		return ejecutaConsultaFila(con, sql, parametros);
	}	
	/**
	 * Ejecuta una consulta; si 'debugMode' esta activo y hay Logger, registra la consulta con los placeholders '?'
	 * reemplazados por los parametros especificados
	 * @param con              Objeto Connection de una conexion ABIERTA a la DB
	 * @param sql              String que contiene la consulta a ejecutar
	 * @param parametros       Array de Objetos con los parametros para reemplazar la '?' en la consulta, ver tipos de datos soportados en el metodo 'ingresaParametros'
	 * @param log              Objeto Logger donde se registra la consulta
	 * @param posfijoMensaje   Mensaje adicional que se agrega despues de la consulta registrada
	 * @param debugMode        Campo para definir si se realizara o no la salida String
	 * @return long con el resultado de la consulta
	 */
	public static long ejecutaConsultaLong (Connection con, String sql, Object[] parametros, Logger log, String posfijoMensaje, boolean debugMode) throws SQLException, 
	                                                                                                                      BadNumberParameterException,
	                                                                                                                      FileNotFoundException, 
	                                                                                                                      DataTypeSQLException
	{

		if (log != null && debugMode)
		{
			String consultaParametros = generaStringConsultaParametros(sql, parametros);			
			log.fatal ("QUERY A EJECUTAR --> "+consultaParametros+ (posfijoMensaje!=null ? "; "+posfijoMensaje : ""));
		}
		
		// Delegates after logging, with the same "no row or NULL gives 0" rule as the
		// three-argument variant.
		return ejecutaConsultaLong(con, sql, parametros);
	}		
	/**
	 * Ejecuta una consulta y retorna un entero o 0 si no encuentra resultado
	 * @param con              Objeto Connection de una conexion ABIERTA a la DB
	 * @param sql              String que contiene la consulta a ejecutar
	 * @param parametros       Array de Objetos con los parametros para reemplazar la '?' en la consulta, ver tipos de datos soportados en el metodo 'ingresaParametros'
	 * @param log              Objeto Logger donde se registra la consulta
	 * @param posfijoMensaje   Mensaje adicional que se agrega despues de la consulta registrada
	 * @param debugMode        Campo para definir si se realizara o no la salida String
	 * @return int con el resultado de la consulta
	 */
	public static int ejecutaConsultaInt (Connection con, String sql, Object[] parametros, Logger log, String posfijoMensaje, boolean debugMode) throws SQLException, 
	                                                                                                                    BadNumberParameterException,
	                                                                                                                    FileNotFoundException, 
	                                                                                                                    DataTypeSQLException
	{
		if (log != null && debugMode)
		{
			String consultaParametros = generaStringConsultaParametros(sql, parametros);			
			log.fatal ("QUERY A EJECUTAR --> "+consultaParametros+ (posfijoMensaje!=null ? "; "+posfijoMensaje : ""));
		}
		// Delegates after logging, with the same "no row or NULL gives 0" rule as the
		// three-argument variant.
		return ejecutaConsultaInt(con, sql, parametros);
	}
	
	/**
	 * Ejecuta una consulta; si 'debugMode' esta activo y hay Logger, registra la consulta con los placeholders '?'
	 * reemplazados por los parametros especificados
	 * @param con              Objeto Connection de una conexion ABIERTA a la DB
	 * @param sql              String que contiene la consulta a ejecutar
	 * @param parametros       Array de Objetos con los parametros para reemplazar la '?' en la consulta, ver tipos de datos soportados en el metodo 'ingresaParametros'
	 * @param log              Objeto Logger donde se registra la consulta
	 * @param posfijoMensaje   Mensaje adicional que se agrega despues de la consulta registrada
	 * @param debugMode        Campo para definir si se realizara o no la salida String
	 * @return Un String con el resultado de la consulta
	 */
	public static String ejecutaConsultaString (Connection con, String sql, Object[] parametros, Logger log, String posfijoMensaje, boolean debugMode) throws SQLException, 
	                                                                                                                     BadNumberParameterException,
	                                                                                                                     FileNotFoundException, 
	                                                                                                                     DataTypeSQLException
	{
		if (log != null && debugMode)
		{
			String consultaParametros = generaStringConsultaParametros(sql, parametros);			
			log.fatal ("QUERY A EJECUTAR --> "+consultaParametros+ (posfijoMensaje!=null ? "; "+posfijoMensaje : ""));
		}
		
		// Delegates after logging. Null means either no row or a NULL field.
		return ejecutaConsultaString(con, sql, parametros);
	}	
	/**
	 * Ejecuta una consulta; si 'debugMode' esta activo y hay Logger, registra la consulta con los placeholders '?'
	 * reemplazados por los parametros especificados
	 * @param con              Objeto Connection de una conexion ABIERTA a la DB
	 * @param sql              String que contiene la consulta a ejecutar
	 * @param parametros       Array de Objetos con los parametros para reemplazar la '?' en la consulta, ver tipos de datos soportados en el metodo 'ingresaParametros'
	 * @param log              Objeto Logger donde se registra la consulta
	 * @param posfijoMensaje   Mensaje adicional que se agrega despues de la consulta registrada
	 * @param debugMode        Campo para definir si se realizara o no la salida String
	 * @return Timestamp con el resultado de la consulta
	 */
	public static Timestamp ejecutaConsultaTimestamp (Connection con, String sql, Object[] parametros, Logger log, String posfijoMensaje, boolean debugMode) throws SQLException, 
	                                                                                                                     BadNumberParameterException,
	                                                                                                                     FileNotFoundException, 
	                                                                                                                     DataTypeSQLException
	{

		if (log != null && debugMode)
		{
			String consultaParametros = generaStringConsultaParametros(sql, parametros);			
			log.fatal ("QUERY A EJECUTAR --> "+consultaParametros+ (posfijoMensaje!=null ? "; "+posfijoMensaje : ""));
		}
			
		// Delegates after logging. Null means either no row or a NULL field.
		return ejecutaConsultaTimestamp(con, sql, parametros);
	}	
	/**
	 * Ejecuta una sentencia de actualizacion; si 'debugMode' esta activo y hay Logger, registra la sentencia con los placeholders '?'
	 * reemplazados por los parametros especificados
	 * @param con              Objeto Connection de una conexion ABIERTA a la DB
	 * @param sql              String que contiene la sentencia a ejecutar
	 * @param parametros       Array de Objetos con los parametros para reemplazar la '?' en la consulta, ver tipos de datos soportados en el metodo 'ingresaParametros'
	 * @param log              Objeto Logger donde se registra la sentencia
	 * @param posfijoMensaje   Mensaje adicional que se agrega despues de la sentencia registrada
	 * @param debugMode        Campo para definir si se realizara o no la salida String
	 * @return int con el numero de filas afectadas
	 */
	public static int ejecutaInsert (Connection con, String sql, Object[] parametros, Logger log, String posfijoMensaje, boolean debugMode) throws SQLException, 
	                                                                                                                  BadNumberParameterException,
	                                                                                                                  FileNotFoundException, 
	                                                                                                                  DataTypeSQLException
	{
		if (log != null && debugMode)
		{
			String consultaParametros = generaStringConsultaParametros(sql, parametros);			
			log.fatal ("QUERY A EJECUTAR --> "+consultaParametros+ (posfijoMensaje!=null ? "; "+posfijoMensaje : ""));
		}
				
		// Delegates after logging and returns the driver's update count.
		return ejecutaInsert(con, sql, parametros);
	}	
	/**
	 * Ejecuta una consulta; si 'debugMode' esta activo y hay Logger, registra la consulta con los placeholders '?'
	 * reemplazados por los parametros especificados
	 * @param claseRegistro    Objeto con la clase de tipo de dato que se tendra en el ArrayList<?> a obtener como resultado
	 * @param con              Objeto Connection de una conexion ABIERTA a la DB
	 * @param sql              String que contiene la consulta a ejecutar
	 * @param parametros       Array de Objetos con los parametros para reemplazar la '?' en la consulta, ver tipos de datos soportados en el metodo 'ingresaParametros'
	 * @param log              Objeto Logger donde se registra la consulta
	 * @param posfijoMensaje   Mensaje adicional que se agrega despues de la consulta registrada
	 * @param debugMode        Campo para definir si se realizara o no la salida String
	 * @return ArrayList<?> con un objeto por cada registro
	 */
	public static ArrayList<?> ejecutaConsultaObjeto (Class<?> claseRegistro, Connection con, String sql, Object[] parametros, 
	                                                  Logger log, String posfijoMensaje, boolean debugMode) throws InstantiationException, 
                                                                                                                   IllegalAccessException, 
                                                                                                                   InvocationTargetException, 
                                                                                                                   SQLException, 
                                                                                                                   DataTypeSQLException, 
                                                                                                                   ParseException, 
                                                                                                                   BadNumberParameterException, 
                                                                                                                   FileNotFoundException
	{
		if (log != null && debugMode)
		{
			String consultaParametros = generaStringConsultaParametros(sql, parametros);			
			log.fatal ("QUERY A EJECUTAR --> "+consultaParametros+ (posfijoMensaje!=null ? "; "+posfijoMensaje : ""));
		}
				
		// Delegates after logging. Every reflection and parsing exception of the mapper propagates
		// unchanged.
		return ejecutaConsultaObjeto(claseRegistro, con, sql, parametros);
	}	
	/**
	 * Ejecuta una consulta; si 'debugMode' esta activo y hay Logger, registra la consulta con los placeholders '?'
	 * reemplazados por los parametros especificados
	 * @param con              Objeto Connection de una conexion ABIERTA a la DB
	 * @param sql              String que contiene la consulta a ejecutar
	 * @param parametros       Array de Objetos con los parametros para reemplazar la '?' en la consulta, ver tipos de datos soportados en el metodo 'ingresaParametros'
	 * @param log              Objeto Logger donde se registra la consulta
	 * @param posfijoMensaje   Mensaje adicional que se agrega despues de la consulta registrada
	 * @param debugMode        Campo para definir si se realizara o no la salida String
	 * @return double con el resultado de la consulta
	 */
	public static double ejecutaConsultaDouble (Connection con, String sql, Object[] parametros, Logger log, String posfijoMensaje, boolean debugMode) throws SQLException,
	                                                                                                                      BadNumberParameterException, 
	                                                                                                                      FileNotFoundException, 
	                                                                                                                      DataTypeSQLException 
	             
	{
		if (log != null && debugMode)
		{
			String consultaParametros = generaStringConsultaParametros(sql, parametros);			
			log.fatal ("QUERY A EJECUTAR --> "+consultaParametros+ (posfijoMensaje!=null ? "; "+posfijoMensaje : ""));
		}		

		// Delegates after logging, with the same "no row or NULL gives 0" rule as the
		// three-argument variant.
		return ejecutaConsultaDouble (con, sql, parametros);
	}	
	
	
	/**
	 * Ejecuta un procedimiento y los parametros son ingresados al ===CallableStatement==
	 * Si 'debugMode' esta activo y hay Logger, registra la llamada con los parametros reemplazados
	 * @throws DataTypeSQLException 
	 */
	public static void ejecutaProcedure (Connection con, String sql, Object[] parametros, Logger log, 
                                         String posfijoMensaje, boolean debugMode) throws SQLException, 
                                                                                          BadNumberParameterException, 
                                                                                          DataTypeSQLException
	{
		if (log != null && debugMode)
		{
			String consultaParametros = generaStringConsultaParametros(sql, parametros);			
			// Procedure calls are labelled differently from queries in the log so the two can be
			// told apart.
			log.fatal ("PROCEDURE A EJECUTAR --> "+consultaParametros+ (posfijoMensaje!=null ? "; "+posfijoMensaje : ""));
		}		
		
		ejecutaProcedure(con,sql,parametros);
	}
	
	/**
	 * Ejecuta un procedimiento y los parametros son ingresados al ===CallableStatement==
	 * @throws DataTypeSQLException 
	 */
	public static void ejecutaProcedure (Connection con, String sql, Object[] parametros) throws SQLException, DataTypeSQLException 
	{
		// prepareCall is used so the SQL can use call syntax. Parameters are bound only as inputs,
		// and no output parameters are registered or read.
		CallableStatement cls = con.prepareCall (sql);
		try 
		{			
			parametros = (parametros == null) ? new Object[0] : parametros;
			ingresaParametros(cls, parametros);

			// Any result sets or update counts produced by the procedure are discarded when the
			// statement closes.
			cls.execute ();
		} 
		finally 
		{
			cls.close ();
		}		
		
	}	
	
	/**
	 * Builds a readable copy of the SQL with each '?' replaced by its parameter. For example,
	 * "WHERE a=? AND b=?" with {"x", 5} becomes "WHERE a='x' AND b=5".
	 */
	private static String generaStringConsultaParametros (String sql, Object[] parametros) throws BadNumberParameterException
	{
		String salida = "";
		int  indiceParametro       = 0;
		// A null array counts as zero parameters, so any '?' in the SQL then triggers the "more
		// expected" exception.
		parametros     = (parametros == null) ? new Object[0] : parametros;
		String tipo    = "";
		
		// Every '?' character is counted, including any inside quoted literals or comments in the
		// SQL.
		for (int i = 0 ; i < sql.length(); i++)
		{
			if (sql.charAt(i) == '?')
			{
				// Running out of parameters before running out of '?' means the SQL expects more
				// parameters than were supplied.
				if (indiceParametro == parametros.length)
				{
					throw new BadNumberParameterException("Numero de parametros no coinciden con consulta, se esperaban mas de: "+parametros.length+" parametro(s)");
				}
				// Class.toString gives "class java.lang.String", and the next line keeps the text
				// after the last dot, "String". A null parameter becomes the text "null".
				tipo = (parametros[indiceParametro] == null) ? "null" : parametros[indiceParametro].getClass().toString();
				tipo = tipo.substring(tipo.lastIndexOf('.')+1);				
				
				if (tipo.equalsIgnoreCase("String"))
				{
			    	// Only String values are wrapped in single quotes. Numbers, Timestamps and
			    	// Booleans are inserted through their toString form, and null is inserted
			    	// unquoted.
			    	salida += "'" + parametros[indiceParametro] + "'";
			    	indiceParametro++;
				} 
				else
				{					
					salida += parametros[indiceParametro];
					indiceParametro++;
				}
			}
			else
			{
				salida += String.valueOf(sql.charAt(i));
			}
		}
		// Leftover parameters after the last '?' are also rejected, so the counts must match
		// exactly.
		if (indiceParametro < parametros.length)
		{
			throw new BadNumberParameterException("Numero de parametros no coinciden con consulta, existe(n) "+(parametros.length-indiceParametro)+" parametro(s) de mas");
		}
		
		return salida;
	}
	
	/**
	 * Binds each parameter by position, starting at 1, choosing the setter from the value's
	 * runtime class. The position advances once per element, so the array order must match the
	 * order of the '?' placeholders.
	 */
	public static void ingresaParametros(CallableStatement cls,Object[] parametros) throws SQLException,DataTypeSQLException {
		int numeroParametro = 0;
		String tipo;
		for (Object param : parametros) {
			if (param == null) {
				numeroParametro++;
				// Nulls are bound as VARCHAR whatever the column type, because the runtime class
				// of a null cannot be known.
				cls.setNull (numeroParametro, Types.VARCHAR);								
			}			
			else {
				// The comparison uses the simple class name, ignoring case. This is why Short,
				// Long, Float, Double and Boolean wrappers match the lowercase names below.
				tipo = param.getClass().getName();
				if(tipo.indexOf('.')>=0)
					tipo = tipo.substring(tipo.lastIndexOf('.')+1);
							
				if (tipo.equalsIgnoreCase("String")) {
					numeroParametro++;
					cls.setString (numeroParametro, (String)param);					
				}
				else if (tipo.equalsIgnoreCase("Integer")) {
					numeroParametro++;
					cls.setInt (numeroParametro, (Integer)param);					
				}
				else if(tipo.equalsIgnoreCase("Int")){
					numeroParametro++;
					cls.setInt (numeroParametro, (Integer)param);					
				}
				else if(tipo.equalsIgnoreCase("short")){
					numeroParametro++;
					cls.setShort (numeroParametro, (Short)param);					
				}
				else if(tipo.equalsIgnoreCase("long")){
					numeroParametro++;
					cls.setLong (numeroParametro, (Long)param);					
				}
				else if(tipo.equalsIgnoreCase("float")){
					numeroParametro++;
					cls.setFloat (numeroParametro, (Float)param);					
				}
				else if(tipo.equalsIgnoreCase("double")){
					numeroParametro++;
					cls.setDouble (numeroParametro, (Double)param);					
				}
				else if(tipo.equalsIgnoreCase("Timestamp")) {
					numeroParametro++;
					cls.setTimestamp (numeroParametro, (Timestamp)param);					
				}
				else if (tipo.equalsIgnoreCase("boolean")) {
					numeroParametro++;
					// Booleans are stored as the one-character text "Y" or "N", the same
					// convention the bean mapper reads back as true.
					String campo = ((Boolean)param) ? "Y" : "N";
					cls.setString(numeroParametro, campo);					
				}
				else {
					// Any other class, including BigDecimal and File for callable statements,
					// stops binding with this exception. Parameters already bound are left on the
					// statement.
					throw new DataTypeSQLException("Tipo de dato "+param.getClass().getName()+" no soportado");
				}
			}
		}
		
	}
	/**
	 * Metodo que ingresa los parametros con la consulta en el DB segun el tipo de dato de la Clase Objeto param
	 * Si es un tipo de dato no soportado tirara un exception 
	 * @throws DataTypeSQLException 
	 */
	public static void ingresaParametros(PreparedStatement pst, Object[] parametros) throws SQLException, DataTypeSQLException,FileNotFoundException {
		// Same positional binding as the callable version. It additionally accepts BigDecimal and
		// File values.
		int numeroParametro = 0;
		String tipo = "";
		for (Object param : parametros) {									
			if (param == null) {
				numeroParametro++;
				// Nulls are bound as VARCHAR whatever the column type, because the runtime class
				// of a null cannot be known.
				pst.setNull (numeroParametro, Types.VARCHAR);								
			}			
			else {
				// The comparison uses the simple class name, ignoring case, so the wrapper classes
				// match the lowercase names below.
				tipo = param.getClass().getName();
				if(tipo.indexOf('.')>=0)
					tipo = tipo.substring(tipo.lastIndexOf('.')+1);
							
				if (tipo.equalsIgnoreCase("String")) {
					numeroParametro++;
					pst.setString (numeroParametro, (String)param);					
				}
				else if (tipo.equalsIgnoreCase("Integer")) {
					numeroParametro++;
					pst.setInt (numeroParametro, (Integer)param);					
				}
				else if(tipo.equalsIgnoreCase("BigDecimal")) {
					numeroParametro++;
					pst.setBigDecimal (numeroParametro, (BigDecimal)param);					
				}
				else if(tipo.equalsIgnoreCase("Int")){
					numeroParametro++;
					pst.setInt (numeroParametro, (Integer)param);					
				}
				else if(tipo.equalsIgnoreCase("short")){
					numeroParametro++;
					pst.setShort (numeroParametro, (Short)param);					
				}
				else if(tipo.equalsIgnoreCase("long")){
					numeroParametro++;
					pst.setLong (numeroParametro, (Long)param);					
				}
				else if(tipo.equalsIgnoreCase("float")){
					numeroParametro++;
					pst.setFloat (numeroParametro, (Float)param);					
				}
				else if(tipo.equalsIgnoreCase("double")){
					numeroParametro++;
					pst.setDouble (numeroParametro, (Double)param);					
				}
				else if(tipo.equalsIgnoreCase("Timestamp")) {
					numeroParametro++;
					pst.setTimestamp (numeroParametro, (Timestamp)param);					
				}
				else if(tipo.equalsIgnoreCase("File")){					
					numeroParametro++;
					System.out.println("Tamaño: "+((File)param).length());
					// The file is read whole and closed here, so no handle stays open on the statement.
					byte[] contenido = new byte[(int)((File)param).length()];
					try (FileInputStream is = new FileInputStream((File)param)) {
						new DataInputStream(is).readFully(contenido);
					} catch (FileNotFoundException e) {
						throw e;
					} catch (IOException e) {
						throw new SQLException(e);
					}
				    pst.setBinaryStream(numeroParametro, new ByteArrayInputStream(contenido), contenido.length);
				}
				else if (tipo.equalsIgnoreCase("boolean")) {
					numeroParametro++;
					// Booleans are stored as the one-character text "Y" or "N", the same
					// convention the bean mapper reads back as true.
					String campo = ((Boolean)param) ? "Y" : "N";
					pst.setString(numeroParametro, campo);					
				}
				else {
					throw new DataTypeSQLException("Tipo de dato "+param.getClass().getName()+" no soportado");
				}
			}
		}				
	}
	
}
