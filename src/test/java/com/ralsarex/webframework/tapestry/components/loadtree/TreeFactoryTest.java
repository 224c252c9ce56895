/*
 * Tests TreeFactory.checkedParentNode on a three-level tree. The middle node has no checkbox
 * value, stays unchecked, and the walk goes on to the root, whose checkbox value becomes its
 * checked value.
 */
package com.ralsarex.webframework.tapestry.components.loadtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralsarex.appframework.data.TreeItem;

import org.junit.Test;

/** W5 LoadTree: checking a node checks its ancestors. */
public class TreeFactoryTest
{
	@Test
	public void checkedParentNodeWalksUpPastParentsWithoutValues() throws Exception
	{
		TreeItem root = new TreeItem("0", "Shop", null, null), folder = new TreeItem("1", "Tools", null, null),
				leaf = new TreeItem("11", "Hammer", null, null);
		root.addItem(folder);
		folder.addItem(leaf);
		TreeParam rootParam = new TreeParam(), folderParam = new TreeParam();
		rootParam.setCheckboxValue("0");
		root.setNodeParam(rootParam);
		folder.setNodeParam(folderParam);
		// The call is made on the leaf, and the asserts look only at its ancestors.
		TreeFactory.checkedParentNode(leaf);
		assertNull(folderParam.getCheckedValue());
		assertEquals("0", rootParam.getCheckedValue());
	}
}
