package com.ralsarex.dbframework.bean;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.BaseEntity;
import com.ralsarex.dbframework.BaseFactory;
import com.ralsarex.dbframework.jdbc.SQLParser;
import com.ralsarex.webframework.tapestry.BaseData;

public class CommonDAO extends BaseEntity
{

    public CommonDAO(BaseData bd) throws Exception
    {
        super(bd);
    }

    public CommonDAO(BaseData bd, String name) throws Exception
    {
        super(bd, name);
    }

    /**
     * 根据静态表主键查询一条信息
     * 
     * @param type_id 类型编码
     * @param data_id 明细编码
     * @return IData
     * @exception Exception
     */
    public IData queryStatic(String type_id, String data_id) throws Exception
    {
        IData data = new DataMap();
        data.put("TYPE_ID", type_id);
        data.put("DATA_ID", data_id);
        return queryByPK(BaseFactory.getParamTableName(bd), data);
    }

    /**
     * 根据type_id查询静态表
     * 
     * @param type_id 类型id
     * @return IDataset
     * @throws Exception Exception
     */
    public IDataset queryStatics(String type_id) throws Exception
    {
        return queryList("select * from " + BaseFactory.getParamTableName(bd) + " where TYPE_ID = ? order by DATA_ID",
                new Object[]{type_id});
    }
    
    /**
     * 静态表数据查询，根据配置中的sql_ref
     * @param param
     *            查询条件
     * @param ref
     *            对应配置表中的sql_stmt
     * @return IDataset
     * @throws Exception
     */
    public IDataset queryStatics(IData param, String ref) throws Exception
    {
    	SQLParser parser = new SQLParser(param);
    	parser.addSQL(ref);
    	
    	// 执行静态表数据查询
    	return this.queryList(parser);
    }
    
    /**
     * 查询配置表的sql
     * @param sqlRef
     *            sqlRef
     * @return IDataset
     * @throws Exception
     */
    public IDataset queryStaticValue(String sqlRef) throws Exception
    {
    	return this.queryList(
        	new StringBuffer("select SQL_STMT")
	        	.append(" from CODE_CODE")
	        	.append(" where SQL_REF = ? ")
				.toString(),
	            new Object[]{sqlRef}
	    );
    }
    
    /**
     * 查询table表中对应的name
     * 
     * @param table_name 表名
     * @param key id名称
     * @param name 对应的名称
     * @return IDataset
     * @throws Exception Exception
     */
    public IDataset queryListByTable(String table_name, String key, String name) throws Exception
    {
        return queryList("select " + key + "," + name + " from " + table_name);
    }

    /**
     * 查询table表中对应的name
     * 
     * @param table_name String
     * @param key String
     * @param name String
     * @param columns 筛选列
     * @param values 筛选值
     * @return IDataset
     * @throws Exception Exception
     */
    public IDataset queryListByTable(String table_name, String key, String name, String[] columns, String[] values)
            throws Exception
    {

        StringBuffer sql = new StringBuffer();
        sql.append("select " + key + "," + name + " from " + table_name + " where 1 = 1");
        for (int i = 0; i < columns.length; i++)
        {
            sql.append(" and " + columns[i] + " = ?");
        }
        sql.append(" order by " + key);
        return queryList(sql.toString(), values);
    }

}
