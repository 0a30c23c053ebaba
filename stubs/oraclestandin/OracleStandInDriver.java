// STAND-IN for an Oracle server (named in README.md): a JDBC driver over PostgreSQL.
package oraclestandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for an Oracle server: a JDBC driver for URLs
 * <code>jdbc:oracle-standin:postgresql://...</code> that opens the PostgreSQL
 * connection <code>jdbc:postgresql://...</code> and hands out proxies:
 * statements implement <code>OracleCallableStatement</code> and
 * <code>OraclePreparedStatement</code>, result sets <code>OracleResultSet</code>.
 * The <code>:name</code> binds of the SQL become <code>?</code>;
 * <code>setXxxAtName(name, v)</code> sets every position of that name; every
 * other call goes to the PostgreSQL object.
 */
public class OracleStandInDriver implements java.sql.Driver {
	private static final String PREFIX = "jdbc:oracle-standin:";
	private static final Pattern BIND = Pattern.compile("(?<!:):([A-Za-z_]\\w*)");

	static {
		try {
			DriverManager.registerDriver(new OracleStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Connection pg = DriverManager.getConnection("jdbc:" + url.substring(PREFIX.length()), info);
		return (Connection) proxy(new Class<?>[] { Connection.class }, (p, m, args) -> {
			if (!m.getName().startsWith("prepare"))
				return forward(pg, Connection.class, m, args);
			List<String> names = new ArrayList<String>();
			Matcher binds = BIND.matcher((String) args[0]);
			while (binds.find())
				names.add(binds.group(1));
			// Here prepareCall also becomes a plain prepareStatement, unlike an Oracle connection,
			// which gives a real callable statement. So a method found only on CallableStatement
			// or an Oracle interface, such as registerOutParameter, has no PreparedStatement
			// counterpart in forward and fails with UndeclaredThrowableException.
			return statement(pg.prepareStatement(binds.replaceAll("?")), names);
		});
	}

	private static Object statement(PreparedStatement st, List<String> names) {
		return proxy(new Class<?>[] { oracle.jdbc.OracleCallableStatement.class,
				oracle.jdbc.internal.OraclePreparedStatement.class }, (p, m, args) -> {
			if (m.getName().startsWith("set") && m.getName().endsWith("AtName")) {
				Method set = PreparedStatement.class.getMethod(m.getName().replace("AtName", ""),
						int.class, m.getParameterTypes()[1]);
				for (int i = 0; i < names.size(); i++)
					if (names.get(i).equals(args[0]))
						set.invoke(st, i + 1, args[1]);
				return null;
			}
			Object result = forward(st, PreparedStatement.class, m, args);
			return result instanceof ResultSet ? proxy(new Class<?>[] { oracle.jdbc.OracleResultSet.class },
					(r, rm, rargs) -> forward(result, ResultSet.class, rm, rargs)) : result;
		});
	}

	private static Object proxy(Class<?>[] types, InvocationHandler handler) {
		return Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(), types, handler);
	}

	private static Object forward(Object target, Class<?> api, Method m, Object[] args) throws Throwable {
		try {
			return (m.getDeclaringClass().isInstance(target) ? m
					: api.getMethod(m.getName(), m.getParameterTypes())).invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	public boolean acceptsURL(String url) {
		return url.startsWith(PREFIX);
	}

	public java.sql.DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new java.sql.DriverPropertyInfo[0];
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

	public Logger getParentLogger() {
		return Logger.getGlobal();
	}
}
