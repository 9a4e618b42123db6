/* Stand-in for MoPub's impression data (not served): which ad unit showed, as JSON. */
package com.mopub.network;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject json = new JSONObject();

    public ImpressionData(String adUnitId) {
        try {
            json.put("adunit_id", adUnitId);
            json.put("network", "mopub-stand-in");
        } catch (Exception ignore) {
        }
    }

    public JSONObject getJsonRepresentation() {
        return json;
    }
}
