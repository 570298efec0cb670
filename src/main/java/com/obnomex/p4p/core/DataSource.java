package com.obnomex.p4p.core;

import java.io.InputStream;
import java.util.Date;

/**
 * A piece of app data that the app init loads from a URL the app config names (the catalog of
 * issues, the bundles ...). Subclasses read what the server sent; the init caches the raw bytes
 * and reads them again at the next start (fast init).
 */
public abstract class DataSource<C extends DataSource.Content> {
    /** Marker of what a data source holds. */
    public interface Content {
    }

    private String name;
    private String url;
    private Date modified;

    /** Reads the content from what the server (or the cache) delivered. */
    public abstract void read(InputStream in) throws Exception;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Date getModified() {
        return modified;
    }

    /** Where the init loads this source from (set by InitPolicy.addAndLoadDataSourceFor). */
    public void setOrigin(String name, String url, Date modified) {
        this.name = name;
        this.url = url;
        this.modified = modified;
    }
}
