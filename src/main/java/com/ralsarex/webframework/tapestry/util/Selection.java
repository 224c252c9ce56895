/*
 * Adapts an IDataset to Tapestry's property-selection model, with one option per row. The option
 * object comes from the keyName column and the label from the valueName column. getValue and
 * getLabel render null cells as "".
 */
package com.ralsarex.webframework.tapestry.util;

import com.ralsarex.appframework.data.IDataset;

import org.apache.tapestry.form.IPropertySelectionModel;

/**
 * 下拉框选项模型,选项值取keyName列,显示取valueName列
 */
public class Selection implements IPropertySelectionModel
{
    private IDataset items;

    private String keyName;

    private String valueName;

    public Selection(IDataset items, String keyName, String valueName)
    {
        this.items = items;
        this.keyName = keyName;
        this.valueName = valueName;
    }

    public int getOptionCount()
    {
        return items.size();
    }

    public Object getOption(int index)
    {
        return items.get(index, keyName);
    }

    public String getLabel(int index)
    {
        Object label = items.get(index, valueName);
        return label == null ? "" : label.toString();
    }

    public String getValue(int index)
    {
        Object key = getOption(index);
        return key == null ? "" : key.toString();
    }

    /**
     * Linear scan that maps a submitted string back to its key object by comparing it with
     * getValue. A row whose key is null matches "", and a value that matches no row gives null.
     */
    public Object translateValue(String value)
    {
        for (int i = 0; i < getOptionCount(); i++)
        {
            if (getValue(i).equals(value))
                return getOption(i);
        }
        return null;
    }
}
