/*
 * Resolves logical connection names from configuration properties read through Common, and opens
 * connections for them. Names come from keys of the form "database/<database>/conn<id>", falling
 * back to "database/<database>/default" when no per-id entry exists. A resolved name then selects
 * "database/<name>/..." properties that decide whether a connection comes from a JNDI DataSource
 * or from DriverManager with a driver class, URL, user and password. One shared instance is
 * created lazily by getInstance.
 */
package com.ralsarex.dbframework.jdbc;

import com.ralsarex.appframework.common.Common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import org.apache.log4j.Logger;

public class ConnectionManager {

	public static final String TRANSACTION_MODE_JDBC = "jdbc";

	public static final String TRANSACTION_MODE_XA = "xa";

	private final Logger LOG = Logger.getLogger(getClass());

	private static ConnectionManager instance;

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static ConnectionManager getInstance() throws Exception {
		if (instance == null)
			instance = new ConnectionManager();
		return instance;
	}

	public String getDefaultName(String eparchyId) throws Exception {
		return getDefaultName(eparchyId, "eparchy");
	}

	/**
	 * The per-id lookup happens only when the database argument equals the "database/default"
	 * property; any other database returns that property's value unchanged. Example: with
	 * "database/default" set to "eparchy" and id "11", it reads "database/eparchy/conn11", then
	 * falls back to "database/eparchy/default".
	 */
	public String getDefaultName(String eparchyId, String database)
			throws Exception {
		Common common = Common.getInstance();
		String defaultConn = common.getProperty("database/default");
		if (database.equals(defaultConn)) {
			String eparchyPath = "database/" + database + "/";
			String eparchyConn = common.getProperty(eparchyPath
					+ (eparchyId == null ? "default" : "conn" + eparchyId));
			if (eparchyConn != null)
				return eparchyConn;
			return common.getProperty(eparchyPath + "default");
		} else {
			return defaultConn;
		}
	}

	/**
	 * Same resolution as above, but always runs for the given database without comparing it to
	 * "database/default".
	 */
	public String getDefaultNameByDatabase(String eparchyId, String database)
			throws Exception {
		Common common = Common.getInstance();
		String eparchyPath = "database/" + database + "/";
		String eparchyConn = common.getProperty(eparchyPath
				+ (eparchyId == null ? "default" : "conn" + eparchyId));
		if (eparchyConn != null)
			return eparchyConn;
		return common.getProperty(eparchyPath + "default");
	}

	public String[] getNames(String eparchyIds[]) throws Exception {
		return getNames(eparchyIds, "eparchy");
	}

	/**
	 * Each id maps to its conn entry, or to the database default when that entry is missing.
	 * Duplicates are dropped and first-seen order is kept. For example, ids {"1","2"} with neither
	 * mapped give a single default name.
	 */
	public String[] getNames(String eparchyIds[], String database) throws Exception {
		Common common = Common.getInstance();
		String defval = common.getProperty("database/" + database + "/default");
		List list = new ArrayList();
		for (int i = 0; i < eparchyIds.length; i++) {
			String name = common.getProperty(("database/" + database + "/conn" + eparchyIds[i]), defval);
			if (!list.contains(name)) {
				list.add(name);
			}

		}

		return (String[]) list.toArray(new String[0]);
	}

	public String[] getAllNames() throws Exception {
		return getAllNames("eparchy");
	}

	/**
	 * Collects every value under "database/<database>", including the default entry. It sorts them
	 * and removes duplicates, so the result is sorted and each name appears once.
	 */
	public String[] getAllNames(String database) throws Exception {
		Common common = Common.getInstance();
		List list = new ArrayList();
		Collection collection = common.getProperties("database/" + database).values();
		String arrays[] = (String[]) collection.toArray(new String[0]);
		Arrays.sort(arrays);
		for (int i = 0; i < arrays.length; i++) {
			if (!list.contains(arrays[i]))
				list.add(arrays[i]);
		}

		return (String[]) list.toArray(new String[0]);
	}

	public Connection getConnection(String name) throws Exception {
		return getConnection(name, TRANSACTION_MODE_JDBC);
	}

	/**
	 * The "type" property picks the route. "jndi" looks up a DataSource, and "jdbc" loads the
	 * driver and connects. Any other value, including a missing one, returns null, so callers must
	 * check the result.
	 */
	public Connection getConnection(String name, String transactionMode)
			throws Exception {
		LOG.debug(new StringBuffer().append("get ").append(transactionMode)
				.append(" db connection...").append(name).toString());
		Common common = Common.getInstance();
		String path = new StringBuffer().append("database/").append(name)
				.toString();
		String type = common.getProperty((new StringBuffer()).append(path)
				.append("/type").toString());
		if ("jndi".equals(type)) {
			String jndi = common.getProperty((new StringBuffer()).append(path)
					.append("/jndi").toString());
			// XA data sources are bound under the plain JNDI name with an "xa" suffix
			if (TRANSACTION_MODE_XA.equals(transactionMode))
				jndi = (new StringBuffer()).append(jndi).append(
						TRANSACTION_MODE_XA).toString();
			// The context is closed right after the lookup; only the DataSource it returned is
			// used afterwards.
			Context ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup(jndi);
			ctx.close();
			return ds.getConnection();
		}
		if ("jdbc".equals(type)) {
			String driver = common.getProperty((new StringBuffer()).append(path)
					.append("/driver").toString());
			String url = common.getProperty((new StringBuffer()).append(path)
					.append("/url").toString());
			String user = common.getProperty((new StringBuffer()).append(path)
					.append("/user").toString());
			String passwd = common.getProperty((new StringBuffer())
					.append(path).append("/passwd").toString());
			// Loading the driver class lets older drivers register themselves with DriverManager
			// before the connect call.
			Class.forName(driver);
			return DriverManager.getConnection(url, user, passwd);
		} else {
			return null;
		}
	}

	public void closeConnection(Connection conn) throws Exception {
		// Closes only a connection that is still open, so a second call on the same connection
		// does nothing.
		if (!conn.isClosed())
			conn.close();
	}

	public UserTransaction getUserTransaction() throws Exception {
		Context ctx = new InitialContext();
		try {
			// Looks up the standard JNDI name; the finally block closes the context whether or not
			// the lookup succeeds.
			return (UserTransaction) ctx.lookup("javax.transaction.UserTransaction");
		} finally {
			ctx.close();
		}
	}
}
