/*
 * Runs SQL with Oracle named placeholders, binding each value by the name it has in an IData map.
 * The single-IData constructor serves executeQuery and executeUpdate, and the IDataset constructor
 * serves executeBatch. The field the other constructor would fill stays null. Every execution logs
 * the SQL and parameters, times the call through DaoHelper, and logs the SQL again before
 * rethrowing a SQLException.
 */
package com.ralsarex.dbframework.jdbc;

import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OraclePreparedStatement;

import org.apache.log4j.Logger;

public class OracleParameterStatement implements IStatement {

	protected final Logger LOG = Logger.getLogger(getClass());

	private OraclePreparedStatement statement;

	private String sql;

	private IData param;

	private IDataset params;

	/**
	 * The cast succeeds only if the connection hands back Oracle's PreparedStatement subtype;
	 * otherwise construction fails with ClassCastException.
	 */
	public OracleParameterStatement(Connection conn, String sql, IData param)
			throws Exception {
		statement = (OraclePreparedStatement) conn.prepareStatement(sql);
		this.sql = sql;
		this.param = param;
	}

	public OracleParameterStatement(Connection conn, String sql,
									IDataset params) throws Exception {
		statement = (OraclePreparedStatement) conn.prepareStatement(sql);
		this.sql = sql;
		this.params = params;
	}

	public String getSql() throws Exception {
		return sql;
	}

	public Statement getStatement() throws Exception {
		return statement;
	}

	public ResultSet executeQuery() throws Exception {
		LOG.debug(new StringBuffer().append("SQL ").append(sql).toString());
		LOG.debug(new StringBuffer().append("PARAM ").append(param).toString());
		setParameters(statement, param);
		try {
			long beginTime = System.currentTimeMillis();
			// The ResultSet is returned open; it depends on this statement, so close it before
			// calling close here.
			ResultSet result = statement.executeQuery();
			DaoHelper.getExecuteTimeBySql(LOG, beginTime);

			return result;
		} catch (SQLException e) {
			LOG.error(new StringBuffer().append("ERROR SQL ").append(sql)
					.toString());
			throw e;
		}
	}

	public int executeUpdate() throws Exception {
		LOG.debug(new StringBuffer().append("SQL ").append(sql).toString());
		LOG.debug(new StringBuffer().append("PARAM ").append(param).toString());
		setParameters(statement, param);
		try {
			long beginTime = System.currentTimeMillis();
			int result = statement.executeUpdate();
			DaoHelper.getExecuteTimeBySql(LOG, beginTime);
			return result;
		} catch (SQLException e) {
			LOG.error(new StringBuffer().append("ERROR SQL ").append(sql)
					.toString());
			throw e;
		}
	}

	public int[] executeBatch() throws Exception {
		// An empty dataset returns an empty array without adding anything to the batch.
		if (params.size() == 0)
			return new int[0];
		LOG.debug((new StringBuffer()).append("Batch SQL ").append(sql)
				.toString());
		for (int i = 0; i < params.size(); i++) {
			// Each row is bound and added in turn, then the whole batch runs in one executeBatch
			// call.
			setParameters(statement, (IData) params.get(i));
			LOG.debug((new StringBuffer()).append("PARAM ")
					.append(params.get(i)).toString());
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

	// Binds String values by name; names the SQL does not use are skipped.
	public void setParameters(OraclePreparedStatement statment, IData param)
			throws Exception {
		// Only String values are bound; other types, including null, are passed over without being
		// set.
		String names[] = param.getNames();
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			Object value = param.get(name);
			if (value instanceof String)
				try {
					// JDBC keeps a bound value until it is replaced, so in a batch a row that
					// lacks a name reuses the previous row's value for it.
					statement.setObjectAtName(name, value);
				} catch (Exception e) {
					LOG.debug((new StringBuffer()).append("column ")
							.append(name).append(" not bound!").toString());
				}
		}

	}
}
