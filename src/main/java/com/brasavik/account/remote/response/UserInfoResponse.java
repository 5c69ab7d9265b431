/*
 * Parses the profile reply, a bare JSON object, into a UserInfo. It sets its own result code
 * instead of reading one from the body, so callers can test for 10000.
 */
package com.brasavik.account.remote.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.brasavik.account.model.UserInfo;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.json.JsonObjectWrapper;

public class UserInfoResponse extends HttpResult<UserInfo> {

    /**
     * Codes: empty body gives 3, invalid JSON gives 1, and a body that parses gives 10000. The
     * 10000 is set only after parseExtra returns, so an exception thrown there leaves it unset.
     */
    public UserInfoResponse(String response) {
        super();
        try {
            if(TextUtils.isEmpty(response)){
                setCode(3);
            }else{
                JSONObject jsonObject = new JSONObject(response);
                parseExtra(jsonObject);
                setCode(10000);
            }
        }catch (JSONException ex){
            setCode(1);
        }
    }

    @Override
    public void parseExtra(JSONObject json) {
        // Reads the fields straight from the top-level object; the base class's parseExtra is not
        // called.
        UserInfo userInfo = new UserInfo();
        JsonObjectWrapper reader = new JsonObjectWrapper(json);
        userInfo.setUserName(reader.getString("username"));
        userInfo.setCityId(reader.getString("city"));
        userInfo.setAvatar("http://img.homedesign.example/"+reader.getString("avatarPath"));
        userInfo.setUserId(reader.getString("id"));
        userInfo.setSex(reader.getString("gender"));
        setData(userInfo);
    }
}
