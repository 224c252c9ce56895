/*
 * Integration tests of the database layer over two H2 connections, sdcen1 and sdcen2, driven
 * through BaseData and BaseEntity. setUp creates T_ITEM where it is missing and empties it on both
 * connections. It also binds two static methods of this class as H2 routines and loads R01..R25
 * into sdcen1 only. The tests then cover binding styles, paging, key-based writes, batches,
 * routing by eparchy, commit and rollback behaviour, and the statement classes. tearDown cleans up
 * every connection BaseData opened.
 */
package com.ralsarex.dbframework;

import static org.junit.Assert.*;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.bean.CommonBean;
import com.ralsarex.dbframework.jdbc.ColumnObject;
import com.ralsarex.dbframework.jdbc.ConnectionManager;
import com.ralsarex.dbframework.jdbc.DaoManager;
import com.ralsarex.dbframework.jdbc.IStatement;
import com.ralsarex.dbframework.jdbc.ParameterStatement;
import com.ralsarex.dbframework.jdbc.SQLParser;
import com.ralsarex.dbframework.jdbc.SimpleStatement;
import com.ralsarex.dbframework.jdbc.StdParameterStatement;
import com.ralsarex.dbframework.util.Pagination;
import com.ralsarex.dbframework.util.Parameter;
import com.ralsarex.webframework.tapestry.BaseContext;
import com.ralsarex.webframework.tapestry.BaseData;
import com.ralsarex.webframework.util.file.FileMan;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * D1..D10 against H2 (Oracle mode) with the shipped schema and settings, through BaseData and
 * BaseEntity as a web app uses them. T_ITEM holds R01..R25 (NAME N01..N25) on sdcen1, none on sdcen2.
 */
public class DbframeworkTest
{
    private BaseData bd;
    private BaseEntity dao;

    @Before
    public void setUp() throws Exception
    {
        BaseContext ctx = new BaseContext();
        ctx.setStaffId("TESTER");
        ctx.setEpachyId("0731");
        ctx.setLoginEpachyId("0731");
        bd = new BaseData();
        bd.setContext(ctx);
        // IF NOT EXISTS lets setUp run before every test. DELETE then makes the 25-row fixture
        // exact, whatever earlier tests left behind.
        String[] names = { "sdcen1", "sdcen2" };
        for (int i = 0; i < names.length; i++)
        {
            Statement st = bd.getDBConn(names[i]).createStatement();
            st.execute("CREATE TABLE IF NOT EXISTS T_ITEM (ID VARCHAR2(10) PRIMARY KEY, NAME VARCHAR2(40), NOTE CLOB)");
            // CREATE ALIAS binds an SQL name to a public static Java method. Because addItem's
            // first parameter is a Connection, H2 passes the calling connection to it.
            st.execute("CREATE ALIAS IF NOT EXISTS T_CONCAT FOR 'com.ralsarex.dbframework.DbframeworkTest.concat'");
            st.execute("CREATE ALIAS IF NOT EXISTS T_ADD_ITEM FOR 'com.ralsarex.dbframework.DbframeworkTest.addItem'");
            st.execute("DELETE FROM T_ITEM");
            st.close();
        }
        // IDs are zero-padded to two digits, so string order matches numeric order: R09 sorts
        // before R10. The ID range and ORDER BY checks depend on this.
        for (int i = 1; i <= 25; i++)
            addItem(bd.getDBConn("sdcen1"), "R" + (i < 10 ? "0" : "") + i, "N" + (i < 10 ? "0" : "") + i);
        dao = new BaseEntity(bd);
    }

    @After
    public void tearDown() throws Exception
    {
        bd.cleanupConnections();
    }

    /** H2 function of D6. */
    public static String concat(String a, String b)
    {
        // Joins with a hyphen, so ("X9", "proc") gives "X9-proc" in d6.
        return a + "-" + b;
    }

    /** H2 procedure of D6 (and the fixture's row writer). */
    public static void addItem(Connection conn, String id, String name) throws SQLException
    {
        // Writes through whichever connection it is given: bd's sdcen1 connection in setUp, or the
        // caller's connection when H2 runs T_ADD_ITEM. NOTE is left null.
        PreparedStatement ps = conn.prepareStatement("insert into T_ITEM (ID, NAME) values (?, ?)");
        ps.setString(1, id);
        ps.setString(2, name);
        ps.executeUpdate();
        ps.close();
    }

    private static IData data(String k1, Object v1, String k2, Object v2)
    {
        IData data = new DataMap();
        data.put(k1, v1);
        // A null k2 skips the second entry, giving a one-key map.
        if (k2 != null)
            data.put(k2, v2);
        return data;
    }

    private static String ids(IDataset rows)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rows.size(); i++)
            sb.append(i == 0 ? "" : ",").append(rows.get(i, "ID"));
        return sb.toString();
    }

    @Test
    public void d1QueryRowsByPositionalAndNamedValues() throws Exception
    {
        // Values bind by position, and ORDER BY puts R01 first, so row 1 is R02 with NAME N02.
        IDataset rows = dao.queryList("select ID, NAME from T_ITEM where ID in (?, ?) order by ID", new Object[] { "R02", "R01" });
        assertEquals("R01,R02", ids(rows));
        assertEquals("N02", rows.get(1, "NAME"));
        assertEquals("R03", ids(dao.queryList("select ID from T_ITEM where ID = ?", new Parameter(new Object[] { "R03" }))));
        // a name used twice, and ':LO' inside a literal left alone
        IData named = data("LO", "R20", "HI", "R22");
        // With LO=R20 and HI=R22, the range R20 <= ID < R22 gives R20 and R21, and ID <> R20
        // leaves only R21. TXT returns the literal unchanged.
        rows = dao.queryList("select ID, 'a:LO' TXT from T_ITEM where ID >= :LO and ID < :HI and ID <> :LO order by ID", named);
        assertEquals("R21", ids(rows));
        assertEquals("a:LO", rows.get(0, "TXT"));
        // SQLParser joins the pieces in the order they are added and carries the named values into
        // the query.
        SQLParser parser = new SQLParser(named);
        parser.addSQL("select ID from T_ITEM");
        parser.addSQL(" where ID = :HI");
        assertEquals("R22", ids(dao.queryList(parser)));
    }

    @Test
    public void d2PagingFromRequestValuesCountsTotal() throws Exception
    {
        bd.setParameter("default_pagin", "3");
        // Page 3 with size 10 starts after 20 rows, so only R21..R25 come back, while count()
        // still reports all 25 rows.
        IDataset rows = dao.queryList("select ID from T_ITEM order by ID", bd.getPagination(10));
        assertEquals("R21,R22,R23,R24,R25", ids(rows));
        assertEquals(25, rows.count());
    }

    @Test
    public void pagingBoundsAndCounts() throws Exception
    {
        // range with count counted, over named values: rows 11..20 of the 20 rows past R05
        Pagination pg = new Pagination();
        // setRange(10, 10) skips 10 rows and takes 10. Of the 20 rows past R05 (R06..R25), that
        // leaves R16..R25, and count() is 20.
        pg.setRange(10, 10);
        IDataset rows = dao.queryList("select ID from T_ITEM where ID > :LO order by ID", data("LO", "R05", null, null), pg);
        assertEquals("R16,R17,R18,R19,R20,R21,R22,R23,R24,R25", ids(rows));
        assertEquals(20, rows.count());
        // count given by the request: not counted again
        bd.setParameter("default_pagin", "1");
        bd.setParameter("default_pagin_count", "99");
        // Page 1 with size 2 gives the first two rows past R05. count() returns the request's 99,
        // not the real 20.
        rows = dao.queryList("select ID from T_ITEM where ID > ? order by ID", new Object[] { "R05" }, bd.getPagination(2));
        assertEquals("R06,R07", ids(rows));
        assertEquals(99, rows.count());
        // count only
        pg = new Pagination();
        // Count-only returns one row whose X_SELCOUNT holds the count as a string.
        pg.setOnlyCount(true);
        rows = dao.queryList("select ID from T_ITEM where ID > ?", new Object[] { "R05" }, pg);
        assertEquals(1, rows.size());
        assertEquals("20", rows.get(0, "X_SELCOUNT"));
    }

    @Test
    public void pagingBatchWritesPagesToFilesOverOnePage() throws Exception
    {
        Pagination pg = new Pagination();
        // In batch mode, 25 rows fit in one page of 100 and come back in memory. With pages of 13
        // the result spans two pages, so each page is written out and the returned dataset is
        // empty.
        pg.setBatch(true);
        pg.setRange(0, 100);
        IDataset rows = dao.queryList("select ID from T_ITEM where ID > :LO order by ID", data("LO", "R00", null, null), pg);
        assertFalse(rows.isSerializable());
        assertEquals(25, rows.size());
        pg.setRange(0, 13);
        rows = dao.queryList("select ID from T_ITEM order by ID", pg);
        assertTrue(rows.isSerializable());
        assertEquals(0, rows.size());
        // Pages are serialised datasets named 0, 1, and so on, stored under the upload path in a
        // folder named by the serialisable id.
        String dir = rows.getSerializablePath() + "/" + rows.getSerializableId() + "/";
        assertTrue(rows.getSerializablePath().startsWith(Common.getInstance().getProperty("project/uploadpath")));
        // 25 rows in pages of 13: file 0 holds 13 rows, file 1 holds 12 rows starting at R14, and
        // there is no file 2.
        assertEquals(13, ((IDataset) FileMan.readObject(dir + "0")).size());
        assertEquals("R14", ((IDataset) FileMan.readObject(dir + "1")).get(0, "ID"));
        assertEquals(12, ((IDataset) FileMan.readObject(dir + "1")).size());
        assertFalse(FileMan.getFile(dir + "2").exists());
    }

    @Test
    public void d3TableRowsByPrimaryKey() throws Exception
    {
        // A 5000-character NOTE goes through the CLOB column and comes back whole.
        char[] chars = new char[5000];
        Arrays.fill(chars, 'c');
        String text = new String(chars);
        IData key = data("ID", "X1", null, null);
        assertTrue(dao.insert("T_ITEM", data("ID", "X1", "NOTE", text)));
        assertTrue(text.equals(dao.queryByPK("T_ITEM", key).get("NOTE")));
        // save writes the fetched row with the given fields changed
        assertTrue(dao.save("T_ITEM", data("ID", "X1", "NAME", "b")));
        IData row = dao.queryByPK("T_ITEM", key);
        assertEquals("b", row.get("NAME"));
        assertTrue(text.equals(row.get("NOTE")));
        assertTrue(dao.update("T_ITEM", data("ID", "X1", "NAME", "c")));
        assertEquals("c", dao.queryByPK("T_ITEM", key).get("NAME"));
        assertTrue(dao.delete("T_ITEM", key));
        assertNull(dao.queryByPK("T_ITEM", key));
        // Once X1 is deleted, save and update both return false because no row has that key.
        assertFalse(dao.save("T_ITEM", data("ID", "X1", "NAME", "d")));
        assertFalse(dao.update("T_ITEM", data("ID", "X1", "NAME", "d")));
    }

    @Test
    public void tableRowsByDatasetAndGivenKeys() throws Exception
    {
        IDataset rows = new DatasetList();
        rows.add(data("ID", "X1", "NAME", "a"));
        rows.add(data("ID", "X2", "NAME", "b"));
        // Dataset forms return one count per row, in input order.
        assertArrayEquals(new int[] { 1, 1 }, dao.insert("T_ITEM", rows));
        ((IData) rows.get(1)).put("NAME", "bb");
        assertArrayEquals(new int[] { 1, 1 }, dao.update("T_ITEM", rows));
        // The key-name and value-array forms let any column act as the key, NAME included.
        String[] byId = { "ID" }, byName = { "NAME" };
        assertEquals("bb", dao.queryByPK("T_ITEM", byId, new String[] { "X2" }).get("NAME"));
        assertTrue(dao.update("T_ITEM", data("NAME", "aa", null, null), byName, new String[] { "a" }));
        assertEquals("X1", dao.queryByPK("T_ITEM", data("NAME", "aa", null, null), byName).get("ID"));
        // save with explicit keys changes only NOTE on X1, so NAME keeps "aa".
        assertTrue(dao.save("T_ITEM", data("NOTE", "n", null, null), byId, new String[] { "X1" }));
        IData row = dao.queryByPK("T_ITEM", byId, new String[] { "X1" });
        assertEquals("aa", row.get("NAME"));
        assertEquals("n", row.get("NOTE"));
        assertFalse(dao.save("T_ITEM", data("NOTE", "n", null, null), byId, new String[] { "X9" }));
        assertTrue(dao.delete("T_ITEM", byName, new String[] { "aa" }));
        // rows.subList(1, 2) holds only X2. X1 is already gone after the delete by NAME, so no X
        // rows remain.
        assertArrayEquals(new int[] { 1 }, dao.delete("T_ITEM", new DatasetList(rows.subList(1, 2))));
        assertEquals(0, dao.getCount("select * from T_ITEM where ID like 'X%'"));
    }

    @Test
    public void d4RawStatements() throws Exception
    {
        assertEquals(25, dao.executeUpdate("update T_ITEM set NOTE = 'x'"));
        assertEquals(1, dao.executeUpdate("update T_ITEM set NAME = ? where ID = ?", new Object[] { "a", "R01" }));
        assertEquals(2, dao.executeUpdate("delete from T_ITEM where ID in (?, ?)", new Parameter(new Object[] { "R01", "R02" })));
        assertEquals(1, dao.executeUpdate("delete from T_ITEM where ID = :ID", data("ID", "R03", null, null)));
        assertArrayEquals(new int[] { 1, 3 }, dao.executeBatch(new String[] { "delete from T_ITEM where ID = 'R04'",
                "delete from T_ITEM where ID in ('R05', 'R06', 'R07')" }));
        Parameter p8 = new Parameter(new Object[] { "R08" });
        // The same parameter twice gives [1, 0], because R08 is already gone when the second one
        // runs.
        assertArrayEquals(new int[] { 1, 0 }, dao.executeBatch("delete from T_ITEM where ID = ?", new Parameter[] { p8, p8 }));
        // Of 25 rows, 2 + 1 + 1 + 3 + 1 = 8 were deleted; the NAME update on R01 removes nothing,
        // so 17 remain.
        assertEquals(17, dao.getCount("select * from T_ITEM"));
    }

    @Test
    public void batchGroupsKeepInputOrder() throws Exception
    {
        // each row updates as many rows as its ID's number: 5 rows in groups of 2
        IDataset rows = new DatasetList();
        String[] ids = { "R03", "R01", "R05", "R02", "R04" };
        for (int i = 0; i < ids.length; i++)
            rows.add(data("ID", ids[i], "NAME", "g"));
        // The ID <= :ID condition makes R03 update R01..R03, giving 3. Whatever the grouping, the
        // counts line up with the input rows as 3, 1, 5, 2, 4, and R01..R05 all end up named g.
        assertArrayEquals(new int[] { 3, 1, 5, 2, 4 }, dao.executeBatch("update T_ITEM set NAME = :NAME where ID <= :ID", rows, 2));
        assertEquals(5, dao.getCount("select * from T_ITEM where NAME = 'g'"));
    }

    @Test
    public void d5Helpers() throws Exception
    {
        // Two calls in a row differ by exactly 1.
        long seq = Long.parseLong(dao.getSequence("SEQ_STEP_ID"));
        assertEquals(seq + 1, Long.parseLong(dao.getSequence("SEQ_STEP_ID")));
        // By default the prefix is the context eparchy 0731; if one is passed, as 0732 is on the
        // next line, it uses that.
        assertTrue(dao.getSequenceByEparchy("SEQ_BATCH_ID").startsWith("0731"));
        assertTrue(dao.getSequence("0732", "SEQ_BATCH_ID").startsWith("0732"));
        assertEquals(Common.getInstance().getSysDate(), dao.getSysDate());
        // System time is the system date followed by a space and HH:mm:ss.
        assertTrue(dao.getSysTime().matches(dao.getSysDate() + " \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(Math.abs(dao.getCurrentTime().getTime() - System.currentTimeMillis()) < 60000);
        assertEquals(20, dao.getCount("select ID from T_ITEM where ID > ?", new Parameter(new Object[] { "R05" })));
        // Rows past R20 are R21..R25, giving 5.
        assertEquals(5, dao.getCount("select ID from T_ITEM where ID > :ID", data("ID", "R20", null, null)));
    }

    @Test
    public void d6FunctionAndProcedure() throws Exception
    {
        IData param = data("ID", "X9", "NAME", "proc");
        String[] names = { "ID", "NAME" };
        // Values are taken from param in the order of names, so the call is T_CONCAT("X9",
        // "proc"); the result is read as VARCHAR.
        assertEquals("X9-proc", dao.callFunc("T_CONCAT", names, param, Types.VARCHAR));
        dao.callProc("T_ADD_ITEM", names, param);
        assertEquals("proc", dao.queryByPK("T_ITEM", param).get("NAME"));
    }

    @Test
    public void d7SeveralConnections() throws Exception
    {
        // One BaseEntity over two named connections. The plural methods return one result per
        // connection, in the order given.
        BaseEntity both = new BaseEntity(bd, new String[] { "sdcen1", "sdcen2" });
        boolean[] inserted = both.inserts("T_ITEM", data("ID", "X1", "NAME", "m"));
        assertTrue(inserted[0] && inserted[1]);
        IDataset[] counts = both.queryLists("select count(*) C from T_ITEM");
        // sdcen1 has 25 rows plus X1, giving 26; sdcen2 has only X1, giving 1.
        assertEquals("26", counts[0].get(0, "C"));
        assertEquals("1", counts[1].get(0, "C"));
        // The merged result lists sdcen1's rows (R25, X1) before sdcen2's X1.
        assertEquals("R25,X1,X1", ids(both.queryListsByMerge("select ID from T_ITEM where ID >= ? order by ID", new Object[] { "R25" })));
        // a counted page with positional values: each connection gets the caller's values alone
        Pagination pg = new Pagination();
        pg.setRange(0, 1);
        IDataset[] pages = both.queryLists("select ID from T_ITEM where ID >= ? order by ID", new Object[] { "R25" }, pg);
        // Page size 1: sdcen1 returns R25, with 2 rows matching in all, and sdcen2 returns X1,
        // with 1 match.
        assertEquals("R25", ids(pages[0]));
        assertEquals(2, pages[0].count());
        assertEquals("X1", ids(pages[1]));
        assertEquals(1, pages[1].count());
        // eparchy group: names in first-seen order, one per connection; all names when none given
        counts = new BaseEntity(bd, new String[] { "0732", "0999", "0731" }, "2").queryLists("select count(*) C from T_ITEM");
        assertEquals(2, counts.length);
        assertEquals("1", counts[0].get(0, "C"));
        assertEquals(2, new BaseEntity(bd, (String[]) null, "2").queryLists("select 1 from dual").length);
    }

    @Test
    public void d8ConnectionsByNameAndEparchy() throws Exception
    {
        ConnectionManager cm = ConnectionManager.getInstance();
        assertEquals("sdcen2", cm.getDefaultName("0732"));
        assertEquals("sdcen1", cm.getDefaultName("0999"));
        // 0732 maps to sdcen2, then 0999 and 0731 both map to sdcen1, and the repeated 0732 is
        // dropped.
        assertArrayEquals(new String[] { "sdcen2", "sdcen1" }, cm.getNames(new String[] { "0732", "0999", "0731", "0732" }));
        assertArrayEquals(new String[] { "sdcen1", "sdcen2" }, cm.getAllNames());
        // route eparchy switches the default connection; login eparchy 0731 is sdcen1
        bd.setRouteEparchy("0732");
        assertEquals(0, new BaseEntity(bd).getCount("select * from T_ITEM"));
        bd.setRouteEparchy(null);
        assertEquals(25, new BaseEntity(bd).getCount("select * from T_ITEM"));
        assertEquals(25, new BaseEntity(bd, "eparchy", "database").getCount("select * from T_ITEM"));

        // A separate connection sees only committed rows, so its counts show exactly when bd's
        // work is committed.
        Connection other = cm.getConnection("sdcen1");
        try
        {
            String count = "select * from T_ITEM where ID like 'C%'";
            DaoManager seen = new DaoManager(other);
            dao.executeUpdate("insert into T_ITEM (ID) values ('C1')");
            // C1 is hidden from the other connection until commitDBConn. C2 is undone by the
            // rollback. closeDBConn commits C3, so the other connection then sees 2 rows, and
            // sdcen2 stays open.
            assertEquals(0, seen.getCount(count));
            bd.commitDBConn();
            assertEquals(1, seen.getCount(count));
            dao.executeUpdate("insert into T_ITEM (ID) values ('C2')");
            bd.rollbackConnections();
            assertEquals(1, dao.getCount(count));
            dao.executeUpdate("insert into T_ITEM (ID) values ('C3')");
            bd.closeDBConn();
            assertFalse(bd.existDBConn());
            assertEquals(2, seen.getCount(count));
            assertTrue(bd.existDBConn("sdcen2"));
            // the closed connection stays in bd: a rollback passes it by, its next use opens it anew
            bd.rollbackConnections();
            assertEquals(2, new BaseEntity(bd).getCount(count));
            bd.cleanupConnections();
            assertFalse(bd.existDBConn("sdcen2"));
            assertTrue(bd.getDBConns().isEmpty());
            // a commit that fails is rolled back and thrown, by commitDBConn and by closeDBConn
            other.setAutoCommit(false);
            // The proxy throws on commit and forwards every other call to the other connection.
            // Autocommit was turned off first, so the C4 insert stays pending.
            bd.setDBConn("failing", (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
                    (proxy, method, args) -> {
                        if (method.getName().equals("commit"))
                            throw new SQLException("commit failed");
                        return method.invoke(other, args);
                    }));
            new DaoManager(bd.getDBConn("failing")).executeUpdate("insert into T_ITEM (ID) values ('C4')");
            try
            {
                bd.commitDBConn("failing");
                fail();
            }
            catch (SQLException e)
            {
                // seen uses the very connection the proxy wraps, so the absence of C4 there shows
                // the failed commit was rolled back.
                assertEquals(0, seen.getCount("select * from T_ITEM where ID = 'C4'"));
            }
            try
            {
                bd.closeDBConn("failing");
                fail();
            }
            catch (SQLException e)
            {
            }
            // closeDBConn closed the underlying connection even though its commit threw.
            assertTrue(other.isClosed());
        }
        finally
        {
            other.close();
        }
    }

    @Test
    public void d9Statements() throws Exception
    {
        Connection conn = bd.getDBConn();
        IStatement st = new SimpleStatement(conn, "select count(*) from T_ITEM");
        ResultSet rs = st.executeQuery();
        rs.next();
        assertEquals(25, rs.getInt(1));
        st.close();
        // A batch of literal SQL returns one count per statement: 1 for R01, and 5 for R21..R25.
        st = new SimpleStatement(conn, new String[] { "update T_ITEM set NAME = 'a' where ID = 'R01'", "delete from T_ITEM where ID > 'R20'" });
        assertArrayEquals(new int[] { 1, 5 }, st.executeBatch());
        st.close();
        char[] chars = new char[20000];
        Arrays.fill(chars, 'z');
        String text = new String(chars);
        // ColumnObject gives an explicit SQL type, here LONGVARCHAR for 20000 characters. The
        // plain null sets NAME to NULL, which getString reads back as null.
        st = new ParameterStatement(conn, "update T_ITEM set NOTE = ?, NAME = ? where ID = ?",
                new Parameter(new Object[] { new ColumnObject(Types.LONGVARCHAR, text), null, new ColumnObject(Types.VARCHAR, "R02") }));
        assertEquals(1, st.executeUpdate());
        st.close();
        st = new StdParameterStatement(conn, "select NOTE, NAME from T_ITEM where ID = :ID", data("ID", "R02", null, null));
        rs = st.executeQuery();
        rs.next();
        assertTrue(text.equals(rs.getString("NOTE")));
        assertNull(rs.getString("NAME"));
        st.close();
        IDataset rows = new DatasetList();
        rows.add(data("ID", "R03", null, null));
        rows.add(data("ID", "R09", null, null));
        // Given a dataset, the statement binds :ID once per row, and executeBatch returns one
        // count per row.
        st = new StdParameterStatement(conn, "delete from T_ITEM where ID = :ID", rows);
        assertArrayEquals(new int[] { 1, 1 }, st.executeBatch());
        st.close();
    }

    @Test
    public void d10StaticData() throws Exception
    {
        // The D10 rows are inserted with DATA_ID 2 before 1, yet queryStatics returns M (DATA_ID
        // 1) first.
        dao.executeBatch(new String[] { "delete from TD_S_STATIC where TYPE_ID = 'D10'", "delete from CODE_CODE where SQL_REF = 'D10_REF'",
                "insert into TD_S_STATIC (TYPE_ID, DATA_ID, DATA_NAME) values ('D10', '2', 'F')",
                "insert into TD_S_STATIC (TYPE_ID, DATA_ID, DATA_NAME) values ('D10', '1', 'M')",
                "insert into CODE_CODE (SQL_REF, SQL_STMT) values ('D10_REF', "
                        + "'select DATA_ID, DATA_NAME from TD_S_STATIC where TYPE_ID = :TYPE_ID and DATA_ID > :FROM_ID')" });
        CommonBean bean = new CommonBean();
        assertEquals("F", bean.queryStatic(bd, "D10", "2").get("DATA_NAME"));
        IDataset rows = bean.queryStatics(bd, "D10");
        assertEquals(2, rows.size());
        assertEquals("M", rows.get(0, "DATA_NAME"));
        // Runs the D10_REF SQL stored in CODE_CODE with TYPE_ID D10 and FROM_ID 1, so only DATA_ID
        // 2 (F) qualifies.
        rows = bean.queryStatics(bd, data("TYPE_ID", "D10", "FROM_ID", "1"), "D10_REF");
        assertEquals(1, rows.size());
        assertEquals("F", rows.get(0, "DATA_NAME"));
        assertEquals(25, bean.queryListByTable(bd, "T_ITEM", "ID", "NAME").size());
        // The arrays add TYPE_ID = D10 and DATA_NAME = M, which leaves the single row with DATA_ID
        // 1.
        rows = bean.queryListByTable(bd, "TD_S_STATIC", "DATA_ID", "DATA_NAME", new String[] { "TYPE_ID", "DATA_NAME" }, new String[] { "D10", "M" });
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0, "DATA_ID"));
        // Undoes the D10 rows written above on bd's connection.
        bd.rollbackConnections();
    }
}
