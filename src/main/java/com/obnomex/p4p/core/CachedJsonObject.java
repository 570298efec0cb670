package com.obnomex.p4p.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object delivered by the server that can be written to a cache and read back. The server
 * may send one object or an array of objects, from which findAppJson picks the one of this app.
 */
public abstract class CachedJsonObject {
    protected JSONObject data = new JSONObject();

    /** Picks this app's object out of an array the server sent. */
    protected abstract JSONObject findAppJson(JSONArray jsonArray);

    /** Takes the JSON text the server sent. */
    public void setJson(String text) throws JSONException {
        String trimmed = text.trim();
        data = trimmed.startsWith("[") ? findAppJson(new JSONArray(trimmed)) : new JSONObject(trimmed);
    }

    public JSONObject getData() {
        return data;
    }

    public abstract void readFromStream(long dataVersion, InputStream is) throws IOException, JSONException;

    public abstract void writeToStream(OutputStream outputStream) throws IOException;
}
