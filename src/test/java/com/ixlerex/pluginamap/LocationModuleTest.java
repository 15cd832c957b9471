/*
 * Covers the module's synchronous calls and its dialogs: the settings intent, distances, the
 * coordinate conversions, the denied-permission answer and the vendor guide. Each test builds its
 * own Page, and no GPS fixes are simulated here. The only waiting is idling the main looper so
 * that a permission request and its result get through.
 */
package com.ixlerex.pluginamap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationModuleTest {
    @Test
    public void openSettingPageStartsThisAppsDetailsSettings() {
        Page page = new Page();
        page.module.openSettingPage();
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The package name in the URI is the test app's own.
        assertEquals("package:com.ixlerex.pluginamap", intent.getDataString());
    }

    @Test
    public void calcDistanceGivesMetersAndMinusOneForAnArrayThatIsNotLngLat() {
        LocationModule module = new LocationModule();
        int meters = module.calcDistance(JSON.parseObject("{lngLat1:[116.3975,39.9087],lngLat2:[121.4737,31.2304]}"));
        // Beijing to Shanghai is about 1068 km; 0.5% of slack covers the spherical model.
        assertEquals(1068000, meters, 1068000 * 0.005);
        // Three numbers in lngLat1 make the pair invalid, which is answered as -1.
        assertEquals(-1, module.calcDistance(JSON.parseObject("{lngLat1:[116.3975,39.9087,0],lngLat2:[121.4737,31.2304]}")));
    }

    @Test
    public void conversionsAgreeWithThePublishedTransformsAndComeBack() {
        LocationModule module = new LocationModule();
        double[] gcj = module.wgs84ToGcj02(116.3975, 39.9087);
        // 116.3975,39.9087 maps to 116.40375,39.91010, within 5e-5 degrees.
        assertArrayEquals(new double[]{116.40375, 39.91010}, gcj, 0.00005);
        double[] bd = module.gcj02ToBd09(gcj[0], gcj[1]);
        // Converting straight to BD-09 must give the same point as going through GCJ-02.
        assertArrayEquals(bd, module.wgs84ToBd09(116.3975, 39.9087), 1e-9);
        assertArrayEquals(gcj, module.bd09ToGcj02(bd[0], bd[1]), 0.00001);
        // The reverse conversions are approximate, so a drift of 1e-5 degrees, about a metre, is
        // allowed.
        assertArrayEquals(new double[]{116.3975, 39.9087}, module.gcj02ToWgs84(gcj[0], gcj[1]), 0.00001);
        assertArrayEquals(new double[]{116.3975, 39.9087}, module.bd09ToWgs84(bd[0], bd[1]), 0.00001);
    }

    @Test
    public void deniedGetLocationAnswers12AndWhetherTheUserMayBeAskedAgain() {
        // Each branch uses a fresh Page, so the first run's answer and permission state do not
        // carry over into the second.
        for (boolean rationale : new boolean[]{true, false}) {
            Page page = new Page();
            // With rationale true the user may still be asked, so the answer's flag must be false;
            // with rationale false it must be true.
            shadowOf(page.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, rationale);
            page.module.getLocation(new JSONObject(), page);
            // Idling lets the module's permission request reach the activity before it is read
            // back.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
            // The denial is delivered by hand, as the system dialog would deliver it.
            page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(12, page.answers.get(0).getIntValue("errorCode"));
            assertEquals(!rationale, page.answers.get(0).getBooleanValue("deniedPermissionAndNoAsk"));
        }
    }

    @Test
    public void vendorGuidePagesItsPicturesAndItsConfirmStartsTracking() {
        Page page = new Page().consent().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        page.module.trackLocation(new JSONObject(), page);
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        TextView index = guide.findViewById(R.id.indexTv);
        StringBuilder pages = new StringBuilder(index.getText());
        // Left on the first page stays at 1/3; right moves forward and stops at 3/3.
        for (int id : new int[]{R.id.leftBtn, R.id.rightBtn, R.id.rightBtn, R.id.rightBtn}) {
            guide.findViewById(id).performClick();
            pages.append(' ').append(index.getText());
        }
        assertEquals("1/3 1/3 2/3 3/3 3/3", pages.toString());

        // A manufacturer with a one-page guide shows 1/1 and a visible rightSureBtn.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        page.module.trackLocation(new JSONObject(), page);
        guide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1/1", ((TextView) guide.findViewById(R.id.indexTv)).getText().toString());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.rightSureBtn).getVisibility());
        guide.findViewById(R.id.leftSureBtn).performClick();
        // Confirming starts tracking without giving an immediate answer.
        assertTrue(page.answers.isEmpty());
        // A second start while tracking is running is refused with a toast.
        page.module.trackLocation(new JSONObject(), page);
        assertEquals("当前正在跟踪位置", ShadowToast.getTextOfLatestToast());
    }
}
