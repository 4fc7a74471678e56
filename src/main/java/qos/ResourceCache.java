/*
 * Caches one RouterInfo per index from 0 to 4, creating and initialising it on the first request.
 * A per-index lock object, made lazily under the class lock, lets different indexes be served at
 * the same time while calls for the same index wait. When a cached module still has no network, it
 * is re-initialised, but only if more than five minutes have passed since the entry's timestamp.
 */
package qos;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 资源缓存管理.
 * 按模块index缓存模块实例
 * 模块的active network无法获取时，按需刷新缓存（至少间隔5分钟）
 */
public abstract class ResourceCache {

  /**
   * Keys are the boxed module index and values are CacheEntry objects.
   */
  public static final Map entries = new ConcurrentHashMap();
  public static final Object[] locks = new Object[5];

  public static class CacheEntry {
    public long timestamp; // 结点时间戳
    public RouterInfo module; // 模块
  }

  /**
   * 获取模块实例，优先从在缓存中取
   */
  public static RouterInfo getModule(Context context, int routerIndex) {
    // An index outside 0 to 4 returns null before any lock is taken.
    if (routerIndex < 0 || routerIndex >= 5) {
      return null;
    }
    // 获取每个模块的锁
    Object lock;
    synchronized (ResourceCache.class) {
      if (locks[routerIndex] == null) {
        locks[routerIndex] = new Object();
      }
      lock = locks[routerIndex];
    }
    // 针对同一个模块的锁
    synchronized (lock) {
      // 无此模块缓存
      if (!entries.containsKey(routerIndex)) {
        RouterInfo moduleTmp = ModuleFactory.createModule(routerIndex);
        CacheEntry entryNeedToCache = new CacheEntry();
        entryNeedToCache.timestamp = System.currentTimeMillis();
        entryNeedToCache.module = moduleTmp;
        // The entry is stored before init runs, so it stays cached even if that call
        // throws.
        entries.put(routerIndex, entryNeedToCache);
        // 更新模块中的cache
        moduleTmp.init(context);
        return moduleTmp;
      } else {
        CacheEntry entry = (CacheEntry) entries.get(routerIndex);
        // 缓存为空
        if (entry == null) {
          entries.remove(routerIndex);
          return null;
        } else {
          // 如果network没有获取到，按需刷新cache；前述逻辑确保同一时刻只有一个线程刷新cache
          long currentTimeMillis = System.currentTimeMillis();
          if (entry.module != null && entry.module.getNetwork() == null) {
            // 距上次刷新超过5分钟
            if (currentTimeMillis - entry.timestamp > 300000) {
              entry.module.init(context);
              entry.timestamp = System.currentTimeMillis();
            }
          }
          return entry.module;
        }
      }
    }
  }
}
