package com.ralsarex.appframework.cache;

import java.io.Serializable;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * Adapts an ehcache Cache to ICache. Each put wraps the key and value in a new Element, and each
 * hit is wrapped in a new EHCacheElement.
 */
public class EHCache implements ICache
{
    private Cache cache;
    /**
     * Constructer
     * 
     * @param cache :
     *        underlying ehcache instance
     * @throws Exception
     */
    public EHCache(Cache cache) throws Exception
    {
        this.cache = cache;
    }
    /**
     * put a cache element into cache
     * 
     * @param ele
     * @throws Exception
     */
    public void put(ICacheElement ele) throws Exception
    {
        // Under the usual ehcache rules, putting a key that is already present replaces its
        // element.
        cache.put(new Element(ele.getKey(), ele.getValue()));
    }
    /**
     * put a new cache element into cache
     * 
     * @param key
     * @param value
     * @throws Exception
     */
    public void put(Serializable key, Serializable value) throws Exception
    {
        this.put(new EHCacheElement(key, value));
    }
    /**
     * get a cache element from cache
     * 
     * @param key
     * @return
     * @throws Exception
     */
    public ICacheElement get(Serializable key) throws Exception
    {
        Element element = cache.get(key);
        // A missing key gives null, not an empty element, so callers must check for null.
        if (element == null)
            return null;
        else
            return new EHCacheElement(element);
    }
    /**
     * remove an cache element from cache
     * 
     * @param key
     * @return
     * @throws Exception
     */
    public boolean remove(Serializable key) throws Exception
    {
        // Returns the ehcache result, which is true only when an element for the key was actually
        // removed.
        return cache.remove(key);
    }
    /**
     * remove all elements
     * 
     * @throws Exception
     */
    public void removeAll() throws Exception
    {
        cache.removeAll();
    }
    /**
     * get cache name
     * 
     * @return
     * @throws Exception
     */
    public String getName() throws Exception
    {
        return cache.getName();
    }
    /**
     * currently not implement
     */
    public int getStatus() throws Exception
    {
        return 0;
    }
    /**
     * get all keys from cache
     */
    public List getKeys() throws Exception
    {
        return cache.getKeys();
    }
    /**
     * get size of cache
     */
    public int getSize() throws Exception
    {
        return cache.getSize();
    }
    /**
     * currently not implement
     */
    public int getHitCount() throws Exception
    {
        return 0;
    }
    /**
     * currently not implement
     */
    public int getMissCountExpired() throws Exception
    {
        return 0;
    }
    /**
     * currently not implement
     */
    public int getMissCountNotFound() throws Exception
    {
        return 0;
    }
}
