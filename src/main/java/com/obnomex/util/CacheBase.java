package com.obnomex.util;

/**
 * Base of the cache markers (app.config.OlderCacheException keeps the error for cached data of an
 * older version). It holds no state of its own.
 */
public class CacheBase {
}
