/*
 * Renders a TreeItem hierarchy as nested divs and lists and registers a classpath tree script with
 * the enclosing Body. renderComponent writes style markup from TreeFactory and wrapper divs whose
 * classes follow the folder, expand and checkbox flags, then calls writerTree on the root item.
 * writerTree recurses: the root item's direct children become top-level blocks with a name row and
 * a body div, and deeper levels become li elements inside ul. Checkbox and link markup for each
 * node come from writerTreeCheckbox and writerTreeText, and item values pass through escapeHtml
 * before being written.
 */
package com.ralsarex.webframework.tapestry.components.tree;

import com.ralsarex.appframework.data.TreeItem;
import com.ralsarex.webframework.tapestry.components.BaseComponent;
import com.ralsarex.webframework.tapestry.components.loadtree.TreeFactory;

import java.util.List;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.IResourceLocation;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.html.Body;
import org.apache.tapestry.resource.ClasspathResourceLocation;
import org.apache.tapestry.util.DefaultResourceResolver;

/**
 * 树.
 * <p>
 * 
 */
public abstract class Tree extends BaseComponent
{
	/**
	 * 树形的根节点数据.
	 * 
	 * @return
	 */
	public abstract TreeItem getTreeData();

	/**
	 * 图标路径(相对css或images的路径).
	 * 
	 * @return
	 */
	public abstract String getIconDir();

	/**
	 * 是否有多选框.
	 * 
	 * @return
	 */
	public abstract boolean isCheckbox();

	/**
	 * 是否全部展开.
	 * 
	 * @return
	 */
	public abstract boolean isExpandAll();

	/**
	 * 是否展开.
	 * 
	 * @return
	 */
	public abstract boolean isExpand();

	/**
	 * 是否可以搜索.
	 * 
	 * @return
	 */
	public abstract boolean isSearch();

	/**
	 * 是否是文件夹.
	 * 
	 * @return
	 */
	public abstract boolean isFolder();

	/**
	 * 根据属性生成tree.
	 */
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
		// Nothing is written during rewind or when there is no tree data.
		if (cycle.isRewinding())
			return;
		TreeItem treeData = this.getTreeData();
		if (treeData == null)
			return;
		IResourceLocation scriptLocation = new ClasspathResourceLocation(
				new DefaultResourceResolver(),
				"/com/ralsarex/webframework/tapestry/components/tree/tree.js");
		// The script is registered with the page Body, so a Tree outside a Body fails with an
		// ApplicationRuntimeException.
		Body body = Body.get(cycle);
		if (body == null)
			throw new ApplicationRuntimeException(Tapestry.format("must-be-contained-by-body",
					"Tree"));
		body.addExternalScript(scriptLocation);
		// 获取属性
		String iconDir = this.getIconDir();
		boolean expandAll = this.isExpandAll();
		boolean expand = this.isExpand();
		// The rootIfFord wrapper is written for non-folder trees, or for folder trees with neither
		// expand flag; the closing div repeats the same test so the nesting stays balanced.
		boolean folder = this.isFolder();
		// css 样式
		writer.printRaw(TreeFactory.getStyleStr(iconDir));
		// --------------<div class="c_tree">
		writer.printRaw("<div class=\"c_tree\">\n");
		// --------------<div class="icoOn">
		writer.printRaw("<div class=\"" + (folder ? "icoOn" : "icoOff") + "\">\n");
		// --------------<div class="rootIfFordOn">
		if ((folder && !expand && !expandAll) || !folder)
			writer.printRaw("<div class=\"" + (folder ? "rootIfFordOn" : "rootIfFordOff")
					+ "\">\n");
		// --------------<div class="checkOn">
		writer.printRaw("<div class=\"" + (this.isCheckbox() ? "checkOn" : "") + "\">\n");
		// 生成树
		this.writerTree(writer, treeData, true, false);
		// --------------</div> checkOn
		writer.printRaw("</div>\n");
		// --------------</div> rootIfFordOn
		if ((folder && !expand && !expandAll) || !folder)
			writer.printRaw("</div>\n");
		// --------------</div> icoOn
		writer.printRaw("</div>\n");
		// --------------</div> c_tree
		writer.printRaw("</div>\n");
	}

	/**
	 * 生成树.
	 * 
	 * @param writer
	 * @param treeItem
	 * @param root
	 * @param include
	 */
	protected void writerTree(IMarkupWriter writer, TreeItem treeItem, boolean root,
			boolean include)
	{
		// ---------------------- 解析属性
		// 子节点
		List items = treeItem.getItems();
		// 是否一级带多选框，其他子级都带多选框
		boolean checkbox = this.isCheckbox();
		// 是否全部展开
		boolean expandAll = this.isExpandAll();
		// 是否有子集
		boolean hasincnode = items.size() > 0;
		// ---------------------- Ul头
		if (include && hasincnode)
			// -----------------<ul>
			writer.printRaw("<ul>\n");

		// ---------------------- LI或者根节点 enter
		for (int i = 0; i < items.size(); i++)
		{
			// A node without a TreeNodeParam gets no checkbox. For top-level blocks, a node with
			// children is "fold" unless expand or expandAll is set, and a childless one is always
			// "unfold". For li nodes, only expandAll turns "fold" into "unfold", and childless
			// nodes are "file".
			TreeItem item = (TreeItem) items.get(i);
			// treeNodeParam;
			TreeNodeParam nodeParam = (TreeNodeParam) item.getNodeParam();
			// 是否有子集
			boolean haschild = item.getItems().size() > 0;
			// 是否展开
			boolean expand = this.isExpand();
			// 是否加入搜索按钮
			boolean search = this.isSearch();
			// 根节点
			if (root)
			{
				// The root icon goes on the fold span; writerTreeText leaves it off for root
				// nodes, so it is shown once.
				String icon = item.getIcon();
				// ---------------<div class="search">
				if (search)
				{
					// The search box starts hidden with display:none and is written once for each
					// top-level block.
					writer.printRaw("<div class=\"search\" style=\"display:none\">\n");
					writer.printRaw("<input type=\"text\" class=\"input\" onfocus=\"select();\"/>\n");
					writer.printRaw("<input type=\"button\" class=\"button\" value=\"搜索\" onclick=\"return treeNodeSearch(this);\"/>\n");
					writer.printRaw("</div>\n");
				}
				// ---------------<div class="name">
				writer.printRaw("<div class=\"name\">\n");
				// -------------<span class="fold" style="background-image:url()" onclick="treeRootClick(this);">
				writer.printRaw("<span class=\""
						+ (haschild ? (!expandAll && !expand) ? "fold" : "unfold" : "unfold")
						+ "\" style=\""
						+ (icon == null ? "" : "background-image:url(" + escapeHtml(icon)
								+ ");") + "\" " + "onclick=\""
						+ (haschild ? "treeRootClick(this);" : "") + "\"></span>\n");
				// 是否带多选框，checkbox组件依赖layout的spec约束
				if (checkbox && nodeParam != null)
					this.writerTreeCheckbox(writer, nodeParam, root);
				// 书写text值
				this.writerTreeText(writer, item, root);
				// 判断节点处是否能加入搜索按钮
				if (search)
					writer.printRaw("<a class=\"searchSwitchOff\" href=\"javascript:void(0)\" title=\"搜索\" onclick=\"treeSearchClick(this);\"><span>搜索</span></a>\n");
				// ---------------</div> name
				writer.printRaw("</div>\n");
				// ---------------<div class="body" style="display:none">
				writer.printRaw("<div class=\"body\" style=\""
						+ ((expandAll || expand) ? "" : "display:none") + "\">\n");
				// 子集
				this.writerTree(writer, item, false, true);
				// ---------------</div> body
				writer.printRaw("</div>\n");
			}
			// 子集
			else
			{
				// ------------<li class = "file">
				writer.printRaw("<li class=\""
						+ (haschild ? expandAll ? "unfold" : "fold" : "file") + "\">\n");
				// ------------<span class="ifFold" onclick="treeNodeClick(this);"></span>
				writer.printRaw("<span class=\"ifFold\" onclick=\""
						+ (haschild ? "treeNodeClick(this);" : "") + "\"></span>\n");
				// 是否带多选框，checkbox组件依赖layout的spec约束
				if (checkbox && nodeParam != null)
					this.writerTreeCheckbox(writer, nodeParam, root);
				// 书写text值
				this.writerTreeText(writer, item, root);
				// 是否有子集
				if (haschild)
				{
					// 子集格式
					writer.printRaw("<ul style=\"" + (expandAll ? "" : "display:none") + "\">\n");
					// include is false here because this branch has already written the ul, which
					// is visible only when expandAll is set.
					this.writerTree(writer, item, false, false);
					// ------------</ul>
					writer.printRaw("</ul>\n");
				}
				// -------</li>
				writer.printRaw("</li>\n");
			}
		}

		// ---------------------- ul尾
		if (include && hasincnode)
			// --------------</ul>
			writer.printRaw("</ul>\n");
	}

	/**
	 * 生成checkbox.
	 * 
	 * @param writer
	 * @param nodeParam
	 * @param root
	 */
	protected void writerTreeCheckbox(IMarkupWriter writer, TreeNodeParam nodeParam, boolean root)
	{
		// Each null value here simply omits its attribute or handler.
		String checkboxName = nodeParam.getCheckboxName();
		String checkboxValue = nodeParam.getCheckboxValue();
		String checkboxAction = nodeParam.getCheckboxAction();
		String checkedValue = nodeParam.getCheckedValue();
		// 根节点checkbox
		// <div class="check"><div><input type="checkbox" id="treeId"
		// name="treeName" value="treeValue"
		// onclick="treeRootCheckboxClick(this);treeCheckedAction(this);"
		// checked/></div></div>
		writer.printRaw("<div class=\"check\"><div><input type=\"checkbox\"");
		// 初始化checkboxName
		if (checkboxName != null)
			writer.printRaw(" id=\"" + escapeHtml(checkboxName) + "\" name=\""
					+ escapeHtml(checkboxName) + "\"");
		// 设置值和默认选择节点
		if (checkboxValue != null)
		{
			writer.printRaw(" value=\"" + escapeHtml(checkboxValue) + "\"");
			// The box is pre-checked only on an exact string match, for example checkedValue "12"
			// with checkboxValue "12".
			if (checkedValue != null && checkedValue.equals(checkboxValue))
				writer.printRaw(" checked");
		}
		// The root and the other nodes call different click handlers; a configured action is
		// escaped and appended after the semicolon.
		writer.printRaw(" onclick=\"" + (root ? "treeRootCheckboxClick(this)" : "treeNodeCheckboxClick(this)")
				+ ";");
		if (checkboxAction != null)
			writer.printRaw(escapeHtml(checkboxAction));
		writer.printRaw("\"");
		// 结束标签
		writer.printRaw("/></div></div>\n");
	}

	/**
	 * 生成文本.
	 * 
	 * @param writer
	 * @param treeItem
	 * @param root
	 */
	protected void writerTreeText(IMarkupWriter writer, TreeItem treeItem, boolean root)
	{
		// An href is used only when non-empty, and it is appended to the onclick after
		// treeTextClick().
		String href = treeItem.getHref();
		String icon = treeItem.getIcon();
		// class="text" style="background-image:url(icon)"
		writer.printRaw("<span class=\"text\" style=\""
				+ ((root || icon == null) ? "" : "background-image:url(" + escapeHtml(icon) + ");")
				+ "\"><a id=\"" + escapeHtml(String.valueOf(treeItem.getId())) + "\" node=\"true\"");
		if (href != null && !"".equals(href))
			writer
					.printRaw(" href=\"javascript:void(0)\" onclick=\"treeTextClick();"
							+ escapeHtml(href) + "\"");
		// String.valueOf turns a null name or id into the text "null" instead of failing.
		writer.printRaw(">" + escapeHtml(String.valueOf(treeItem.getName())) + "</a></span>\n");
	}

	/**
	 * 转义HTML特殊字符.
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeHtml(String value)
	{
		// Null input returns null.
		if (value == null)
			return null;
		// Each of &, <, >, " and ' becomes an entity, so a<b"c becomes a&lt;b&quot;c; every other
		// character is copied unchanged.
		StringBuffer buf = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
