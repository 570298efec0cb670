package com.obnomex.p4p.pdfmedia;

import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The media of a PDF issue: the articles (and other areas) laid over its pages. The content server
 * serves them with the issue as {@value #FILE_NAME} next to the PDF:
 * <pre>
 * {"title": "Issue 5/2024", "issueId": "1234", "pageCount": 12,
 *  "items": [{"type": "article", "id": "a1", "rmId": "987", "page": 2, "rect": [0.05, 0.1, 0.9, 0.4],
 *             "content": {"title": "...", "subtitle": "...", "body": "..."}}]}
 * </pre>
 * {@code page} is the 0-based index of the PDF page (the reader's raw page index), {@code rect} the
 * optional tap area as x, y, width, height relative to the page (0..1). {@code issueId} is the
 * issue's id on the servers (default: the name of the issue's folder), {@code rmId} an article's id
 * there (the share-link service names articles by both).
 */
public class PdfMedia {
    public static final String FILE_NAME = "media.json";

    private final File dir;
    private String title;
    private String issueId;
    private final int pageCount;
    private final List<Item> items;
    private Map<String, String> trackingParams = new HashMap<>();

    PdfMedia(File dir, String title, int pageCount, List<Item> items) {
        this.dir = dir;
        this.title = title;
        this.pageCount = pageCount;
        this.items = items;
    }

    /** Reads {@value #FILE_NAME} of {@code dir}. */
    public static PdfMedia load(File dir) throws IOException, JSONException {
        return load(dir, 0);
    }

    /** Reads {@value #FILE_NAME} of {@code dir}; {@code pages} more than 0: only its first that many pages (a preview). */
    public static PdfMedia load(File dir, int pages) throws IOException, JSONException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(new File(dir, FILE_NAME))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
        }
        JSONObject json = new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
        JSONArray array = json.optJSONArray("items");
        List<Item> items = new ArrayList<>();
        int lastPage = -1;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Item item = "article".equals(o.optString("type")) ? new PdfArticleJson(o) : new Item(o);
            if (pages > 0 && item.page >= pages) continue;
            items.add(item);
            lastPage = Math.max(lastPage, item.page);
        }
        int pageCount = json.optInt("pageCount", lastPage + 1);
        PdfMedia media = new PdfMedia(dir, json.optString("title", ""), pages > 0 ? Math.min(pages, pageCount) : pageCount, items);
        media.issueId = json.optString("issueId", dir.getName());
        return media;
    }

    public File getDir() {
        return dir;
    }

    /** The issue's id on the servers. */
    public String getIssueId() {
        return issueId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getLastPageIndex() {
        return pageCount - 1;
    }

    public List<Item> getItems() {
        return Collections.unmodifiableList(items);
    }

    /** The items of one page, in file order (articles and other areas alike). */
    public List<Item> getArticlesOnPage(int page) {
        List<Item> onPage = new ArrayList<>();
        for (Item item : items) {
            if (item.page == page) onPage.add(item);
        }
        return onPage;
    }

    public Map<String, String> getTrackingParams() {
        return trackingParams;
    }

    /** Parameters an analytics policy may attach to what is shown of this issue. */
    public void setTrackingParams(Map<String, String> params) {
        trackingParams = new HashMap<>(params);
    }

    /** An area of a page. */
    public static class Item {
        private final JSONObject json;
        final int page;
        private final RectF rect;

        Item(JSONObject json) {
            this.json = json;
            this.page = json.optInt("page", -1);
            JSONArray r = json.optJSONArray("rect");
            rect = r == null || r.length() < 4 ? null : new RectF((float) r.optDouble(0), (float) r.optDouble(1),
                    (float) (r.optDouble(0) + r.optDouble(2)), (float) (r.optDouble(1) + r.optDouble(3)));
        }

        public int getPage() {
            return page;
        }

        public String getId() {
            return json.optString("id", "");
        }

        /** The same as {@link #getId()}, under the article view's name. */
        public String getArticleId() {
            return getId();
        }

        public JSONObject getItemJsonObject() {
            return json;
        }

        /** Whether the point (relative to the page, 0..1) lies in this item's area. */
        public boolean contains(float x, float y) {
            return rect != null && rect.contains(x, y);
        }
    }

    /** An article: its text is {@link #getContent()} ("title", "subtitle", "body"). */
    public static class PdfArticleJson extends Item {
        PdfArticleJson(JSONObject json) {
            super(json);
        }

        public JSONObject getContent() {
            JSONObject content = getItemJsonObject().optJSONObject("content");
            return content != null ? content : new JSONObject();
        }
    }
}
