package com.ralsarex.appframework.cache;

import java.io.Serializable;

import net.sf.ehcache.Element;

/**
 * A cache element: a key and its value, or those of an ehcache Element.
 */
public class EHCacheElement implements ICacheElement
{
    private Serializable key;
    private Serializable value;

    public EHCacheElement(Serializable key, Serializable value)
    {
        this.key = key;
        this.value = value;
    }

    public EHCacheElement(Element element)
    {
        this(element.getKey(), element.getValue());
    }

    public Serializable getKey()
    {
        return key;
    }

    public Serializable getValue()
    {
        return value;
    }
}
