package com.ralsarex.appframework.cache;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

/**
 * Gives the caches configured by ehcache.xml on the classpath.
 */
public class EHCacheManager
{
    private static EHCacheManager instance;
    private CacheManager manager;

    private EHCacheManager() throws Exception
    {
        manager = CacheManager.create(EHCacheManager.class.getResource("/ehcache.xml"));
    }

    public static synchronized EHCacheManager getInstance() throws Exception
    {
        if (instance == null)
            instance = new EHCacheManager();
        return instance;
    }

    /**
     * get the cache of that name, or null when none is configured
     * 
     * @param name
     * @return
     * @throws Exception
     */
    public ICache getCache(String name) throws Exception
    {
        Cache cache = manager.getCache(name);
        return cache == null ? null : new EHCache(cache);
    }
}
