package com.ralsarex.webframework.tapestry.components.loadtree;

import com.ralsarex.webframework.tapestry.components.tree.TreeNodeParam;

/**
 * 树参数类。
 * <br>------------------------------------------------------
 */
public class TreeParam implements TreeNodeParam {

	/**
	 * treeId names the field of a node record whose value identifies the node. LoadTree uses it to
	 * build the root element id.
	 */
	private String treeId;
	private String treeName;
	//分组
	private String treeGroup = "default";
	
	private String textAction;
	private String nodeCountName = "NODE_COUNT";
	//图片目录
	private String iconDir = "component/images/tree/";
	//复选框名
	private String checkboxName;
	//复选框值
	private String checkboxValue;
	//复选框操作
	private String checkboxAction;
	//复选框选中值
	private String checkedValue;
	//是否需要复选框
	private boolean needCheckBox = true;
	//点击或取消选择相应的和后触发的操作
	private String afterAction = "";
	/**
	 * Both actions default to "" so they can be emitted without a null check, unless a setter
	 * passes null.
	 */
	private String beforeAction = "";

	/**
	 * @return Returns the afterAction.
	 */
	public String getAfterAction() {
		return afterAction;
	}

	/**
	 * @param afterAction The afterAction to set.
	 */
	public void setAfterAction(String afterAction) {
		this.afterAction = afterAction;
	}

	/**
	 * @return Returns the beforeAction.
	 */
	public String getBeforeAction() {
		return beforeAction;
	}

	/**
	 * @param beforeAction The beforeAction to set.
	 */
	public void setBeforeAction(String beforeAction) {
		this.beforeAction = beforeAction;
	}

	public String getTreeId() {
		return treeId;
	}

	public void setTreeId(String treeId) {
		this.treeId = treeId;
	}

	public String getTreeName() {
		return treeName;
	}

	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}

	public String getTreeGroup() {
		return treeGroup;
	}

	/**
	 * The group becomes part of client element ids ("treeA" + group + "_" + id). Two trees with
	 * the same group on one page can produce matching ids.
	 */
	public void setTreeGroup(String treeGroup) {
		this.treeGroup = treeGroup;
	}

	public String getTextAction() {
		return textAction;
	}

	public void setTextAction(String textAction) {
		this.textAction = textAction;
	}

	public String getNodeCountName() {
		return nodeCountName;
	}

	public void setNodeCountName(String nodeCountName) {
		this.nodeCountName = nodeCountName;
	}

	/**
	 * @return Returns the iconDir.
	 */
	public String getIconDir() {
		return iconDir;
	}

	/**
	 * @param iconDir The iconDir to set.
	 */
	public void setIconDir(String iconDir) {
		// The directory is concatenated with file names, so it needs a trailing slash, as the
		// default "component/images/tree/" has.
		this.iconDir = iconDir;
	}

	/**
	 * @return Returns the checkboxName.
	 */
	public String getCheckboxName() {
		return checkboxName;
	}

	/**
	 * @param checkboxName The checkboxName to set.
	 */
	public void setCheckboxName(String checkboxName) {
		this.checkboxName = checkboxName;
	}

	/**
	 * @return Returns the checkboxValue.
	 */
	public String getCheckboxValue() {
		return checkboxValue;
	}

	/**
	 * @param checkboxValue The checkboxValue to set.
	 */
	public void setCheckboxValue(String checkboxValue) {
		this.checkboxValue = checkboxValue;
	}

	/**
	 * @return Returns the checkboxAction.
	 */
	public String getCheckboxAction() {
		return checkboxAction;
	}

	/**
	 * @param checkboxAction The checkboxAction to set.
	 */
	public void setCheckboxAction(String checkboxAction) {
		this.checkboxAction = checkboxAction;
	}

	public String getCheckedValue() {
		return checkedValue;
	}

	/**
	 * checkedParentNode overwrites this with the checkbox value on each ancestor it visits.
	 */
	public void setCheckedValue(String checkedValue) {
		this.checkedValue = checkedValue;
	}

	/**
	 * @return Returns the needCheckBox.
	 */
	public boolean isNeedCheckBox() {
		return needCheckBox;
	}

	/**
	 * @param needCheckBox The needCheckBox to set.
	 */
	public void setNeedCheckBox(boolean needCheckBox) {
		this.needCheckBox = needCheckBox;
	}

}
