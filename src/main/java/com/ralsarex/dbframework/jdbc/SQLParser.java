package com.ralsarex.dbframework.jdbc;

import com.ralsarex.appframework.data.IData;

/**
 * SQL text built from fragments, with the data whose values its :NAME parameters take.
 */
public class SQLParser {

	private StringBuffer sql = new StringBuffer();

	private IData param;

	public SQLParser(IData param) {
		this.param = param;
	}

	/**
	 * Appends a fragment as it is.
	 */
	public void addSQL(String fragment) {
		sql.append(fragment);
	}

	public String getSQL() {
		return sql.toString();
	}

	public IData getParam() {
		return param;
	}
}
