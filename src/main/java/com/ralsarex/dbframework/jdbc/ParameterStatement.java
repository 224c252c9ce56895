/*
 * Runs SQL with positional "?" placeholders, binding the values of a Parameter in order. The
 * single-Parameter constructor serves executeQuery and executeUpdate, and the array constructor
 * serves executeBatch. Execution, timing through DaoHelper and error logging follow the same
 * pattern as the named-parameter statement.
 */
package com.ralsarex.dbframework.jdbc;

import com.ralsarex.dbframework.util.Parameter;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.apache.log4j.Logger;

public class ParameterStatement implements IStatement {

	protected final Logger LOG = Logger.getLogger(getClass());

	private PreparedStatement statement;

	private String sql;

	private Parameter param;

	private Parameter[] params;

	public ParameterStatement(Connection conn, String sqlstr, Parameter param)
			throws Exception {
		statement = conn.prepareStatement(sqlstr);
		sql = sqlstr;
		this.param = param;
	}

	public ParameterStatement(Connection conn, String sqlstr, Parameter params[])
			throws Exception {
		statement = conn.prepareStatement(sqlstr);
		sql = sqlstr;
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
		// Binding happens on every call, so the same instance can be run again after its Parameter
		// contents change.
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

	public int[] executeBatch() throws Exception {
		// An empty array returns an empty result without adding anything to the batch.
		if (params.length == 0)
			return new int[0];
		LOG.debug((new StringBuffer()).append("Batch SQL ").append(sql)
				.toString());
		for (int i = 0; i < params.length; i++) {
			// Each Parameter fills the placeholders and is queued with addBatch; a single
			// executeBatch call then sends them all.
			setParameters(statement, params[i]);
			LOG.debug((new StringBuffer()).append("Batch PARAM ")
					.append(params[i]).toString());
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

	public void setParameters(PreparedStatement statment, Parameter param)
			throws Exception {
		// Element i goes to placeholder i + 1 because JDBC indexes from 1. For example, a
		// Parameter with two values binds the first and second "?".
		for (int i = 0; i < param.size(); i++) {
			if (param.get(i) == null) {
				// A null carries no Java type for the driver to infer, so it is sent as a VARCHAR
				// null.
				statement.setNull(i + 1, Types.VARCHAR);
				continue;
			}
			Object value = param.get(i);
			// A ColumnObject supplies its own SQL type instead of letting the driver infer one.
			if (value instanceof ColumnObject) {
				ColumnObject columnObject = (ColumnObject) value;
				// LONGVARCHAR values are streamed as characters
				if (columnObject.getType() == Types.LONGVARCHAR)
					statement.setCharacterStream(
							i + 1,
							new StringReader(columnObject.getValue().toString()),
							columnObject.getValue().toString().length());
				else
					statement.setObject(i + 1, columnObject.getValue(), columnObject.getType());
			} else {
				// Plain values let the driver choose the SQL type from the Java class.
				statement.setObject(i + 1, value);
			}
		}

	}

}
