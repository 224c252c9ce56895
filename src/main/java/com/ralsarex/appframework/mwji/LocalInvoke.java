/*
 * Runs a bean method named by a "class@method" string through reflection, passing the BaseData and
 * the request IData, and can run a second such method afterwards. execute parses executePath,
 * calls invoke and records the outcome in param as X_RESULTCODE, plus X_RESULTINFO on failure. Its
 * finally block then calls finish when finishPath is set. finish parses finishPath the same way
 * and calls invoke with the same param.
 */
package com.ralsarex.appframework.mwji;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.webframework.tapestry.BaseData;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * 本地调用服务类
 */
public class LocalInvoke implements IInvoke
{

    protected Logger log = Logger.getLogger(getClass());
    protected Common common = Common.getInstance();

    private BaseData bd;
    private String executePath;// 要执行的方法,如:com.ralsarex.component.bean.TestBean@login
    private String finishPath;// 收尾阶段执行的方法,如:com.ralsarex.component.bean.TestBean@recordLog

    public LocalInvoke(BaseData bd, String executePath) throws Exception
    {
        this.bd = bd;
        this.executePath = executePath;
    }
    
    public LocalInvoke(BaseData bd, String executePath, String finishPath)
            throws Exception
    {
        this.bd = bd;
        this.executePath = executePath;
        this.finishPath = finishPath;
    }   

    //----------------------------------------------------------------------------------
    // implements IInvoke
    //----------------------------------------------------------------------------------
    public Object execute(IData param) throws Exception
    {
        // A valid path has exactly one '@': "com.x.TestBean@login" splits into ["com.x.TestBean",
        // "login"], while "TestBean" gives length 1 and "a@b@c" gives 3.
        if (executePath == null || executePath.split("@").length != 2)
        {
        	common.error("execute path is required,for example:com.ralsarex.component.bean.TestBean@login");
        }
        String className = executePath.split("@")[0];
        String methodName = executePath.split("@")[1];

        log.debug("----- execute local func : " + className + "@" + methodName + " -----");

        // A null param is replaced so that the result-code writes below and the target method have
        // a map to use.
        if(param == null)
            param = new DataMap();

        long useTime = System.currentTimeMillis();
        Object result = null;
        try
        {
            result = invoke(bd, className, methodName, param);
            param.put("X_RESULTCODE", "0");
        }
        catch(Exception e)
        {
            log.error("execute local func error: " + className + "@" + methodName);
            param.put("X_RESULTCODE", "1");
            // Reflection wraps an exception thrown by the target method in
            // InvocationTargetException, so getCause holds that method's own exception.
            param.put("X_RESULTINFO", e.getCause());
            common.error(e);
        }
        finally
        {
            // finish runs after success and failure alike, so the finishing method sees
            // X_RESULTCODE as "0" or "1".
            if(finishPath != null)
                finish(param);

            useTime = System.currentTimeMillis() - useTime;
            // Milliseconds are divided by 1000.0 for the log, so 1500 ms prints as 1.5s.
            log.debug("----- execute local func finish -----, use time: " + (useTime/1000.0) + "s");
        }

        return result;
    }

    protected void finish(IData param) throws Exception
    {
        if (finishPath == null || finishPath.split("@").length != 2)
        {
        	common.error("finish path is required,for example:com.ralsarex.component.bean.TestBean@recordLog");
        }
        String className = finishPath.split("@")[0];
        String methodName = finishPath.split("@")[1];
        log.debug("execute local finish func : " + className + "@" + methodName + "..."); 
        try
        {
            invoke(bd, className, methodName, param);
        }
        catch(Exception e)
        {
            log.error("execute local finisn func error: " + className + "@" + methodName);
            common.error(e);
        }
    }

    /**
     * 通过反射机制动态调用，无需继承任何接口
     * 
     * @param bd
     * @param className
     * @param methodName
     * @param param
     * @throws Exception
     */
    protected Object invoke(BaseData bd, String className, String methodName,
            IData param) throws Exception
    {
        // The target class needs a public no-argument constructor and a public method taking
        // (BaseData, IData). A fresh instance is made on each call, so nothing carries over
        // between calls.
        Class cls = Class.forName(className);
        Object instance = cls.newInstance();
        Object[] params = new Object[]{bd, param};
        Class[] types = new Class[]{BaseData.class, IData.class};
        Method method = cls.getMethod(methodName, types);
        return method.invoke(instance, params);
    }
    
}
