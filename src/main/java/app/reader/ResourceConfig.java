/*
 * Bundles a resource's name, path, content stream and a table of string properties. The content is
 * given either as a stream or as text, which is encoded to UTF-8 and read from memory. The page
 * handle argument is not kept.
 */
package app.reader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

class ResourceConfig
{
    InputStream stream;
    String name, path;
    Properties properties = new Properties();

    /**
     * Properties is a Hashtable, so a null key or value throws NullPointerException.
     */
    static void setProperty(final ResourceConfig cfg, String key, String val){
        cfg.properties.put(key, val);
    }
    ResourceConfig(final PageHandle handle, final String name_, final String path_, final InputStream stream_){
        name = name_; path = path_; stream = stream_;
    }

    ResourceConfig(final PageHandle handle, final String name_, final String path_, final String content_){
        name = name_; path = path_;
        try {
            stream = new ByteArrayInputStream(content_.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
    }
}
