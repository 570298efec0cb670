/*
 * Holds one shared exception that signals cached data from an older version.
 */
package app.config;

import com.obnomex.util.CacheBase;

public class OlderCacheException extends CacheBase {
    public final static Exception OLDER_CACHE_ERROR = new IllegalArgumentException("cached data in older version");
}
