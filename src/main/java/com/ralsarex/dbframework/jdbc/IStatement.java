package com.ralsarex.dbframework.jdbc;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * A statement over one connection: SimpleStatement, ParameterStatement, StdParameterStatement
 * and OracleParameterStatement.
 */
public interface IStatement {

	public String getSql() throws Exception;

	public Statement getStatement() throws Exception;

	public ResultSet executeQuery() throws Exception;

	public int executeUpdate() throws Exception;

	public int[] executeBatch() throws Exception;

	public void close() throws Exception;
}
