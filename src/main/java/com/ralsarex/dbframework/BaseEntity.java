package com.ralsarex.dbframework;

import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.jdbc.ConnectionManager;
import com.ralsarex.dbframework.jdbc.DaoManager;
import com.ralsarex.dbframework.jdbc.SQLParser;
import com.ralsarex.dbframework.util.Pagination;
import com.ralsarex.dbframework.util.Parameter;
import com.ralsarex.webframework.tapestry.BaseData;

import java.sql.Connection;

public class BaseEntity extends DaoManager
{

    protected BaseData bd;

    /**
     * 构造函数
     * 
     * @param bd 数据处理对象
     */
    public BaseEntity(BaseData bd) throws Exception
    {
        super(bd.getDBConn());
        this.bd = bd;
    }

    /**
     * 构造函数
     * 
     * @param bd 数据处理对象
     * @param name 连接名称
     * @exception Exception
     */
    public BaseEntity(BaseData bd, String name) throws Exception
    {
        super(bd.getDBConn(name));
        this.bd = bd;
    }

    /**
     * 构造函数
     * 
     * @param bd 数据处理对象
     * @param names 数据库连接名，可以多个
     * @exception Exception
     */
    public BaseEntity(BaseData bd, String[] names) throws Exception
    {
        this(bd, names, "1", null);
    }

    /**
     * 构造函数
     * 
     * @param bd 数据处理对象
     * @param name 数据库连接名
     * @param type 类型：database:自动使用默认库
     * @exception Exception
     */
    public BaseEntity(BaseData bd, String name, String type) throws Exception
    {
        super(bd.getDBConn("database".equals(type) ? ConnectionManager.getInstance().getDefaultNameByDatabase(bd
                .getContext().getTradeEpachyId(), name) : name));
        this.bd = bd;
    }

    /**
     * 构造函数
     * 
     * @param bd 数据处理对象
     * @param names 数据库连接名
     * @param mode 模式:1-单个仓库；2-仓库组
     * @exception Exception
     */
    public BaseEntity(BaseData bd, String[] names, String mode) throws Exception
    {
        this(bd, names, mode, "eparchy");
    }

    /**
     * 构造函数
     * 
     * @param bd 数据处理对象
     * @param names 数据库连接名
     * @param mode 模式:1-单个仓库；2-仓库组
     * @param databaseType 连接组
     * @exception Exception
     */
    public BaseEntity(BaseData bd, String[] names, String mode, String databaseType) throws Exception
    {
        // 为了构造器初始化顺序
        super(getConnections(bd, names, mode, databaseType));
        this.bd = bd;
    }

    /**
     * 获取仓库数组
     * 
     * @param names 数据库列表
     * @param mode 模式:1-单个仓库；2-仓库组
     * @return Connection[]
     * @exception Exception
     */
    private static Connection[] getConnections(BaseData bd, String[] names, String mode, String databaseType)
            throws Exception
    {
        String[] connNames = null;

        if ("1".equals(mode))
            connNames = names;

        if ("2".equals(mode))
        {
            if (names == null)
                connNames = ConnectionManager.getInstance().getAllNames(databaseType);
            else
                connNames = ConnectionManager.getInstance().getNames(names, databaseType);
        }

        Connection[] conns = new Connection[connNames.length];
        for (int i = 0; i < conns.length; i++)
            conns[i] = bd.getDBConn(connNames[i]);

        return conns;
    }

    public BaseData getBaseData() throws Exception
    {
        return bd;
    }

    /**
     * 获取下一个序列值，自动取本地区编码
     * 
     * @exception Exception
     * @return String
     */
    public String getSequenceByEparchy(String key) throws Exception
    {
        return getSequence(bd.getContext().getEpachyId(), key);
    }

    /**
     * 获取多个下一个序列值，自动取本地区编码
     * 
     * @exception Exception
     * @return String[]
     */
    public String[] getSequenceByEparchys(String key) throws Exception
    {
        return getSequences(bd.getContext().getEpachyId(), key);
    }

    //---------------------------------------------------------------------------------

    /**
     * 查询多行结果集
     * 
     * @param sql SQL 语句
     * @param pagination 分页对象
     * @exception Exception
     * @return IDataset
     */
    public IDataset queryList(String sql, Pagination pagination) throws Exception
    {
        return queryList(sql, (Parameter) null, pagination);
    }

    /**
     * 查询多行结果集，返回多结果集
     * 
     * @param sql SQL 语句
     * @param pagination 分页对象
     * @exception Exception
     * @return IDataset[]
     */
    public IDataset[] queryLists(String sql, Pagination pagination) throws Exception
    {
        return queryLists(sql, (Parameter) null, pagination);
    }

    /**
     * 查询多行结果集
     * 
     * @param sql SQL 语句
     * @param param 参数列表
     * @exception Exception
     * @return IDataset
     */
    public IDataset queryList(String sql, Object[] param) throws Exception
    {
        return queryList(sql, param, null);
    }

    /**
     * 查询多行结果集，返回多结果集
     * 
     * @param sql SQL 语句
     * @param param 参数列表
     * @exception Exception
     * @return IDataset[]
     */
    public IDataset[] queryLists(String sql, Object[] param) throws Exception
    {
        return queryLists(sql, param, null);
    }

    /**
     * 查询多行结果集
     * 
     * @param sql SQL 语句
     * @param param 参数列表
     * @param pagination 分页对象
     * @exception Exception
     * @return IDataset
     */
    public IDataset queryList(String sql, Object[] param, Pagination pagination) throws Exception
    {
        return queryList(sql, new Parameter(param), pagination);
    }

    /**
     * 查询多行结果集，返回多结果集
     * 
     * @param sql SQL 语句
     * @param param 参数列表
     * @param pagination 分页对象
     * @exception Exception
     * @return IDataset[]
     */
    public IDataset[] queryLists(String sql, Object[] param, Pagination pagination) throws Exception
    {
        return queryLists(sql, new Parameter(param), pagination);
    }

    /**
     * 查询多行结果集
     * 
     * @param parser SQLParser 对象
     * @return IDataset
     * @exception Exception
     */
    public IDataset queryList(SQLParser parser) throws Exception
    {
        return queryList(parser, null);
    }

    /**
     * 查询多行结果集，返回多结果集
     * 
     * @param SQLParser parser对象
     * @return IDataset[]
     * @exception Exception
     */
    public IDataset[] queryLists(SQLParser parser) throws Exception
    {
        return queryLists(parser, null);
    }

    /**
     * select语句的链接模式
     * 
     * @param SQLParser parser对象, 分页对象
     * @return IDataset
     * @exception Exception
     */
    public IDataset queryList(SQLParser parser, Pagination pagination) throws Exception
    {
        return queryList(parser.getSQL(), parser.getParam(), pagination);
    }

    /**
     * select语句的链接模式，返回多结果集
     * 
     * @param SQLParser parser对象, 分页对象
     * @return IDataset[]
     * @exception Exception
     */
    public IDataset[] queryLists(SQLParser parser, Pagination pagination) throws Exception
    {
        return queryLists(parser.getSQL(), parser.getParam(), pagination);
    }

    /**
     * 万能执行， insert/update/delete 语句执行
     * 
     * @param SQLParser parser对象
     * @return 更新数目
     * @exception Exception
     */
    public int executeUpdate(SQLParser parser) throws Exception
    {
        return executeUpdate(parser.getSQL(), parser.getParam());
    }

    /**
     * 万能执行， insert/update/delete 语句执行
     * 
     * @param SQLParser 多语句，参数
     * @return 更新数目
     * @exception Exception
     */
    public int[] executeUpdates(SQLParser parser) throws Exception
    {
        return executeUpdates(parser.getSQL(), parser.getParam());
    }

    /**
     * 根据sql取多结果集，再将多个结果集合并成一个，注意必须每个结果集字段相同
     */
    public IDataset queryListsByMerge(String sql, Object[] param) throws Exception
    {
        return queryListsByMerge(sql, new Parameter(param));
    }

    public IDataset queryListsByMerge(String sql, Parameter param) throws Exception
    {
        IDataset alldataset = new DatasetList();
        IDataset[] datasets = queryLists(sql, param);

        for (int i = 0; i < datasets.length; i++)
        {
            alldataset.addAll(datasets[i]);
        }

        return alldataset;
    }

    /**
     * 模式：merge 支持， 用于多个sql取多数据， 再合并成一个 该模式主要用于多地市库的简单查询
     * 
     * @param SQLParser parse对象
     * @return IDataset
     * @exception Exception
     */
    public IDataset queryListsByMerge(SQLParser parser) throws Exception
    {
        return queryListsByMerge(parser.getSQL(), parser.getParam());
    }

    /**
     * 根据sql取多结果集，再将多个结果集合并成一个，注意必须每个结果集字段相同
     */
    public IDataset queryListsByMerge(String sql, IData param) throws Exception
    {
        IDataset alldataset = new DatasetList();
        IDataset[] datasets = queryLists(sql, param);

        for (int i = 0; i < datasets.length; i++)
        {
            alldataset.addAll(datasets[i]);
        }

        return alldataset;
    }

}
