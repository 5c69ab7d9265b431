// Stand-in for the Umeng push SDK (not served by any registry): only the members this app calls.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String ticker;
    public String title;
    public String text;

    public UMessage(JSONObject json) throws JSONException {
        JSONObject body = json.optJSONObject("body");
        JSONObject source = body != null ? body : json;
        ticker = source.optString("ticker", null);
        title = source.optString("title", null);
        text = source.optString("text", null);
    }
}
