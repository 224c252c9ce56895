/*
 * Adapts a Quartz Job to a map-based task. The Quartz execute copies the merged job data map into
 * a DataMap, calls the subclass's execute(IData) and stores its return as the job result.
 */
package com.ralsarex.appframework.timer;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public abstract class Task extends Constants implements Job
{
	private Logger logger = Logger.getLogger(this.getClass().getName());

	
	public abstract IData execute(IData data) throws Exception;
	
	
	protected Logger getLog(){
		return logger;
	}
	
	/**
	 * Builds a result map under $result_code and $result_info for subclasses to return.
	 */
	protected IData makeResult(String resultCode,String resultInfo){
		IData data = new DataMap();
		data.put("$result_code", resultCode);
		data.put("$result_info", resultInfo);
		
		return data;
	}

	
	
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		try
		{
			IData data = new DataMap();
			data.putAll(context.getMergedJobDataMap());
			
			IData result = execute(data);
			context.setResult(result);

		}
		catch (Exception e)
		{
			throw new JobExecutionException(e);
		}
	}
	

}
