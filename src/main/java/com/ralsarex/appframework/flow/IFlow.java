package com.ralsarex.appframework.flow;

import com.ralsarex.appframework.data.IData;

/**
 * A flow read from a config file.
 */
public interface IFlow
{
    public void setDelay(boolean delay) throws Exception;

    public String execute(IData param) throws Exception;

    public void execFirstStep(IData flow, IData param) throws Exception;
}
