/*
 * Runs reverse geocoding three ways against AMapWebServiceStub. A GCJ-02 point answers errorCode 0
 * with an address, and a BD-09 point is refused at once with errorCode 1 and a fixed message. With
 * the network cut, the call answers a nonzero code.
 */
package com.ixlerex.pluginamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import amapws.AMapWebServiceStub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReGeoQueryTest {
    @Test
    public void reGeoQueryAnswersTheAddressOfThePointAndRejectsOtherCoordinateSystems() throws Exception {
        AMapWebServiceStub.start();
        Page page = new Page().consent();
        page.module.reGeoQuery(JSON.parseObject("{lng:116.3975,lat:39.9087}"), page);
        // Waits up to 10 s because the address comes back asynchronously.
        JSONObject answer = page.next(0, 10000);
        assertEquals(0, answer.getIntValue("errorCode"));
        assertEquals("经度116.397500,纬度39.908700附近", answer.getJSONObject("result").getString("formatAddress"));

        page.module.reGeoQuery(JSON.parseObject("{lng:121.4737,lat:31.2304,coordType:'bd09'}"), page);
        // Read without waiting: the coordinate-system refusal comes during the call.
        assertEquals(1, page.answers.get(1).getIntValue("errorCode"));
        assertEquals("坐标系错误，只支持gcj02和wgs84", page.answers.get(1).getString("msg"));

        // Set only after the first query so that query still gets through; as a system property it
        // stays set for the rest of the JVM.
        System.setProperty("https.proxyPort", "1"); // no network
        page.module.reGeoQuery(JSON.parseObject("{lng:121.4737,lat:31.2304}"), page);
        assertNotEquals(0, page.next(2, 10000).getIntValue("errorCode"));
    }
}
