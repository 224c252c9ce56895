package com.ralsarex.appframework.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree: id, name, href, icon, its child nodes and its parent.
 */
public class TreeItem
{
    private String id;
    private String name;
    private String href;
    private String icon;
    private List items = new ArrayList();
    private TreeItem parent;
    private Object nodeParam;

    public TreeItem(String id, String name, String href, String icon)
    {
        this.id = id;
        this.name = name;
        this.href = href;
        this.icon = icon;
    }

    /**
     * Adds a child node and makes this node its parent.
     */
    public void addItem(TreeItem item)
    {
        item.parent = this;
        items.add(item);
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getHref()
    {
        return href;
    }

    public String getIcon()
    {
        return icon;
    }

    public List getItems()
    {
        return items;
    }

    public TreeItem getParent()
    {
        return parent;
    }

    public Object getNodeParam()
    {
        return nodeParam;
    }

    public void setNodeParam(Object nodeParam)
    {
        this.nodeParam = nodeParam;
    }
}
