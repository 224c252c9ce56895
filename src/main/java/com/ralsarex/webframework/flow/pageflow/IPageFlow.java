package com.ralsarex.webframework.flow.pageflow;

/**
 * 页面流程
 */
public interface IPageFlow
{
}
