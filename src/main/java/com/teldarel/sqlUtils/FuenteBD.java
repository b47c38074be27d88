package com.teldarel.sqlUtils;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.driver.OracleDriver;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;

/**
 * Wraps a DBCP connection pool and also offers direct DriverManager connections that bypass the
 * pool. The static getConexionDirecta* methods need no instance.
 */
public class FuenteBD {

	/**
	 * Database type codes for the constructor that takes tipoBase; it accepts only 1 to 3.
	 */
	public static int ORACLE = 1;
	public static int MYSQL = 2;
	public static int ORACLE_SERVICE_NAME = 3;
	private BasicDataSource bds;
	private DataSource ds;
	
	private String servidor;
	private String puerto;
	private String sid;
	private String usuario;
	private String password;
	
	private int conexionesMaxActivas;
	private int conexionesMinInactivas;
	private int conexionesMaxInactivas;
	private int conexionesInicialesPool;
	
	/**
	 * Contructor de DataSource utilizando un archivo de propiedades
	 * @param rutaProperties ruta hacia el archivo properties
	 * @throws Exception
	 */
	public FuenteBD(String rutaProperties) throws Exception{
		Properties p = new Properties();
		try (FileInputStream archivo = new FileInputStream(rutaProperties)) {
			p.load(archivo);
		}
		this.ds = this.bds = (BasicDataSource) BasicDataSourceFactory.createDataSource(p);
		this.usuario = p.getProperty("username", "");
		this.password = p.getProperty("password", "");
		// The URL is read under the same key that gives the pool its URL; if it is absent,
		// getProperty returns null and the substring call below throws NullPointerException.
		String url = p.getProperty("url");
		// Everything up to and including the first '@' is dropped; for
		// "jdbc:oracle:thin:@host:1521:ORCL" this leaves "host:1521:ORCL". If there is no '@',
		// indexOf gives -1 and the whole string is kept.
		url = url.substring(url.indexOf('@')+1);
		// Only a host:port:sid value yields exactly three parts; a service-name form such as
		// "//host:1521/SVC" splits into two, so servidor, puerto and sid all become empty.
		String[] resultados = url.split(":");
		if (resultados.length == 3){
			this.servidor = resultados[0];
			this.puerto = resultados[1];
			this.sid = resultados[2];
		} else {
			this.servidor = "";
			this.puerto = "";
			this.sid = "";
		}
		// Missing pool keys default to 0; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException out of the constructor, after the data source has already been
		// created.
		this.conexionesMaxActivas = Integer.parseInt(p.getProperty("MaxActive", "0"));
		this.conexionesMinInactivas = Integer.parseInt(p.getProperty("MinIdle", "0"));
		this.conexionesMaxInactivas = Integer.parseInt(p.getProperty("MaxIdle", "0"));
		this.conexionesInicialesPool = Integer.parseInt(p.getProperty("InitialSize", "0"));
		
	}
	
	/**
	 * Constructor de la fuente de datos de la Base de Datos Oracle
	 */
	/**
	 * @param servidor Servidor donde correra la BD
	 * @param puerto Puerto de la BD
	 * @param sid	nombre del SID de la BD a conectar
	 * @param usuario  Usuario autentificacion BD
	 * @param password Password para el usuario provisto
	 * @param conexionesMaxActivas Cantidad maxima de conexiones activas(en uso) del pool
	 * @param conexionesMinInactivas  Cantidad minima de conexiones inactivas(en espera) del pool
	 * @param conexionesMaxInactivas  Cantidad maxima de conexiones inactivas(en espera)  
	 * @param conexionesInicialesPool Cantidad inicial de conexiones del pool
	 * @throws exception Mensaje de error
	 */
	public FuenteBD(	String servidor
					, 	String puerto
					, 	String sid
					, 	String usuario
					, 	String password
					, 	int conexionesMaxActivas
					, 	int conexionesMinInactivas
					, 	int conexionesMaxInactivas
					, 	int conexionesInicialesPool) throws Exception{	

					
					if (servidor == null || servidor.trim().equals("")){
						throw new Exception("El servidor no puede ser null o vacio");
					}
					if (puerto == null || puerto.trim().equals("")){
						throw new Exception("El puerto no puede ser null o vacio");
					}
					if (sid == null || sid.trim().equals("")){
						throw new Exception("El sid no puede ser null o vacio");
					}
					if (usuario == null || usuario.trim().equals("")){
						throw new Exception("El usuario no puede ser null o vacio");
					}
					if (password == null || password.trim().equals("")){
						throw new Exception("El password no puede ser null o vacio");
					}
					// Only zero is rejected; a negative maximum of active connections passes.
					// conexionesMaxInactivas is not checked at all.
					if (conexionesMaxActivas == 0){
						throw new Exception("El numero maximo de conexiones activas no puede ser 0");
					}
					if (conexionesMinInactivas < 0){
						throw new Exception("El numero minimo de conexiones inaactivas no puede ser menor a 0");
					}
					if (conexionesInicialesPool < 0){
						throw new Exception("La cantidad de conexiones iniciales no puede ser menor que 0");
					}
					bds = new BasicDataSource();
					bds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
					bds.setUsername(usuario);
					bds.setPassword(password);
					// SID form: "jdbc:oracle:thin:@host:1521:ORCL", with a colon before the SID.
					bds.setUrl("jdbc:oracle:thin:@"+servidor+":"+puerto +":"+sid);
					bds.setMaxActive(conexionesMaxActivas);
					bds.setMaxIdle(conexionesMaxInactivas);
					bds.setMinIdle(conexionesMinInactivas);
					bds.setInitialSize(conexionesInicialesPool);
					// Every borrowed connection is validated with the query below before it is
					// handed out, so a connection the server dropped is discarded rather than
					// returned.
					bds.setTestOnBorrow(true);
					// This query relies on Oracle's dual table, and the three-argument constructor
					// applies it to MySQL pools as well.
					bds.setValidationQuery("SELECT 1 FROM dual");					
					ds = bds;

					this.servidor = servidor;
					this.puerto = puerto;
					this.sid = sid;
					this.usuario = usuario;
					this.password = password;
					this.conexionesMaxActivas = conexionesMaxActivas;
					this.conexionesMinInactivas = conexionesMinInactivas;
					this.conexionesMaxInactivas = conexionesMaxInactivas;
					this.conexionesInicialesPool = conexionesInicialesPool;
				
	}
	
	/**
	 * Like the Oracle constructor, but tipoBase chooses the driver and URL form. For MySQL, sid
	 * holds the database name.
	 */
	public FuenteBD(	int		tipoBase
					, 	String	servidor
					, 	String	puerto
					, 	String	sid
					, 	String	usuario
					, 	String	password
					, 	int		conexionesMaxActivas
					, 	int		conexionesMinInactivas
					, 	int		conexionesMaxInactivas
					, 	int		conexionesInicialesPool) throws Exception{	

		// Values outside 1..3 are rejected here so that exactly one branch below sets the driver
		// and URL.
		if (tipoBase <= 0 || tipoBase > 3){
			throw new Exception("Tipo de base de datos no valida");
		}
		if (servidor == null || servidor.trim().equals("")){
			throw new Exception("El servidor no puede ser null o vacio");
		}
		if (puerto == null || puerto.trim().equals("")){
			throw new Exception("El puerto no puede ser null o vacio");
		}
		if (sid == null || sid.trim().equals("")){
			throw new Exception("El sid/basedatos no puede ser null o vacio");
		}
		if (usuario == null || usuario.trim().equals("")){
			throw new Exception("El usuario no puede ser null o vacio");
		}
		if (password == null || password.trim().equals("")){
			throw new Exception("El password no puede ser null o vacio");
		}
		if (conexionesMaxActivas == 0){
			throw new Exception("El numero maximo de conexiones activas no puede ser 0");
		}
		if (conexionesMinInactivas < 0){
			throw new Exception("El numero minimo de conexiones inaactivas no puede ser menor a 0");
		}
		if (conexionesInicialesPool < 0){
			throw new Exception("La cantidad de conexiones iniciales no puede ser menor que 0");
		}
		bds = new BasicDataSource();
		if (tipoBase == ORACLE){
			bds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
			bds.setUrl("jdbc:oracle:thin:@"+servidor+":"+puerto +":"+sid);		
		}else if (tipoBase == MYSQL){
			bds.setDriverClassName("com.mysql.jdbc.Driver");
			bds.setUrl("jdbc:mysql://"+servidor+":"+puerto +"/"+sid);		
		}else if (tipoBase == ORACLE_SERVICE_NAME){
			bds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
			// Service-name form: "jdbc:oracle:thin:@//host:1521/SERVICE", with "//" and a slash
			// before the service name, unlike the SID form.
			bds.setUrl("jdbc:oracle:thin:@//"+servidor+":"+puerto +"/"+sid);		
		}
		
		bds.setUsername(usuario);
		bds.setPassword(password);
		bds.setMaxActive(conexionesMaxActivas);
		bds.setMaxIdle(conexionesMaxInactivas);
		bds.setMinIdle(conexionesMinInactivas);
		bds.setInitialSize(conexionesInicialesPool);
		bds.setTestOnBorrow(true);
		bds.setValidationQuery("SELECT 1 FROM dual");					
		ds = bds;

		this.servidor = servidor;
		this.puerto = puerto;
		this.sid = sid;
		this.usuario = usuario;
		this.password = password;
		this.conexionesMaxActivas = conexionesMaxActivas;
		this.conexionesMinInactivas = conexionesMinInactivas;
		this.conexionesMaxInactivas = conexionesMaxInactivas;
		this.conexionesInicialesPool = conexionesInicialesPool;
	
}
	/**
	 * Configuracion por defecto del pool
	 * conexionesActivas = 12
	 * conexionesMinIdled = 3
	 * conexionesMaxIdled =8
	 * conexionesIniciales = 5
	 *  @param servidor Servidor donde correra la BD
	 * @param puerto Puerto de la BD
	 * @param sid	nombre del SID de la BD a conectar
	 * @param usuario  Usuario autentificacion BD
	 * @param password Password para el usuario provisto
	 * @throws Exception Mensaje de error
	 */
	public FuenteBD(	String servidor
					, 	String puerto
					, 	String sid
					, 	String usuario
					, 	String password) throws Exception{
				// Defaults: 12 active, 3 minimum idle, 8 maximum idle, 5 initial.
				this(servidor, puerto, sid, usuario, password, 12,3,8,5);	
	}
	
	
	
	/**
	 * Obtencion de un objeto connection desde el pool de conexiones
	 * @return Connection Conexion a la BD
	 * @throws Exception Mensaje de error de la excepcion
	 */
	public Connection getConexion() throws Exception{
					// After cerrarPool, ds is null and this call throws NullPointerException.
					return ds.getConnection();
	}

	/**
	 * Metodo para cerrar el pool de COnexiones
	 * @throws Exception Mensaje de error
	 */
	public void cerrarPool() throws Exception{
		// A second call also reaches bds.close(), because only ds is cleared and bds is not.
		if (bds != null){
			bds.close();
			ds = null;
					
		} else {
				throw new Exception("ERROR: El pool se encuentra NULL");
		}
	}
	
	/**
	 * Obtiene una conexion directa con la base de datos desde la misma clase
	 * utilizando los datos existentes en esta clase
	 * @return Connection
	 * @throws java.sql.SQLException
	 */
	public Connection getConexionDirecta() throws Exception {
		if(servidor == null || servidor.trim().equals("")){
			throw new Exception("Atributo servidor es nulo o no se ha especificado correctamente");
		}
		if(puerto == null || puerto.trim().equals("")){
			throw new Exception("Atributo puerto es nulo o no se ha especificado correctamente");
		}
		if(sid == null || sid.trim().equals("")){
			throw new Exception("Atributo sid es nulo o no se ha especificado correctamente");
		}
		if(usuario == null || usuario.trim().equals("")){
			throw new Exception("Atributo usuario es nulo o no se ha especificado correctamente");
		}
		if(password == null || password.trim().equals("")){
			throw new Exception("Atributo password es nulo o no se ha especificado correctamente");
		}
		Connection con = null;
		// DriverManager.getConnection either returns a connection or throws, so the loop body runs
		// once and failures propagate to the caller rather than being retried.
		while (con == null){
			// Registering a new driver instance on every call adds another entry to
			// DriverManager's driver list each time.
			DriverManager.registerDriver(new OracleDriver());
			con = DriverManager.getConnection("jdbc:oracle:thin:@"+servidor+":"+puerto +":"+sid,usuario, password);
		}
		return con;
	}

	/**
	 * Uses the stored sid as a service name, so it needs an instance built with a service name, or
	 * with a SID that also exists as a service name.
	 */
	public Connection getConexionDirectaServiceName() throws Exception {
		if(servidor == null || servidor.trim().equals("")){
			throw new Exception("Atributo servidor es nulo o no se ha especificado correctamente");
		}
		if(puerto == null || puerto.trim().equals("")){
			throw new Exception("Atributo puerto es nulo o no se ha especificado correctamente");
		}
		if(sid == null || sid.trim().equals("")){
			throw new Exception("Atributo sid es nulo o no se ha especificado correctamente");
		}
		if(usuario == null || usuario.trim().equals("")){
			throw new Exception("Atributo usuario es nulo o no se ha especificado correctamente");
		}
		if(password == null || password.trim().equals("")){
			throw new Exception("Atributo password es nulo o no se ha especificado correctamente");
		}
		Connection con = null;
		while (con == null){
			DriverManager.registerDriver(new OracleDriver());
			con = DriverManager.getConnection("jdbc:oracle:thin:@//"+servidor+":"+puerto +"/"+sid,usuario, password);
		}
		return con;
	}
	
	/**
	 * Obtiene una conexion directa con la base de datos
	 * utilizando los datos recibidos como parametros
	 * @return Connection
	 * @throws java.sql.SQLException
	 */
	public static Connection getConexionDirecta(String servidor
									,String puerto
									,String sid
									,String usuario
									,String password) throws Exception {
		if(servidor == null || servidor.trim().equals("")){
			throw new Exception("Atributo servidor es nulo o no se ha especificado correctamente");
		}
		if(puerto == null || puerto.trim().equals("")){
			throw new Exception("Atributo puerto es nulo o no se ha especificado correctamente");
		}
		if(sid == null || sid.trim().equals("")){
			throw new Exception("Atributo sid es nulo o no se ha especificado correctamente");
		}
		if(usuario == null || usuario.trim().equals("")){
			throw new Exception("Atributo usuario es nulo o no se ha especificado correctamente");
		}
		if(password == null || password.trim().equals("")){
			throw new Exception("Atributo password es nulo o no se ha especificado correctamente");
		}

		Connection con = null;
		while (con == null){
			DriverManager.registerDriver(new OracleDriver());
			con = DriverManager.getConnection("jdbc:oracle:thin:@"+servidor+":"+puerto +":"+sid,usuario, password);
		}
		return con;
	}
	
	/**
	 * Obtiene una conexion directa con la base de datos por service name
	 * utilizando los datos recibidos como parametros
	 * @return Connection
	 * @throws java.sql.SQLException
	 */
	public static Connection getConexionDirectaServiceName(String servidor
									,String puerto
									,String serviceName
									,String usuario
									,String password) throws Exception {
		if(servidor == null || servidor.trim().equals("")){
			throw new Exception("Atributo servidor es nulo o no se ha especificado correctamente");
		}
		if(puerto == null || puerto.trim().equals("")){
			throw new Exception("Atributo puerto es nulo o no se ha especificado correctamente");
		}
		// The message mentions sid, but the value checked is serviceName.
		if(serviceName == null || serviceName.trim().equals("")){
			throw new Exception("Atributo sid es nulo o no se ha especificado correctamente");
		}
		if(usuario == null || usuario.trim().equals("")){
			throw new Exception("Atributo usuario es nulo o no se ha especificado correctamente");
		}
		if(password == null || password.trim().equals("")){
			throw new Exception("Atributo password es nulo o no se ha especificado correctamente");
		}

		Connection con = null;
		while (con == null){
			DriverManager.registerDriver(new OracleDriver());
			con = DriverManager.getConnection("jdbc:oracle:thin:@//" + servidor+":"+puerto +"/"+serviceName,usuario, password);
		}
		return con;
	}
	
	public static Connection getConexionDirectaMysql(String servidor
			,String puerto
			,String baseDatos
			,String usuario
			,String password) throws Exception {
		if(servidor == null || servidor.trim().equals("")){
			throw new Exception("Atributo servidor es nulo o no se ha especificado correctamente");
		}
		if(puerto == null || puerto.trim().equals("")){
			throw new Exception("Atributo puerto es nulo o no se ha especificado correctamente");
		}
		if(baseDatos == null || baseDatos.trim().equals("")){
			throw new Exception("Atributo sid es nulo o no se ha especificado correctamente");
		}
		if(usuario == null || usuario.trim().equals("")){
			throw new Exception("Atributo usuario es nulo o no se ha especificado correctamente");
		}
		if(password == null || password.trim().equals("")){
			throw new Exception("Atributo password es nulo o no se ha especificado correctamente");
		}
		String url = "jdbc:mysql://" + servidor +":"+puerto +"/"+baseDatos;
		// The parts were already checked, so this overload sees only a non-empty URL.
		return  getConexionDirectaMysql(url,usuario, password);
	
	}
	
	public static Connection getConexionDirectaMysql(String url
											,String usuario
											,String password) throws Exception {
		if(url == null || url.trim().equals("")){
			throw new Exception("Atributo URL es nulo o no se ha especificado correctamente");
		}
		if(usuario == null || usuario.trim().equals("")){
			throw new Exception("Atributo usuario es nulo o no se ha especificado correctamente");
		}
		if(password == null || password.trim().equals("")){
			throw new Exception("Atributo password es nulo o no se ha especificado correctamente");
		}
		Connection con = null;
		while (con == null){
			// This will load the MySQL driver, each DB has its own driver
			Class.forName("com.mysql.jdbc.Driver");
			// Setup the connection with the DB
			con = DriverManager.getConnection(url, usuario, password);
		}
		return con;
	}

	public String getServidor() {
		return servidor;
	}
	public String getPuerto() {
		return puerto;
	}
	public String getSid() {
		return sid;
	}
	public String getUsuario() {
		return usuario;
	}
	public String getPassword() {
		return password;
	}
	/**
	 * @return the conexionesMaxActivas
	 */
	public int getConexionesMaxActivas() {
		return conexionesMaxActivas;
	}
	/**
	 * @return the conexionesMinInactivas
	 */
	public int getConexionesMinInactivas() {
		return conexionesMinInactivas;
	}
	/**
	 * @return the conexionesMaxInactivas
	 */
	public int getConexionesMaxInactivas() {
		return conexionesMaxInactivas;
	}
	/**
	 * @return the conexionesInicialesPool
	 */
	public int getConexionesInicialesPool() {
		return conexionesInicialesPool;
	}

	
}
