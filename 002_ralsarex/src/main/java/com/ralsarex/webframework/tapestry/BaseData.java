package com.ralsarex.webframework.tapestry;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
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

/**
 * 系统内部数据处理
 * 
 */
public class BaseData implements Serializable {
    protected Logger log = Logger.getLogger(getClass());

    protected Common common = Common.getInstance();

    // 黑名单
    private static List blackList = new ArrayList();

    // 初始化黑名单
    static {
        setBlackList();
    }

    // 黑名单设置
    protected static void setBlackList() {
        blackList.add("listener");
        blackList.add("service");
        blackList.add("sp");
        blackList.add("Form0");
    }

    protected BaseContext ctx;

    // 请求维护类
    private HttpServletRequest request;

    private IRequestCycle cycle;

    private RequestContext context;

    // 默认的数据库连接名称
    private String defaultDBConnName;

    // 数据库连接维护类
    private Map connItems = new DataMap();

    // 当前页面通过form,querystring映射的数据
    private IData currentData = new DataMap();

    // 从前一个页面接收的数据
    private IData receiveData = new DataMap();

    // 向下一个页面传递的数据
    private IData transferData = new DataMap();

    // 通过上传提交的文件
    private IData fileItems = new DataMap();

    private Map paginations = new HashMap();

    // 是否多文件上传模式
    private boolean multipart = false;

    // 事务提交模式,标准模式(jdbc),分布模式(xa)
    private boolean autoCommit = true;

    private String transactionMode = "jdbc";

    // xa事务处理类
    private UserTransaction utx;

    private IPageFlow pageFlow;

    public BaseData() throws Exception {
    }

    public BaseData(IRequestCycle cycle) throws Exception {
        this.cycle = cycle;
        this.context = cycle.getRequestContext();

        initialize();
    }

    public BaseData(HttpServletRequest request) throws Exception {
        this.request = request;

        initialize();
    }

    protected void initialize() throws Exception {
        // data
        multipart = isMultipartContent(getRequest());
        if (multipart) {
            if (cycle != null)
                putDataByStream(cycle);
            else
                putDataByStream(getRequest());
        }

        putDataByRequest(getRequest());

        if (cycle != null) {
            IData tmp = getReceiveData(cycle);
            if (tmp != null) {
                currentData.putAll(tmp);
                receiveData.putAll(tmp);
            }
        }
    }

    // 从请求中获得参数
    protected IData getReceiveData(IRequestCycle cycle) throws Exception {
        Object[] datas = cycle.getServiceParameters();
        if (datas != null && datas.length == 1 && datas[0] instanceof IData)
            return (IData) datas[0];
        else
            return null;
    }

    // 向客户端反馈参数
    protected void transferData() throws Exception {
        cycle.setServiceParameters(new Object[] { getTransferData() });
    }

    // 从请求中获得参数值
    protected void putDataByRequest(HttpServletRequest request)
            throws Exception {
        Enumeration fields = request.getParameterNames();
        while (fields.hasMoreElements()) {
            String field = (String) fields.nextElement();
            if (blackList.contains(field))
                continue;

            String[] values = request.getParameterValues(field);
            if (values.length > 1)
                currentData.put(field, values);
            else
                currentData.put(field, values[0]);
        }
    }

    // 从请求中获得流数据
    protected void putDataByStream(HttpServletRequest request) throws Exception {
        FileUpload upload = new FileUpload(request);
        Iterator it = upload.getItemList().iterator();
        while (it.hasNext()) {
            FileItem item = (FileItem) it.next();
            String field = item.getFieldName();
            if (blackList.contains(field))
                continue;

            if (item.isFormField())
                currentData.put(field, item.getString());
            else
                fileItems.put(field, item);
        }
    }

    // 从请求中获得流数据
    protected void putDataByStream(IRequestCycle cycle) throws Exception {
        String _FormParams = cycle.getRequestContext()
                .getParameter("_FormParams");
        if (_FormParams == null || "".equals(_FormParams))
            return;

        List paramNameList = Arrays.asList(_FormParams.split(","));
        for (int i = 0; i < paramNameList.size(); i++) {
            String paramName = (String) paramNameList.get(i);
            if (blackList.contains(paramName))
                continue;

            String[] paramValues = cycle.getRequestContext().getParameters(
                    paramName);
            if (paramValues != null) {
                if (paramValues.length > 1)
                    currentData.put(paramName, paramValues);
                else
                    currentData.put(paramName, paramValues[0]);
            }
        }
    }

    public boolean isMultipartContent(HttpServletRequest request) {
        return FileUpload.isMultipartContent(request);
    }

    public boolean getAutoCommit() throws Exception {
        return autoCommit;
    }

    public void setAutoCommit(boolean m) throws Exception {
        this.autoCommit = m;
    }

    public String getTransactionMode() throws Exception {
        return transactionMode;
    }

    public void setTransactionMode(String m) throws Exception {
        this.transactionMode = m;
    }

    // 开始xa事务处理
    public void beginUserTransaction() throws Exception {
        if (utx != null)
            common.error("user transaction already exist!");

        log.debug("begin xa transaction...");
        this.setTransactionMode("xa");
        utx = ConnectionManager.getInstance().getUserTransaction();
        utx.begin();
    }

    // 结束xa事务处理
    public void endUserTransaction() throws Exception {
        if (utx == null)
            common.error("user transaction not exist!");

        log.debug("end xa transaction...");
        utx.commit();
    }

    // 获得用户xa事务
    protected UserTransaction getUserTransaction() throws Exception {
        return this.utx;
    }

    // 获取默认的数据库连接名称
    public String getDefaultDBConnName() throws Exception {
        return defaultDBConnName != null ? this.defaultDBConnName
                : ConnectionManager.getInstance().getDefaultName(
                        this.getContext().getTradeEpachyId());
    }

    // 设置默认的数据库连接名称
    public void setDefaultDBConnName(String defaultDBConnName) throws Exception {
        this.defaultDBConnName = defaultDBConnName;
    }

    public void setDefaultLoginEparchy(String login_eparchy_id) throws Exception {
        this.defaultDBConnName = ConnectionManager.getInstance()
                .getDefaultName(login_eparchy_id);
    }

    // 获得默认的数据库的连接
    public Connection getDBConn() throws Exception {
        return getDBConn(getDefaultDBConnName());
    }

    // 根据名称获得数据库的连接
    public Connection getDBConn(String name) throws Exception {
        Connection tmp = (Connection) connItems.get(name);

        if (tmp != null)
            return tmp;

        ConnectionManager cm = ConnectionManager.getInstance();
        tmp = cm.getConnection(name, transactionMode);
        tmp.setAutoCommit(false);
        connItems.put(name, tmp);

        return tmp;
    }

    // 设置默认的数据库连接
    public void setDBConn(Connection conn) throws Exception {
        setDBConn(getDefaultDBConnName(), conn);
    }

    // 设置某个名称的数据库连接
    public void setDBConn(String name, Connection conn) throws Exception {
        connItems.put(name, conn);
    }

    // 关闭默认的数据库连接
    public void closeDBConn() throws Exception {
        closeDBConn(getDefaultDBConnName());
    }

    // 关闭某一个名称的数据库连接
    public void closeDBConn(String name) throws Exception {
        String tmode = this.getTransactionMode();
        Connection conn = (Connection) connItems.get(name);
        if (conn == null || conn.isClosed())
            return;

        ConnectionManager cm = ConnectionManager.getInstance();

        boolean aflag = conn.getAutoCommit();
        try {
            if ("jdbc".equals(tmode) && aflag == false
                    && getAutoCommit() == true) {
                conn.commit();
            }
        } catch (Exception e) {
            if ("jdbc".equals(tmode) && aflag == false)
                log.warn("commit failed, rollback..." + name);
        } finally {
            log.debug("close " + tmode + " db connection..." + name);
            cm.closeConnection(conn);
        }
    }

    // 判断默认的数据库连接是否存在
    public boolean existDBConn() throws Exception {
        return existDBConn(getDefaultDBConnName());
    }

    // 判断某一个名称的数据库连接是否存在
    public boolean existDBConn(String name) throws Exception {
        Connection conn = (Connection) connItems.get(name);
        return conn == null || conn.isClosed() ? false : true;
    }

    // 关闭所有的数据库连接的回滚提交
    public void rollbackConnections() throws Exception {
        if ("jdbc".equals(transactionMode)) {
            Iterator it = getDBConns().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Connection conn = (Connection) entry.getValue();
                log.error("execute failed, rollback..." + entry.getKey());
                conn.rollback();
            }
        } else if ("xa".equals(transactionMode)) {
            log.error("execute failed, rollback " + transactionMode + " ...");
            utx.rollback();
        }
    }

    // 关闭所有的数据库连接的提交
    public void cleanupConnections() throws Exception {
        Iterator it = connItems.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            closeDBConn(name);
        }
        connItems = new DataMap();
    }

    // 设置数据库的连接维护
    public void setDBConns(Map connItems) throws Exception {
        this.connItems = connItems;
    }

    // 获得数据库的连接维护
    public Map getDBConns() throws Exception {
        return this.connItems;
    }

    public IRequestCycle getRequestCycle() {
        return this.cycle;
    }

    public RequestContext getRequestContext() {
        return this.context;
    }

    public HttpServletResponse getResponse() {
        return cycle == null ? null : this.context.getResponse();
    }

    public HttpServletRequest getRequest() {
        return cycle == null ? request : this.context.getRequest();
    }

    public HttpSession getSession() {
        return this.getRequest().getSession();
    }

    public BaseContext getContext() {
        return this.ctx;
    }

    public void setContext(BaseContext context) {
        this.ctx = context;
    }

    public String getParameter(String name) throws Exception {
        return (String) currentData.get(name);
    }

    public String getParameter(String name, String defValue) throws Exception {
        String tmp = getParameter(name);
        return tmp == null ? defValue : tmp;
    }

    public void setParameter(String name, String value) throws Exception {
        if (value != null)
            currentData.put(name, value);
    }

    public String[] getParameters(String name) throws Exception {
        Object tmp = currentData.get(name);
        return common.getValues(tmp);
    }

    public void setParameters(String name, String[] value) throws Exception {
        currentData.put(name, value);
    }

    public IUploadFile getUploadFile(String name) throws Exception {
        return context.getUploadFile(name);
    }

    public InputStream[] getInputStreams(String name) throws Exception {
        String tmp = this.getParameter(name);
        if (tmp == null || "".equals(tmp))
            return new InputStream[0];

        String[] lists = tmp.split("/"); // 按/分解参数(文件1|文件2.xml:xmltype:xmlname/...)
        InputStream[] fis = new InputStream[lists.length];
        for (int i = 0; i < lists.length; i++) {
            String full_file = lists[i].split(":")[0];
            fis[i] = new FileInputStream(
                    FileMan.getFile(full_file.replaceAll("\\|", "/")));
        }
        return fis;
    }

    public FileItem getFileItem(String field) throws Exception {
        return (FileItem) fileItems.get(field);
    }

    public IData getFileItems() throws Exception {
        return fileItems;
    }

    public void setTransfer(String name) throws Exception {
        Object tmp = currentData.get(name);
        if (tmp != null) {
            transferData.put(name, tmp);
            transferData();
        }
    }

    public void removeTransfer(String name) throws Exception {
        transferData.remove(name);
        transferData();
    }

    public void setTransfer(String name, String value) throws Exception {
        currentData.put(name, value);
        transferData.put(name, value);
        transferData();
    }

    public void setTransfers(String name, String[] value) throws Exception {
        currentData.put(name, value);
        transferData.put(name, value);
        transferData();
    }

    public void setTransferData(String name) throws Exception {
        IData tmpData = getData(name);
        setTransferData(tmpData);
    }

    public void setTransferData(IData tmpData) throws Exception {
        currentData.putAll(tmpData);
        transferData.putAll(tmpData);
        transferData();
    }

    public void setTransferData(String name, IData tmpData) throws Exception {
        String[] keys = tmpData.getNames();
        for (int i = 0; i < keys.length; i++) {
            String tempName = new StringBuffer().append(name).append("_").append(keys[i])
                    .toString();
            Object tmp = tmpData.get(keys[i]);
            currentData.put(tempName, tmp);
            transferData.put(tempName, tmp);
        }
        transferData();
    }

    public IData getTransferData() throws Exception {
        return transferData;
    }

    public IData getReceiveData() throws Exception {
        return receiveData;
    }

    public IData getData(String name) throws Exception {
        return getData(name, false);
    }

    public IData getData(String name, boolean flag) throws Exception {
        IData tmpData = new DataMap();
        String[] keys = currentData.getNames();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].startsWith(new StringBuffer().append(name).append("_")
                    .toString()))
                tmpData.put(flag ? keys[i].substring(new StringBuffer().append(name)
                        .append("_").toString().length())
                        : keys[i], currentData.get(keys[i]));
        }
        return tmpData;
    }

    public IData getData() throws Exception {
        return currentData;
    }

    public String getRemoteAddr() throws Exception {
        HttpServletRequest request = getRequest();
        // 使用代理软件的情况
        String ipAddress = request.getHeader("x-forwarded-for");
        if (ipAddress == null || ipAddress.length() == 0
                || ipAddress.equalsIgnoreCase("unknown"))
            ipAddress = request.getHeader("Proxy-Client-IP");
        // 使用代理软件Apache, 且被weblogic处理的情况
        if (ipAddress == null || ipAddress.length() == 0
                || ipAddress.equalsIgnoreCase("unknown"))
            ipAddress = request.getHeader("WL-Proxy-Client-IP");
        // web程序是直接与客户端相连接(内网直接ip穿透外网一个端口访问的情况)
        if (ipAddress == null || ipAddress.length() == 0
                || ipAddress.equalsIgnoreCase("unknown"))
            ipAddress = request.getRemoteAddr();
        return ipAddress;
    }

    // 返回默认的分页数据
    public Pagination getPagination() throws Exception {
        return getPagination("default_pagin");
    }

    public Pagination getPagination(boolean needCount) throws Exception {
        return getPagination("default_pagin", needCount);
    }

    public Pagination getPagination(int size) throws Exception {
        return getPagination("default_pagin", size);
    }

    public Pagination getPagination(int size, boolean needCount)
            throws Exception {
        return getPagination("default_pagin", size, needCount);
    }

    // 返回指定名称的分页数据
    public Pagination getPagination(String name) throws Exception {
        return getPagination(name, getDefaultPageSize());
    }

    public Pagination getPagination(String name, boolean needCount)
            throws Exception {
        return getPagination(name, getDefaultPageSize(), needCount);
    }

    // 返回指定名称的指定页面大小的分页数据
    public Pagination getPagination(String name, int size) throws Exception {
        return getPagination(name, size, true);
    }

    public Pagination getPagination(String name, int size, boolean needCount)
            throws Exception {
        String[] sizes = getParameters(name + "_pagesize");
        int pageSize = sizes.length == 0 ? size : Integer.parseInt(sizes[0]);
        paginations.put(name, String.valueOf(pageSize));

        String currPage = this.getParameter(name, "1");
        String paginCount = this.getParameter(name + "_count");
        String paginNeedCount = this.getParameter(name + "_needCount");

        Pagination pagin = new Pagination();
        pagin.setRange((Integer.parseInt(currPage) - 1) * pageSize, pageSize);
        pagin.setCurrPage(Integer.parseInt(currPage));

        if (paginNeedCount != null && "true".equals(paginNeedCount))
            return pagin;

        if (!needCount || paginCount != null) {
            pagin.setNeedCount(false);
            pagin.setCount(paginCount != null ? Integer.parseInt(paginCount)
                    : Integer.MAX_VALUE);
        }

        return pagin;
    }

    // 返回默认名称的页面结果集大小
    public int getPageSize() throws Exception {
        return getPageSize("default_pagin");
    }

    // 返回指定名称的页面结果集大小
    public int getPageSize(String name) throws Exception {
        String tmp = (String) paginations.get(name);
        return tmp == null ? 0 : Integer.parseInt(tmp);
    }

    // 返回默认的页面尺寸
    public int getDefaultPageSize() throws Exception {
        String size = common.getProperty("globar/navbar/pagesize");
        return Integer.parseInt(size);
    }

    // 返回最大的页面尺寸
    public int getMaxPageSize() throws Exception {
        String size = common.getProperty("globar/navbar/maxpagesize");
        return Integer.parseInt(size);
    }

    // 设置ajax返回的结果
    public void setAjaxData(IDataset set) throws Exception {
        JSONArray tmp = JSONArray.fromObject(set);
        cycle.setAttribute("AJAXDATA", tmp.toString());
    }

    // 是否在pageflow页面流程控制中
    public boolean isPageFlow() throws Exception {
        return this.pageFlow != null;
    }

    // 获得当前的pageflow处理类
    public IPageFlow getPageFlow() throws Exception {
        if (pageFlow != null)
            return pageFlow;

        // 获得流程配置编号
        String flow_id = this.getParameter("PAGEFLOW_ID");
        if (flow_id == null) // 没有获得流程控制参数
            common.error("pageflow not exist!");

        return new PageFlow(this, flow_id); // 返回当前的流程控制处理类
    }

}
