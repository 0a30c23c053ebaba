package ifi.dbtg.ldbe.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The database connection shared by the whole program, opened on first use
 * from <code>db.properties</code> (driver, url, user, password).
 */
public class DBConnection {
	private static Connection connection;

	/**
	 * @return the shared connection
	 * @throws SQLException
	 */
	public static synchronized Connection getConnection() throws SQLException {
		if (connection == null) {
			Properties props = new Properties();
			try (InputStream in = DBConnection.class.getResourceAsStream("/db.properties")) {
				props.load(in);
				Class.forName(props.getProperty("driver"));
			} catch (IOException | ClassNotFoundException e) {
				throw new SQLException(e);
			}
			connection = DriverManager.getConnection(props.getProperty("url"),
				props.getProperty("user"), props.getProperty("password"));
		}
		return connection;
	}
}
