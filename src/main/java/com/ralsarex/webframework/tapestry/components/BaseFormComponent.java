package com.ralsarex.webframework.tapestry.components;

import com.ralsarex.appframework.common.Common;

import org.apache.tapestry.form.AbstractFormComponent;

/**
 * 表单组件基类
 */
public abstract class BaseFormComponent extends AbstractFormComponent
{
	/**
	 * 公共工具类
	 */
	protected Common common = Common.getInstance();
}
