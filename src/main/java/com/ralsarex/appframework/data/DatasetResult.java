package com.ralsarex.appframework.data;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * The rows of a result set, each a DataMap of column label to string value, and the total count
 * that paging attaches.
 */
public class DatasetResult extends DatasetList
{
    private int count;

    public DatasetResult(ResultSet rs) throws Exception
    {
        ResultSetMetaData meta = rs.getMetaData();
        int columns = meta.getColumnCount();
        while (rs.next())
        {
            IData data = new DataMap();
            for (int i = 1; i <= columns; i++)
                data.put(meta.getColumnLabel(i).toUpperCase(), rs.getString(i));
            add(data);
        }
        count = size();
    }

    public int count()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}
