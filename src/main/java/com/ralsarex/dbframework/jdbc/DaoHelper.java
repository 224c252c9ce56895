package com.ralsarex.dbframework.jdbc;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.util.Parameter;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * The SQL that DaoManager runs (Oracle's: DUAL, sequences, f_sys_getseqid, rownum), the table
 * statements built from the table's metadata and the data, and the function and procedure calls.
 */
public class DaoHelper {

	/**
	 * Logs the time elapsed since beginTime.
	 */
	public static void getExecuteTimeBySql(Logger log, long beginTime) {
		log.debug((new StringBuffer()).append("execute time ")
				.append(System.currentTimeMillis() - beginTime).append(" ms")
				.toString());
	}

	public static String getCurrentTimeSql() {
		return "select sysdate from dual";
	}

	public static String getSequenceSql(String sequence) {
		return "select " + sequence + ".nextval from dual";
	}

	/**
	 * The codes stand as quoted literals, because DaoManager runs this text on a plain statement.
	 */
	public static String getSequenceSql(String eparchy_code, String sequence) {
		return "select f_sys_getseqid(" + quote(eparchy_code) + ", "
				+ quote(sequence) + ") from dual";
	}

	public static String getCountSql(String sql) {
		return "select count(1) from (" + sql + ")";
	}

	/**
	 * Rows start + 1 .. end of sql. The bounds are appended to param (end, then start).
	 */
	public static String getPagingSql(String sql, Parameter param, int start,
			int end) {
		param.add(Integer.valueOf(end));
		param.add(Integer.valueOf(start));
		return "select * from (select row_.*, rownum rownum_ from (" + sql
				+ ") row_ where rownum <= ?) where rownum_ > ?";
	}

	/**
	 * Rows start + 1 .. end of sql. The bounds are put in param as X_PAGE_END and X_PAGE_START.
	 */
	public static String getPagingSql(String sql, IData param, int start,
			int end) {
		param.put("X_PAGE_END", Integer.valueOf(end));
		param.put("X_PAGE_START", Integer.valueOf(start));
		return "select * from (select row_.*, rownum rownum_ from (" + sql
				+ ") row_ where rownum <= :X_PAGE_END) where rownum_ > :X_PAGE_START";
	}

	/**
	 * Insert of the table's columns that the data holds: {sql, Parameter}.
	 */
	public static Object[] getObjectsByInsert(Connection conn,
			String table_name, IData data) throws Exception {
		Map columns = getColumns(conn, table_name, data);
		return new Object[] { getInsertSql(table_name, columns),
				getParameter(data, columns) };
	}

	/**
	 * Insert of the table's columns that the first row holds: {sql, Parameter[]}.
	 */
	public static Object[] getObjectsByInsert(Connection conn,
			String table_name, IDataset dataset) throws Exception {
		Map columns = getColumns(conn, table_name, (IData) dataset.get(0));
		Parameter[] params = new Parameter[dataset.size()];
		for (int i = 0; i < params.length; i++)
			params[i] = getParameter((IData) dataset.get(i), columns);
		return new Object[] { getInsertSql(table_name, columns), params };
	}

	/**
	 * Update of the table's columns that the data holds, where keys (null: the primary key) equal
	 * values (null: the data's key values): {sql, Parameter}.
	 */
	public static Object[] getObjectsByUpdate(Connection conn,
			String table_name, IData data, String[] keys, String[] values)
			throws Exception {
		Map columns = getColumns(conn, table_name, data);
		if (keys == null)
			keys = getPrimaryKeys(conn, table_name);
		Parameter param = getParameter(data, columns);
		param.addAll(getKeyParameter(data, keys, values));
		return new Object[] { getUpdateSql(table_name, columns, keys), param };
	}

	/**
	 * Update of the table's columns that the first row holds, one entry per row: {sql,
	 * Parameter[]}.
	 */
	public static Object[] getObjectsByUpdate(Connection conn,
			String table_name, IDataset dataset, String[] keys)
			throws Exception {
		Map columns = getColumns(conn, table_name, (IData) dataset.get(0));
		if (keys == null)
			keys = getPrimaryKeys(conn, table_name);
		Parameter[] params = new Parameter[dataset.size()];
		for (int i = 0; i < params.length; i++) {
			IData data = (IData) dataset.get(i);
			params[i] = getParameter(data, columns);
			params[i].addAll(getKeyParameter(data, keys, null));
		}
		return new Object[] { getUpdateSql(table_name, columns, keys), params };
	}

	/**
	 * Delete where keys (null: the primary key) equal the data's values: {sql, Parameter}.
	 */
	public static Object[] getObjectsByDelete(Connection conn,
			String table_name, IData data, String[] keys) throws Exception {
		if (keys == null)
			keys = getPrimaryKeys(conn, table_name);
		return new Object[] {
				"delete from " + table_name + getWhereSql(keys),
				getKeyParameter(data, keys, null) };
	}

	/**
	 * Delete where keys (null: the primary key) equal each row's values: {sql, Parameter[]}.
	 */
	public static Object[] getObjectsByDelete(Connection conn,
			String table_name, IDataset dataset, String[] keys)
			throws Exception {
		if (keys == null)
			keys = getPrimaryKeys(conn, table_name);
		Parameter[] params = new Parameter[dataset.size()];
		for (int i = 0; i < params.length; i++)
			params[i] = getKeyParameter((IData) dataset.get(i), keys, null);
		return new Object[] {
				"delete from " + table_name + getWhereSql(keys), params };
	}

	/**
	 * Query of the rows where keys (null: the primary key) equal the data's values: {sql,
	 * Parameter}.
	 */
	public static Object[] getObjectsByQuery(Connection conn,
			String table_name, IData data, String[] keys) throws Exception {
		if (keys == null)
			keys = getPrimaryKeys(conn, table_name);
		return new Object[] {
				"select * from " + table_name + getWhereSql(keys),
				getKeyParameter(data, keys, null) };
	}

	/**
	 * The data of keys[i] = values[i].
	 */
	public static IData getDataByKeys(String[] keys, String[] values) {
		IData data = new DataMap();
		for (int i = 0; i < keys.length; i++)
			data.put(keys[i], values[i]);
		return data;
	}

	/**
	 * Calls {? = call name(...)} with the params named by paramNames and returns the value.
	 */
	public static Object callFunc(Connection conn, String name,
			String[] paramNames, IData params, int returnType) throws Exception {
		CallableStatement statement = conn.prepareCall("{? = call "
				+ getCallSql(name, paramNames) + "}");
		try {
			statement.registerOutParameter(1, returnType);
			setCallParameters(statement, 2, paramNames, params);
			statement.execute();
			return statement.getObject(1);
		} finally {
			statement.close();
		}
	}

	/**
	 * Calls {call name(...)} with the params named by paramNames.
	 */
	public static void callProc(Connection conn, String name,
			String[] paramNames, IData params) throws Exception {
		CallableStatement statement = conn.prepareCall("{call "
				+ getCallSql(name, paramNames) + "}");
		try {
			setCallParameters(statement, 1, paramNames, params);
			statement.execute();
		} finally {
			statement.close();
		}
	}

	/**
	 * f_sys_getseqid(eparchy, sequence) of the H2 schema: the eparchy code followed by the
	 * sequence's next value, read on the calling connection.
	 */
	public static String getSeqId(Connection conn, String eparchy,
			String sequence) throws SQLException {
		if (sequence == null || !sequence.matches("[A-Za-z][A-Za-z0-9_$#]*"))
			throw new SQLException("bad sequence name " + sequence);
		Statement statement = conn.createStatement();
		try {
			ResultSet rs = statement.executeQuery("select next value for \""
					+ sequence.toUpperCase() + "\"");
			rs.next();
			return (eparchy == null ? "" : eparchy) + rs.getString(1);
		} finally {
			statement.close();
		}
	}

	private static String quote(String value) {
		return value == null ? "null" : "'" + value.replaceAll("'", "''")
				+ "'";
	}

	/**
	 * The table's columns (name to JDBC type, in table order) that the data holds.
	 */
	private static Map getColumns(Connection conn, String table_name,
			IData data) throws Exception {
		String[] names = getTableNames(conn, table_name);
		Map columns = new LinkedHashMap();
		ResultSet rs = conn.getMetaData().getColumns(null, names[0], names[1],
				null);
		try {
			while (rs.next()) {
				String column = rs.getString("COLUMN_NAME");
				if (names[1].equals(rs.getString("TABLE_NAME"))
						&& data.containsKey(column))
					columns.put(column, Integer.valueOf(rs.getInt("DATA_TYPE")));
			}
		} finally {
			rs.close();
		}
		return columns;
	}

	/**
	 * The table's primary key columns, in key order.
	 */
	private static String[] getPrimaryKeys(Connection conn, String table_name)
			throws Exception {
		String[] names = getTableNames(conn, table_name);
		Map keys = new TreeMap();
		ResultSet rs = conn.getMetaData().getPrimaryKeys(null, names[0],
				names[1]);
		try {
			while (rs.next())
				keys.put(Integer.valueOf(rs.getInt("KEY_SEQ")),
						rs.getString("COLUMN_NAME"));
		} finally {
			rs.close();
		}
		return (String[]) keys.values().toArray(new String[0]);
	}

	/**
	 * {schema, table} upper-cased for the metadata; the connection's schema when none is given.
	 */
	private static String[] getTableNames(Connection conn, String table_name)
			throws Exception {
		String name = table_name.toUpperCase();
		int dot = name.indexOf('.');
		if (dot >= 0)
			return new String[] { name.substring(0, dot),
					name.substring(dot + 1) };
		return new String[] { conn.getSchema(), name };
	}

	/**
	 * The data's values of the columns; LONGVARCHAR and CLOB values as ColumnObject of type -1,
	 * which ParameterStatement streams.
	 */
	private static Parameter getParameter(IData data, Map columns) {
		Parameter param = new Parameter();
		for (Iterator it = columns.entrySet().iterator(); it.hasNext();) {
			Map.Entry column = (Map.Entry) it.next();
			int type = ((Integer) column.getValue()).intValue();
			Object value = data.get(column.getKey());
			if (value != null
					&& (type == Types.LONGVARCHAR || type == Types.CLOB))
				value = new ColumnObject(Types.LONGVARCHAR, value);
			param.add(value);
		}
		return param;
	}

	/**
	 * The key values: values when given, else the data's values of the keys.
	 */
	private static Parameter getKeyParameter(IData data, String[] keys,
			String[] values) {
		Parameter param = new Parameter();
		for (int i = 0; i < keys.length; i++)
			param.add(values == null ? data.get(keys[i]) : values[i]);
		return param;
	}

	private static String getInsertSql(String table_name, Map columns) {
		StringBuffer names = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		for (Iterator it = columns.keySet().iterator(); it.hasNext();) {
			names.append(it.next());
			marks.append("?");
			if (it.hasNext()) {
				names.append(", ");
				marks.append(", ");
			}
		}
		return "insert into " + table_name + " (" + names + ") values ("
				+ marks + ")";
	}

	private static String getUpdateSql(String table_name, Map columns,
			String[] keys) {
		StringBuffer sql = new StringBuffer("update ").append(table_name)
				.append(" set ");
		for (Iterator it = columns.keySet().iterator(); it.hasNext();) {
			sql.append(it.next()).append(" = ?");
			if (it.hasNext())
				sql.append(", ");
		}
		return sql.append(getWhereSql(keys)).toString();
	}

	private static String getWhereSql(String[] keys) {
		StringBuffer sql = new StringBuffer(" where ");
		for (int i = 0; i < keys.length; i++) {
			if (i > 0)
				sql.append(" and ");
			sql.append(keys[i]).append(" = ?");
		}
		return sql.toString();
	}

	private static String getCallSql(String name, String[] paramNames) {
		StringBuffer sql = new StringBuffer(name).append("(");
		for (int i = 0; paramNames != null && i < paramNames.length; i++)
			sql.append(i > 0 ? ", ?" : "?");
		return sql.append(")").toString();
	}

	private static void setCallParameters(CallableStatement statement,
			int first, String[] paramNames, IData params) throws Exception {
		for (int i = 0; paramNames != null && i < paramNames.length; i++) {
			Object value = params.get(paramNames[i]);
			if (value == null)
				statement.setNull(first + i, Types.VARCHAR);
			else
				statement.setObject(first + i, value);
		}
	}
}
