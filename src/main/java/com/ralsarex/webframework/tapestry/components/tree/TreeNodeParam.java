package com.ralsarex.webframework.tapestry.components.tree;

/**
 * 树节点参数(复选框).
 */
public interface TreeNodeParam
{
	/**
	 * 复选框名.
	 */
	public String getCheckboxName();

	/**
	 * 复选框值.
	 */
	public String getCheckboxValue();

	/**
	 * 复选框操作.
	 */
	public String getCheckboxAction();

	/**
	 * 复选框选中值.
	 */
	public String getCheckedValue();

	/**
	 * 复选框选中值.
	 */
	public void setCheckedValue(String checkedValue);
}
