package com.brasavik.common;

import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.PhoneUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    private static HttpResult<String> parse(String json) {
        return new HttpResult<String>(json) {
            @Override
            public void parseExtra(JSONObject root) {
                setData(root.optJSONObject("data").optString("name"));
            }
        };
    }

    @Test
    public void httpResultReadsTheEnvelope() {
        HttpResult<String> ok = parse("{\"code\":10000,\"message\":\"ok\",\"data\":{\"name\":\"张三\"}}");
        assertEquals(10000, ok.getCode());
        assertEquals("张三", ok.getData());

        HttpResult<String> refused = parse("{\"code\":10001,\"message\":\"图片验证码错误\",\"data\":{}}");
        assertEquals(10001, refused.getCode());
        assertEquals("图片验证码错误", refused.getMessage());
        assertNull("no data is read from a business error", refused.getData());

        assertEquals(3, parse("").getCode());
        assertEquals(1, parse("<html>502</html>").getCode());
        assertTrue(parse("").getList().isEmpty());
    }

    @Test
    public void phoneAndEmailRules() {
        assertTrue(PhoneUtils.isValidPhone("13800138000"));
        assertFalse(PhoneUtils.isValidPhone("1380013800"));
        assertFalse(PhoneUtils.isValidPhone("23800138000"));
        assertFalse(PhoneUtils.isValidPhone("12800138000"));
        assertFalse(PhoneUtils.isValidPhone(null));
        assertTrue(PhoneUtils.isEmailAddress("wang@site.example"));
        assertFalse(PhoneUtils.isEmailAddress("wang@site"));
        assertFalse(PhoneUtils.isMobileNumber("wang@site.example"));
    }
}
