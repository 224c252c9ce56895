package com.ralsarex.dbframework.jdbc;

import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Binds IData values by name on any JDBC driver: each :NAME in the SQL, outside quoted text,
 * becomes a ? bound from the data's NAME (a missing name binds null). executeQuery and
 * executeUpdate need the IData constructor; executeBatch needs the IDataset one, one batch entry
 * per row.
 */
public class StdParameterStatement implements IStatement {

	protected final Logger LOG = Logger.getLogger(getClass());

	private PreparedStatement statement;

	private String sql;

	private List names = new ArrayList();

	private IData param;

	private IDataset params;

	public StdParameterStatement(Connection conn, String sql, IData param)
			throws Exception {
		this.sql = sql;
		statement = conn.prepareStatement(parse(sql));
		this.param = param;
	}

	public StdParameterStatement(Connection conn, String sql, IDataset params)
			throws Exception {
		this.sql = sql;
		statement = conn.prepareStatement(parse(sql));
		this.params = params;
	}

	public String getSql() throws Exception {
		return sql;
	}

	public Statement getStatement() throws Exception {
		return statement;
	}

	public ResultSet executeQuery() throws Exception {
		LOG.debug((new StringBuffer()).append("SQL ").append(sql).toString());
		LOG.debug((new StringBuffer()).append("PARAM ").append(param)
				.toString());
		setParameters(statement, param);
		try {
			long beginTime = System.currentTimeMillis();
			ResultSet result = statement.executeQuery();
			DaoHelper.getExecuteTimeBySql(LOG, beginTime);
			return result;
		} catch (SQLException e) {
			LOG.error((new StringBuffer()).append("ERROR SQL ").append(sql)
					.toString());
			throw e;
		}
	}

	public int executeUpdate() throws Exception {
		LOG.debug((new StringBuffer()).append("SQL ").append(sql).toString());
		LOG.debug((new StringBuffer()).append("PARAM ").append(param)
				.toString());
		setParameters(statement, param);
		try {
			long beginTime = System.currentTimeMillis();
			int result = statement.executeUpdate();
			DaoHelper.getExecuteTimeBySql(LOG, beginTime);
			return result;
		} catch (SQLException e) {
			LOG.error((new StringBuffer()).append("ERROR SQL ").append(sql)
					.toString());
			throw e;
		}
	}

	/**
	 * An empty dataset returns an empty array without executing. Otherwise every row is bound and
	 * queued, then all run in one executeBatch call.
	 */
	public int[] executeBatch() throws Exception {
		if (params.size() == 0)
			return new int[0];
		LOG.debug((new StringBuffer()).append("Batch SQL ").append(sql)
				.toString());
		for (int i = 0; i < params.size(); i++) {
			setParameters(statement, (IData) params.get(i));
			LOG.debug((new StringBuffer()).append("Batch PARAM ")
					.append((Object) params.get(i)).toString());
			statement.addBatch();
		}

		try {
			long beginTime = System.currentTimeMillis();
			int result[] = statement.executeBatch();
			DaoHelper.getExecuteTimeBySql(LOG, beginTime);
			return result;
		} catch (SQLException e) {
			LOG.error((new StringBuffer()).append("ERROR Batch SQL ")
					.append(sql).toString());
			throw e;
		}
	}

	public void close() throws Exception {
		statement.close();
	}

	/**
	 * Binds the value of each parameter name, in the order the names stand in the SQL.
	 */
	public void setParameters(PreparedStatement statement, IData param)
			throws Exception {
		for (int i = 0; i < names.size(); i++) {
			Object value = param.get(names.get(i));
			if (value == null)
				statement.setNull(i + 1, Types.VARCHAR);
			else
				statement.setObject(i + 1, value);
		}
	}

	/**
	 * Replaces each :NAME with ? and records NAME. Text inside '...' or "..." is copied as it is.
	 */
	private String parse(String sqlstr) {
		StringBuffer buf = new StringBuffer();
		char quote = 0;
		int i = 0;
		while (i < sqlstr.length()) {
			char c = sqlstr.charAt(i);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == ':' && i + 1 < sqlstr.length()
					&& isNameStart(sqlstr.charAt(i + 1))) {
				int end = i + 1;
				while (end < sqlstr.length() && isNamePart(sqlstr.charAt(end)))
					end++;
				names.add(sqlstr.substring(i + 1, end));
				buf.append('?');
				i = end;
				continue;
			}
			buf.append(c);
			i++;
		}
		return buf.toString();
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}
}
