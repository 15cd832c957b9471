/*
 * Drives every public call of the module once from a simulated page and prints each call next to
 * its result, so the output reads as a usage log; nothing is asserted. Answers that come through
 * the callback are awaited with Page.next or Page.fix, which return null when none comes. The
 * tracking part walks the whole flow: the settings tip with its cancel and confirm buttons, the
 * settings page, granting background location, resuming, near and far fixes, a repeated start,
 * stop, and the guide shown for one manufacturer.
 */
package com.ixlerex.pluginamap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import amapws.AMapWebServiceStub;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The example: the uni-app host's part under Robolectric. A page calls each of the module's methods once, as its
 * script would, and prints what comes back. Run it with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Arrays print as their elements, strings print as they are, and anything else prints as JSON,
     * so a missing answer prints as null.
     */
    private static void print(String call, Object result) {
        System.out.println(call + " -> " + (result instanceof double[] ? Arrays.toString((double[]) result)
                : result instanceof CharSequence ? result : JSON.toJSONString(result)));
    }

    @Test
    public void run() throws Exception {
        // Must run before the reGeoQuery loop, which waits up to 10 s for each answer.
        AMapWebServiceStub.start();
        // Background location is not granted here, which is what makes trackLocation show its
        // settings tip later on.
        Page page = new Page().consent().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationModule module = page.module;

        module.getLocation(JSON.parseObject("{}"), page);
        print("getLocation({}), GPS fix at 116.3975,39.9087 bearing 42", page.fix(116.3975, 39.9087, 42));

        // The second option set has three numbers in lngLat1, so calcDistance prints -1 for it.
        for (String options : new String[]{"{lngLat1:[116.3975,39.9087],lngLat2:[121.4737,31.2304]}", "{lngLat1:[116.3975,39.9087,0],lngLat2:[121.4737,31.2304]}"}) {
            print("calcDistance(" + options + ")", module.calcDistance(JSON.parseObject(options)));
        }
        // gcj and bd feed the reverse conversions below, so each round trip should print the
        // starting point back.
        double[] gcj = module.wgs84ToGcj02(116.3975, 39.9087), bd = module.wgs84ToBd09(116.3975, 39.9087);
        print("wgs84ToGcj02(116.3975, 39.9087)", gcj);
        print("wgs84ToBd09(116.3975, 39.9087)", bd);
        print("gcj02ToWgs84(gcj)", module.gcj02ToWgs84(gcj[0], gcj[1]));
        print("gcj02ToBd09(gcj)", module.gcj02ToBd09(gcj[0], gcj[1]));
        print("bd09ToGcj02(bd)", module.bd09ToGcj02(bd[0], bd[1]));
        print("bd09ToWgs84(bd)", module.bd09ToWgs84(bd[0], bd[1]));

        // The default coordType, wgs84 with a radius, and bd09, which is answered with an error.
        for (String options : new String[]{"{lng:116.3975,lat:39.9087}", "{lng:121.4737,lat:31.2304,coordType:'wgs84',radius:50}", "{lng:113.2644,lat:23.1291,coordType:'bd09'}"}) {
            // The index is taken before the call, so next waits for this call's answer and not an
            // earlier one.
            int index = page.answers.size();
            module.reGeoQuery(JSON.parseObject(options), page);
            print("reGeoQuery(" + options + ")", page.next(index, 10000));
        }

        module.openSettingPage();
        // openSettingPage only starts an activity, so its intent is read back from the activity's
        // shadow.
        Intent settingPage = shadowOf(page.activity).getNextStartedActivity();
        print("openSettingPage()", settingPage.getAction() + " " + settingPage.getDataString());

        // tracking: background location is not granted yet, so the settings tip shows first
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            module.trackLocation(JSON.parseObject("{spacing:100}"), page);
            AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
            print("trackLocation({spacing:100})", shadowOf(tip).getTitle() + ": " + shadowOf(tip).getMessage() + "; pressing " + tip.getButton(button).getText());
            // The first pass presses cancel and the second presses confirm; idling the main looper
            // lets each click's work finish before the next step.
            tip.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Cancel's answer is the last one in the list.
        print("  cancel", page.answers.get(page.answers.size() - 1));
        // Confirm started SettingPageActivity; building it from that very intent shows both
        // buttons' labels.
        SettingPageActivity settings = Robolectric.buildActivity(SettingPageActivity.class, shadowOf(page.activity).getNextStartedActivity()).setup().get();
        print("  confirm opens the settings page", ((TextView) settings.findViewById(R.id.permissionBtn)).getText() + " / " + ((TextView) settings.findViewById(R.id.locationServiceBtn)).getText());
        page.grant(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // With background location now granted, resuming lets the module go on with tracking, so
        // the next fix gets an answer.
        module.onActivityResume();
        print("  back on the page, fix at 116.3975,39.9087", page.fix(116.3975, 39.9087, 90));
        Notification notification = page.trackingNotification();
        print("  notification", notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT));
        // 0.0005° of longitude at this latitude is about 43 m, under spacing 100, so this prints
        // null; 0.002° is about 170 m and gets an answer.
        print("  fix 43 m on", page.fix(116.3980, 39.9087, 90));
        print("  fix 170 m on", page.fix(116.3995, 39.9087, 90));
        module.trackLocation(JSON.parseObject("{}"), page);
        // A second start while tracking is running shows a toast, and its text is what gets
        // printed.
        print("trackLocation({}) again, toast", ShadowToast.getTextOfLatestToast());
        module.stopLocation();
        // After stop no answer comes, so this prints null once fix has waited out its tries.
        print("stopLocation(), then a fix", page.fix(116.4100, 39.9200, 90));

        // With this manufacturer, trackLocation shows the multi-page guide instead of starting at
        // once.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        module.trackLocation(JSON.parseObject("{spacing:100}"), page);
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        TextView index = guide.findViewById(R.id.indexTv);
        StringBuilder pages = new StringBuilder(((TextView) guide.findViewById(R.id.tipsTv)).getText() + ", pages " + index.getText());
        // Pressing right three times on a three-page guide shows 2/3, then 3/3, and it stays at
        // 3/3.
        for (int i = 0; i < 3; i++) {
            guide.findViewById(R.id.rightBtn).performClick();
            pages.append(' ').append(index.getText());
        }
        print("on vivo, trackLocation({spacing:100}) shows the guide", pages);
        guide.findViewById(R.id.leftSureBtn).performClick();
        print("  its confirm starts tracking; fix", page.fix(116.4200, 39.9300, 90));
        module.stopLocation();
    }
}
