/*
 * Follows one tracking session from start to stop. A start without consent fails with -1, and a
 * start after consent answers the first fix and posts the configured notification. Fixes nearer
 * than spacing are dropped, while a farther one is answered, converted, with its direction. A
 * second start is refused with a toast, and stop ends the answers.
 */
package com.ixlerex.pluginamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Notification;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackLocationTest {
    @Test
    public void trackingReportsFixesFartherThanSpacingUntilStopped() {
        Page page = new Page().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        JSONObject options = new JSONObject();
        options.put("spacing", 100);
        options.put("notificationTitle", "行程");
        options.put("notificationContent", "记录中");
        page.module.trackLocation(options, page);
        assertEquals("no consent yet", -1, page.answers.get(0).getIntValue("errorCode"));
        // consent() returns the page, so the same module is started again, this time after
        // consent.
        page.consent().module.trackLocation(options, page);
        // bearing 18 is the upper bound of 正北; 18.5 is 东北
        assertEquals("正北", page.fix(116.3975, 39.9087, 18).getString("direction"));
        Notification notification = page.trackingNotification();
        assertEquals("行程", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("记录中", notification.extras.getString(Notification.EXTRA_TEXT));
        // 0.0005° of longitude at 39.9° is about 43 m, under the 100 m spacing, so fix waits out
        // its eight seconds and returns null.
        assertNull("43 m is nearer than spacing", page.fix(116.3980, 39.9087, 18));
        JSONObject far = page.fix(116.3995, 39.9087, 18.5f);
        // 116.3995 is about 170 m from the first fix and comes back as GCJ-02 116.4058.
        assertEquals(116.4058, far.getDoubleValue("longitude"), 0.0002);
        assertEquals("东北", far.getString("direction"));

        page.module.trackLocation(new JSONObject(), page);
        assertEquals("当前正在跟踪位置", ShadowToast.getTextOfLatestToast());

        page.module.stopLocation();
        // After stop, no fix gets an answer.
        assertNull(page.fix(116.4100, 39.9200, 0));
    }
}
