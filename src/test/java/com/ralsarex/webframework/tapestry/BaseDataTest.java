/*
 * Tests BaseData over requests and Tapestry request cycles built by WebFixture. Parameters become
 * data, and framework names such as listener, service, sp and Form0 are dropped. Other tests read
 * multipart fields and uploads, and pass values between pages through the cycle's service
 * parameters. The rest cover the remote address taken from proxy headers, pagination read from
 * request values, ajax results stored as a cycle attribute, and the need for a page-flow id.
 */
package com.ralsarex.webframework.tapestry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.util.Pagination;
import com.ralsarex.webframework.tapestry.WebFixture.Request;
import com.ralsarex.webframework.util.file.FileMan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.tapestry.IRequestCycle;
import org.junit.Test;

public class BaseDataTest
{
	@Test
	public void w1DataFromRequest() throws Exception
	{
		// TAG is sent twice so that it becomes multi-valued.
		BaseData bd = new BaseData(new Request().param("CUST_NAME", "Li").param("CUST_ID", "7").param("CUSTOM", "z")
				.param("TAG", "a").param("TAG", "b").param("listener", "submit").param("service", "direct")
				.param("sp", "S1").param("Form0", "x").build());
		assertEquals(new HashSet(Arrays.asList("CUST_NAME", "CUST_ID", "CUSTOM", "TAG")), bd.getData().keySet());
		assertEquals("Li", bd.getParameter("CUST_NAME"));
		assertArrayEquals(new String[] { "a", "b" }, bd.getParameters("TAG"));
		// CUSTOM starts with the letters CUST, yet the expected size of 2 leaves it out; only
		// CUST_NAME and CUST_ID are kept.
		IData cust = bd.getData("CUST");
		assertEquals(2, cust.size());
		assertEquals("7", cust.get("CUST_ID"));
		// With true, the prefix and its underscore are cut from the keys, so CUST_NAME comes back
		// as NAME.
		IData trimmed = bd.getData("CUST", true);
		assertEquals(2, trimmed.size());
		assertEquals("Li", trimmed.get("NAME"));
	}

	@Test
	public void multipartFieldsAndFiles() throws Exception
	{
		// The body holds field NOTE and file ATTACH, separated by boundary XyZ, which the content
		// type below must name.
		byte[] body = WebFixture.multipart("XyZ", "NOTE", "hello", "ATTACH", "a.txt", "file body");
		BaseData bd = new BaseData(new Request().param("Q", "1").body("multipart/form-data; boundary=XyZ", body).build());
		assertEquals("hello", bd.getParameter("NOTE"));
		assertEquals("1", bd.getParameter("Q"));
		// A file part is not a parameter; it is reached only through the file items.
		assertNull(bd.getParameter("ATTACH"));
		assertEquals(1, bd.getFileItems().size());
		FileItem item = bd.getFileItem("ATTACH");
		assertEquals("a.txt", item.getName());
		assertEquals("file body", item.getString());
	}

	@Test
	public void receiveAndTransferBetweenPages() throws Exception
	{
		IData sent = new DataMap();
		sent.put("ORDER_ID", "9");
		// The IData in the service parameters is what the previous page sent, and its keys join
		// the request parameters.
		IRequestCycle cycle = WebFixture.cycle(new Request().param("CUST_NAME", "Li").build(), new Object[] { sent }, new HashMap());
		BaseData bd = new BaseData(cycle);
		assertEquals("9", bd.getParameter("ORDER_ID"));
		assertEquals("Li", bd.getParameter("CUST_NAME"));
		assertEquals(sent, bd.getReceiveData());
		// With one argument, the current value of CUST_NAME (Li) is carried on.
		bd.setTransfer("CUST_NAME");
		bd.setTransfer("STATE", "open");
		bd.setTransfer("GONE", "x");
		bd.removeTransfer("GONE");
		IData item = new DataMap();
		item.put("ID", "5");
		// An IData transfer is flattened into prefixed keys, so ID under ITEM arrives as ITEM_ID.
		bd.setTransferData("ITEM", item);
		// The next page's cycle is given the service parameters now held by the first cycle, as a
		// link between two pages would carry them.
		BaseData next = new BaseData(WebFixture.cycle(new Request().build(), cycle.getServiceParameters(), new HashMap()));
		// GONE was removed and the received ORDER_ID is not carried on, so exactly these three
		// keys arrive.
		assertEquals(new HashSet(Arrays.asList("CUST_NAME", "STATE", "ITEM_ID")), next.getData().keySet());
		assertEquals("Li", next.getParameter("CUST_NAME"));
		assertEquals("open", next.getParameter("STATE"));
		assertEquals("5", next.getParameter("ITEM_ID"));
	}

	@Test
	public void inputStreamsOfUploadedFiles() throws Exception
	{
		// The files are written under the configured upload root plus FileMan's path for w1;
		// FileOutputStream fails if that folder does not exist.
		String folder = Common.getInstance().getProperty("project/uploadpath") + "/" + FileMan.getUploadPath("w1");
		String value = "";
		for (int i = 0; i < 2; i++)
		{
			String path = folder + "/f" + i + ".txt";
			FileOutputStream out = new FileOutputStream(new File(path));
			out.write('A' + i);
			out.close();
			// Each entry is the path with slashes turned into bars, then a colon and the file
			// name; entries are joined by slashes, so for i = 1 the text appends a slash, the
			// barred path, and :f1.txt.
			value += (i == 0 ? "" : "/") + path.replace('/', '|') + ":f" + i + ".txt";
		}
		InputStream[] in = new BaseData(new Request().param("FILES", value).build()).getInputStreams("FILES");
		assertEquals(2, in.length);
		for (int i = 0; i < 2; i++)
		{
			// Each stream yields the one byte written to its file, A and then B, in the order
			// given.
			assertEquals('A' + i, in[i].read());
			in[i].close();
		}
		// A missing parameter gives an empty array, not null.
		assertEquals(0, new BaseData(new Request().build()).getInputStreams("FILES").length);
	}

	@Test
	public void remoteAddressOrder() throws Exception
	{
		// Precedence is the CLIENT_IP_ADDR parameter, then x-forwarded-for, Proxy-Client-IP,
		// WL-Proxy-Client-IP, and last the socket address; a header valued unknown or empty is
		// passed over.
		assertEquals("client", addr(new Request().param("CLIENT_IP_ADDR", "client").header("x-forwarded-for", "fwd")));
		// The header names differ in case here; the fixture's header map ignores case, as servlet
		// containers do.
		assertEquals("fwd", addr(new Request().header("X-Forwarded-For", "fwd").header("Proxy-Client-IP", "proxy")));
		assertEquals("proxy", addr(new Request().header("x-forwarded-for", "unknown").header("Proxy-Client-IP", "proxy")
				.header("WL-Proxy-Client-IP", "wl")));
		assertEquals("wl", addr(new Request().header("Proxy-Client-IP", "unknown").header("WL-Proxy-Client-IP", "wl").remote("remote")));
		assertEquals("remote", addr(new Request().header("WL-Proxy-Client-IP", "").remote("remote")));
	}

	private static String addr(Request request) throws Exception
	{
		return new BaseData(request.build()).getRemoteAddr();
	}

	@Test
	public void paginationFromRequestValues() throws Exception
	{
		// Page 2 with size 5 starts at 5, that is (2 - 1) * 5, so pages count from 1.
		BaseData bd = new BaseData(new Request().param("list", "2").param("list_pagesize", "5").build());
		Pagination p = bd.getPagination("list");
		assertEquals(5, p.getStart());
		assertEquals(5, p.getSize());
		assertEquals(5, bd.getPageSize("list"));
		// With false, no count is needed and the count is left at Integer.MAX_VALUE.
		p = bd.getPagination("other", false);
		assertFalse(p.isNeedCount());
		assertEquals(Integer.MAX_VALUE, p.getCount());

		// A list_needCount value of true turns counting back on.
		bd = new BaseData(new Request().param("list_count", "42").param("list_needCount", "true").build());
		assertTrue(bd.getPagination("list").isNeedCount());
	}

	@Test
	public void ajaxData() throws Exception
	{
		Map attributes = new HashMap();
		BaseData bd = new BaseData(WebFixture.cycle(new Request().build(), null, attributes));
		// The string result becomes row 0, ahead of the dataset's rows, so the size is 2 and row 0
		// holds RESULT.
		bd.setAjaxString("RESULT", "ok");
		IDataset rows = new DatasetList();
		IData row = new DataMap();
		row.put("ID", "1");
		rows.add(row);
		bd.setAjaxDataset(rows);
		assertEquals(2, bd.getAjaxDataset().size());
		assertEquals("ok", bd.getAjaxDataset().get(0, "RESULT"));
		// The JSON text is stored under the cycle attribute AJAXDATA and captured here through the
		// attributes map.
		bd.setAjaxData(bd.getAjaxDataset());
		assertEquals("[{\"RESULT\":\"ok\"},{\"ID\":\"1\"}]", attributes.get("AJAXDATA"));
	}

	@Test
	public void pageFlowNeedsItsId() throws Exception
	{
		try
		{
			// Without a PAGEFLOW_ID parameter, getPageFlow must throw a RuntimeException with this
			// message.
			new BaseData(new Request().build()).getPageFlow();
			fail("no PAGEFLOW_ID");
		}
		catch (RuntimeException e)
		{
			assertEquals("pageflow not exist!", e.getMessage());
		}
		assertNotNull(new BaseData(new Request().param("PAGEFLOW_ID", "F1").build()).getPageFlow());
	}
}
