/*
 * Drives continuous tracking through the module under Robolectric with only fine location granted.
 * Refusing the first prompt answers error 12, and confirming the second opens SettingPageActivity
 * with the permission button enabled. Once background location is granted, the resume call starts
 * tracking, so a fix answers code 0 and the tracking notification is shown. Each click is followed
 * by idling the main looper, so queued callbacks run before the assertions.
 */
package com.ixlerex.pluginamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TrackSettingsTest {
    @Test
    public void trackingWaitsForTheSettingsPageAndStartsWhenThePageComesBack() {
        Page page = new Page().consent().grant(Manifest.permission.ACCESS_FINE_LOCATION);
        page.module.trackLocation(new JSONObject(), page);
        // Declining the prompt must produce the first answer; idling the main looper delivers it
        // before answers.get(0) is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, page.answers.get(0).getIntValue("errorCode"));
        assertTrue(page.answers.get(0).getString("errorInfo").startsWith("你拒绝了持续定位所需的权限，请重试"));

        page.module.trackLocation(new JSONObject(), page);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", tip.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The module must start SettingPageActivity, and its intent is reused to build that
        // activity.
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(SettingPageActivity.class.getName(), intent.getComponent().getClassName());
        SettingPageActivity settings = Robolectric.buildActivity(SettingPageActivity.class, intent).setup().get();
        assertTrue("permission off", settings.findViewById(R.id.permissionBtn).isEnabled());
        assertFalse("location service on", settings.findViewById(R.id.locationServiceBtn).isEnabled());

        // Background location is granted only after the settings page opened, so tracking can
        // start only on the resume that follows.
        page.grant(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        page.module.onActivityResume();
        assertEquals(0, page.fix(116.3975, 39.9087, 0).getIntValue("errorCode"));
        Notification notification = page.trackingNotification();
        assertEquals("位置追踪服务", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在跟踪你的位置", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
