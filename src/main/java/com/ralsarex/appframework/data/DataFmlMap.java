/*
 * Turns a map of columns into a list of row maps, with one row per index of the longest List
 * value. count() reports the row count, or the total taken from X_RECORDNUM when that key is
 * present.
 */
package com.ralsarex.appframework.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataFmlMap extends DatasetList implements IDataset
{
    private List names = new ArrayList();
    private int count;
    public DataFmlMap(Map data)
    {
        names.addAll(data.keySet());
        // When no value is a List, max stays 0 and no rows are built.
        int max = 0;
        for (int i = 0; i < names.size(); i++)
            if (data.get(names.get(i)) instanceof List)
            {
                List list = (List) data.get(names.get(i));
                if (max < list.size())
                    max = list.size();
            }

        for (int i = 0; i < max; i++)
        {
            IData indata = new DataMap();
            for (int j = 0; j < names.size(); j++)
            {
                // A value that is not a list stands in every row.
                Object value = data.get(names.get(j));
                List list = value instanceof List ? (List) value : Collections.nCopies(max, value);
                // Lists shorter than max leave an empty string; e.g. {A:[1,2,3], B:[x], C:"k"}
                // gives 3 rows, the third being A=3, B="", C="k".
                if (i < list.size())
                    indata.put(names.get(j), list.get(i));
                else
                    indata.put(names.get(j), "");
            }

            add(indata);
        }

        if (data.get("X_RECORDNUM") == null)
        {
            count = size();
        }
        else
        {
            // X_RECORDNUM must be a List whose first element is a numeric String, or the cast or
            // parse throws.
            count = Integer.parseInt((String) ((List) data.get("X_RECORDNUM")).get(0));
        }
    }
    /**
     * 返回值:int
     */
    public int count()
    {
        return count;
    }

    /**
     * 返回值:void
     */
    public void setCount(int count)
    {
        this.count = count;
    }
    /**
     * 返回值:String[]
     */
    public String[] getNames()
    {
        return (String[]) names.toArray(new String[0]);
    }
}
