/*
 * A list of IData rows whose serialization and batch settings are held as plain fields. Rows are
 * read by index and name, and the column names are taken from the first row.
 */
package com.ralsarex.appframework.data;

import java.util.ArrayList;
import java.util.List;

public class DatasetList extends ArrayList implements IDataset
{
    private boolean serializable;
    private boolean batchSerializable;
    private String serializablePath;
    private String serializableId;
    private int batchPageCount;
    private int batchPageSize;

    public DatasetList()
    {
        super();
    }

    public DatasetList(List list)
    {
        super(list);
    }

    public Object get(int index, String name)
    {
        // A row that is not an IData throws ClassCastException, and an index out of range throws
        // IndexOutOfBoundsException.
        return ((IData) get(index)).get(name);
    }

    public int count()
    {
        return size();
    }

    public String[] getNames()
    {
        // The names come only from the first row, so rows with other keys are not reflected; an
        // empty list returns an empty array instead of failing on get(0).
        return size() == 0 ? new String[0] : ((IData) get(0)).getNames();
    }

    public boolean isSerializable()
    {
        return serializable;
    }

    public void setSerializable(boolean serializable)
    {
        this.serializable = serializable;
    }

    public void setBatchSerializable(boolean batchSerializable)
    {
        this.batchSerializable = batchSerializable;
    }

    public String getSerializablePath()
    {
        return serializablePath;
    }

    public void setSerializablePath(String serializablePath)
    {
        this.serializablePath = serializablePath;
    }

    public String getSerializableId()
    {
        return serializableId;
    }

    public void setSerializableId(String serializableId)
    {
        this.serializableId = serializableId;
    }

    public void setBatchPageCount(int batchPageCount)
    {
        this.batchPageCount = batchPageCount;
    }

    public void setBatchPageSize(int batchPageSize)
    {
        this.batchPageSize = batchPageSize;
    }
}
