/*
 * Robolectric tests for the shared library's rules: the response envelope read by HttpResult,
 * phone and email checks, the CustomToast queue, and ImageUtils compression. Each test drives one
 * utility directly with literal input and asserts its result. The toast test advances the main
 * looper, and the image tests write files into the application's cache directory.
 */
package com.brasavik.common;

import android.os.Looper;
import android.widget.TextView;

import com.brasavik.common.net.HttpResult;
import com.brasavik.common.toast.CustomToast;
import com.brasavik.common.util.ImageUtils;
import com.brasavik.common.util.PhoneUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    /**
     * Builds an HttpResult whose parseExtra reads data.name into the result. For a business error
     * with "data":{}, this override would set an empty string, because optString returns "" for a
     * missing key. The null asserted below therefore shows that parseExtra does not run, or its
     * value is not kept, when the code is not 10000.
     */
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
        // Code 10000 is the success case here: the code comes from the envelope and the data comes
        // from the override.
        HttpResult<String> ok = parse("{\"code\":10000,\"message\":\"ok\",\"data\":{\"name\":\"张三\"}}");
        assertEquals(10000, ok.getCode());
        assertEquals("张三", ok.getData());

        // The message of a failed answer is still read, even though no data is.
        HttpResult<String> refused = parse("{\"code\":10001,\"message\":\"图片验证码错误\",\"data\":{}}");
        assertEquals(10001, refused.getCode());
        assertEquals("图片验证码错误", refused.getMessage());
        assertNull("no data is read from a business error", refused.getData());

        // An empty body is expected to give code 3 and a non-JSON body code 1. getList must still
        // return an empty list rather than null after such a failure.
        assertEquals(3, parse("").getCode());
        assertEquals(1, parse("<html>502</html>").getCode());
        assertTrue(parse("").getList().isEmpty());
    }

    @Test
    public void phoneAndEmailRules() {
        // The valid case is 11 digits starting with 13. The failing cases change one thing each:
        // 10 digits, a first digit of 2, a second digit of 2. Null must give false, not an
        // exception.
        assertTrue(PhoneUtils.isValidPhone("13800138000"));
        assertFalse(PhoneUtils.isValidPhone("1380013800"));
        assertFalse(PhoneUtils.isValidPhone("23800138000"));
        assertFalse(PhoneUtils.isValidPhone("12800138000"));
        assertFalse(PhoneUtils.isValidPhone(null));
        // An address whose domain has no dot is rejected, and an email address is not taken for a
        // mobile number.
        assertTrue(PhoneUtils.isEmailAddress("wang@site.example"));
        assertFalse(PhoneUtils.isEmailAddress("wang@site"));
        assertFalse(PhoneUtils.isMobileNumber("wang@site.example"));
    }

    @Test
    public void aToastWithoutAViewLeavesTheQueue() {
        // A toast shown with no view must not hold up the queue. The next toast, with a view, must
        // be attached within 1200 ms of looper time.
        new CustomToast(RuntimeEnvironment.getApplication()).show();
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        CustomToast next = new CustomToast(RuntimeEnvironment.getApplication());
        next.setView(text);
        next.setDuration(1);
        next.show();
        shadowOf(Looper.getMainLooper()).idleFor(1200, TimeUnit.MILLISECONDS);
        assertNotNull("the next toast is shown", text.getParent());
        // the queue runs out before the next test
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLandscapePhotoKeepsItsSidesWhenCompressed() throws Exception {
        // A 2000x1500 JPEG is expected to come back 1000x750: both sides halved, so the width
        // stays the longer side and the 4:3 ratio is kept.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File photo = new File(dir, "landscape.jpg");
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        File out = ImageUtils.compressImage(photo.getPath(), new File(dir, "out.jpg").getPath());
        assertArrayEquals(new int[]{1000, 750}, ImageUtils.getImageSize(out.getPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFileThatIsNoImageIsNotCompressed() throws Exception {
        // A 200 KB file named .jpg that holds no image data makes compressImage return null rather
        // than an output file.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File notAPhoto = new File(dir, "notes.jpg");
        FileOutputStream write = new FileOutputStream(notAPhoto);
        write.write(new byte[200 * 1024]);
        write.close();
        assertNull(ImageUtils.compressImage(notAPhoto.getPath(), new File(dir, "out.jpg").getPath()));
    }
}
