package app.config;

import org.json.JSONObject;

/** The greeting message the app config may carry ("helloMessages"). */
public class HelloMessage {
    private final JSONObject json;

    public HelloMessage(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    /** Prepares the message for showing; it carries its texts inline, so nothing is fetched. */
    public void preload() {
    }
}
