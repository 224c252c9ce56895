package com.ralsarex.webframework.tapestry.components;

import com.ralsarex.appframework.common.Common;

/**
 * 模板组件基类
 */
public abstract class BaseTempletComponent extends org.apache.tapestry.BaseComponent
{
	/**
	 * 公共工具类
	 */
	protected Common common = Common.getInstance();
}
