package com.ralsarex.webframework.tapestry.components;

import com.ralsarex.appframework.common.Common;

import org.apache.tapestry.AbstractComponent;

/**
 * 组件基类
 */
public abstract class BaseComponent extends AbstractComponent
{
	/**
	 * 公共工具类
	 */
	protected Common common = Common.getInstance();
}
