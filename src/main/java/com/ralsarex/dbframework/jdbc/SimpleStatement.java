/*
 * Runs literal SQL text on an unparameterised JDBC Statement. The one-string constructor serves
 * executeQuery and executeUpdate. The array constructor serves executeBatch, where each string
 * becomes one batch entry, and the field the other constructor would fill stays null.
 */
package com.ralsarex.dbframework.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class SimpleStatement implements IStatement {

	private final Logger LOG = Logger.getLogger(getClass());

	private Statement statement;

	private String sql;

	private String sqls[];

	public SimpleStatement(Connection conn, String sqlstr) throws Exception {
		statement = conn.createStatement();
		sql = sqlstr;
	}

	public SimpleStatement(Connection conn, String sqlsstr[]) throws Exception {
		statement = conn.createStatement();
		sqls = sqlsstr;
	}

	/**
	 * Returns null when the instance was built from an array.
	 */
	public String getSql() throws Exception {
		return sql;
	}

	public Statement getStatement() throws Exception {
		return statement;
	}

	public ResultSet executeQuery() throws Exception {
		LOG.debug((new StringBuffer()).append("SQL ").append(sql).toString());
		try {
			long beginTime = System.currentTimeMillis();
			// The SQL text is passed at execution time; the Statement created in the constructor
			// holds none.
			ResultSet result = statement.executeQuery(sql);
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
		try {
			long beginTime = System.currentTimeMillis();
			int result = statement.executeUpdate(sql);
			DaoHelper.getExecuteTimeBySql(LOG, beginTime);
			return result;
		} catch (SQLException e) {
			LOG.error((new StringBuffer()).append("ERROR SQL ").append(sql)
					.toString());
			throw e;
		}
	}

	/**
	 * Unlike the single-statement methods, a batch failure is not logged here; the SQLException
	 * passes straight to the caller. An empty array still calls executeBatch.
	 */
	public int[] executeBatch() throws Exception {
		for (int i = 0; i < sqls.length; i++) {
			LOG.debug((new StringBuffer()).append("SQL ").append(sqls[i])
					.toString());
			statement.addBatch(sqls[i]);
		}

		long beginTime = System.currentTimeMillis();
		int[] result = statement.executeBatch();
		DaoHelper.getExecuteTimeBySql(LOG, beginTime);
		return result;
	}

	/**
	 * Closing the Statement also closes any ResultSet returned by executeQuery.
	 */
	public void close() throws Exception {
		statement.close();
	}
}
