package com.obnomex.pdf.model;

import org.json.JSONObject;

/** An object that writes itself as JSON; null when there is nothing to write. */
public interface JsonSerializable {
    JSONObject toJson();
}
