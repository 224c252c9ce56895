/*
 * Queues a batch task by writing a row to TD_M_BATCH. A new id comes from a database function
 * queried through DUAL. The task class name, the parameters flattened to text by
 * getStringFromData, the plan time and the subsystem code are inserted with it, and the id is
 * returned.
 */
package com.ralsarex.appframework.timer;

import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.BaseEntity;
import com.ralsarex.webframework.tapestry.BaseData;

import java.util.Date;
import java.util.Iterator;

public class Util
{
	/**
	 * 添加定时任务
	 * 
	 * @exception Exception
	 */
	public static String addBatchTask(BaseData pd, Class taskClass, IData param, Date plantime) throws Exception
	{	
		return addBatchTask(pd, null, taskClass, param, plantime);
	}
	
	/**
	 * 添加定时任务
	 * 
	 * @exception Exception
	 */
	public static String addBatchTask(BaseData pd, String connName, Class taskClass, IData param,Date plantime) throws Exception
	{
		/** 取得流水**/	
		String tasksql = 
			"SELECT f_sys_getseqid(?,?) batch_id FROM DUAL";
		String sql = "INSERT INTO TD_M_BATCH (TASK_ID,TASK_KIND,TASK_TYPE,CLASS_NAME,PARAMS,PLAN_TIME,USE_TAG,SUBSYS_CODE) VALUES(?,?,?,?,?,?,?,?)";
		BaseEntity dao = new BaseEntity(pd, connName);
		IDataset ds = dao.queryList(tasksql,new Object[]{pd.getContext().getLoginEpachyId(),"SEQ_BATCH_ID"});
		// Only the first row is read; its BATCH_ID becomes both the TASK_ID and the return value.
		IData d = (IData)ds.get(0);
		String key = (String) d.get("BATCH_ID");	
		dao.executeUpdate(sql, new Object[]{key,"1","0",taskClass.getName(),getStringFromData(param), plantime, "1", pd.getContext().getSubSysCode()});
		return key;
	}
	public static  String getStringFromData(IData data){
		// Joins entries as key=value, separated by ';' with none after the last, in keySet order:
		// {A=1, B=2} gives "A=1;B=2".
		StringBuffer sb = new StringBuffer();
		for(Iterator it=data.keySet().iterator();it.hasNext();){
			Object key = it.next();
			Object value = data.get(key);
			sb.append(key);
			sb.append("=");
			sb.append(value);
			if(it.hasNext()){
				sb.append(";");
			}
		}
		return sb.toString();
	}
	
}
