/*
 * Reads whether a project has finished and, only if it has, builds a ShareModel with the share
 * title and URL, the launcher icon and a fixed description, and records the live URL. finished and
 * liveUrl are public fields for callers to read.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.entity.ShareModel;
import com.brasavik.common.net.HttpResult;

import org.json.JSONObject;

public class ShareInfoParser extends HttpResult<ShareModel> {
    public boolean finished;
    public String liveUrl;

    public ShareInfoParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parseExtra(JSONObject callback) {
        super.parseExtra(callback);
        if (!callback.isNull("data")) {
            JSONObject data = callback.optJSONObject("data");

            if (!data.isNull("is_finish")) {
                // Only 1 counts as finished; any other value leaves the data and liveUrl unset.
                finished = data.optInt("is_finish") == 1;

                if (finished) {
                    ShareModel model = new ShareModel();
                    model.setTitle(data.optString("share_title"));
                    model.setUrl(data.optString("share_url"));
                    model.setIcon(R.mipmap.ic_launcher);
                    model.setDescription("施工管理APP是为解决家装施工管控过程中遇到的痛点而开发，我们致力于用新潮的互联网技术改变家居行业！");
                    setData(model);

                    liveUrl = data.optString("live_url");
                }
            }
        }
    }
}
