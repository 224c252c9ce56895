/*
 * Renders a tree from a root record and a TreeParam. On a normal render it puts a style block
 * built from the icon directory into the styles property, renders the template, registers
 * loadtree.js from the classpath, and, when expand is set, queues a script that clicks the root
 * node's anchor. Nothing happens during rewind or when the root is null.
 */
package com.ralsarex.webframework.tapestry.components.loadtree;

import com.ralsarex.appframework.data.IData;
import com.ralsarex.webframework.tapestry.components.BaseTempletComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.IResourceLocation;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.html.Body;
import org.apache.tapestry.resource.ClasspathResourceLocation;
import org.apache.tapestry.util.DefaultResourceResolver;

/**
 * 用于显示树型结构的组件<br>
 *
 */
public abstract class LoadTree extends BaseTempletComponent {

	public abstract IData getRoot();
	
	public abstract TreeParam getParam();
	
	public abstract boolean isExpand();
	
	public abstract boolean isFolder();
	
	public abstract void setStyles(String styles);

	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding()) return;
        
		IData node = getRoot();
		if (node == null) return;
		TreeParam param = getParam();
		
		// The styles are set before super.renderComponent, because the template is rendered inside
		// that call.
		setStyles(TreeFactory.getStyleStr(param.getIconDir()));
		super.renderComponent(writer, cycle);

		IResourceLocation resourceLocation = new ClasspathResourceLocation( new DefaultResourceResolver(),
        "/com/ralsarex/webframework/tapestry/components/loadtree/loadtree.js");

        Body body = Body.get(cycle);

        // Registering the script needs an enclosing Body, so the component fails at once without
        // one.
        if (body == null)
          throw new ApplicationRuntimeException( Tapestry.format("must-be-contained-by-body", "LoadTree"));

		body.addExternalScript(resourceLocation);
		
		boolean expand = isExpand();
		
		if (!expand) return;
		
		StringBuffer script = new StringBuffer();
		
		// The anchor id is "treeA" + group + "_" + the root's value under the treeId key; for
		// example, group "default" and id 10 give treeAdefault_10. The script checks for null, so
		// a missing element is skipped.
		script.append("var rootTree = getElement('treeA"+param.getTreeGroup()+"_"+ node.get(param.getTreeId())+"');");
		script.append("if (rootTree != null) rootTree.click();");
        
		body.addInitializationScript(script.toString());
	}
}
