/*
 * Checks the answers given when the AMap SDKs lack privacy consent. A location request with
 * permission granted answers errorCode -1 once the main looper has run. A reverse geocode answers
 * errorCode 1 straight away, with the exception's text in msg.
 */
package com.ixlerex.pluginamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without the host app's privacy consent both AMap SDKs throw, and the module answers with an error. */
@RunWith(RobolectricTestRunner.class)
public class NoConsentTest {
    @Test
    public void getLocationAnswersMinusOne() {
        Page page = new Page().grant(Manifest.permission.ACCESS_FINE_LOCATION);
        page.module.getLocation(new JSONObject(), page);
        // The location answer only appears after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, page.answers.get(0).getIntValue("errorCode"));
    }

    @Test
    public void reGeoQueryAnswersOneWithTheException() {
        Page page = new Page();
        page.module.reGeoQuery(JSON.parseObject("{lng:116.3975,lat:39.9087}"), page);
        // Read at once without waiting, so this answer arrives during the call itself.
        assertEquals(1, page.answers.get(0).getIntValue("errorCode"));
        assertTrue(page.answers.get(0).getString("msg").startsWith("Exception:"));
    }
}
