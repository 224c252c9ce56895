/*
 * Declares a named cache of key and value elements: putting an element or pair, getting one by
 * key, removing one or all, and reading name, status, keys, size and hit and miss counts; every
 * method may throw Exception.
 */
package com.ralsarex.appframework.cache;

import java.io.Serializable;
import java.util.List;

/**
 * A named cache of elements.
 */
public interface ICache
{
    public void put(ICacheElement ele) throws Exception;

    public void put(Serializable key, Serializable value) throws Exception;

    public ICacheElement get(Serializable key) throws Exception;

    public boolean remove(Serializable key) throws Exception;

    public void removeAll() throws Exception;

    public String getName() throws Exception;

    public int getStatus() throws Exception;

    public List getKeys() throws Exception;

    public int getSize() throws Exception;

    public int getHitCount() throws Exception;

    public int getMissCountExpired() throws Exception;

    public int getMissCountNotFound() throws Exception;
}
