package com.ralsarex.dbframework.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Positional values of a statement: entry i is bound to placeholder i + 1.
 */
public class Parameter extends ArrayList {

	public Parameter() {
		super();
	}

	public Parameter(Object[] values) {
		super(Arrays.asList(values));
	}
}
