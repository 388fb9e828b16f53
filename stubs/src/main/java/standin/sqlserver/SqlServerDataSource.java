/*
 * Stand-in for Microsoft SQL Server (reached in a real deployment through the jTDS driver), which
 * cannot run here. A DataSource that hands every connection on to H2 in its SQL Server mode (the
 * URL comes from the settings). Only two things differ from plain H2:
 * - the connection's metadata reports the product name "Microsoft SQL Server", as SQL Server does,
 *   so the DAOs pick their SQL Server dialect by themselves;
 * - the one batch H2 cannot run, "BEGIN TRANSACTION; <INSERT> SELECT IsNull(@@identity, -1) AS 'ID';
 *   COMMIT TRANSACTION;", runs as the INSERT followed by SELECT ISNULL(SCOPE_IDENTITY(), -1) AS ID
 *   on the same connection.
 * Every other call and statement passes through unchanged.
 */
package standin.sqlserver;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

public class SqlServerDataSource implements DataSource {

	public static final String PRODUCT_NAME = "Microsoft SQL Server";

	private static final String IDENTITY_BATCH_PREFIX = "BEGIN TRANSACTION; ";
	private static final String IDENTITY_BATCH_SUFFIX = " SELECT IsNull(@@identity, -1) AS 'ID'; COMMIT TRANSACTION;";
	private static final String IDENTITY_QUERY = "SELECT ISNULL(SCOPE_IDENTITY(), -1) AS ID";

	private final JdbcDataSource h2 = new JdbcDataSource();
	private String username;
	private String password;

	public void setUrl(String url) {
		h2.setURL(url);
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Connection getConnection() throws SQLException {
		return getConnection(username, password);
	}

	public Connection getConnection(String user, String pass) throws SQLException {
		return wrap(h2.getConnection(user, pass));
	}

	private static Connection wrap(final Connection connection) {
		return (Connection) Proxy.newProxyInstance(SqlServerDataSource.class.getClassLoader(),
				new Class[] { Connection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("getMetaData") && args == null) {
							return metaData(connection.getMetaData());
						}
						if (method.getName().equals("prepareStatement") && args.length == 1 && isIdentityBatch((String) args[0])) {
							String sql = (String) args[0];
							String insert = sql.substring(IDENTITY_BATCH_PREFIX.length(), sql.length() - IDENTITY_BATCH_SUFFIX.length());
							return identityStatement(connection, connection.prepareStatement(insert));
						}
						return call(connection, method, args);
					}
				});
	}

	static boolean isIdentityBatch(String sql) {
		return sql != null && sql.startsWith(IDENTITY_BATCH_PREFIX) && sql.endsWith(IDENTITY_BATCH_SUFFIX);
	}

	private static DatabaseMetaData metaData(final DatabaseMetaData metaData) {
		return (DatabaseMetaData) Proxy.newProxyInstance(SqlServerDataSource.class.getClassLoader(),
				new Class[] { DatabaseMetaData.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("getDatabaseProductName")) {
							return PRODUCT_NAME;
						}
						return call(metaData, method, args);
					}
				});
	}

	/**
	 * The INSERT's statement, except that executeQuery runs the INSERT and answers the identity it
	 * created (-1 when the table has none), in a column named ID.
	 */
	private static PreparedStatement identityStatement(final Connection connection, final PreparedStatement insert) {
		return (PreparedStatement) Proxy.newProxyInstance(SqlServerDataSource.class.getClassLoader(),
				new Class[] { PreparedStatement.class }, new InvocationHandler() {
					private PreparedStatement identity;

					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("executeQuery") && args == null) {
							insert.executeUpdate();
							identity = connection.prepareStatement(IDENTITY_QUERY);
							return identity.executeQuery();
						}
						if (method.getName().equals("close") && identity != null) {
							identity.close();
						}
						return call(insert, method, args);
					}
				});
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	public PrintWriter getLogWriter() {
		return h2.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) {
		h2.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) {
		h2.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() {
		return h2.getLoginTimeout();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("Not a wrapper for " + iface);
	}

	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
}
