package com.ralsarex.dbframework.jdbc;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.DatasetResult;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.BaseFactory;
import com.ralsarex.dbframework.util.Pagination;
import com.ralsarex.dbframework.util.Parameter;
import com.ralsarex.webframework.util.file.FileMan;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class DaoManager {

	// LOG
	protected Logger log = Logger.getLogger(getClass());

	// COMMON
	protected Common common = Common.getInstance();
	// CONNECTION
	private Connection[] conns;

	/**
	 * A single connection is wrapped as a one-element array. conns[0] is the connection used by
	 * every method without a plural name.
	 */
	public DaoManager(Connection conn) throws Exception {
		conns = new Connection[] { conn };
	}

	public DaoManager(Connection[] conns) throws Exception {
		// The caller's array is stored as given, not copied. An empty array makes every
		// single-connection method fail when it reads conns[0].
		this.conns = conns;
	}

	// SQL

	/**
	 * Execute an sql statement against specific connection.
	 * 
	 */
	private ResultSet executeQuery(Connection conn, String sql)
			throws Exception {
		IStatement statement = new SimpleStatement(conn, sql);
		return statement.executeQuery();
	}

	/**
	 * Execute an sql statement.
	 * 
	 */
	public ResultSet executeQuery(String sql) throws Exception {
		// The returned ResultSet keeps its statement open. The caller must close it, as this class
		// does with rs.getStatement().close().
		return executeQuery(conns[0], sql);
	}

	/**
	 * Execute an sql statement.
	 * 
	 */
	public ResultSet[] executeQuerys(String sql) throws Exception {
		// Runs the same statement on every connection in array order, with no coordination between
		// them. If one connection throws, the connections before it have already executed and
		// their results are not returned.
		ResultSet[] rss = new ResultSet[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = executeQuery(conns[i], sql);
		return rss;
	}

	/**
	 * Execute an sql statement against specific connection and parameter.
	 * 
	 */
	private ResultSet executeQuery(Connection conn, String sql, Parameter param)
			throws Exception {
		IStatement statement = new ParameterStatement(conn, sql, param);
		return statement.executeQuery();
	}

	/**
	 * Execute an sql statement with a typed parameter.
	 */
	public ResultSet executeQuery(String sql, Parameter param) throws Exception {
		return executeQuery(conns[0], sql, param);
	}

	/**
	 * Execute an sql statement with a typed parameter.
	 */
	public ResultSet[] executeQuerys(String sql, Parameter param)
			throws Exception {
		ResultSet[] rss = new ResultSet[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = executeQuery(conns[i], sql, param);
		return rss;
	}

	/**
	 * Execute an sql statement against specific connection and parameter.
	 * 
	 */
	private ResultSet executeQuery(Connection conn, String sql, IData param)
			throws Exception {
		IStatement statement = new StdParameterStatement(conn, sql, param);
		return statement.executeQuery();
	}

	/**
	 * Execute an sql statement with a data.
	 * 
	 */
	public ResultSet executeQuery(String sql, IData param) throws Exception {
		return executeQuery(conns[0], sql, param);
	}

	/**
	 * Execute an sql statement with a data.
	 * 
	 */
	public ResultSet[] executeQuerys(String sql, IData param) throws Exception {
		ResultSet[] rss = new ResultSet[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = executeQuery(conns[i], sql, param);
		return rss;
	}

	/**
	 * Execute an sql statement against specific connection.
	 * 
	 */
	private int executeUpdate(Connection conn, String sql) throws Exception {
		IStatement statement = new SimpleStatement(conn, sql);
		// The statement is closed when the count is returned and when the update fails, so no
		// statement stays open after an update.
		try {
			return statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	/**
	 * Execute an sql statement.
	 * 
	 */
	public int executeUpdate(String sql) throws Exception {
		return executeUpdate(conns[0], sql);
	}

	/**
	 * Execute an sql statement.
	 * 
	 */
	public int[] executeUpdates(String sql) throws Exception {
		int[] rss = new int[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = executeUpdate(conns[i], sql);
		return rss;
	}

	/**
	 * Execute an sql statement against specific connection and parameter.
	 * 
	 */
	private int executeUpdate(Connection conn, String sql, Object[] param)
			throws Exception {
		return executeUpdate(conn, sql, new Parameter(param));
	}

	/**
	 * Execute an sql statement with an array parameter.
	 * 
	 */
	public int executeUpdate(String sql, Object[] param) throws Exception {
		return executeUpdate(conns[0], sql, param);
	}

	/**
	 * Execute an sql statement with an array parameter.
	 * 
	 */
	public int[] executeUpdates(String sql, Object[] param) throws Exception {
		int[] rss = new int[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = executeUpdate(conns[i], sql, param);
		return rss;
	}

	/**
	 * Execute an sql statement against specific connection and parameter.
	 * 
	 */
	private int executeUpdate(Connection conn, String sql, Parameter param)
			throws Exception {
		IStatement statement = new ParameterStatement(conn, sql, param);
		try {
			return statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	/**
	 * Execute an sql statement with a typed parameter.
	 * 
	 */
	public int executeUpdate(String sql, Parameter param) throws Exception {
		return executeUpdate(conns[0], sql, param);
	}

	/**
	 * Execute an sql statement with a typed parameter.
	 * 
	 */
	public int[] executeUpdates(String sql, Parameter param) throws Exception {
		int[] rss = new int[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = executeUpdate(conns[i], sql, param);
		return rss;
	}

	/**
	 * Execute an sql statement against specific connection and parameter.
	 * 
	 */
	private int executeUpdate(Connection conn, String sql, IData param)
			throws Exception {
		IStatement statement = new StdParameterStatement(conn, sql, param);
		try {
			return statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	/**
	 * Execute an sql statement with a data.
	 * 
	 */
	public int executeUpdate(String sql, IData param) throws Exception {
		return executeUpdate(conns[0], sql, param);
	}

	/**
	 * Execute an sql statement with a data.
	 * 
	 */
	public int[] executeUpdates(String sql, IData param) throws Exception {
		int[] rss = new int[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = executeUpdate(conns[i], sql, param);
		return rss;
	}

	/**
	 * Execute sql statements as a batch against specific connection.
	 * 
	 */
	private int[] executeBatch(Connection conn, String[] sqls) throws Exception {
		// All statements in sqls go to the database as one batch on one statement, and the result
		// holds one count per statement.
		IStatement statement = new SimpleStatement(conn, sqls);
		try {
			return statement.executeBatch();
		} finally {
			statement.close();
		}
	}

	/**
	 * Execute sql statements as a batch.
	 * 
	 */
	public int[] executeBatch(String[] sqls) throws Exception {
		return executeBatch(conns[0], sqls);
	}

	/**
	 * Execute sql statements as a batch.
	 * 
	 */
	public int[][] executeBatchs(String[] sqls) throws Exception {
		int[][] rss = new int[conns.length][];
		for (int i = 0; i < rss.length; i++)
			rss[i] = executeBatch(conns[i], sqls);
		return rss;
	}

	/**
	 * Execute an sql statement against specific connection and parameter.
	 * 
	 */
	private int[] executeBatch(Connection conn, String sql, Parameter[] params)
			throws Exception {
		IStatement statement = new ParameterStatement(conn, sql, params);
		try {
			return statement.executeBatch();
		} finally {
			statement.close();
		}
	}

	/**
	 * Execute an sql batch statement against specific connection and parameter.
	 * 
	 */
	public int[] executeBatch(String sql, Parameter[] params) throws Exception {
		return executeBatch(conns[0], sql, params);
	}

	/**
	 * Execute an sql batch statement against specific connection and parameter.
	 * 
	 */
	public int[][] executeBatchs(String sql, Parameter[] params)
			throws Exception {
		int[][] rss = new int[conns.length][];
		for (int i = 0; i < rss.length; i++)
			rss[i] = executeBatch(conns[i], sql, params);
		return rss;
	}

	/**
	 * Execute sql batch statement with parameter, in groups of batchCount rows.
	 */
	public int[] executeBatch(String sql, IDataset params, int batchCount)
			throws Exception {
		return executeBatch(conns[0], sql, params, batchCount);
	}

	private int[] executeBatch(Connection conn, String sql, IDataset params)
			throws Exception {
		// Default group size of 2000 rows for dataset batches that do not give one.
		return executeBatch(conn, sql, params, 2000);
	}

	/**
	 * Execute an sql statement against specific connection and parameter.
	 * 
	 * @throws Exception
	 */
	private int[] executeBatch(Connection conn, String sql, IDataset params,
			int batchCount) throws Exception {
		// Splits params into groups of at most batchCount rows and runs each group as one batch,
		// so that a single statement never holds more rows than that. The returned array has one
		// slot per input row, in input order. An empty dataset gives an empty array without
		// opening any statement.
		int size = params.size(), index = 0;
		int[] result = new int[size];
		log.debug("batch data : " + params);
		// A zero or negative group size is replaced before it is used as a divisor on the next
		// line, so the method never divides by zero.
		if (batchCount <= 0) {
			log.debug("bad batch count, changed to 2000");
			batchCount = 2000;
		}
		// Number of groups, rounded up. For example, 4500 rows with batchCount 2000 give 2 + 1 = 3
		// groups, and 4000 rows give exactly 2.
		int groupCount = size / batchCount + (size % batchCount > 0 ? 1 : 0);
		// The loop ends at the first group whose start offset reaches size, so a trailing empty
		// group is never executed.
		while (index <= groupCount && (index * batchCount < size)) {
			// 设置组启始、结束值
			int start = index * batchCount;
			// end is exclusive. With 4500 rows and batchCount 2000, the slices are [0,2000),
			// [2000,4000) and [4000,4500); the last end is clipped from 6000 to 4500.
			int end = (index + 1) * batchCount;
			start = start == 0 ? 0 : index == 0 ? start - 1 : start;
			// 避免越界
			end = end >= size ? size : end;
			// 设置批处理的参数集
			IDataset param = new DatasetList(params.subList(start, end));
			IStatement statement = new StdParameterStatement(conn, sql, param);
			int[] res;
			try {
				res = statement.executeBatch();
			} finally {
				statement.close();
			}
			// Each group's update counts are copied back at the group's offset, so result[k]
			// belongs to params row k. If the driver reports fewer counts than rows, the remaining
			// slots stay 0.
			for (int i = 0; i < res.length; i++) {
				result[start + i] = res[i];
			}
			index++;
			log.debug("execute batch group from " + (start + 1) + " end " + end);
		}
		return result;
	}

	/**
	 * Execute sql batch statement with parameter.
	 */
	public int[] executeBatch(String sql, IDataset params) throws Exception {
		return executeBatch(conns[0], sql, params);
	}

	/**
	 * Execute sql batch statement with parameter.
	 */
	public int[][] executeBatchs(String sql, IDataset params) throws Exception {
		int[][] rss = new int[conns.length][];
		for (int i = 0; i < rss.length; i++)
			rss[i] = executeBatch(conns[i], sql, params);
		return rss;
	}

	/**
	 * Get sytem date.
	 */
	private String getSysDate(Connection conn) throws Exception {
		Timestamp time = getCurrentTime(conn);
		// The server time from getCurrentTime is formatted here, so the date comes from the
		// database connection and not from this machine's clock.
		return time == null ? null : common.decodeTimestamp("yyyy-MM-dd", time);
	}

	/**
	 * Get sytem date.
	 */
	public String getSysDate() throws Exception {
		return getSysDate(conns[0]);
	}

	/**
	 * Get sytem date.
	 */
	public String[] getSysDates() throws Exception {
		String[] rss = new String[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = getSysDate(conns[i]);
		return rss;
	}

	/**
	 * Get current time.
	 */
	private String getSysTime(Connection conn) throws Exception {
		Timestamp time = getCurrentTime(conn);
		return time == null ? null : common.decodeTimestamp(
				"yyyy-MM-dd HH:mm:ss", time);
	}

	/**
	 * Get current time.
	 */
	public String getSysTime() throws Exception {
		return getSysTime(conns[0]);
	}

	/**
	 * Get current time.
	 */
	public String[] getSysTimes() throws Exception {
		String[] rss = new String[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = getSysTime(conns[i]);
		return rss;
	}

	/**
	 * Get current time (to second).
	 * 
	 * @throws Exception
	 */
	private Timestamp getCurrentTime(Connection conn) throws Exception {
		ResultSet rs = executeQuery(conn, DaoHelper.getCurrentTimeSql());
		try {
			// A query that returns no row yields null, which getSysDate and getSysTime pass on as a
			// null string.
			return rs.next() ? rs.getTimestamp(1) : null;
		} finally {
			rs.getStatement().close();
		}
	}

	/**
	 * Get current time (to second).
	 * 
	 * @throws Exception
	 */
	public Timestamp getCurrentTime() throws Exception {
		return getCurrentTime(conns[0]);
	}

	/**
	 * Get current time (to second).
	 * 
	 * @throws Exception
	 */
	public Timestamp[] getCurrentTimes() throws Exception {
		Timestamp[] rss = new Timestamp[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = getCurrentTime(conns[i]);
		return rss;
	}

	/**
	 * Get sequence value.
	 * 
	 * @throws Exception
	 */
	private String getSequence(Connection conn, String eparchy_code,
			String sequence) throws Exception {
		// A null eparchy_code selects the sequence SQL without it. Any other value, including an
		// empty string, selects the two-argument form.
		ResultSet rs = executeQuery(
				conn,
				eparchy_code == null ? DaoHelper.getSequenceSql(sequence)
						: DaoHelper.getSequenceSql(eparchy_code, sequence));
		try {
			return rs.next() ? rs.getString(1) : null;
		} finally {
			rs.getStatement().close();
		}
	}

	/**
	 * Get sequence value.
	 * 
	 * @throws Exception
	 */
	public String getSequence(String sequence) throws Exception {
		return getSequence(conns[0], null, sequence);
	}

	/**
	 * Get sequence value.
	 * 
	 * @throws Exception
	 */
	public String[] getSequences(String sequence) throws Exception {
		String[] rss = new String[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = getSequence(conns[i], null, sequence);
		return rss;
	}

	/**
	 * Get sequence value.
	 * 
	 * @throws Exception
	 */
	public String getSequence(String eparchy_code, String sequence)
			throws Exception {
		return getSequence(conns[0], eparchy_code, sequence);
	}

	/**
	 * Get sequence value.
	 * 
	 * @throws Exception
	 */
	public String[] getSequences(String eparchy_code, String sequence)
			throws Exception {
		String[] rss = new String[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = getSequence(conns[i], eparchy_code, sequence);
		return rss;
	}

	/**
	 * Get count value by sql statement.
	 * 
	 * @throws Exception
	 */
	private int getCount(Connection conn, String sql) throws Exception {
		ResultSet rs = executeQuery(conn, DaoHelper.getCountSql(sql));
		try {
			// A count query that returns no row yields 0.
			int value = rs.next() ? rs.getInt(1) : 0;
			log.debug("getCount()=" + value);
			return value;
		} finally {
			rs.getStatement().close();
		}
	}

	/**
	 * Get count value by sql statement.
	 * 
	 * @throws Exception
	 */
	public int getCount(String sql) throws Exception {
		return getCount(conns[0], sql);
	}

	/**
	 * Get count value by sql statement.
	 * 
	 * @throws Exception
	 */
	public int[] getCounts(String sql) throws Exception {
		int[] rss = new int[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = getCount(conns[i], sql);
		return rss;
	}

	/**
	 * Get count value by sql statement with specific connection and typed
	 * parameter.
	 * 
	 * @throws Exception
	 */
	private int getCount(Connection conn, String sql, Parameter param)
			throws Exception {
		// A null or empty Parameter falls back to the plain statement. For IData, only null falls
		// back, so an empty map still goes through the parameter statement.
		if (param == null || param.size() == 0)
			return getCount(conn, sql);
		ResultSet rs = executeQuery(conn, DaoHelper.getCountSql(sql), param);
		try {
			int value = rs.next() ? rs.getInt(1) : 0;
			log.debug("getCount()=" + value);
			return value;
		} finally {
			rs.getStatement().close();
		}
	}

	/**
	 * Get count value by sql statement with typed parameter.
	 * 
	 * @throws Exception
	 */
	public int getCount(String sql, Parameter param) throws Exception {
		return getCount(conns[0], sql, param);
	}

	/**
	 * Get count value by sql statement with typed parameter.
	 * 
	 * @throws Exception
	 */
	public int[] getCounts(String sql, Parameter param) throws Exception {
		int[] rss = new int[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = getCount(conns[i], sql, param);
		return rss;
	}

	/**
	 * Get count value by sql statement with data.
	 * 
	 * @throws Exception
	 */
	private int getCount(Connection conn, String sql, IData param)
			throws Exception {
		// Only a null map takes the plain-statement path. An empty IData is still bound as data.
		if (param == null)
			return getCount(conn, sql);
		ResultSet rs = executeQuery(conn, DaoHelper.getCountSql(sql), param);
		try {
			int value = rs.next() ? rs.getInt(1) : 0;
			log.debug("getCount()=" + value);
			return value;
		} finally {
			rs.getStatement().close();
		}
	}

	/**
	 * Get count value by sql statement with data.
	 * 
	 * @throws Exception
	 */
	public int getCount(String sql, IData param) throws Exception {
		return getCount(conns[0], sql, param);
	}

	/**
	 * Get count value by sql statement with data.
	 * 
	 * @throws Exception
	 */
	public int[] getCounts(String sql, IData param) throws Exception {
		int[] rss = new int[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = getCount(conns[i], sql, param);
		return rss;
	}

	/**
	 * Insert a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	private boolean insert(Connection conn, String table_name, IData data)
			throws Exception {
		Object[] insobjs = DaoHelper.getObjectsByInsert(conn, table_name, data);
		int result = executeUpdate(conn, (String) insobjs[0],
				(Parameter) insobjs[1]);
		// True when at least one row was inserted.
		return result != 0;
	}

	/**
	 * Insert a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean insert(String table_name, IData data) throws Exception {
		return insert(conns[0], table_name, data);
	}

	/**
	 * Insert a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean[] inserts(String table_name, IData data) throws Exception {
		boolean[] rss = new boolean[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = insert(conns[i], table_name, data);
		return rss;
	}

	/**
	 * Insert rows into the table. The first-keys must used as the data parameter
	 * for the first row.
	 * 
	 * @throws Exception
	 */
	private int[] insert(Connection conn, String table_name, IDataset dataset)
			throws Exception {
		// An empty dataset returns null rather than an empty array, and no SQL is built or sent.
		if (dataset.size() == 0)
			return null;
		Object[] insobjs = DaoHelper
				.getObjectsByInsert(conn, table_name, dataset);
		// All rows go in one batch on one statement. Unlike the IDataset batch, there is no
		// grouping here.
		return executeBatch(conn, (String) insobjs[0],
				(Parameter[]) insobjs[1]);
	}

	/**
	 * Insert rows into the table. The first-keys must used as the data parameter
	 * for the first row.
	 * 
	 * @throws Exception
	 */
	public int[] insert(String table_name, IDataset dataset) throws Exception {
		return insert(conns[0], table_name, dataset);
	}

	/**
	 * Insert rows into the table. The first-keys must used as the data parameter
	 * for the first row.
	 * 
	 * @throws Exception
	 */
	public int[][] inserts(String table_name, IDataset dataset)
			throws Exception {
		int[][] rss = new int[conns.length][];
		for (int i = 0; i < rss.length; i++)
			rss[i] = insert(conns[i], table_name, dataset);
		return rss;
	}

	/**
	 * Update a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	private boolean update(Connection conn, String table_name, IData data)
			throws Exception {
		return update(conn, table_name, data, null);
	}

	/**
	 * Update a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean update(String table_name, IData data) throws Exception {
		return update(conns[0], table_name, data);
	}

	/**
	 * Update a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean[] updates(String table_name, IData data) throws Exception {
		boolean[] rss = new boolean[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = update(conns[i], table_name, data);
		return rss;
	}

	/**
	 * Update rows into the table. The first-keys must used as the data
	 * parameter for the first row.
	 * 
	 * @throws Exception
	 */
	private int[] update(Connection conn, String table_name, IDataset dataset)
			throws Exception {
		return update(conn, table_name, dataset, null);
	}

	/**
	 * Update rows into the table. The first-keys must used as the data
	 * parameter for the first row.
	 * 
	 * @throws Exception
	 */
	public int[] update(String table_name, IDataset dataset) throws Exception {
		return update(conns[0], table_name, dataset);
	}

	/**
	 * Update rows into the table. The first-keys must used as the data
	 * parameter for the first row.
	 * 
	 * @throws Exception
	 */
	public int[][] updates(String table_name, IDataset dataset)
			throws Exception {
		int[][] rss = new int[conns.length][];
		for (int i = 0; i < rss.length; i++)
			rss[i] = update(conns[i], table_name, dataset);
		return rss;
	}

	/**
	 * Update a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	private boolean update(Connection conn, String table_name, IData data,
			String[] keys) throws Exception {
		return update(conn, table_name, data, keys, null);
	}

	/**
	 * Update a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean update(String table_name, IData data, String[] keys)
			throws Exception {
		return update(conns[0], table_name, data, keys);
	}

	/**
	 * Update a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean[] updates(String table_name, IData data, String[] keys)
			throws Exception {
		boolean[] rss = new boolean[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = update(conns[i], table_name, data, keys);
		return rss;
	}

	/**
	 * Update rows into the table. The first-keys must used as the data
	 * parameter for the first row.
	 * 
	 * @throws Exception
	 */
	private int[] update(Connection conn, String table_name,
			IDataset dataset, String[] keys) throws Exception {
		// An empty dataset returns null and runs nothing.
		if (dataset.size() == 0)
			return null;
		Object[] updobjs = DaoHelper.getObjectsByUpdate(conn, table_name,
				dataset, keys);
		return executeBatch(conn, (String) updobjs[0],
				(Parameter[]) updobjs[1]);
	}

	/**
	 * Update rows into the table. The first-keys must used as the data
	 * parameter for the first row.
	 * 
	 * @throws Exception
	 */
	public int[] update(String table_name, IDataset dataset, String[] keys)
			throws Exception {
		return update(conns[0], table_name, dataset, keys);
	}

	/**
	 * Update rows into the table. The first-keys must used as the data
	 * parameter for the first row.
	 * 
	 * @throws Exception
	 */
	public int[][] updates(String table_name, IDataset dataset, String[] keys)
			throws Exception {
		int[][] rss = new int[conns.length][];
		for (int i = 0; i < rss.length; i++)
			rss[i] = update(conns[i], table_name, dataset, keys);
		return rss;
	}

	/**
	 * Update a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	private boolean update(Connection conn, String table_name, IData data,
			String[] keys, String[] values) throws Exception {
		Object[] updobjs = DaoHelper.getObjectsByUpdate(conn, table_name, data,
				keys, values);
		int result = executeUpdate(conn, (String) updobjs[0],
				(Parameter) updobjs[1]);
		// True when the update touched at least one row. A key that matches nothing gives false.
		return result != 0;
	}

	/**
	 * Update a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean update(String table_name, IData data, String[] keys,
			String[] values) throws Exception {
		return update(conns[0], table_name, data, keys, values);
	}

	/**
	 * Update a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean[] updates(String table_name, IData data, String[] keys,
			String[] values) throws Exception {
		boolean[] rss = new boolean[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = update(conns[i], table_name, data, keys, values);
		return rss;
	}

	/**
	 * Delete a row from the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	private boolean delete(Connection conn, String table_name, IData data)
			throws Exception {
		return delete(conn, table_name, data, null);
	}

	/**
	 * Delete a row from the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean delete(String table_name, IData data) throws Exception {
		return delete(conns[0], table_name, data);
	}

	/**
	 * Delete a row from the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean[] deletes(String table_name, IData data) throws Exception {
		boolean[] rss = new boolean[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = delete(conns[i], table_name, data);
		return rss;
	}

	/**
	 * Delete rows from the table. The first-keys must used as the data
	 * parameter for the first row.
	 * 
	 * @throws Exception
	 */
	private int[] delete(Connection conn, String table_name, IDataset dataset)
			throws Exception {
		return delete(conn, table_name, dataset, null);
	}

	/**
	 * Delete rows from the table. The first-keys must used as the data
	 * parameter for the first row.
	 * 
	 * @throws Exception
	 */
	public int[] delete(String table_name, IDataset dataset) throws Exception {
		return delete(conns[0], table_name, dataset);
	}

	/**
	 * Delete rows from the table. The first-keys must used as the data
	 * parameter for the first row.
	 * 
	 * @throws Exception
	 */
	public int[][] deletes(String table_name, IDataset dataset)
			throws Exception {
		int[][] rss = new int[conns.length][];
		for (int i = 0; i < rss.length; i++)
			rss[i] = delete(conns[i], table_name, dataset);
		return rss;
	}

	/**
	 * Delete a row from the table. The values must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	private boolean delete(Connection conn, String table_name, String[] keys,
			String[] values) throws Exception {
		// The key names and values are turned into a data map first, so this goes through the same
		// delete path as the IData form.
		return delete(conn, table_name, DaoHelper.getDataByKeys(keys, values),
				keys);
	}

	/**
	 * Delete a row from the table. The values must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean delete(String table_name, String[] keys, String[] values)
			throws Exception {
		return delete(conns[0], table_name, keys, values);
	}

	/**
	 * Delete a row from the table. The values must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean[] deletes(String table_name, String[] keys, String[] values)
			throws Exception {
		boolean[] rss = new boolean[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = delete(conns[i], table_name, keys, values);
		return rss;
	}

	/**
	 * Delete a row from the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	private boolean delete(Connection conn, String table_name, IData data,
			String[] keys) throws Exception {
		Object[] delobjs = DaoHelper.getObjectsByDelete(conn, table_name, data,
				keys);
		int result = executeUpdate(conn, (String) delobjs[0],
				(Parameter) delobjs[1]);
		// True when at least one row was deleted.
		return result != 0;
	}

	/**
	 * Delete a row from the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean delete(String table_name, IData data, String[] keys)
			throws Exception {
		return delete(conns[0], table_name, data, keys);
	}

	/**
	 * Delete a row from the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean[] deletes(String table_name, IData data, String[] keys)
			throws Exception {
		boolean[] rss = new boolean[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = delete(conns[i], table_name, data, keys);
		return rss;
	}

	/**
	 * Delete rows from the table. The first-keys must used as the data
	 * parameter for the first row.
	 * 
	 * @throws Exception
	 */
	private int[] delete(Connection conn, String table_name, IDataset dataset,
			String[] keys) throws Exception {
		// An empty dataset returns null and runs nothing.
		if (dataset.size() == 0)
			return null;
		Object[] delobjs = DaoHelper.getObjectsByDelete(conn, table_name,
				dataset, keys);
		return executeBatch(conn, (String) delobjs[0],
				(Parameter[]) delobjs[1]);
	}

	/**
	 * Delete rows from the table. The first-keys must used as the data
	 * parameter for the first row.
	 * 
	 * @throws Exception
	 */
	public int[] delete(String table_name, IDataset dataset, String[] keys)
			throws Exception {
		return delete(conns[0], table_name, dataset, keys);
	}

	/**
	 * Delete rows from the table. The first-keys must used as the data
	 * parameter for the first row.
	 * 
	 * @throws Exception
	 */
	public int[][] deletes(String table_name, IDataset dataset, String[] keys)
			throws Exception {
		int[][] rss = new int[conns.length][];
		for (int i = 0; i < rss.length; i++)
			rss[i] = delete(conns[i], table_name, dataset, keys);
		return rss;
	}

	/**
	 * Save a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	private boolean save(Connection conn, String table_name, IData data)
			throws Exception {
		return save(conn, table_name, data, null);
	}

	/**
	 * Save a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean save(String table_name, IData data) throws Exception {
		return save(conns[0], table_name, data);
	}

	/**
	 * Save a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean[] saves(String table_name, IData data) throws Exception {
		boolean[] rss = new boolean[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = save(conns[i], table_name, data);
		return rss;
	}

	/**
	 * Save a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	private boolean save(Connection conn, String table_name, IData data,
			String[] keys) throws Exception {
		return save(conn, table_name, data, keys, null);
	}

	/**
	 * Save a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean save(String table_name, IData data, String[] keys)
			throws Exception {
		return save(conns[0], table_name, data, keys);
	}

	/**
	 * Save a row into the table. The keys must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean[] saves(String table_name, IData data, String[] keys)
			throws Exception {
		boolean[] rss = new boolean[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = save(conns[i], table_name, data, keys);
		return rss;
	}

	/**
	 * Save a row into the table. The values must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	private boolean save(Connection conn, String table_name, IData data,
			String[] keys, String[] values) throws Exception {
		// Reads the current row first. Key values come from data when values is null, and from
		// values otherwise.
		IData alldata = values == null ? queryByPK(conn, table_name, data, keys)
				: queryByPK(conn, table_name, keys, values);
		// A missing row makes save return false. It never inserts.
		if (alldata == null)
			return false;
		// Fields in data overwrite the fetched ones, so the update writes the full row with only
		// the given fields changed.
		alldata.putAll(data);
		return update(conn, table_name, alldata, keys, values);
	}

	/**
	 * Save a row into the table. The values must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean save(String table_name, IData data, String[] keys,
			String[] values) throws Exception {
		return save(conns[0], table_name, data, keys, values);
	}

	/**
	 * Save a row into the table. The values must used as the data parameter.
	 * 
	 * @throws Exception
	 */
	public boolean[] saves(String table_name, IData data, String[] keys,
			String[] values) throws Exception {
		boolean[] rss = new boolean[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = save(conns[i], table_name, data, keys, values);
		return rss;
	}

	/**
	 * Query a row from the table by primary key. The keys must used as the data
	 * parameter for the record.
	 * 
	 * @throws Exception
	 */
	private IData queryByPK(Connection conn, String table_name, IData data)
			throws Exception {
		return queryByPK(conn, table_name, data, null);
	}

	/**
	 * Query a row from the table by primary key. The keys must used as the data
	 * parameter for the record.
	 * 
	 * @throws Exception
	 */
	public IData queryByPK(String table_name, IData data) throws Exception {
		return queryByPK(conns[0], table_name, data);
	}

	/**
	 * Query a row from the table by primary key. The keys must used as the data
	 * parameter for the record.
	 * 
	 * @throws Exception
	 */
	public IData[] queryByPKs(String table_name, IData data) throws Exception {
		IData[] rss = new IData[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = queryByPK(conns[i], table_name, data);
		return rss;
	}

	/**
	 * Query a row from the table by primary key. The values must used as the
	 * data parameter for the record.
	 * 
	 * @throws Exception
	 */
	private IData queryByPK(Connection conn, String table_name, String[] keys,
			String[] values) throws Exception {
		// The key names and values are turned into a data map, and the lookup then matches on the
		// same keys.
		return queryByPK(conn, table_name, DaoHelper.getDataByKeys(keys, values),
				keys);
	}

	/**
	 * Query a row from the table by primary key. The values must used as the
	 * data parameter for the record.
	 * 
	 * @throws Exception
	 */
	public IData queryByPK(String table_name, String[] keys, String[] values)
			throws Exception {
		return queryByPK(conns[0], table_name, keys, values);
	}

	/**
	 * Query a row from the table by primary key. The values must used as the
	 * data parameter for the record.
	 * 
	 * @throws Exception
	 */
	public IData[] queryByPKs(String table_name, String[] keys, String[] values)
			throws Exception {
		IData[] rss = new IData[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = queryByPK(conns[i], table_name, keys, values);
		return rss;
	}

	/**
	 * Query a row from the table by primary key. The keys must used as the data
	 * parameter for the record.
	 * 
	 * @throws Exception
	 */
	private IData queryByPK(Connection conn, String table_name, IData data,
			String[] keys) throws Exception {
		Object[] qryobjs = DaoHelper.getObjectsByQuery(conn, table_name, data,
				keys);
		IDataset dataset = queryList(conn, (String) qryobjs[0],
				(Parameter) qryobjs[1]);
		// Only the first matching row is returned, and null is returned when none match.
		return dataset.size() == 0 ? null : (IData) dataset.get(0);
	}

	/**
	 * Query a row from the table by primary key. The keys must used as the data
	 * parameter for the record.
	 * 
	 * @throws Exception
	 */
	public IData queryByPK(String table_name, IData data, String[] keys)
			throws Exception {
		return queryByPK(conns[0], table_name, data, keys);
	}

	/**
	 * Query a row from the table by primary key. The keys must used as the data
	 * parameter for the record.
	 * 
	 * @throws Exception
	 */
	public IData[] queryByPKs(String table_name, IData data, String[] keys)
			throws Exception {
		IData[] rss = new IData[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = queryByPK(conns[i], table_name, data, keys);
		return rss;
	}

	/**
	 * Query list sql statement.
	 * 
	 * @throws Exception
	 */
	private IDataset queryList(Connection conn, String sql) throws Exception {
		ResultSet rs = executeQuery(conn, sql);
		try {
			// The rows are read into the dataset before the statement is closed, because closing a
			// JDBC Statement also closes its ResultSet.
			return new DatasetResult(rs);
		} finally {
			rs.getStatement().close();
		}
	}

	/**
	 * Query list sql statement.
	 * 
	 * @throws Exception
	 */
	public IDataset queryList(String sql) throws Exception {
		return queryList(conns[0], sql);
	}

	/**
	 * Query list sql statement.
	 * 
	 * @throws Exception
	 */
	public IDataset[] queryLists(String sql) throws Exception {
		IDataset[] rss = new IDataset[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = queryList(conns[i], sql);
		return rss;
	}

	/**
	 * Query list sql statement with specific connection and typed parameter.
	 * 
	 * @throws Exception
	 */
	private IDataset queryList(Connection conn, String sql, Parameter param)
			throws Exception {
		if (param == null || param.size() == 0)
			return queryList(conn, sql);
		ResultSet rs = executeQuery(conn, sql, param);
		try {
			return new DatasetResult(rs);
		} finally {
			rs.getStatement().close();
		}
	}

	/**
	 * Query list sql statement with typed parameter.
	 * 
	 * @throws Exception
	 */
	public IDataset queryList(String sql, Parameter param) throws Exception {
		return queryList(conns[0], sql, param);
	}

	/**
	 * Query list sql statement with typed parameter.
	 * 
	 * @throws Exception
	 */
	public IDataset[] queryLists(String sql, Parameter param) throws Exception {
		IDataset[] rss = new IDataset[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = queryList(conns[i], sql, param);
		return rss;
	}

	/**
	 * Query list sql statement with specific connection and data.
	 * 
	 * @throws Exception
	 */
	private IDataset queryList(Connection conn, String sql, IData param)
			throws Exception {
		if (param == null)
			return queryList(conn, sql);
		ResultSet rs = executeQuery(conn, sql, param);
		try {
			return new DatasetResult(rs);
		} finally {
			rs.getStatement().close();
		}
	}

	/**
	 * Query list sql statement with data.
	 * 
	 * @throws Exception
	 */
	public IDataset queryList(String sql, IData param) throws Exception {
		return queryList(conns[0], sql, param);
	}

	/**
	 * Query list sql statement with data.
	 * 
	 * @throws Exception
	 */
	public IDataset[] queryLists(String sql, IData param) throws Exception {
		IDataset[] rss = new IDataset[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = queryList(conns[i], sql, param);
		return rss;
	}

	/**
	 * Query list sql statement with specific connection, typed parameter and
	 * pagination.
	 * 
	 * @throws Exception
	 */
	private IDataset queryList(Connection conn, String sql, Parameter param,
			Pagination pagination) throws Exception {
		// In count-only mode no rows are fetched. The result is a single row whose X_SELCOUNT
		// holds the count as a string.
		if (pagination != null && pagination.isOnlyCount()) {
			DatasetList list = new DatasetList();
			IData tmp = new DataMap();
			tmp.put("X_SELCOUNT",
					String.valueOf(getCount(conn, sql, param)));
			list.add(tmp);
			return list;
		}
		boolean isrange = pagination != null && pagination.isRange();
		// The total count is taken only for a range. It comes from a count query when the
		// pagination asks for one, and otherwise from the count the pagination already holds.
		// Without a range the count is 0.
		int count = isrange ? pagination.isNeedCount() ? getCount(conn, sql,
				param) : pagination.getCount() : 0;
		boolean isbatch = pagination != null && pagination.isBatch();
		// Batch mode is passed the count above, which is 0 unless the pagination is also a range,
		// so a batch query without a range returns an empty dataset.
		if (isbatch)
			return getTotalDataset(conn, sql, param, count, pagination
					.getSize());
		if (isrange) {
			// getPagingSql appends the bounds to a copy, as in getTotalDataset: the caller's
			// values stay as they were for the next connection or query.
			Parameter subparam = new Parameter();
			if (param != null)
				subparam.addAll(param);
			param = subparam;
			// The end bound is start + size, so a page covers rows [start, start + size).
			sql = DaoHelper.getPagingSql(sql, param, pagination.getStart(),
					pagination.getStart() + pagination.getSize());
		}
		// Both paths of the three-argument queryList build a DatasetResult, which makes this cast
		// hold. The total count is attached so callers can page without a second query.
		DatasetResult dataset = (DatasetResult)queryList(conn, sql, param);
		dataset.setCount(count);
		return dataset;
	}

	/**
	 * Query list sql statement with typed parameter and pagination.
	 * 
	 * @throws Exception
	 */
	public IDataset queryList(String sql, Parameter param, Pagination pagination)
			throws Exception {
		return queryList(conns[0], sql, param, pagination);
	}

	/**
	 * Query list sql statement with typed parameter and pagination.
	 * 
	 * @throws Exception
	 */
	public IDataset[] queryLists(String sql, Parameter param,
			Pagination pagination) throws Exception {
		IDataset[] rss = new IDataset[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = queryList(conns[i], sql, param, pagination);
		return rss;
	}

	/**
	 * Query list sql statement with specific connection, data and
	 * pagination.
	 * 
	 * @throws Exception
	 */
	private IDataset queryList(Connection conn, String sql, IData param,
			Pagination pagination) throws Exception {
		if (pagination != null && pagination.isOnlyCount()) {
			DatasetList list = new DatasetList();
			IData tmp = new DataMap();
			tmp.put("X_SELCOUNT",
					String.valueOf(getCount(conn, sql, param)));
			list.add(tmp);
			return list;
		}
		boolean isrange = pagination != null && pagination.isRange();
		int count = isrange ? pagination.isNeedCount() ? getCount(conn, sql,
				param) : pagination.getCount() : 0;
		boolean isbatch = pagination != null && pagination.isBatch();
		if (isbatch)
			return getTotalDataset(conn, sql, param, count, pagination
					.getSize());
		if (isrange) {
			// As in the Parameter overload, a null map is replaced so that getPagingSql always
			// receives a parameter object.
			if (param == null)
				param = new DataMap();
			sql = DaoHelper.getPagingSql(sql, param, pagination.getStart(),
					pagination.getStart() + pagination.getSize());
		}
		DatasetResult dataset = (DatasetResult)queryList(conn, sql, param);
		dataset.setCount(count);

		return dataset;
	}

	/**
	 * Query list sql statement with data and pagination.
	 * 
	 * @throws Exception
	 */
	public IDataset queryList(String sql, IData param, Pagination pagination)
			throws Exception {
		return queryList(conns[0], sql, param, pagination);
	}

	/**
	 * Query list sql statement with data and pagination.
	 * 
	 * @throws Exception
	 */
	public IDataset[] queryLists(String sql, IData param, Pagination pagination)
			throws Exception {
		IDataset[] rss = new IDataset[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = queryList(conns[i], sql, param, pagination);
		return rss;
	}

	// FUNCTION

	/**
	 * Call function.
	 * 
	 * @throws Exception
	 */
	private Object callFunc(Connection conn, String name, String[] paramNames,
			IData params, int returnType) throws Exception {
		return DaoHelper.callFunc(conn, name, paramNames, params, returnType);
	}

	/**
	 * Call function.
	 * 
	 * @throws Exception
	 */
	public Object callFunc(String name, String[] paramNames, IData params,
			int returnType) throws Exception {
		return callFunc(conns[0], name, paramNames, params, returnType);
	}

	/**
	 * Call function.
	 * 
	 * @throws Exception
	 */
	public Object[] callFuncs(String name, String[] paramNames, IData params,
			int returnType) throws Exception {
		// One function result per connection, in the same order as conns.
		Object[] rss = new Object[conns.length];
		for (int i = 0; i < rss.length; i++)
			rss[i] = callFunc(conns[i], name, paramNames, params, returnType);
		return rss;
	}

	// PROCEDURE

	/**
	 * Call procedure.
	 * 
	 * @throws Exception
	 */
	private void callProc(Connection conn, String name, String[] paramNames,
			IData params) throws Exception {
		DaoHelper.callProc(conn, name, paramNames, params);
	}

	/**
	 * Call procedure.
	 * 
	 * @throws Exception
	 */
	public void callProc(String name, String[] paramNames, IData params)
			throws Exception {
		callProc(conns[0], name, paramNames, params);
	}

	/**
	 * Call procedure.
	 * 
	 * @throws Exception
	 */
	public void callProcs(String name, String[] paramNames, IData params)
			throws Exception {
		// The procedure runs once on each connection in order. A failure stops the remaining
		// connections.
		for (int i = 0; i < conns.length; i++)
			callProc(conns[i], name, paramNames, params);
	}

	// SERIALIZABLE

	/**
	 * Set the dataset serializable.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	private void setDatasetSerializable(IDataset dataset, int pageCount,
			int pageSize) throws Exception {
		// Marks the dataset as batch-serialized, with its page count and size, so the pages can be
		// read back from files.
		dataset.setSerializable(true);
		dataset.setBatchSerializable(true);
		dataset.setSerializablePath(common.getProperty("project/uploadpath")
				+ "/" + FileMan.getUploadPath("5"));
		// A unique id per dataset keeps the page files of different queries in separate
		// directories.
		dataset.setSerializableId(BaseFactory.getUniqeName());
		dataset.setBatchPageCount(pageCount);
		dataset.setBatchPageSize(pageSize);
		File file = new File(dataset.getSerializablePath() + "/"
				+ dataset.getSerializableId());
		// mkdir creates only the last directory level, so the upload path in front of the id must
		// already exist.
		if (!file.exists())
			file.mkdir();
	}

	// BATCH
	/**
	 * Query the whole dataset by concatenate datasets.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	private IDataset getTotalDataset(Connection conn, String sql,
			Parameter param, int rowCount, int maxPageSize) throws Exception {
		IDataset dataset = new DatasetList();
		// Pages needed to hold rowCount rows, rounded up. For example, 4500 rows with a page size
		// of 2000 give 3 pages, and 0 rows give 0 pages and an empty dataset.
		int pageCount = (int) Math.ceil((double) rowCount / maxPageSize);
		// When there is more than one page, the pages are written to files instead of being held
		// in memory. A single page stays in memory.
		if (pageCount > 1)
			setDatasetSerializable(dataset, pageCount, maxPageSize);
		for (int i = 0; i < pageCount; i++) {
			// Each page gets its own copy of param, so whatever getPagingSql does to the parameter
			// for one page does not carry into the next page or back into the caller's param.
			Parameter subparam = new Parameter();
			if (param != null)
				subparam.addAll(param);
			// Page i covers the row range [i * maxPageSize, (i + 1) * maxPageSize), the same
			// start/end form that the range branch of queryList passes.
			String subsql = DaoHelper.getPagingSql(sql, subparam, i
					* maxPageSize, i * maxPageSize + maxPageSize);
			IDataset subset = queryList(conn, subsql, subparam);
			// When serialized, each page is stored under the dataset's serializable directory in a
			// file named by its page index 0..pageCount-1, matching the batch page count and size
			// set on the dataset.
			if (dataset.isSerializable())
				FileMan.writeObject(dataset.getSerializablePath() + "/"
						+ dataset.getSerializableId() + "/" + i, subset);
			else
				dataset.addAll(queryList(conn, subsql, subparam));
		}
		return dataset;
	}

	/**
	 * Query the whole dataset by concatenate datasets.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	private IDataset getTotalDataset(Connection conn, String sql, IData param,
			int rowCount, int maxPageSize) throws Exception {
		IDataset dataset = new DatasetList();
		// Same paging as the Parameter overload, but each page copies the IData map instead of a
		// Parameter list.
		int pageCount = (int) Math.ceil((double) rowCount / maxPageSize);
		if (pageCount > 1)
			setDatasetSerializable(dataset, pageCount, maxPageSize);
		for (int i = 0; i < pageCount; i++) {
			IData subparam = new DataMap();
			if (param != null)
				subparam.putAll(param);
			String subsql = DaoHelper.getPagingSql(sql, subparam, i
					* maxPageSize, i * maxPageSize + maxPageSize);
			IDataset subset = queryList(conn, subsql, subparam);
			if (dataset.isSerializable())
				FileMan.writeObject(dataset.getSerializablePath() + "/"
						+ dataset.getSerializableId() + "/" + i, subset);
			else
				dataset.addAll(queryList(conn, subsql, subparam));
		}
		return dataset;
	}
}
