/*
 * Static helpers for the tree components. They replace $(name) placeholders with values from a
 * data record, build the CSS block that points the node icons at an icon directory, and walk up a
 * TreeItem's parents to copy each checkbox value into its checked value. The two constants name
 * the close and open node actions.
 */
package com.ralsarex.webframework.tapestry.components.loadtree;

import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.TreeItem;
import com.ralsarex.webframework.tapestry.components.tree.TreeNodeParam;

import java.util.Objects;

/**
 * 创建tree树型结构
 * <br><br>
 */
public class TreeFactory{
	/**
	 * 节点被关闭
	 */	
	public static final int TREE_ACTION_CLOSE = 0;
	
	/**
	 * 节点被打开 
	 */	
	public static final int TREE_ACTION_OPEN = 1;
	
	/**
	 * 替换参数字符串中的变量为数据集中相同变量名称对应的值
	 * <br>注意：
	 * <br>1：无论取不取得值，都会执行替换操作。
	 * <br>2：变量名用$(name)表示。
	 * @param str String 参数字符串,(name = $(name) & class = $(class))
	 * @param idata IData 数据集 	(1)name = 'xxx' (2)class = 'aaa'
	 * @return String 替换后的参数字符串,(name = xxx & class = aaa)  
	 * @throws Exception
	 */
	public static String getStrByReplace(String str,IData idata) throws Exception{
		// A null string or a null record gives null rather than the input string.
		if (str == null || idata == null) return null;
		// 变量名替换
		String[] nameArray  = idata.getNames();
		for (int i=0; i < nameArray.length; i++){
			String name = nameArray[i];
			// A missing value defaults to "", so the placeholder is still removed.
			String value = (String)idata.get(name,"");
			// 变量值替换
			if (!"".equals(value)){
				// Backslashes and then dollar signs are escaped, because replaceAll gives them
				// special meaning in the replacement. Backslashes go first so the escapes added
				// for "$" are not doubled; "a$b" becomes "a\$b" and is inserted literally as
				// "a$b".
				value = value.replaceAll("\\\\","\\\\\\\\");
				value = value.replaceAll("\\$","\\\\\\$");
			}
			// For example, "name = $(name)" with name 'xxx' becomes "name = xxx".
			str = str.replaceAll("\\$\\("+name+"\\)",value); //执行替换
		}
		return str;
	}

	/**
	 * 生成树节点样式
	 * @param iconDir String 图标目录
	 * @return String 样式字符串
	 */
	public static String getStyleStr(String iconDir){
		StringBuffer str = new StringBuffer();
		str.append("<style type=\"text/css\">\n");
		str.append("<!--\n");                                                                                                    
		// The icon directory is joined directly to the file name, so it needs a trailing slash, as
		// the TreeParam default "component/images/tree/" has.
		str.append(".c_tree .name .text { background-image:url("+iconDir+"icoWindows.gif);}\n");
		str.append(".c_tree .body .unfold .text { background-image:url("+iconDir+"icoUnfold.gif);}\n");               
		str.append(".c_tree .body .fold .text  { background-image:url("+iconDir+"icoFold.gif);}\n");                     
		str.append(".c_tree .body .file .text { background-image:url("+iconDir+"icoFile.gif);}\n");              
		str.append(".c_tree .body .unfold .focus,\n");                                                             
		str.append(".c_tree .body .fold .focus,\n");                                                               
		str.append(".c_tree .body .file .focus { background-image:url("+iconDir+"icoFocus.gif);}\n");              
		str.append("-->\n");
		str.append("</style>\n");
		return str.toString();
	}
	/**
	 * 级联选中父节点。
	 * @param treeItem TreeItem
	 * @throws Exception
	 */
	public static void checkedParentNode(TreeItem treeItem) throws Exception{
		TreeItem parent = treeItem.getParent();
		if (parent != null){
			// The node parameter must be a TreeNodeParam, or the cast throws ClassCastException.
			// The recursion stops at the root or at a parent with no node parameter.
			TreeNodeParam parentParam = (TreeNodeParam)parent.getNodeParam();
			if (parentParam!=null){
				String checkboxValue = parentParam.getCheckboxValue();
				String checkedValue = parentParam.getCheckedValue();
				if(checkboxValue!=null||checkedValue!=null||Objects.equals(checkboxValue, checkedValue)){
					parentParam.setCheckedValue(parentParam.getCheckboxValue());
					parent.setNodeParam(parentParam);
					 //递归调用自身！
					checkedParentNode(parent);
				}
			}
		}
	}
}
