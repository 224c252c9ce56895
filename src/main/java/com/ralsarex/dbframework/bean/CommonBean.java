package com.ralsarex.dbframework.bean;

import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.BaseBean;
import com.ralsarex.webframework.tapestry.BaseData;

public class CommonBean extends BaseBean
{

    /**
     * 根据静态表主键查询一条信息
     * 
     * @param bd BaseData 对象
     * @param type_id 类型编码
     * @param data_id 明细编码
     * @return IData
     * @exception Exception
     */
    public IData queryStatic(BaseData bd, String type_id, String data_id) throws Exception
    {
        CommonDAO dao = new CommonDAO(bd, "sdcen1");
        return dao.queryStatic(type_id, data_id);
    }

    /**
     * 根据type_id查询静态表
     * 
     * @param bd bd
     * @param type_id 类型id
     * @return IDataset
     * @throws Exception Exception
     */
    public IDataset queryStatics(BaseData bd, String type_id) throws Exception
    {
        CommonDAO dao = new CommonDAO(bd, "sdcen1");
        return dao.queryStatics(type_id);
    }

    
    /**
     * 静态表数据查询，根据配置中的sql_ref
     * 
     * @param bd
     *            BaseData对象
     * @param param
     *            查询参数
     * @param sqlRef
     *            配置的sqlRef
     * @return IDataset
     * @exception Exception
     */
    public IDataset queryStatics(BaseData bd, IData param, String sqlRef)
    		throws Exception
    {
    	CommonDAO dao = new CommonDAO(bd, "sdcen1");
    	// 第一步查询sqlStmt
    	String ref = (String) ((IData) dao.queryStaticValue(sqlRef).get(0)).get("SQL_STMT");
    	
    	return dao.queryStatics(param, ref);
    }
    
    /**
     * 查询table表中对应的name
     * 
     * @param bd bd
     * @param table_name 表名
     * @param key id名称
     * @param name 对应的名称
     * @return IDataset
     * @throws Exception Exception
     */
    public IDataset queryListByTable(BaseData bd, String table_name, String key, String name) throws Exception
    {
        CommonDAO dao = new CommonDAO(bd);
        return dao.queryListByTable(table_name, key, name);
    }

    /**
     * 查询table表中对应的name
     * 
     * @param bd BaseData
     * @param table_name String
     * @param key String
     * @param name String
     * @param columns 筛选列
     * @param values 筛选值
     * @return IDataset
     * @throws Exception Exception
     */
    public IDataset queryListByTable(BaseData bd, String table_name, String key, String name, String[] columns,
            String[] values) throws Exception
    {
        CommonDAO dao = new CommonDAO(bd);
        return dao.queryListByTable(table_name, key, name, columns, values);
    }
}
