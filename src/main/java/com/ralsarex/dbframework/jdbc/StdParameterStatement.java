package com.ralsarex.dbframework.jdbc;

import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.util.Parameter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds IData values by name on any JDBC driver: each :NAME in the SQL, outside quoted text,
 * becomes a ? bound from the data's NAME (a missing name binds null), and the statement runs as a
 * ParameterStatement. executeQuery and executeUpdate need the IData constructor; executeBatch
 * needs the IDataset one, one batch entry per row.
 */
public class StdParameterStatement extends ParameterStatement {

	public StdParameterStatement(Connection conn, String sql, IData param)
			throws Exception {
		super(conn, parse(sql, null), getParameter(sql, param));
	}

	public StdParameterStatement(Connection conn, String sql, IDataset params)
			throws Exception {
		super(conn, parse(sql, null), getParameters(sql, params));
	}

	/**
	 * The value of each parameter name, in the order the names stand in the SQL.
	 */
	private static Parameter getParameter(String sql, IData param) {
		List names = new ArrayList();
		parse(sql, names);
		Parameter parameter = new Parameter();
		for (int i = 0; i < names.size(); i++)
			parameter.add(param.get(names.get(i)));
		return parameter;
	}

	private static Parameter[] getParameters(String sql, IDataset params) {
		Parameter[] parameters = new Parameter[params.size()];
		for (int i = 0; i < parameters.length; i++)
			parameters[i] = getParameter(sql, (IData) params.get(i));
		return parameters;
	}

	/**
	 * Replaces each :NAME with ? and records NAME in names (when given). Text inside '...' or
	 * "..." is copied as it is.
	 */
	private static String parse(String sqlstr, List names) {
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
				if (names != null)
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
