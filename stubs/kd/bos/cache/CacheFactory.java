// Host platform stand-in: the cache factory, with one shared cache.
package kd.bos.cache;

public class CacheFactory {

    private static final DistributeSessionlessCache cache = new DistributeSessionlessCache();

    public static CacheFactory getCommonCacheFactory() {
        return new CacheFactory();
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return cache;
    }
}
