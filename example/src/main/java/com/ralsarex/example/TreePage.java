/*
 * Reads all nodes of TD_EXAMPLE_NODE once and shapes them for three tree components. Tree and
 * WebfxTree get a TreeItem hierarchy under an unnamed top item, each item carrying a checkbox
 * parameter. LoadTree gets the same node records marked FOLDER, plus a TreeParam naming their id
 * and name columns. The connection is released right after the query, so all the shaping works in
 * memory.
 */
package com.ralsarex.example;

import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.appframework.data.TreeItem;
import com.ralsarex.dbframework.BaseEntity;
import com.ralsarex.webframework.tapestry.BasePage;
import com.ralsarex.webframework.tapestry.BaseData;
import com.ralsarex.webframework.tapestry.components.loadtree.TreeParam;

import java.util.HashMap;
import java.util.Map;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.event.PageEvent;

/**
 * Tree, WebfxTree and LoadTree over the nodes of TD_EXAMPLE_NODE.
 */
public abstract class TreePage extends BasePage
{
	public abstract void setTreeData(TreeItem treeData);

	public abstract void setNodes(IDataset nodes);

	public abstract void setParam(TreeParam param);

	public void pageBeginRender(PageEvent event)
	{
		super.pageBeginRender(event);
		try
		{
			BaseData bd = VisitData.create(this, event.getRequestCycle());
			// Declared outside the try so the rows stay usable after the finally releases the
			// connection.
			IDataset nodes;
			try
			{
				nodes = new BaseEntity(bd).queryList("select NODE_ID, PARENT_ID, NODE_NAME from TD_EXAMPLE_NODE order by NODE_ID");
			}
			finally
			{
				bd.cleanupConnections();
			}
			// Tree and WebfxTree draw the children of the item they are given: the top nodes
			TreeItem top = new TreeItem("top", "", null, null);
			// Maps NODE_ID to its TreeItem; all items are built in this first pass so the linking
			// pass finds a parent whatever order the rows come in.
			Map items = new HashMap();
			for (int i = 0; i < nodes.size(); i++)
			{
				IData node = (IData) nodes.get(i);
				TreeItem item = new TreeItem(node.getString("NODE_ID"), node.getString("NODE_NAME"), null, null);
				TreeParam check = new TreeParam();
				// Each item's checkbox is named NODE_ID and carries the node's own id as its
				// value.
				check.setCheckboxName("NODE_ID");
				check.setCheckboxValue(node.getString("NODE_ID"));
				item.setNodeParam(check);
				items.put(node.getString("NODE_ID"), item);
			}
			for (int i = 0; i < nodes.size(); i++)
			{
				IData node = (IData) nodes.get(i);
				// A null PARENT_ID puts the node directly under top.
				TreeItem parent = node.getString("PARENT_ID") == null ? top : (TreeItem) items.get(node.getString("PARENT_ID"));
				parent.addItem((TreeItem) items.get(node.getString("NODE_ID")));
			}
			setTreeData(top);

			// LoadTree draws a node record: one for each node, a folder when it has children
			for (int i = 0; i < nodes.size(); i++)
			{
				IData node = (IData) nodes.get(i);
				// Runs after linking, so FOLDER is true only for a node that got at least one
				// child.
				node.put("FOLDER", Boolean.valueOf(!((TreeItem) items.get(node.getString("NODE_ID"))).getItems().isEmpty()));
			}
			setNodes(nodes);
			TreeParam param = new TreeParam();
			param.setTreeId("NODE_ID");
			param.setTreeName("NODE_NAME");
			setParam(param);
		}
		catch (Exception e)
		{
			throw new ApplicationRuntimeException(e);
		}
	}
}
