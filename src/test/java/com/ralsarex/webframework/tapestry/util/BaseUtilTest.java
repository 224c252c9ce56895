/*
 * Tests BaseUtil against a live database reached through BaseData's default connection. Rows are
 * put into the parameter table before the tests and removed afterwards. The tests cover static
 * lookup by type, list order, the per-eparchy cache, and the # form that runs a CODE_CODE
 * statement. Others cover lookup by table and columns, Tapestry selection models, and the
 * formatting and URL helpers. bd and table are set once in rows and shared by every test and by
 * cleanup.
 */
package com.ralsarex.webframework.tapestry.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.BaseFactory;
import com.ralsarex.webframework.tapestry.BaseData;
import com.ralsarex.webframework.tapestry.WebFixture;

import java.sql.PreparedStatement;

import org.apache.tapestry.form.IPropertySelectionModel;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BaseUtilTest
{
	/**
	 * Set by WebFixture.data with eparchy 0731, and used by every test.
	 */
	private static BaseData bd;
	private static String table;

	/** Runs the statement on bd's default connection (sdcen1) and commits. */
	private static void sql(String sql, String... values) throws Exception
	{
		// Values are bound as strings by position from 1, and each statement is committed at once
		// so that other connections see it.
		PreparedStatement st = bd.getDBConn().prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			st.setString(i + 1, values[i]);
		st.executeUpdate();
		st.close();
		bd.getDBConn().commit();
	}

	private static void row(String type, String id, String name) throws Exception
	{
		sql("insert into " + table + " (TYPE_ID, DATA_ID, DATA_NAME) values (?, ?, ?)", type, id, name);
	}

	@BeforeClass
	public static void rows() throws Exception
	{
		bd = WebFixture.data();
		// The table name comes from BaseFactory for bd, and every statement below builds its SQL
		// around it.
		table = BaseFactory.getParamTableName(bd);
		// The rows go in out of id order, so the list tests show that keys come back sorted as
		// text: 1, 10, 2.
		row("W3_COLOR", "2", "Red");
		row("W3_COLOR", "1", "Blue");
		row("W3_COLOR", "10", "Green");
	}

	@AfterClass
	public static void cleanup() throws Exception
	{
		// This removes every row the class added, both the W3 types and the Tabs-prefixed row of
		// the # test.
		sql("delete from " + table + " where TYPE_ID like 'W3%' or TYPE_ID like 'Tabs%W3%'");
		sql("delete from CODE_CODE where SQL_REF like 'W3%'");
		bd.cleanupConnections();
	}

	@Test
	public void w3StaticData() throws Exception
	{
		IData data = BaseUtil.getStaticData(bd, "W3_COLOR");
		// The static data maps DATA_ID to DATA_NAME for the type.
		assertEquals(3, data.size());
		assertEquals("Red", data.get("2"));
		IDataset list = BaseUtil.getStaticList(bd, "W3_COLOR");
		// Keys sort as strings, so 10 comes before 2.
		assertEquals("1", list.get(0, "KEY"));
		assertEquals("10", list.get(1, "KEY"));
		assertEquals("Red", list.get(2, "VALUE"));
		assertEquals(2, BaseUtil.getStaticList(bd, "W3_COLOR", "1").size());
		assertEquals("Red", BaseUtil.getStaticValue(bd, "W3_COLOR", "2"));
		// An empty key gives null.
		assertNull(BaseUtil.getStaticValue(bd, "W3_COLOR", ""));
	}

	@Test
	public void staticDataIsCachedPerEparchy() throws Exception
	{
		row("W3_SIZE", "S", "Small");
		assertEquals("Small", BaseUtil.getStaticValue(bd, "W3_SIZE", "S"));
		sql("update " + table + " set DATA_NAME = ? where TYPE_ID = ?", "Tiny", "W3_SIZE");
		// The update is committed, yet the old name still comes back, because the first lookup
		// cached the values for this eparchy.
		assertEquals("Small", BaseUtil.getStaticValue(bd, "W3_SIZE", "S"));
		BaseData other = WebFixture.data(new WebFixture.Request().build(), "0732");
		// A context at another eparchy has its own cache entry, so it reads the updated name.
		assertEquals("Tiny", BaseUtil.getStaticValue(other, "W3_SIZE", "S"));
		other.cleanupConnections();
	}

	@Test
	public void hashTypeRunsTheCodeCodeStatement() throws Exception
	{
		// The statement uses named binds; it returns a row only when X_CODING_STR,
		// VTRADE_EPARCHY_CODE and VTRADE_STAFF_ID are filled from the type and bd's context.
		sql("insert into CODE_CODE (SQL_REF, SQL_STMT) values (?, ?)", "W3REF", "select DATA_ID PARACODE, DATA_NAME PARANAME from "
				+ table + " where TYPE_ID = :X_CODING_STR and :VTRADE_EPARCHY_CODE = '0731' and :VTRADE_STAFF_ID = 'STAFF1'");
		// This row's TYPE_ID is the value the statement must receive through X_CODING_STR when the
		// type is #W3REF.
		row("Tabs001010005W3REF", "A", "Alpha");
		assertEquals("Alpha", BaseUtil.getStaticValue(bd, "#W3REF", "A"));
	}

	@Test
	public void staticValueByTable() throws Exception
	{
		// The key columns come as an array, so both TYPE_ID and DATA_ID must match before
		// DATA_NAME is returned.
		assertEquals("Red", BaseUtil.getStaticValue(bd, table, new String[] { "TYPE_ID", "DATA_ID" }, "DATA_NAME", new String[] { "W3_COLOR", "2" }));
		// This is a reverse lookup, finding DATA_ID where DATA_NAME is Green; no match, or an
		// empty value, gives null.
		assertEquals("10", BaseUtil.getStaticValue(bd, table, "DATA_NAME", "DATA_ID", "Green"));
		assertNull(BaseUtil.getStaticValue(bd, table, "DATA_NAME", "DATA_ID", "Purple"));
		assertNull(BaseUtil.getStaticValue(bd, table, "DATA_NAME", "DATA_ID", ""));
	}

	@Test
	public void selectionForPropertySelection() throws Exception
	{
		IDataset items = BaseUtil.getStaticList(bd, "W3_COLOR");
		IPropertySelectionModel model = BaseUtil.getSelection(items);
		// A blank first option is added, so three rows give four options and every row index
		// shifts up by one.
		assertEquals(4, model.getOptionCount());
		assertEquals("", model.getValue(0));
		assertEquals("-----选择-----", model.getLabel(0));
		assertEquals("10", model.getValue(2));
		assertEquals("Green", model.getLabel(2));
		// The value 2 (Red) is the last option, after the blank one, because keys sort as text.
		assertEquals(model.getOption(3), model.translateValue("2"));
		// With true, no blank option is added, so Blue is at index 0.
		model = BaseUtil.getSelection(items, true);
		assertEquals(3, model.getOptionCount());
		assertEquals("Blue", model.getLabel(0));
	}

	@Test
	public void helpers() throws Exception
	{
		assertEquals("壹仟贰佰叁拾肆元伍角", BaseUtil.toChineseMoney("1234.5"));
		assertEquals("1,234.50", BaseUtil.formatDecimal("#,##0.00", 1234.5));
		assertEquals("2024/03/05 10:20", BaseUtil.decodeTimestamp("yyyy/MM/dd HH:mm", "2024-03-05 10:20:30"));
		assertEquals("05.03.2024", BaseUtil.decodeTimestamp("dd.MM.yyyy", "2024-03-05"));
		// An empty timestamp gives null.
		assertNull(BaseUtil.decodeTimestamp("yyyy", ""));
		assertTrue(BaseUtil.getSysTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		IDataset rows = new DatasetList();
		String[] amounts = { "15000", "", "5000" };
		for (int i = 0; i < amounts.length; i++)
		{
			IData row = new DataMap();
			row.put("FEE", amounts[i]);
			rows.add(row);
		}
		// The empty amount counts as zero: 15000 + 5000 = 20000, and divided by 10000 this gives
		// 2, printed with pattern 0.0.
		assertEquals("2.0", BaseUtil.totalDatasetByColumn(rows, "FEE", "0.0", 10000));
		assertEquals("20,000", BaseUtil.totalDatasetByColumn(rows, "FEE", "#,##0"));
		// The expected URL starts with the contextname property, or with app when that property is
		// unset.
		String context = Common.getInstance().getProperty("project/contextname", "app");
		assertEquals(context + "?service=page/Home&listener=init&a=1", BaseUtil.getPageUrl("Home", "init", "&a=1"));
		assertEquals(context + "?service=page/Home", BaseUtil.getPageUrl("Home"));
		assertEquals("none", BaseUtil.getProperty("no/such/key", "none"));
	}
}
