/*
 * Renders a tree widget as inline JavaScript: on a normal render it registers the tree script with
 * the enclosing Body, writes a stylesheet link, then emits one script block that builds the tree
 * from the TreeItem returned by getTreeData. renderComponent walks that item's direct children,
 * and showTree recurses depth first through each subtree, building the statements for every node.
 * Every display string passes through escapeScriptString before it is placed between quotes.
 */
package com.ralsarex.webframework.tapestry.components.webfxtree;

import com.ralsarex.appframework.data.TreeItem;

import java.util.List;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IAsset;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.IResourceLocation;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.html.Body;
import org.apache.tapestry.resource.ClasspathResourceLocation;
import org.apache.tapestry.util.DefaultResourceResolver;

public abstract class WebfxTree extends BaseComponent
{
    public abstract TreeItem getTreeData();
    
    /**
     * Only null or "false" makes each root write itself into the page; any other value still
     * builds and expands the tree objects but never calls document.write for them.
     */
    public abstract String getHidden();
    
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
        // The script location is resolved from the classpath, so xtree.js must sit in this
        // package's resource folder.
        IResourceLocation js = new ClasspathResourceLocation(new DefaultResourceResolver(), "/com/ralsarex/webframework/tapestry/components/webfxtree/xtree.js");
        // Nothing is written while the form rewinds. The script is registered and the stylesheet
        // written as a link only on a normal render.
        if (!cycle.isRewinding())
        {
            Body body = Body.get(cycle);
            // The external script is attached through the enclosing Body, so the component cannot
            // render without one.
            if (body == null)
                throw new ApplicationRuntimeException(Tapestry.format("must-be-contained-by-body", "WebfxTree"));
            
            body.addExternalScript(js);
            // The asset named xtreecss is looked up on this component; if it is not declared, the
            // buildURL call below fails.
            IAsset xtreecss = getAsset("xtreecss");
            writer.beginEmpty("link");
            writer.attribute("rel", "stylesheet");
            writer.attribute("type", "text/css");
            writer.attribute("href", xtreecss.buildURL(cycle));
            
            StringBuffer script = new StringBuffer("<script> ");
            if (getTreeData() != null)
            {
                // The item from getTreeData is only a container and is never emitted itself; each
                // of its direct children becomes a separate WebFXTree root.
                List list = getTreeData().getItems();
                for (int j = 0; j < list.size(); j++)
                {
                    TreeItem rootItem = (TreeItem) list.get(j);
                    script.append(showTree(rootItem, null));
                }
            }
            script.append("</script>");
            writer.printRaw(script.toString());
        }
    }

    /**
     * Emits the script for one node and then its subtree, depth first. A null parentId marks a
     * root. getId is used as the JavaScript variable name, and children attach to their parent's
     * variable.
     */
    private String showTree(TreeItem item, String parentId)
    {
        StringBuffer script = new StringBuffer("");
        if (parentId == null)
        {
            script.append("var " + item.getId() + " = new WebFXTree(\"" + escapeScriptString(item.getName()) + "\");\r\n");
            if (getHidden() == null || getHidden().equals("false"))
                script.append("document.write(" + item.getId() + ");\r\n");
        }
        else
        {
            // Child nodes carry a link taken from getHref, escaped like the name.
            script.append("var " + item.getId() + " =" + "new WebFXTreeItem(\"" + escapeScriptString(item.getName()) + "\",\"" + escapeScriptString(item.getHref()) + "\");\r\n");
            script.append(parentId + ".add(" + item.getId() + ");\r\n");
        }
        List list = item.getItems();
        for (int j = 0; j < list.size(); j++)
        {
            TreeItem subItem = (TreeItem) list.get(j);
            script.append(showTree(subItem, item.getId()));
        }
        // expandAll runs after the recursive calls, so a node's children are all attached before
        // it is expanded.
        script.append(item.getId() + ".expandAll();\r\n");
        return script.toString();
    }

    private static String escapeScriptString(String value)
    {
        String s = String.valueOf(value);
        StringBuffer out = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '\\': out.append("\\\\"); break;
                case '"': out.append("\\\""); break;
                case '\'': out.append("\\'"); break;
                case '\r': out.append("\\r"); break;
                case '\n': out.append("\\n"); break;
                case '<': out.append("\\u003C"); break;
                case '>': out.append("\\u003E"); break;
                case '&': out.append("\\u0026"); break;
                // U+2028 and U+2029 end a line inside a JavaScript string literal, so they are
                // written as escapes like \r and \n.
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
