/*
 * Collects one web request's input into a name-to-value data map, and holds that request's
 * database connections, transaction mode, paging settings and Ajax output. The constructors that
 * take the Tapestry request cycle or the servlet request run initialize. It reads multipart form
 * fields and uploaded file items, then plain request parameters, then any IData passed as the
 * cycle's only service parameter. Values set through the setTransfer methods also go into
 * transferData, which is written back as the cycle's single service parameter, the same shape
 * getReceiveData accepts. Connections are opened lazily per name with autocommit off, then
 * committed, rolled back or closed through the commit, rollback and cleanup methods.
 */
package com.ralsarex.webframework.tapestry;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.jdbc.ConnectionManager;
import com.ralsarex.dbframework.util.Pagination;
import com.ralsarex.webframework.flow.pageflow.IPageFlow;
import com.ralsarex.webframework.flow.pageflow.PageFlow;
import com.ralsarex.webframework.util.file.FileMan;
import com.ralsarex.webframework.util.file.FileUpload;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.transaction.UserTransaction;

import net.sf.json.JSONArray;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.request.IUploadFile;
import org.apache.tapestry.request.RequestContext;

public class BaseData implements Serializable
{
	protected Logger log = Logger.getLogger(this.getClass());
	protected Common common = Common.getInstance();

	/**
	 * Field names that are never copied into the data maps; the static block below fills this list
	 * once, and every instance shares it.
	 */
	private static List blackList = new ArrayList();

	protected BaseContext ctx;
	private HttpServletRequest request;
	private IRequestCycle cycle;
	private RequestContext requestContext;
	private boolean multipart;
	private String defaultDBConnName;
	private String routeEparchyCode;
	/**
	 * Connections by name. getDBConn caches them here, and closeDBConn closes them without
	 * removing the entry, so the map may hold closed connections until cleanupConnections replaces
	 * it.
	 */
	private Map connItems = new DataMap();
	/**
	 * The working parameter map: request fields, received data, and anything set through
	 * setParameter or the setTransfer methods.
	 */
	private IData currentData = new DataMap();
	/**
	 * A copy of the IData that arrived as the cycle's only service parameter.
	 */
	private IData receiveData = new DataMap();
	/**
	 * Values to hand on. Every change is pushed to the cycle at once by transferData().
	 */
	private IData transferData = new DataMap();
	/**
	 * Non-form parts of a multipart servlet request, by field name.
	 */
	private IData fileItems = new DataMap();
	/**
	 * Page size for each paging name, stored as a string by getPagination and read back by
	 * getPageSize.
	 */
	private Map paginations = new HashMap();
	private IDataset ajaxset = new DatasetList();
	private boolean autoCommit = true;
	/**
	 * Either "jdbc" or "xa". The commit and rollback paths branch on this value, and
	 * beginUserTransaction switches it to "xa".
	 */
	private String transactionMode = "jdbc";
	private UserTransaction utx;
	private IPageFlow pageFlow;

	static
	{
		setBlackList();
	}

	protected static void setBlackList()
	{
		blackList.add("listener");
		blackList.add("service");
		blackList.add("sp");
		blackList.add("Form0");

	}

	/**
	 * Builds an instance with no request, and initialize does not run. getRequest then returns
	 * null and getRemoteAddr returns an empty string.
	 */
	public BaseData() throws Exception
	{
		multipart = false;
		autoCommit = true;
		transactionMode = "jdbc";
	}

	public BaseData(IRequestCycle cycle) throws Exception
	{
		multipart = false;
		autoCommit = true;
		transactionMode = "jdbc";
		this.cycle = cycle;
		// On the Tapestry path the request field stays null; getRequest reads the request from
		// this context instead.
		requestContext = cycle.getRequestContext();
		initialize();
	}

	public BaseData(HttpServletRequest request) throws Exception
	{
		multipart = false;
		autoCommit = true;
		transactionMode = "jdbc";
		this.request = request;
		initialize();
	}

	protected void initialize() throws Exception
	{
		// Fields from a multipart body go in first. putDataByRequest then runs in every case, and
		// a parameter of the same name replaces the earlier value.
		multipart = isMultipartContent(getRequest());
		if (multipart)
			if (cycle != null)
				putDataByStream(cycle);
			else
				putDataByStream(getRequest());
		putDataByRequest(getRequest());
		// Received data is applied last, so it overrides request fields that have the same name.
		if (cycle != null)
		{
			IData receiveData = getReceiveData(cycle);
			if (receiveData != null)
			{
				currentData.putAll(receiveData);
				this.receiveData.putAll(receiveData);
			}
		}
	}

	protected IData getReceiveData(IRequestCycle cycle) throws Exception
	{
		Object params[] = cycle.getServiceParameters();
		// Data counts as received only when it is a single IData service parameter; any other
		// shape yields null.
		if (params != null && params.length == 1 && (params[0] instanceof IData))
			return (IData) params[0];
		else
			return null;
	}

	protected void transferData() throws Exception
	{
		// Sets the whole transferData map as the sole service parameter. This needs an instance
		// built from the cycle.
		cycle.setServiceParameters(new Object[]
		{ getTransferData() });
	}

	protected void putDataByRequest(HttpServletRequest request) throws Exception
	{
		Enumeration fields = request.getParameterNames();
		do
		{
			if (!fields.hasMoreElements())
				break;
			String field = (String) fields.nextElement();
			if (!blackList.contains(field))
			{
				String values[] = request.getParameterValues(field);
				// Several values for one name are stored as a String array, a single value as a
				// String. getParameter casts to String, so a multi-valued field must be read with
				// getParameters.
				if (values.length > 1)
					currentData.put(field, values);
				else
					currentData.put(field, values[0]);
			}
		} while (true);
	}

	protected void putDataByStream(HttpServletRequest request) throws Exception
	{
		FileUpload upload = new FileUpload(request);
		Iterator it = upload.getItemList().iterator();
		do
		{
			if (!it.hasNext())
				break;
			FileItem item = (FileItem) it.next();
			String field = item.getFieldName();
			// Form fields go to currentData as strings and file parts go to fileItems; names on
			// the black list go to neither.
			if (!blackList.contains(field))
				if (item.isFormField())
					currentData.put(field, item.getString());
				else
					fileItems.put(field, item);
		} while (true);
	}

	protected void putDataByStream(IRequestCycle cycle) throws Exception
	{
		// For the cycle, field names come from _FormParams as a comma-separated list, and each
		// name is read from the request context. For example, "A,B" reads A and B. An absent or
		// empty list adds nothing.
		String formParams = cycle.getRequestContext().getParameter("_FormParams");
		if (formParams != null && !"".equals(formParams))
		{
			List names = Arrays.asList(formParams.split(","));
			for (int i = 0; i < names.size(); i++)
			{
				String name = (String) names.get(i);
				if (!blackList.contains(name))
				{
					String values[] = cycle.getRequestContext().getParameters(name);
					// Names that have no values are skipped.
					if (values != null)
						if (values.length > 1)
							currentData.put(name, values);
						else
							currentData.put(name, values[0]);
				}
			}

		}
	}

	public boolean isMultipartContent(HttpServletRequest request)
	{
		return FileUpload.isMultipartContent(request);
	}

	public boolean getAutoCommit() throws Exception
	{
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit) throws Exception
	{
		this.autoCommit = autoCommit;
	}

	public String getTransactionMode() throws Exception
	{
		return transactionMode;
	}

	public void setTransactionMode(String transactionMode) throws Exception
	{
		this.transactionMode = transactionMode;
	}

	public void beginUserTransaction() throws Exception
	{
		if (utx != null)
			common.error("user transaction already exist!");
		if (log.isDebugEnabled())
			log.debug("begin xa transaction...");
		// In "xa" mode, later connections are requested in that mode, and the "jdbc" commit paths
		// in commitDBConn and closeDBConn skip conn.commit.
		setTransactionMode("xa");
		utx = ConnectionManager.getInstance().getUserTransaction();
		utx.begin();
	}

	public void endUserTransaction() throws Exception
	{
		if (utx == null)
			common.error("user transaction not exist!");
		if (log.isDebugEnabled())
			log.debug("end xa transaction...");
		utx.commit();
		// Clearing utx lets beginUserTransaction start a new transaction; transactionMode stays
		// "xa".
		utx = null;
	}

	protected UserTransaction getUserTransaction() throws Exception
	{
		return utx;
	}

	public String getDefaultDBConnName() throws Exception
	{
		// Resolution order: an explicit name first, then the manager's default for
		// routeEparchyCode, then the default for the context's trade id. With neither a name nor a
		// route set, a context must have been set through setContext.
		return defaultDBConnName != null ? defaultDBConnName : ConnectionManager.getInstance().getDefaultName(routeEparchyCode == null ? getContext().getTradeEpachyId() : routeEparchyCode);
	}

	public void setDefaultDBConnName(String defaultDBConnName) throws Exception
	{
		this.defaultDBConnName = defaultDBConnName;
	}

	public void setDefaultLoginEparchy(String login_eparchy_id) throws Exception
	{
		defaultDBConnName = ConnectionManager.getInstance().getDefaultName(login_eparchy_id);
	}

	public String getRouteEparchy() throws Exception
	{
		return routeEparchyCode;
	}

	public void setRouteEparchy(String routeEparchyCode) throws Exception
	{
		this.routeEparchyCode = routeEparchyCode;
	}

	public Connection getDBConn() throws Exception
	{
		return getDBConn(getDefaultDBConnName());
	}

	public Connection getDBConn(String name) throws Exception
	{
		// A null name means the default connection.
		if (name == null)
			return getDBConn();
		Connection conn = (Connection) connItems.get(name);
		// An open cached connection is reused, so repeated calls within one request share one
		// transaction.
		if (conn != null && !conn.isClosed())
			return conn;
		//get new connection
		ConnectionManager manager = ConnectionManager.getInstance();
		conn = manager.getConnection(name, transactionMode);
		// Autocommit is turned off on each new connection, which leaves committing to commitDBConn
		// and closeDBConn.
		conn.setAutoCommit(false);
		connItems.put(name, conn);
		return conn;
	}

	public void setDBConn(Connection conn) throws Exception
	{
		setDBConn(getDefaultDBConnName(), conn);
	}

	public void setDBConn(String name, Connection conn) throws Exception
	{
		// A connection put here is used as given, without the autocommit change that getDBConn
		// makes.
		connItems.put(name, conn);
	}

	public void closeDBConn() throws Exception
	{
		closeDBConn(getDefaultDBConnName());
	}

	public void closeDBConn(String name) throws Exception
	{
		String transactionMode = getTransactionMode();
		Connection conn = (Connection) connItems.get(name);
		if (conn == null || conn.isClosed())
			return;
		ConnectionManager manager = ConnectionManager.getInstance();
		// alreadyCommit is the connection's own autocommit flag; a connection already in
		// autocommit mode is not committed again.
		boolean alreadyCommit = conn.getAutoCommit();
		try
		{
			// Commits only in "jdbc" mode, when the connection is not in autocommit and this
			// object's autoCommit flag is on. After setAutoCommit(false), closing skips the
			// commit.
			if ("jdbc".equals(transactionMode) && !alreadyCommit && getAutoCommit())
				conn.commit();
		}
		catch (Exception exception)
		{
			// a failed commit is rolled back and thrown; the connection is still closed
			if ("jdbc".equals(transactionMode) && !alreadyCommit)
			{
				log.warn((new StringBuffer()).append("commit failed, rollback...").append(name).toString());
				conn.rollback();
			}
			throw exception;
		}
		finally
		{
			if (log.isDebugEnabled())
				log.debug((new StringBuffer()).append("close ").append(transactionMode).append(" db connection...").append(name).toString());
			// Runs after both a commit and a failed commit, so the connection goes back to the
			// manager in either case; its map entry is kept.
			manager.closeConnection(conn);
		}
	}

	public boolean existDBConn() throws Exception
	{
		return existDBConn(getDefaultDBConnName());
	}

	public boolean existDBConn(String name) throws Exception
	{
		Connection conn = (Connection) connItems.get(name);
		return conn != null && !conn.isClosed();
	}

	public void rollbackConnections() throws Exception
	{
		// In "jdbc" mode, each mapped connection that is still open is rolled back. In "xa" mode
		// the user transaction is rolled back instead, which needs utx to have been set by
		// beginUserTransaction.
		if ("jdbc".equals(transactionMode))
		{
			java.util.Map.Entry entry;
			Connection conn;
			for (Iterator it = getDBConns().entrySet().iterator(); it.hasNext();)
			{
				entry = (java.util.Map.Entry) it.next();
				conn = (Connection) entry.getValue();
				log.error((new StringBuffer()).append("execute failed, rollback...").append(entry.getKey()).toString());
				// a connection closed by closeDBConn stays in the map
				if (!conn.isClosed())
					conn.rollback();
			}

		} else
		if ("xa".equals(transactionMode))
		{
			log.error((new StringBuffer()).append("execute failed, rollback ").append(transactionMode).append(" ...").toString());
			utx.rollback();
		}
	}

	public void cleanupConnections() throws Exception
	{
		String name;
		// closeDBConn runs after each name is read, so the mapped connections are committed and
		// closed in turn. If one close throws, the loop stops and the map is not replaced.
		for (Iterator it = connItems.keySet().iterator(); it.hasNext(); closeDBConn(name))
			name = (String) it.next();

		connItems = new DataMap();
	}

	public void commitDBConn() throws Exception
	{
		commitDBConn(getDefaultDBConnName());
	}

	public void commitDBConn(String name) throws Exception
	{
		String transactionMode = getTransactionMode();
		Connection conn = (Connection) connItems.get(name);
		if (conn == null || conn.isClosed())
			return;
		boolean alreadyCommit = conn.getAutoCommit();
		try
		{
			// Follows the same commit rule as closeDBConn, but the connection stays open
			// afterwards.
			if ("jdbc".equals(transactionMode) && !alreadyCommit && getAutoCommit())
				conn.commit();
		}
		catch (Exception exception)
		{
			// a failed commit is rolled back and thrown
			if ("jdbc".equals(transactionMode) && !alreadyCommit)
			{
				log.warn((new StringBuffer()).append("commit failed, rollback...").append(name).toString());
				conn.rollback();
			}
			throw exception;
		}
		finally
		{
			if (log.isDebugEnabled())
				log.debug((new StringBuffer()).append("commit ").append(transactionMode).append(" db connection...").append(name).toString());
		}
	}

	public void commitDBConns() throws Exception
	{
		String name;
		// Commits each mapped connection in turn; one failing commit stops the loop.
		for (Iterator it = connItems.keySet().iterator(); it.hasNext(); commitDBConn(name))
			name = (String) it.next();

	}

	public void setDBConns(Map connItems) throws Exception
	{
		this.connItems = connItems;
	}

	public Map getDBConns() throws Exception
	{
		return connItems;
	}

	public IRequestCycle getRequestCycle()
	{
		return cycle;
	}

	public RequestContext getRequestContext()
	{
		return requestContext;
	}

	public HttpServletResponse getResponse()
	{
		// Only an instance built from the cycle has a response; otherwise this returns null.
		return cycle != null ? requestContext.getResponse() : null;
	}

	public HttpServletRequest getRequest()
	{
		return cycle != null ? requestContext.getRequest() : request;
	}

	public HttpSession getSession()
	{
		return getRequest().getSession();
	}

	public BaseContext getContext()
	{
		return ctx;
	}

	public void setContext(BaseContext ctx)
	{
		this.ctx = ctx;
	}

	public String getParameter(String name) throws Exception
	{
		// Casts to String, so a multi-valued field, which is stored as a String array, throws
		// ClassCastException here.
		return (String) currentData.get(name);
	}

	public String getParameter(String name, String def) throws Exception
	{
		String value = getParameter(name);
		return value == null ? def : value;
	}

	public void setParameter(String name, String value) throws Exception
	{
		// A null value is ignored rather than stored, so an existing entry keeps its value.
		if (value != null)
			currentData.put(name, value);
	}

	public String[] getParameters(String name) throws Exception
	{
		Object value = currentData.get(name);
		// getPagination reads the length of the result directly, so it expects an array even for a
		// missing name.
		return common.getValues(value);
	}

	public void setParameters(String name, String values[]) throws Exception
	{
		currentData.put(name, values);
	}

	public IUploadFile getUploadFile(String name) throws Exception
	{
		// Reads from Tapestry's request context, which is null on a servlet-request instance;
		// servlet uploads are held in fileItems instead.
		return requestContext.getUploadFile(name);
	}

	public InputStream[] getInputStreams(String name) throws Exception
	{
		String value = getParameter(name);
		if (value != null && !"".equals(value))
		{
			// The value lists files separated by "/". In each entry, the text before the first ":"
			// is the path, with "|" standing for "/". For example, "a|b.txt:x/c.txt" passes
			// a/b.txt and c.txt to FileMan.getFile. The streams are opened here and left to the
			// caller to close.
			String files[] = value.split("/");
			InputStream streams[] = new InputStream[files.length];
			for (int i = 0; i < files.length; i++)
			{
				String full_file = files[i].split(":")[0];
				streams[i] = new FileInputStream(FileMan.getFile(full_file.replaceAll("\\|", "/")));
			}

			return streams;
		} else
		{
			// An absent or empty value gives an empty array, never null.
			return new InputStream[0];
		}
	}

	public FileItem getFileItem(String field) throws Exception
	{
		return (FileItem) fileItems.get(field);
	}

	public IData getFileItems() throws Exception
	{
		return fileItems;
	}

	public void setTransfer(String name) throws Exception
	{
		// Copies a value that is already in currentData; a missing name changes nothing and pushes
		// nothing.
		Object value = currentData.get(name);
		if (value != null)
		{
			transferData.put(name, value);
			transferData();
		}
	}

	public void removeTransfer(String name) throws Exception
	{
		transferData.remove(name);
		transferData();
	}

	public void setTransfer(String name, String value) throws Exception
	{
		currentData.put(name, value);
		transferData.put(name, value);
		transferData();
	}

	public void setTransfers(String name, String values[]) throws Exception
	{
		currentData.put(name, values);
		transferData.put(name, values);
		transferData();
	}

	public void setTransferData(String group) throws Exception
	{
		setTransferData(getData(group));
	}

	public void setTransferData(IData data) throws Exception
	{
		currentData.putAll(data);
		transferData.putAll(data);
		transferData();
	}

	public void setTransferData(String group, IData data) throws Exception
	{
		String names[] = data.getNames();
		for (int i = 0; i < names.length; i++)
		{
			// Keys get the group as a prefix: group "USER" and name "ID" give "USER_ID", the form
			// that getData(group) reads back.
			String key = (new StringBuffer()).append(group).append("_").append(names[i]).toString();
			Object value = data.get(names[i]);
			currentData.put(key, value);
			transferData.put(key, value);
		}

		transferData();
	}

	public IData getTransferData() throws Exception
	{
		return transferData;
	}

	public IData getReceiveData() throws Exception
	{
		return receiveData;
	}

	public IData getData(String group) throws Exception
	{
		return getData(group, false);
	}

	public IData getData(String group, boolean istrim) throws Exception
	{
		IData element = new DataMap();
		String names[] = currentData.getNames();
		for (int i = 0; i < names.length; i++)
			if (names[i].startsWith((new StringBuffer()).append(group).append("_").toString()))
			{
				element.put(istrim ? names[i].substring((new StringBuffer()).append(group).append("_").toString().length()) : names[i], currentData.get(names[i]));
			}

		return element;
	}

	public IData getData() throws Exception
	{
		return currentData;
	}

	public void setData(IData data) throws Exception
	{
		// Replaces the map itself, so later changes affect the caller's object.
		currentData = data;
	}

	public void setData(IData data, String group) throws Exception
	{
		IData element = new DataMap();
		String names[] = data.getNames();
		for (int i = 0; i < names.length; i++)
		{
			element.put((new StringBuffer()).append(group).append("_").append(names[i]).toString(), data.get(names[i]));
		}

		// Replaces currentData with only the prefixed copies, so earlier entries, request fields
		// included, are dropped.
		currentData = element;
	}

	public String getRemoteAddr() throws Exception
	{
		String ip = null;
		HttpServletRequest req = getRequest();
		if (req == null)
			return "";
		// Sources in order: the CLIENT_IP_ADDR parameter, the x-forwarded-for, Proxy-Client-IP and
		// WL-Proxy-Client-IP headers, then the socket address. The parameter is replaced only when
		// it is null or empty, so a parameter value of "unknown" skips x-forwarded-for.
		ip = req.getParameter("CLIENT_IP_ADDR");
		if (ip == null || ip.length() == 0)
			ip = req.getHeader("x-forwarded-for");
		if (ip == null || ip.length() == 0 || ip.equalsIgnoreCase("unknown"))
			ip = req.getHeader("Proxy-Client-IP");
		if (ip == null || ip.length() == 0 || ip.equalsIgnoreCase("unknown"))
			ip = req.getHeader("WL-Proxy-Client-IP");
		if (ip == null || ip.length() == 0 || ip.equalsIgnoreCase("unknown"))
			ip = req.getRemoteAddr();
		return ip;
	}

	public Pagination getPagination() throws Exception
	{
		// The overloads without a name use "default_pagin", and the size defaults to the
		// globar/navbar/pagesize property.
		return getPagination("default_pagin");
	}

	public Pagination getPagination(boolean needCount) throws Exception
	{
		return getPagination("default_pagin", needCount);
	}

	public Pagination getPagination(int page_size) throws Exception
	{
		return getPagination("default_pagin", page_size);
	}

	public Pagination getPagination(int page_size, boolean needCount) throws Exception
	{
		return getPagination("default_pagin", page_size, needCount);
	}

	public Pagination getPagination(String pagin_name) throws Exception
	{
		return getPagination(pagin_name, getDefaultPageSize());
	}

	public Pagination getPagination(String pagin_name, boolean needCount) throws Exception
	{
		return getPagination(pagin_name, getDefaultPageSize(), needCount);
	}

	public Pagination getPagination(String pagin_name, int size) throws Exception
	{
		return getPagination(pagin_name, size, true);
	}

	public Pagination getPagination(String pagin_name, int size, boolean needCount) throws Exception
	{
		int pageSize;
		// Request fields override the arguments: NAME_pagesize replaces size, NAME holds the
		// 1-based page number (default "1"), and NAME_count carries a known total.
		String sizes[] = getParameters((new StringBuffer()).append(pagin_name).append("_pagesize").toString());
		pageSize = sizes.length != 0 ? Integer.parseInt(sizes[0]) : size;
		paginations.put(pagin_name, String.valueOf(pageSize));
		String currPage = getParameter(pagin_name, "1");
		String paginCount = getParameter((new StringBuffer()).append(pagin_name).append("_count").toString());
		String paginNeedCount = getParameter((new StringBuffer()).append(pagin_name).append("_needCount").toString());
		Pagination pagination = new Pagination();
		// For example, page 3 with size 20 gives start 40, covering rows 40 to 59.
		pagination.setRange((Integer.parseInt(currPage) - 1) * pageSize, pageSize);
		pagination.setCurrPage(Integer.parseInt(currPage));
		// NAME_needCount=true returns with needCount still true, so the total is counted again
		// even when NAME_count was sent.
		if (paginNeedCount != null && "true".equals(paginNeedCount))
			return pagination;
		// Otherwise a count is needed only when the caller asks for one and no total was sent. If
		// not, the count is the sent total, or Integer.MAX_VALUE when needCount is false and no
		// total was sent.
		if (needCount && paginCount == null)
		{
			return pagination;
		} else
		{
			pagination.setNeedCount(false);
			pagination.setCount(paginCount != null ? Integer.parseInt(paginCount) : Integer.MAX_VALUE);
			return pagination;
		}
	}

	public int getPageSize() throws Exception
	{
		return getPageSize("default_pagin");
	}

	public int getPageSize(String pagin_name) throws Exception
	{
		String pageSize = (String) paginations.get(pagin_name);
		// Returns 0 until getPagination has run for this name on this object.
		return pageSize != null ? Integer.parseInt(pageSize) : 0;
	}

	public int getDefaultPageSize() throws Exception
	{
		// Throws NumberFormatException if the property is missing or not a number.
		return Integer.parseInt(common.getProperty("globar/navbar/pagesize"));
	}

	public int getMaxPageSize() throws Exception
	{
		return Integer.parseInt(common.getProperty("globar/navbar/maxpagesize"));
	}

	public void setAjaxData(IDataset datas) throws Exception
	{
		// Converts the dataset to JSON and stores it as the cycle attribute AJAXDATA; the IData
		// overload only adds to ajaxset.
		cycle.setAttribute("AJAXDATA", JSONArray.fromObject(datas).toString());
	}

	public void setAjaxString(String name, String value) throws Exception
	{
		IData data = new DataMap();
		data.put(name, value);
		// This call resolves to the IData overload, so the pair goes into ajaxset rather than
		// straight to AJAXDATA.
		setAjaxData(data);
	}

	public void setAjaxData(IData data) throws Exception
	{
		ajaxset.add(data);
	}

	public void setAjaxDataset(IDataset dataset) throws Exception
	{
		ajaxset.addAll(dataset);
	}

	public IDataset getAjaxDataset() throws Exception
	{
		return ajaxset;
	}

	public boolean isPageFlow() throws Exception
	{
		return pageFlow != null;
	}

	public IPageFlow getPageFlow() throws Exception
	{
		// The flow is created once per object, on the first call, from the PAGEFLOW_ID field.
		if (pageFlow != null)
		{
			return pageFlow;
		} else
		{
			String flow_id = getParameter("PAGEFLOW_ID");
			if (flow_id == null)
				common.error("pageflow not exist!");
			return pageFlow = new PageFlow(this, flow_id);
		}
	}

}
