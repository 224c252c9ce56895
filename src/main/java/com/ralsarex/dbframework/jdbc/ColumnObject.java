package com.ralsarex.dbframework.jdbc;

/**
 * A value with its JDBC type, for values that are not bound with setObject (type -1,
 * LONGVARCHAR, is streamed as characters by ParameterStatement).
 */
public class ColumnObject {

	private int type;

	private Object value;

	public ColumnObject(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
