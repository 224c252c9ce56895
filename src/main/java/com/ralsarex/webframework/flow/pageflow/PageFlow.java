/*
 * Holds the page data object and flow id that BaseData.getPageFlow builds from the PAGEFLOW_ID
 * request parameter.
 */
package com.ralsarex.webframework.flow.pageflow;

import com.ralsarex.webframework.tapestry.BaseData;

/**
 * 页面流程: 当前页面数据及流程编号
 */
public class PageFlow implements IPageFlow
{
    private BaseData bd;

    private String flowId;

    public PageFlow(BaseData bd, String flowId)
    {
        this.bd = bd;
        this.flowId = flowId;
    }
}
