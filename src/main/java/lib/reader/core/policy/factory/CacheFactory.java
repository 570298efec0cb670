package lib.reader.core.policy.factory;

/** Makes the caches the core keeps (App.getCacheFactory()). */
public interface CacheFactory {
}
