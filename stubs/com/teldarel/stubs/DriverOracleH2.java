package com.teldarel.stubs;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the Oracle server, which cannot run here: a JDBC driver for the Oracle thin URLs
 * (jdbc:oracle:thin:@host:port:SID and jdbc:oracle:thin:@//host:port/SERVICE) that hands each
 * on to an in-memory H2 database in Oracle mode, one per SID or service name. Loading this class
 * puts it ahead of every other registered driver that accepts those URLs.
 */
public class DriverOracleH2 implements Driver {

	private static final String PREFIJO = "jdbc:oracle:thin:@";

	static {
		try {
			ArrayList<Driver> oracle = new ArrayList<Driver>();
			for (Driver driver : Collections.list(DriverManager.getDrivers())) {
				if (driver.acceptsURL(PREFIJO)) {
					DriverManager.deregisterDriver(driver);
					oracle.add(driver);
				}
			}
			DriverManager.registerDriver(new DriverOracleH2());
			for (Driver driver : oracle) {
				DriverManager.registerDriver(driver);
			}
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String resto = url.substring(PREFIJO.length());
		String nombre = resto.startsWith("//") ? resto.substring(resto.lastIndexOf('/') + 1) : resto.substring(resto.lastIndexOf(':') + 1);
		// Unlike the Oracle driver, this opens an in-memory H2 database named by the SID or
		// service. The database stays alive after its last connection closes.
		return DriverManager.getConnection("jdbc:h2:mem:" + nombre + ";MODE=Oracle;DB_CLOSE_DELAY=-1", info);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIJO);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
