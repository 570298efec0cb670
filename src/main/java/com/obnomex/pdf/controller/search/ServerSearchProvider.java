/*
 * Asks a remote full-text search server which pages of the issue contain a query and turns its
 * JSON answer into SearchResults bound to pages of the local PdfDocument. The issue is named by
 * its PDF folder, and hits with page numbers outside the document are skipped. Status, read and
 * parse failures all reach the caller as IOException.
 */
package com.obnomex.pdf.controller.search;

import com.obnomex.pdf.PdfReaderConfig;
import com.obnomex.pdf.engine.PdfDocument;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches an issue on the full-text search server ({@link PdfReaderConfig#getServerSearchUrl()}):
 * GET {url}?issue={name of the issue folder}&amp;q={query}, answered by
 * {"hits": [{"page": 3, "text": "..."}]} with PDF page numbers counted from 1.
 */
public class ServerSearchProvider implements SearchProvider {
    private final File pdfDir;
    private final PdfDocument document;

    public ServerSearchProvider(File pdfDir, PdfDocument document) {
        this.pdfDir = pdfDir;
        this.document = document;
    }

    @Override
    public boolean isAvailable() {
        // search needs all three: it reads the URL again, and it uses the folder name and the page
        // list. Call search only while this holds.
        return PdfReaderConfig.getInstance().getServerSearchUrl() != null && pdfDir != null && document != null;
    }

    @Override
    public List<SearchResult> search(String query) throws IOException {
        String base = PdfReaderConfig.getInstance().getServerSearchUrl();
        // Parameters are joined with & when the base URL already carries a query, and with ?
        // otherwise. Both values are form-encoded, so a space in the query becomes +.
        URL url = new URL(base + (base.contains("?") ? "&" : "?") + "issue=" + encode(pdfDir.getName()) + "&q=" + encode(query.trim()));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Any status other than 200 is treated as an error, so an error page's body is never
            // parsed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("search server answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            JSONArray hits = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)).optJSONArray("hits");
            List<SearchResult> results = new ArrayList<>();
            // When the answer has no hits array, the result is an empty list.
            for (int i = 0; hits != null && i < hits.length(); i++) {
                JSONObject hit = hits.getJSONObject(i);
                int page = hit.optInt("page", 0);
                // The server counts pages from 1 and the list counts from 0, so page 3 maps to
                // index 2. A missing page reads as 0 and is skipped like any out-of-range number.
                if (page >= 1 && page <= document.getPageCount()) {
                    results.add(new SearchResult(document.getPages().get(page - 1), hit.optString("text", "")));
                }
            }
            return results;
        } catch (JSONException e) {
            // Wrapped so that callers only have to handle IOException.
            throw new IOException("unreadable search answer", e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The charset is named by a string, so the checked UnsupportedEncodingException can arise; it
     * is an IOException.
     */
    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
