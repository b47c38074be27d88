/*
 * Reads the rows of a SQL query, turns each row into an instance of a record class by calling its
 * matching setters, and hands the records in fixed-size blocks to worker threads of a Thread class
 * the caller supplies. The caller builds the object with the two classes and the two limits, may
 * call setParametros, must call setCursor, and then calls iniciaProceso. iniciaProceso runs the
 * inner loader thread and blocks until it ends. The loader keeps at most the configured number of
 * workers alive at once and reuses a slot once its thread has finished. Blocks that find no free
 * slot are queued, and any exception the loader catches is stored and rethrown to the caller.
 */
package com.teldarel.proceso;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class Proceso
{
	/**
	 * Block size: how many records each worker thread receives. The constructor keeps it between 1
	 * and 1000.
	 */
	private int registros		=	0;
	/**
	 * Maximum number of worker threads alive at the same time. It also sizes the slot array in
	 * CargaProceso.
	 */
	private int hilos			=	0;
	/**
	 * Must be a Thread subclass declaring a constructor that takes an ArrayList, or a Hashtable
	 * and an ArrayList, because the loader builds it reflectively with one of those two
	 * signatures.
	 */
	private Class<?> claseHilo	=	null;
	/**
	 * Needs a no-argument constructor and public setters named set plus a column name, compared
	 * without regard to case.
	 */
	private Class<?> claseRegistro	=	null;
	private String cursor		=	null;
	private Connection conexion	=	null;
	
	/**
	 * Stays null unless setParametros is called. Whether it is null decides which worker
	 * constructor the loader uses.
	 */
	private Hashtable<String,Object> parametros;
	
	public Proceso(Class<?> claseHilo, Class<?> claseRegistro,int hilos, int registros) throws Exception
	{
		
		if(claseHilo==null)
		{
			throw new Exception("Parametro claseHilo no puede ser NULL");
		}
		
		if(claseRegistro==null)
		{
			throw new Exception("Parametro claseRegistro no puede ser NULL");
		}
		
		if(hilos<=0)
		{
			throw new Exception("La cantidad de hilos a lanzar debe ser un valor entero positivo");
		}
		
		if(registros<=0)
		{
			throw new Exception("La cantidad de Registros a procesar por hilo debe ser un valor entero positivo");
		}
		
		if(registros>1000)
		{
			throw new Exception("La cantidad de Registros a procesar por hilo no puede ser mayor a 1000");
		}
		
		this.claseHilo = claseHilo;
		this.claseRegistro = claseRegistro;
		this.hilos = hilos;
		this.registros = registros;
		
	}
	
	public void setParametros(Hashtable<String,Object> parametros) throws Exception
	{
		if(parametros==null)
		{
			throw new Exception("Parametro nulo, debe contener informacion");
		}
		this.parametros=parametros;
	}
	
	public void setCursor(String cursor, Connection conexion) throws Exception
	{
		if(claseHilo==null|claseRegistro==null|hilos==0|registros==0)
		{
			throw new Exception("No se ha instanciado el proceso, debe instanciar antes de realizar esta operacion");
		}
		
		if(cursor==null||cursor.trim().equals(""))
		{
			throw new Exception("El cursor no puede ser NULL o vacio");
		}
		
		if(conexion==null)
		{
			throw new Exception("La conexion no puede ser NULL");
		}
		
		this.cursor=cursor;
		this.conexion=conexion;
	}
	
	public void iniciaProceso() throws Exception
	{
		// The current fields are passed to the loader here, so replacing them with setters
		// afterwards does not change a run that has already started.
		CargaProceso cp	=	new CargaProceso(claseHilo, claseRegistro,hilos, registros, cursor, conexion,parametros);
		cp.start();

		// Polls every half second instead of joining. An interruption is only printed, and the
		// wait continues.
		while(cp.isAlive())
		{
			try
			{
				Thread.sleep(500);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		
		// Only exceptions caught inside the loader's run reach this point. For example, if
		// setCursor was never called, the null connection makes run fail, and that exception is
		// rethrown here.
		if(cp.getException()!=null)
		{
			throw cp.getException();
		}
		
		
	}
	
	
	
	public int getRegistros() {
		return registros;
	}

	public int getHilos() {
		return hilos;
	}

	public Class<?> getClaseHilo() {
		return claseHilo;
	}

	public Class<?> getClaseRegistro() {
		return claseRegistro;
	}

	public String getCursor() {
		return cursor;
	}
	
	
	/*
	 * --- C L A S E   H I L O   D E   D I S P A R A D O R   D E   P R O C E S O
	 * 
	 * 
	 * 
	 */
	private class CargaProceso extends Thread
	{
		private int hilos			=	0;
		private int registros		=	0;
		private String cursor		=	null;
		private Connection conexion	=	null;
		private Class<?> claseHilo	=	null;
		private Class<?> claseRegistro	=	null;
		private Exception excepcion	=	null;
		/**
		 * One slot per allowed worker. A slot is free when it is null or its thread is no longer
		 * alive.
		 */
		private Thread listaHilos[];
		private Hashtable<String,Object> parametros;
		
		public CargaProceso(Class<?> claseHilo, Class<?> claseRegistro,int hilos, int registros, String cursor, Connection conexion, Hashtable<String,Object> parametros)
		{
			this.hilos		=	hilos;
			this.registros	=	registros;
			this.cursor		=	cursor;
			this.conexion	=	conexion;
			this.claseHilo	=	claseHilo;
			this.claseRegistro	=	claseRegistro;
			
			this.listaHilos	=	new Thread[this.hilos];
			this.parametros	=	parametros;
		}
		
		public void run()
		{
			ArrayList<Object> lista		=	new ArrayList<Object>();
			ArrayList<ArrayList<Object>> cola	=	new ArrayList<ArrayList<Object>>(); 
			try
			{
				Statement st=conexion.createStatement();
				try
				{
					ResultSet rs=st.executeQuery(cursor);
					try
					{
						ResultSetMetaData rsm=rs.getMetaData();
						ArrayList<String> columnas=new ArrayList<String>();
						
						//Obtenemos los nombres de las columnas devueltas por el query
						for(int i=1;i<=rsm.getColumnCount();i++)
						{
							columnas.add(rsm.getColumnName(i));
						}
						
						//recorremos los registros
						while(rs.next())
						{
							
							Object registro=claseRegistro.newInstance();
							//procesamos la informacion de cada columna
						
							for(int i=0;i<columnas.size();i++)
							{
								// Every column is read as text and then converted below according
								// to the parameter type of the setter.
								String campo=rs.getString(columnas.get(i));
								Method metodos[]		=	claseRegistro.getMethods();
								for(int j=0;j<metodos.length;j++)
								{
									// Matches setters by name only, ignoring case, so a column
									// CLIENTE matches setCliente. Every method with that name gets
									// the converted value.
									if(metodos[j].getName().equalsIgnoreCase("set"+columnas.get(i)))
									{
										String tipo=metodos[j].getParameterTypes()[0].toString();
										// Reduces the type text to its simple name. "class
										// java.math.BigDecimal" becomes "BigDecimal", while a
										// primitive such as "int" has no dot and stays as it is.
										tipo = tipo.indexOf('.')>=0 ? tipo.substring(tipo.lastIndexOf('.')+1) : tipo;
										if(tipo.equalsIgnoreCase("String"))
										{
											metodos[j].setAccessible(true);
											metodos[j].invoke(registro, campo);
										}
										else if(tipo.equalsIgnoreCase("int"))
										{
											metodos[j].setAccessible(true);
											// A null or blank numeric column becomes "0", so the
											// parse below gives zero instead of failing. The long,
											// double and float branches do the same.
											campo=campo==null||campo.trim().equals("")?"0":campo.trim();
											metodos[j].invoke(registro, Integer.parseInt(campo));
										}
										else if(tipo.equalsIgnoreCase("long"))
										{
											metodos[j].setAccessible(true);
											campo=campo==null||campo.trim().equals("")?"0":campo.trim();
											metodos[j].invoke(registro, Long.parseLong(campo));
										}
										else if(tipo.equalsIgnoreCase("double"))
										{
											metodos[j].setAccessible(true);
											campo=campo==null||campo.trim().equals("")?"0":campo.trim();
											metodos[j].invoke(registro, Double.parseDouble(campo));
										}
										else if(tipo.equalsIgnoreCase("float"))
										{
											metodos[j].setAccessible(true);
											campo=campo==null||campo.trim().equals("")?"0":campo.trim();
											metodos[j].invoke(registro, Float.parseFloat(campo));												
										}
										else if(tipo.equalsIgnoreCase("BigDecimal"))
										{
											metodos[j].setAccessible(true);
											// Unlike the primitive branches, a null or blank value
											// passes null to the setter rather than zero.
											campo=campo==null||campo.trim().equals("")?null:campo.trim();
											metodos[j].invoke(registro, campo==null?null:new BigDecimal(campo));
										}
										else if(tipo.equalsIgnoreCase("Timestamp"))
										{
											metodos[j].setAccessible(true);
											// A null column skips the setter, leaving whatever the
											// no-argument constructor set. Other text must match
											// yyyy-MM-dd HH:mm:ss, or parse throws and ends the
											// whole load.
											if(campo!=null)
											{
												SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												Date date=sdf.parse(campo);
												Timestamp time=new Timestamp(date.getTime());
												metodos[j].invoke(registro, time);
											}
										}
										else if(tipo.equalsIgnoreCase("boolean"))
										{
											metodos[j].setAccessible(true);
											//Validamos si el boolean es 'S' o 'Y'
											boolean res=false;
											// Only S or Y, in either case, gives true. Null and
											// any other text give false.
											if(campo!=null&&(campo.equalsIgnoreCase("S")||campo.equalsIgnoreCase("Y")))
											{
												res=true;
											}
											
											metodos[j].invoke(registro, res);
										}
										else
										{
											// A setter with any other parameter type is skipped
											// with a console warning, and the load goes on.
											System.out.println("ADVERTENCIA: TIPO DE DATO "+tipo+",  NO SOPORTADO PARA: "+metodos[j].getName()+", NO SE GUARDARA INFORMACION EN ESTE ATRIBUTO");
										}
										
									}
								}
								
								
								
							}
							
							lista.add(registro);
							//Verificamos si ya se tienen todos los registros necesarios
							if(lista.size()==registros)
							{
								
								//Si ya se tiene la cantidad de registros, creamos un nuevo hilo (capa de servicio) para que los procese
								boolean agrego=false;
								for(int i=0;i<listaHilos.length;i++)
								{
									if(listaHilos[i]==null||listaHilos[i].isAlive()==false)
									{
										
										if(parametros==null)
										{
											listaHilos[i]=(Thread)claseHilo.getDeclaredConstructor(ArrayList.class).newInstance(lista);
										}
										else
										{
											listaHilos[i]=(Thread)claseHilo.getDeclaredConstructor(Hashtable.class,ArrayList.class).newInstance(parametros,lista);
										}
										listaHilos[i].start();
										// Setting i to the array length stops the search after the
										// first free slot.
										i=listaHilos.length;
										agrego=true;
									}
								}
								//Si no hay hilo libre, el bloque queda en cola de espera
								if(!agrego)
								{
									// Blocks queued here wait until the cursor is fully read,
									// because the queue is only drained after the reading loop.
									cola.add(lista);
								}
								
								// A new list is needed because the previous one now belongs to a
								// worker or to the queue.
								lista=new ArrayList<Object>();
								
							}
							
							
						}
						
					}
					finally
					{
						rs.close();
					}
				}
				finally
				{
					st.close();
				}
				
				// A last partial block is queued too. With a block size of 3 and 7 rows, two
				// blocks of 3 are handled during reading and the single remaining row is queued
				// here.
				if(lista.size()>0)
				{
					cola.add(lista);
				}
				
				//validamos si el hilo inicial tiene informacion en cola de espera aun
				
				for(int j=0;j<cola.size();j++)
				{
					boolean agrego=false;
					// Retries every half second until a slot frees, so queued blocks are
					// dispatched in the order they were queued.
					while(!agrego)
					{
						for(int i=0;i<listaHilos.length;i++)
						{
							if(listaHilos[i]==null||listaHilos[i].isAlive()==false)
							{
								if(parametros==null)
								{
									listaHilos[i]=(Thread)claseHilo.getDeclaredConstructor(ArrayList.class).newInstance(cola.get(j));
								}
								else
								{
									listaHilos[i]=(Thread)claseHilo.getDeclaredConstructor(Hashtable.class,ArrayList.class).newInstance(parametros,cola.get(j));
								}
								listaHilos[i].start();
								i=listaHilos.length;
								agrego=true;
							}
						}
						if(!agrego)
						{
							try
							{
								Thread.sleep(500);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					
					
				}
				

				// Waits until every started worker has finished, so iniciaProceso returns only
				// once all worker threads are done.
				for(int i=0;i<listaHilos.length;i++)
				{
					if(listaHilos[i]!=null)
					{
						while(listaHilos[i].isAlive())
						{
							try
							{
								Thread.sleep(500);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						
					}
				}

			
			}
			catch(Exception e)
			{
				// Any SQL, reflection or parsing failure ends the load here. Workers already
				// started keep running but are no longer waited for.
				excepcion=e;
			}
			
		}
		
		public Exception getException()
		{
			return this.excepcion;
		}
		
	}
	
	
}
