/*
 * Checks that a single location request made with consent and fine permission answers errorCode 0
 * with the GPS fix converted to GCJ-02, its bearing turned into a direction, and a formatted time.
 */
package com.ixlerex.pluginamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetLocationTest {
    @Test
    public void grantedGetLocationAnswersTheConvertedFixWithTimeAndDirection() {
        Page page = new Page().consent().grant(Manifest.permission.ACCESS_FINE_LOCATION);
        page.module.getLocation(new JSONObject(), page);
        JSONObject location = page.fix(116.3975, 39.9087, 42);
        assertEquals(0, location.getIntValue("errorCode"));
        // 116.3975,39.9087 in WGS-84 becomes about 116.4038,39.9101 in GCJ-02.
        assertEquals(39.9101, location.getDoubleValue("latitude"), 0.0002);
        assertEquals(116.4038, location.getDoubleValue("longitude"), 0.0002);
        // A bearing of 42 falls in 东北.
        assertEquals("东北", location.getString("direction"));
        // Compared only to the minute against the current time.
        assertTrue(location.getString("formatTime").startsWith(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
    }
}
