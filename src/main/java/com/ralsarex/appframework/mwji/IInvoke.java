/*
 * A one-method contract that runs a call from IData parameters and returns any object.
 */
package com.ralsarex.appframework.mwji;

import com.ralsarex.appframework.data.IData;

/**
 * 调用服务接口
 */
public interface IInvoke
{
    public Object execute(IData param) throws Exception;
}
