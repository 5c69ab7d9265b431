/*
 * Parses an avatar-upload reply and keeps the URL of the new avatar as its data.
 */
package com.brasavik.account.remote.response;

import org.json.JSONObject;

import com.brasavik.common.net.HttpResult;

public class AvatarUrlResponse extends HttpResult<String> {
    public AvatarUrlResponse(String response) {
        super(response);
    }

    @Override
    public void parseExtra(JSONObject json) {
        super.parseExtra(json);
        // If the "data" object is missing, the data stays unset; a missing avatar_url yields an
        // empty string from optString.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            setData(data.optString("avatar_url"));
        }
    }
}
