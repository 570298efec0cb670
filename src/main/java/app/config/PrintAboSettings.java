/*
 * Wraps a JSON settings object, built from a Gson stream or an existing JSONObject, and derives
 * the print-abo id list from it once, when the object is built. The flag and number accessors read
 * the wrapped object with fixed defaults. getLocalizedString looks in a per-language table before
 * the top level.
 */
package app.config;

import com.obnomex.p4p.core.App;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintAboSettings {
    private String[] printAboIds;
    private JSONObject json;

    /**
     * Top-level strings, booleans and numbers are all stored as strings, a boolean as "true" or
     * "false"; org.json's optBoolean and optInt still read them. A top-level null drops the key,
     * while nested values go through readValue.
     */
    public static PrintAboSettings fromReader(com.google.gson.stream.JsonReader reader) throws IOException, JSONException {
        PrintAboSettings settings = new PrintAboSettings();
        settings.json = new JSONObject();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == com.google.gson.stream.JsonToken.STRING) {
                String value = reader.nextString();
                settings.json.put(name, value);
            }
            else if (reader.peek() == com.google.gson.stream.JsonToken.BOOLEAN) {
                String value = String.valueOf(reader.nextBoolean());
                settings.json.put(name, value);
            }
            else if (reader.peek() == com.google.gson.stream.JsonToken.NUMBER) {
                String value = reader.nextString();
                settings.json.put(name, value);
            }
            else if (reader.peek() == com.google.gson.stream.JsonToken.NULL) {
                reader.nextNull();
            }
            else {
                settings.json.put(name, readValue(reader));
            }
        }
        reader.endObject();

        // printAboMultipleId wins when present and is split on ';', so "a;b" gives two ids and a
        // trailing ';' adds no empty one. Otherwise printAboId gives one id. Empty text, or
        // neither key, yields an empty array.
        try {
            if (settings.json.has("printAboMultipleId")) {
                String val = settings.json.getString("printAboMultipleId");
                if (val.length() > 0)
                    settings.printAboIds = val.split(";");
                else
                    settings.printAboIds = new String[0];
            } else {
                String val = settings.json.getString("printAboId");
                if (val.length() > 0) {
                    settings.printAboIds = new String[1];
                    settings.printAboIds[0] = val;
                }
                else
                    settings.printAboIds = new String[0];
            }
        } catch (Exception e) {
            settings.printAboIds = new String[0];
        }

        return settings;
    }

    /**
     * Rebuilds objects and arrays recursively. Unlike the top level, null becomes JSONObject.NULL,
     * and numbers come back as text from nextString.
     */
    private static Object readValue(com.google.gson.stream.JsonReader reader) throws IOException, JSONException {
        if (reader.peek() == com.google.gson.stream.JsonToken.BEGIN_OBJECT) {
            JSONObject object = new JSONObject();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                object.put(name, readValue(reader));
            }
            reader.endObject();
            return object;
        }
        if (reader.peek() == com.google.gson.stream.JsonToken.BEGIN_ARRAY) {
            JSONArray array = new JSONArray();
            reader.beginArray();
            while (reader.hasNext())
                array.put(readValue(reader));
            reader.endArray();
            return array;
        }
        if (reader.peek() == com.google.gson.stream.JsonToken.BOOLEAN)
            return String.valueOf(reader.nextBoolean());
        if (reader.peek() == com.google.gson.stream.JsonToken.NULL) {
            reader.nextNull();
            return JSONObject.NULL;
        }
        return reader.nextString();
    }

    public static PrintAboSettings fromJson(JSONObject json) {
        PrintAboSettings settings = new PrintAboSettings();
        settings.json = json;

        // Same id rules as fromReader; the given object is kept by reference, not copied.
        try {
            if (json.has("printAboMultipleId")) {
                String val = json.getString("printAboMultipleId");
                if (val.length() > 0)
                    settings.printAboIds = val.split(";");
                else
                    settings.printAboIds = new String[0];
            } else {
                String val = json.getString("printAboId");
                if (val.length() > 0) {
                    settings.printAboIds = new String[1];
                    settings.printAboIds[0] = val;
                }
                else
                    settings.printAboIds = new String[0];
            }
        } catch (Exception e) {
            settings.printAboIds = new String[0];
        }

        return settings;
    }

    public String toJsonString() {
        return json.toString();
    }

    /**
     * Reads any flag by key; a stored string "true" or "false" counts as a boolean.
     */
    public boolean getBooleanOr(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    public boolean isPageByPageDownload() {
        return json.optBoolean("pageByPageDownload", false);
    }

    public boolean isPageByPageHtmlDownload() {
        return json.optBoolean("pageByPageHtmlDownload", false);
    }

    public boolean isPdfLandscape50Zoom() {
        return json.optBoolean("pdfLandscape50zoom", false);
    }

    /**
     * Defaults to true, unlike the other flags.
     */
    public boolean isPdfPortrait50Zoom() {
        return json.optBoolean("pdfPortrait50zoom", true);
    }

    public boolean isSendPageViaEmail() {
        return json.optBoolean("sendPageViaEmail", false);
    }

    /**
     * With device language "DE" it reads languages.de[key]. optString returns an empty string for
     * a missing key, and that counts as absent. Falls back to the top-level key, or null.
     */
    public String getLocalizedString(String key, String defaultEnValue) {
        String value = null;

        JSONObject languages = json.optJSONObject("languages");
        if (languages != null) {
            JSONObject translations = languages.optJSONObject(App.get().getDeviceInfo().getLanguage().toLowerCase());
            if (translations != null) {
                value = translations.optString(key);
                if (value == null || value.length() <= 0)
                    value = null;
            }
        }
        if (value == null)
            return json.optString(key, null);
        else
            return value;
    }

    /**
     * Missing or non-numeric values give 0; numbers stored as text by fromReader still parse.
     */
    public int getPagesReview() {
        return json.optInt("pagesreview", 0);
    }

    public int getProbeAboDays() {
        return json.optInt("probeaboDays", 0);
    }

    public String getUniqueKey() {
        return json.optString("uniqueKey", "");
    }

}
