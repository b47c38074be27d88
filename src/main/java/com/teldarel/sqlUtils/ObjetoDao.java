/*
 * Maps objects of one annotated class to rows of one database table and runs SELECT, INSERT,
 * UPDATE and DELETE on them through JDBC using reflection. The constructor reads @AnotacionTabla,
 * @AnotacionCampo, @AnotacionId and @AnotacionLlave once. From them it builds the
 * attribute-to-column map, the id attribute and the key attributes. Each public operation then
 * builds its SQL from that map, moves values through getters and setters found by name, and binds
 * them with Sql.ingresaParametros. Inserts and updates first run a COUNT over the key columns and
 * raise RegistroDuplicadoException on a match. The caller supplies the Connection; statements and
 * result sets are closed here, and no commit is issued.
 */
package com.teldarel.sqlUtils;

import com.teldarel.UtilsException.RegistroDuplicadoException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A is the mapped entity type; the constructor checks the Class passed in, and verificaClaseObjeto
 * checks each record against it at run time.
 */
public class ObjetoDao <A>
{
	
	
	/**
	 * Assigned only after every annotation check in the constructor has passed; records must match
	 * this class name exactly.
	 */
	private Class<?> claseObjeto;
	/**
	 * Attribute name to column name, filled only by the constructor; column names are unique
	 * because a repeated one is rejected there.
	 */
	private Hashtable<String, String> campos;
	private ArrayList<String> llaves;
	private String tabla;
	
	
	private String idAtributo;
	private String idCampo;

	
	private org.apache.log4j.Logger log;
	/**
	 * Queries are logged only while this is true and log is not null.
	 */
	private boolean activaLog;
	

	@SuppressWarnings("rawtypes")
	
	
	public ObjetoDao(Class<?> claseObjeto, org.apache.log4j.Logger log, boolean activaLog) throws Exception
	{
		
		// All mapping rules are checked here, so a class with bad annotations fails at
		// construction rather than at the first query.
		AnotacionTabla anotacionTabla = claseObjeto.getAnnotation(AnotacionTabla.class);
	 	
			if(anotacionTabla == null)
				throw new Exception("Imposible localizar la anotacion de clase @AnotacionTabla en la clase " + claseObjeto.getName());
			
			tabla = anotacionTabla.tabla();
			
			if(tabla == null || tabla.trim().equals(""))
				throw new Exception("Imposible localizar la anotacion de clase @AnotacionTabla en la clase " + claseObjeto.getName());
			
			
			// Only fields declared in this class itself are scanned; fields inherited from a
			// superclass are never mapped.
			final Field atributos[] = claseObjeto.getDeclaredFields();
			
			if(atributos.length <= 0)
				throw new Exception("La clase " + claseObjeto.getName() + " no posee atributos");
			
			
			campos = new Hashtable<String, String>();
			llaves = new ArrayList<String>();
			
			for(Field atributo : atributos)
			{
				AnotacionCampo anotacionCampo = atributo.getAnnotation(AnotacionCampo.class);
				
				if(anotacionCampo != null)
				{
					
					String nombreCampoTabla = anotacionCampo.campo();
					
					if(nombreCampoTabla == null || nombreCampoTabla.trim().equals(""))
						throw new Exception("Imposible obtener la anotacion del atributo " + atributo.getName() + " en la clase " + claseObjeto.getName());
					
					// Checks against the values, so two attributes both mapped to, say, NOMBRE
					// fail here, naming the second attribute.
					if(campos.containsValue(nombreCampoTabla))
					{
						throw new Exception("Campo " + nombreCampoTabla + " de la tabla " + tabla + " ya ha sido anotada anteriormente en el atributo " + atributo.getName());
					}
					
					campos.put(atributo.getName(), nombreCampoTabla);
					
					AnotacionId anotacionId = atributo.getAnnotation(AnotacionId.class);
					
					if(anotacionId != null)
					{
						// A second @AnotacionId field is rejected, so there is at most one id.
						if(idAtributo != null)
						{
							throw new Exception("La anotacion @AnotacionId ya habia sido definida anteriormente en el atributo: " + idAtributo + " clase: " + claseObjeto.getName());
						}
						
						idAtributo = atributo.getName();
						idCampo = nombreCampoTabla;
						
					}
					
					
					// Key annotations are read only inside this branch, so @AnotacionLlave on a
					// field without @AnotacionCampo is ignored.
					AnotacionLlave anotacionLlave = atributo.getAnnotation(AnotacionLlave.class);
					
					if(anotacionLlave != null)
					{
						llaves.add(atributo.getName());
					}
					
					
				}
			}
			
			// Guarantees campos is non-empty, which lets the SQL builders strip a trailing comma
			// without checking.
			if(campos.size() <= 0)
				throw new Exception("No se encontraron anotaciones para los atributos de la clase " + claseObjeto.getName() + " defina las anotaciones equivalentes a los campos de la tabla " + tabla);
			
			if(idAtributo == null)
			{
				throw new Exception("No se encontro la anotacion @AnotacionId en los atributos de la clase " + claseObjeto.getName());
			}
			
			this.claseObjeto = claseObjeto;
			
			this.log = log;
			this.activaLog = activaLog;
	
	}
	
	
	
	
	
	
	/**
	 * Reads every row of the table with no WHERE clause and no bound parameters.
	 */
	public List<A> obtieneTodos(Connection con) throws Exception
	{
		
		if(con == null)
			throw new Exception("Conexion no puede ser null");
		
		String query = armaSelect();
		
		
		return obtenerValores(con, query, new Object[]{});
		
	}
	
	
	
	
	@SuppressWarnings("unchecked")
	public A obtieneRegistroPorId(Connection con, A registro) throws Exception
	{
		
		if(con == null)
			throw new Exception("La conexion no puede ser null");
		
		if(registro == null)
			throw new Exception("Objeto registro no puede ser null");
		
		// Rejects subclasses too, because names are compared exactly.
		verificaClaseObjeto(registro);
		
		// The id getter is looked up by name on each call; for an attribute idUsuario any public
		// method named getidusuario in any case matches.
		Method metodoObtieneId = obtieneGetSetAtributo(idAtributo, claseObjeto, "get");
		
		
		Object idRegistro = metodoObtieneId.invoke(registro);
		
		if(idRegistro == null)
			throw new Exception("No se encuentra informacion en el campo ID de la clase " + registro.getClass().getName());
		
		
		
		// armaSelect ends with a space, so this yields for example " SELECT ID,NOMBRE FROM T WHERE
		// ID = ?".
		String query = armaSelect() + "WHERE " + idCampo + " = ?";
		
		escribeLog(query, new Object[]{idRegistro});
		
		
		List<A> listaResultado = obtenerValores(con, query, new Object[]{idRegistro});
		
		// No matching row gives null; with more than one row only the first is returned.
		if(listaResultado.size() == 0)
			return null;
		
		return listaResultado.get(0);
		
		
		
		
	}
	
	
	/**
	 * Writes every mapped column except the id, matched by the record's id; throws if no row was
	 * changed.
	 */
	public void actualizaRegistroPorId(Connection con, A registro) throws Exception, RegistroDuplicadoException
	{
		
		if(con == null)
			throw new Exception("Conexion no puede ser null");
		
		if(registro == null)
			throw new Exception("Objeto a actualizar no puede ser null");
		
		verificaClaseObjeto(registro);
		
		// The duplicate check runs first and excludes the record's own row, so keeping its current
		// key values is allowed.
		verificaRepetido(con, registro, true);
		
		Method metodoObtieneId = obtieneGetSetAtributo(idAtributo, claseObjeto, "get");
		
		Object idRegistro = metodoObtieneId.invoke(registro);
		
		if(idRegistro == null)
			throw new Exception("No se encuentra informacion en el campo ID de la clase " + registro.getClass().getName());
		
		ArrayList<Object> objetosQuery = armaUpdate();
		String query = (String) objetosQuery.get(0);
		ArrayList<String> ordenCampos = (ArrayList<String>) objetosQuery.get(1);
		query += "WHERE " + idCampo + " = ? ";
		
		// One slot per SET column plus one for the id: three non-id columns give four parameters,
		// the id at index 3.
		Object[] parametros = new Object[ordenCampos.size() + 1];
		
		// ordenCampos was built in the same loop that wrote the SET list, so parameter i lines up
		// with the i-th placeholder.
		for(int i = 0; i < ordenCampos.size(); i++)
		{
			Method metodoGet = obtieneGetSetAtributo(ordenCampos.get(i), claseObjeto, "get");
			parametros[i] = metodoGet.invoke(registro);
		}
		
		parametros[ordenCampos.size()] = idRegistro; //// <-----   OJO, ASUMIENDO QUE EL ID ESTA AL FINAL
		
		escribeLog(query, parametros);
		actualizaRegistro(con, query, parametros, false);
		
	}
	
	
	
	/**
	 * Deletes by id only; no duplicate check is needed and zero affected rows throws in
	 * actualizaRegistro.
	 */
	public void eliminaRegistroPorId(Connection con, A registro) throws Exception
	{
		
		if(con == null)
			throw new Exception("Conexion no puede ser null");
		
		if(registro == null)
			throw new Exception("Objeto a actualizar no puede ser null");
		
		verificaClaseObjeto(registro);
		
		
		Method metodoObtieneId = obtieneGetSetAtributo(idAtributo, claseObjeto, "get");
		
		Object idRegistro = metodoObtieneId.invoke(registro);
		
		if(idRegistro == null)
			throw new Exception("No se encuentra informacion en el campo ID de la clase " + registro.getClass().getName());
		
		
		String query = armaDelete();
		
		query += "WHERE " + idCampo + " = ? ";
		
		Object[] params = new Object[]{idRegistro};
		
		escribeLog(query, params);
		actualizaRegistro(con, query, params, false);
		
		
	}
	
	
	/**
	 * sinLlaveAutoIncremental true means the record's own id is inserted; false leaves the id
	 * column out so the database generates it.
	 */
	@SuppressWarnings("unchecked")
	public void insertaRegistroNuevo(Connection con, A registro, boolean sinLlaveAutoIncremental) throws RegistroDuplicadoException, Exception
	{
		
		if(con == null)
			throw new Exception("Conexion no puede ser null");
		
		if(registro == null)
			throw new Exception("Objeto a actualizar no puede ser null");
		
		verificaClaseObjeto(registro);
		
		verificaRepetido(con, registro, false);
		
		// The flag is passed as includeId, so the id column is in the column list only when
		// sinLlaveAutoIncremental is true.
		ArrayList<Object> queryParams = armaInsert(sinLlaveAutoIncremental);
		String query = (String)queryParams.get(0);
		ArrayList<String> atributosOrdenados = (ArrayList<String>)queryParams.get(1);
		
		Object[] params = new Object[atributosOrdenados.size()];
		
		int indice = 0;
		for(String atributo : atributosOrdenados)
		{
			Method metodo = obtieneGetSetAtributo(atributo, claseObjeto, "get");
			params[indice] = metodo.invoke(registro);
			indice++;
		}
		
		escribeLog(query, params);
		// Generated keys are requested only when the id column was left out of the INSERT.
		Object idRegistro = actualizaRegistro(con, query, params, !sinLlaveAutoIncremental);
		
		// On success with a generated key, the new id is written back into the caller's object
		// through its setter.
		if(idRegistro != null)
		{

			Method metodoId = obtieneGetSetAtributo(idAtributo, claseObjeto, "set");
			metodoId.invoke(registro, idRegistro);
			
		}
		
		
	}
	

	
	/**
	 * Defaults to a database-generated id.
	 */
	public void insertaRegistroNuevo(Connection con, A registro) throws RegistroDuplicadoException, Exception
	{
		insertaRegistroNuevo(con, registro, false);
	}
	
	
	private void verificaClaseObjeto(A objeto) throws Exception
	{
		
		if(!objeto.getClass().getName().equals(claseObjeto.getName()))
			throw new Exception("La clase " + objeto.getClass().getName() + " no corresponde a la clase " + claseObjeto.getName() + " debe enviar un objeto de clase " + claseObjeto.getName());
		
	}
	
	
	
	
	/**
	 * Returns the first public method, inherited ones included, whose name equals tipo plus
	 * atributo ignoring case; a boolean attribute therefore needs a get-prefixed getter, and no
	 * match throws.
	 */
	private Method obtieneGetSetAtributo(String atributo, Class<?> clase, String tipo) throws Exception
	{
		
		Method[] m = clase.getMethods();
		for(Method metodo : m)
		{
			
			if(metodo.getName().equalsIgnoreCase(tipo + atributo))
			{
				return metodo;
			}
		}
		
		throw new Exception("No se encontro metodo GET para atributo " + atributo + " en la clase " + clase.getName());
	}
	
	

	/**
	 * Joins the mapped column names with commas; campos is never empty, so a comma always exists
	 * to cut.
	 */
	private String armaCamposSelect()
	{
		
		String resultado = "";
		
		for(String elemento : campos.keySet())
		{
			
			resultado += campos.get(elemento) + ",";

		}
		
		// Drops the final comma: "ID,NOMBRE," becomes "ID,NOMBRE", returned as " ID,NOMBRE ".
		resultado = resultado.substring(0, resultado.lastIndexOf(','));
		
		
		return " " + resultado + " ";
		
	}
	
	
	private String armaSelect()
	{
		
		String resultado = "SELECT" + armaCamposSelect() + "FROM " + tabla;
		
		return " " + resultado + " ";
		
	}
	
	/**
	 * Returns a two-element list: index 0 is the UPDATE text without WHERE, index 1 the attribute
	 * names in SET order.
	 */
	private ArrayList<Object> armaUpdate()
	{
		ArrayList<Object> resultado = new ArrayList<Object>();
		ArrayList<Object> params = armaParametros();
		String campos = (String) params.get(0);
		
		String resultadoQuery = " UPDATE " + tabla + " SET "/* el where se agregara fuera */ + campos + " ";
		resultado.add(resultadoQuery);
		resultado.add(params.get(1));
		
		return resultado;
		
	}
	
	
	private String armaDelete()
	{
		return "DELETE FROM " + tabla + " ";
		
	}
	
	/**
	 * Returns a two-element list: index 0 the INSERT text, index 1 the attribute names whose
	 * values fill the placeholders in order.
	 */
	private ArrayList<Object> armaInsert(boolean sinLlaveAutoIncremental)
	{
		ArrayList<Object> resultado = new ArrayList<Object>();
		
		ArrayList<Object> params = armaParametrosInsert(sinLlaveAutoIncremental);
		
		String campos = (String)params.get(0);
		ArrayList<String> listaOrdenKeyCampos = (ArrayList<String>)params.get(1);
		
		String query = "INSERT INTO " + tabla + " (" + campos + ") VALUES (";
		
		// One "?," per column, so two columns give "VALUES (?,?,", then the last comma is cut and
		// ")" closed.
		for(String elemento : listaOrdenKeyCampos)
		{
			query += "?,";
		}		
		
		query = query.substring(0, query.lastIndexOf(','));
		query += ")";
		
		resultado.add(query);
		resultado.add(listaOrdenKeyCampos);
		
		return resultado;
		
	}
	
	
	/**
	 * Builds "COL = ?" pairs for every column but the id, for example " NOMBRE = ?,EDAD = ? ",
	 * plus the matching attribute order.
	 */
	private ArrayList<Object> armaParametros()
	{
		ArrayList<Object> resultado = new ArrayList<Object>();
		String resultadoParams = "";
		
		ArrayList<String> listaOrdenKeyCampos = new ArrayList<String>();

		
		for(String elemento : campos.keySet())
		{
			if(!elemento.equals(idAtributo))
			{
			
				resultadoParams += campos.get(elemento) + " = ?,";
				listaOrdenKeyCampos.add(elemento);
			}

		}
		
		// Needs at least one mapped column besides the id; with none, lastIndexOf returns -1 and
		// substring throws.
		resultadoParams = resultadoParams.substring(0, resultadoParams.lastIndexOf(','));
		resultadoParams = " " + resultadoParams + " ";
		
		resultado.add(resultadoParams);
		resultado.add(listaOrdenKeyCampos);
		
		return resultado;
		
	}
	
	
	/**
	 * When includeId is false the id attribute is skipped, so an entity with ID and NOMBRE yields
	 * " NOMBRE " and the list [nombre].
	 */
	private ArrayList<Object> armaParametrosInsert(boolean includeId)
	{
		ArrayList<Object> resultado = new ArrayList<Object>();
		String resultadoParams = "";
		
		ArrayList<String> listaOrdenKeyCampos = new ArrayList<String>();

		
		for(String elemento : campos.keySet())
		{
			if(!includeId && elemento.equals(idAtributo))
				continue;
			
			
			resultadoParams += campos.get(elemento) + ",";
			listaOrdenKeyCampos.add(elemento);

		}
		
		resultadoParams = resultadoParams.substring(0, resultadoParams.lastIndexOf(','));
		resultadoParams = " " + resultadoParams + " ";
		
		resultado.add(resultadoParams);
		resultado.add(listaOrdenKeyCampos);
		
		return resultado;
		
	}
	
	
	/**
	 * Creates one object per row through a public no-argument constructor and fills every mapped
	 * attribute by its setter.
	 */
	@SuppressWarnings("unchecked")
	private List<A> obtenerValores(Connection con, String query, Object[] parametros) throws Exception
	{
		List<A> listaResultado = new ArrayList<A>();
		
        PreparedStatement pst = con.prepareStatement(query);
        
        try
        {
            Sql.ingresaParametros(pst, parametros);
            ResultSet rs = pst.executeQuery();
            
            try
            {

            	while(rs.next())
            	{
            		
            		Object registroResultado = claseObjeto.newInstance();

            		
            		for(String elemento : campos.keySet())
            		{
            			
            			
            			// Both the setter and the getter are looked up for each column of each
            			// row; the getter's return type decides which ResultSet method reads the
            			// column.
            			Method metodoSet = obtieneGetSetAtributo(elemento, claseObjeto, "set");
            			
            			String tipoAtributo = obtieneGetSetAtributo(elemento, claseObjeto, "get").getReturnType().getName();
            			
            			// Reduces a qualified name to its simple name, so java.lang.Integer
            			// becomes Integer and java.sql.Timestamp becomes Timestamp; primitives
            			// such as int have no dot.
            			if(tipoAtributo.indexOf('.') >= 0)
            			{
            				tipoAtributo = tipoAtributo.substring(tipoAtributo.lastIndexOf('.') + 1);
            			}
            			
            			if(tipoAtributo.equalsIgnoreCase("String"))
            			{
            				
            				metodoSet.invoke(registroResultado, rs.getString(campos.get(elemento)));
            				
            			}
            			
            			else if(tipoAtributo.equalsIgnoreCase("int"))
            			{
            				
            				metodoSet.invoke(registroResultado, rs.getInt(campos.get(elemento)));
            				
            			}
            			
            			else if(tipoAtributo.equalsIgnoreCase("Integer"))
            			{
            				
            				// getInt returns 0 for SQL NULL, so wasNull lets an Integer attribute
            				// receive null instead of 0.
            				int valor = rs.getInt(campos.get(elemento));
            				metodoSet.invoke(registroResultado, rs.wasNull() ? null : valor);
            				
            			}
            			
            			
            			else if(tipoAtributo.equalsIgnoreCase("short"))
            			{
            				
            				metodoSet.invoke(registroResultado, rs.getShort(campos.get(elemento)));
            				
            			}
            			
            			
            			else if(tipoAtributo.equalsIgnoreCase("long"))
            			{
            				
            				metodoSet.invoke(registroResultado, rs.getLong(campos.get(elemento)));
            				
            			}
            			
            			
            			
            			else if(tipoAtributo.equalsIgnoreCase("float"))
            			{
            				
            				metodoSet.invoke(registroResultado, rs.getFloat(campos.get(elemento)));
            				
            			}
            			
            			
            			else if(tipoAtributo.equalsIgnoreCase("double"))
            			{
            				
            				metodoSet.invoke(registroResultado, rs.getDouble(campos.get(elemento)));
            				
            			}
            			
            			else if(tipoAtributo.equalsIgnoreCase("Timestamp"))
            			{
            				
            				metodoSet.invoke(registroResultado, rs.getTimestamp(campos.get(elemento)));
            				
            			}
            			
            			else if(tipoAtributo.equalsIgnoreCase("boolean"))
            			{
            				// 'S' o 'Y' se leen como true, NULL como false; Sql.ingresaParametros guarda true como 'Y'
            				String valor = rs.getString(campos.get(elemento));
            				metodoSet.invoke(registroResultado, "S".equalsIgnoreCase(valor) || "Y".equalsIgnoreCase(valor));
            				
            			}
            			
            			else
            			{
            				// Any other attribute type aborts the whole read; rows already built
            				// are discarded.
            				throw new Exception("Tipo de dato " + obtieneGetSetAtributo(elemento, claseObjeto, "get").getReturnType().getName() + " del atributo " + elemento + " de la clase " + claseObjeto.getName() + " no soportado ");
            			}
            			

            		}
            		
            		listaResultado.add((A) registroResultado);
            		
            	}

            }

            finally
            {
                // Nested finally blocks close the ResultSet and then the statement even when a row
                // fails to map.
                rs.close();
            }

        }

        finally
        {
            pst.close();

        }
        
        return listaResultado;
	}
	
	

	/**
	 * Runs an INSERT, UPDATE or DELETE; for an insert it returns the generated id converted to the
	 * id attribute's type, otherwise null.
	 */
	private Object actualizaRegistro(Connection con, String query, Object[] params, boolean esInsert) throws Exception
	{
		Object idInsertado = null;
		
        // Names idCampo as the column whose generated value the driver should return.
        PreparedStatement pst = con.prepareStatement(query, new String[]
        {idCampo});
        
        try
        {
            
        	Sql.ingresaParametros(pst, params);
        	int resultado = pst.executeUpdate();
        	
        	// Zero affected rows is an error; the message shows the last parameter, which for
        	// update and delete is the id.
        	if(resultado == 0)
        		throw new Exception("No se ha actualizado/eliminado registro, o ID del registro no encontrado en tabla " + tabla + ", campo: " + idCampo + ", Valor: " + params[params.length - 1]);
            
            if(esInsert)
            {
            	ResultSet rs = pst.getGeneratedKeys();
            	
            	try
            	{
					if(rs.next())
					{
						Method metodoId = obtieneGetSetAtributo(idAtributo, claseObjeto, "get");
						
						Class<?> claseId = metodoId.getReturnType();
						
						String tipo = claseId.getName();
						// Same simple-name reduction as in obtenerValores: java.lang.Long becomes
						// Long.
						tipo = tipo.indexOf('.') >= 0 ? tipo.substring(tipo.lastIndexOf('.') + 1) : tipo;
						
						if(tipo.equalsIgnoreCase("String"))
						{
							idInsertado = rs.getString(idCampo);
							
						}
						else if(tipo.equalsIgnoreCase("double"))
						{
							idInsertado = rs.getDouble(idCampo);
							
						}
						else if(tipo.equalsIgnoreCase("float"))
						{
							idInsertado = rs.getFloat(idCampo);
							
						}
						
						else if(tipo.equalsIgnoreCase("int"))
						{
							idInsertado = rs.getInt(idCampo);
							
						}
						else if(tipo.equalsIgnoreCase("Integer"))
						{
							idInsertado = rs.getInt(idCampo);
							
						}
						else if(tipo.equalsIgnoreCase("Long"))
						{
							// This branch reads the first generated-key column by position; the
							// others read it by the name idCampo.
							idInsertado = rs.getLong(1);
							
						}
						
						else if(tipo.equalsIgnoreCase("Timestamp"))
						{
							idInsertado = rs.getTimestamp(idCampo);
							
						}
						
						
						else if(tipo.equalsIgnoreCase("short"))
						{
							idInsertado = rs.getShort(idCampo);
							
						}
						else
							throw new Exception("Tipo de dato: " + claseId.getName() + " no soportado para atributo " + metodoId.getName());
						
					}
            		
            	}
            	finally
            	{
            		rs.close();
            	}
            }
             

        }
        finally
        {
        	pst.close();
        }
    		
		// Stays null when no key row came back, so insertaRegistroNuevo then leaves the record's
		// id unchanged.
		return idInsertado;
		
	}
	
	

	
	/**
	 * Writes the query with each ? replaced by its parameter in order: "WHERE ID = ?" with {5}
	 * logs "WHERE ID = 5".
	 */
	private void escribeLog(String queryMensaje, Object[] params)
	{
		
		
		if(activaLog && log != null)
		{
			int parametro = 0;
			String mensaje = "";
			// Assumes the query holds no more ? characters than params has entries.
			for(int i = 0; i < queryMensaje.length(); i++)
			{
				if(queryMensaje.charAt(i) == '?')
				{
					mensaje += params[parametro];
					parametro++;
				}
				else
					mensaje += queryMensaje.charAt(i);
			}
			
			// Logged at fatal level, so it still appears when the logger threshold is set high.
			log.fatal("Query Ejecutado --> " + mensaje);
		}
		else
			return;
		
	}
	
	
	/**
	 * Counts rows already holding the record's key values; with no key attributes nothing is
	 * checked.
	 */
	private void verificaRepetido(Connection con, A registro, boolean esUpdate) throws Exception, RegistroDuplicadoException
	{
			
		if(llaves.size() > 0)
		{
				
			int numParams = llaves.size();
			// An update needs one extra slot for the id that excludes the record's own row.
			numParams = esUpdate ? numParams + 1 : numParams;
			Object[] params = new Object[numParams];
				
			String query = "SELECT COUNT(1) FROM " + tabla + " WHERE ";
				
			int numParametro = 0;
			for(String atributoLlave : llaves)
			{
				query += campos.get(atributoLlave) + "= ? AND ";
				
				Method metodo = obtieneGetSetAtributo(atributoLlave, claseObjeto, "get");
				params[numParametro] = metodo.invoke(registro);
				
				numParametro++;
			}
			
			// With keys CODIGO and TIPO an update gives "CODIGO= ? AND TIPO= ? AND ID!= ?"; an
			// insert instead cuts the trailing "AND ", leaving "CODIGO= ? AND TIPO= ? ".
			if(esUpdate)
			{
				query += idCampo + "!= ? ";
				
				Method metodoId = obtieneGetSetAtributo(idAtributo, claseObjeto, "get");
				params[numParametro] = metodoId.invoke(registro);
			}
			else
				query = query.substring(0, query.lastIndexOf("AND "));
			
			
			escribeLog(query, params);
			
			
			// Sql.ejecutaConsultaInt gets the params array in the same order as the placeholders
			// built above.
			int resultado = Sql.ejecutaConsultaInt(con, query, params);
			
			if (resultado > 0)
			{
				String camposError = "";
				for(int i = 0; i < llaves.size(); i++)
				{
					// Only the first llaves.size() parameters are the key values; the id slot of
					// an update is not reported.
					camposError += campos.get(llaves.get(i)) + " = " + String.valueOf(params[i]);
				}
				
				
				
				throw new RegistroDuplicadoException("Registro duplicado en tabla " + tabla + " para campo(s) llave: " + camposError);
			}
			
		}
	}
	
	
	
	
	
/*GETTERS AND SETTERS*/
	
	
	public org.apache.log4j.Logger getLog()
	{
		return log;
	}


	public boolean isActivaLog()
	{
		return activaLog;
	}


	public void setLog(org.apache.log4j.Logger log)
	{
		this.log = log;
	}


	/**
	 * escribeLog reads both fields on each call, so logging can be turned on or off after
	 * construction.
	 */
	public void setActivaLog(boolean activaLog)
	{
		this.activaLog = activaLog;
	}
	
	
	
	
	
	
}
