/*
 * A map of names to values that keeps insertion order, with getters that fall back to a default
 * when a name is missing or maps to null.
 */
package com.ralsarex.appframework.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataMap extends LinkedHashMap implements IData
{
    public DataMap()
    {
        super();
    }

    public DataMap(Map map)
    {
        super(map);
    }

    public Object get(String name, Object def)
    {
        Object value = get(name);
        return value == null ? def : value;
    }

    public String getString(String name)
    {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public String getString(String name, String def)
    {
        String value = getString(name);
        return value == null ? def : value;
    }

    public String[] getNames()
    {
        // Gives the names in insertion order, and an empty array for an empty map; any key that is
        // not a String makes toArray throw ArrayStoreException.
        return (String[]) keySet().toArray(new String[0]);
    }
}
