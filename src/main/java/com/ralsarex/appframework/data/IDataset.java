package com.ralsarex.appframework.data;

import java.io.Serializable;
import java.util.List;

/**
 * A list of IData rows. A batch dataset keeps its pages in files under its serializable path.
 */
public interface IDataset extends List, Serializable
{
    public Object get(int index, String name);

    public int count();

    public String[] getNames();

    public boolean isSerializable();

    public void setSerializable(boolean serializable);

    public void setBatchSerializable(boolean batchSerializable);

    public String getSerializablePath();

    public void setSerializablePath(String serializablePath);

    public String getSerializableId();

    public void setSerializableId(String serializableId);

    public void setBatchPageCount(int batchPageCount);

    public void setBatchPageSize(int batchPageSize);
}
