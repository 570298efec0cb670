package lib.reader.core.policy.factory;

/** The cache factory an app takes when it needs nothing special. */
public class DefaultCacheFactory implements CacheFactory {
}
