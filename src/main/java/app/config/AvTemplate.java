package app.config;

import com.obnomex.util.AppDateFormat;

import java.text.ParseException;
import java.util.Date;

/** The article-view template archive the app config names: its URL and modification date. */
public class AvTemplate {
    private final String url;
    private final Date modified;

    public AvTemplate(String url, String modified) throws ParseException {
        this.url = url;
        this.modified = new AppDateFormat("yyyy-MM-dd HH:mm:ss").parse(modified);
    }

    public String getUrl() {
        return url;
    }

    public Date getModified() {
        return modified;
    }
}
