package com.ralsarex.appframework.cache;

import java.io.Serializable;

/**
 * A key and its value in a cache.
 */
public interface ICacheElement
{
    public Serializable getKey();

    public Serializable getValue();
}
