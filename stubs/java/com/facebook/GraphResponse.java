/*
 * Stand-in for the Facebook SDK's GraphResponse (a sign-in service, not rebuilt): the JSON object
 * of a Graph request, or null when the request failed.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
