/*
 * A map whose values are read by name, with string getters, default fallbacks and a list of names.
 */
package com.ralsarex.appframework.data;

import java.io.Serializable;
import java.util.Map;

/**
 * A row of named values.
 */
public interface IData extends Map, Serializable
{
    public Object get(Object name);

    public Object get(String name, Object def);

    public String getString(String name);

    public String getString(String name, String def);

    public String[] getNames();
}
