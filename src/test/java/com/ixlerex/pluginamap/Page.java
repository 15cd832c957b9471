/*
 * Plays the host page: it owns an activity, a LocationModule bound to it, and a list that records
 * as JSON every object the module hands to its callback. Tests set it up with consent() and
 * grant(), call module methods with the page as the callback, then wait for answers with next() or
 * drive the GPS with fix(). Every wait idles the main looper in 100 ms steps while real time
 * passes for the SDK's own threads. trackingNotification() reads the service start that tracking
 * makes.
 */
package com.ixlerex.pluginamap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The uni-app host's part under Robolectric: a page with a LocationModule on it, the answers its callback gets, and
 * the device's GPS fixes.
 */
class Page implements UniJSCallback {
    final Application app = RuntimeEnvironment.getApplication();
    final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    final LocationModule module = new LocationModule();
    /**
     * A concurrent list, so callbacks can add to it while a test polls size().
     */
    final List<JSONObject> answers = new CopyOnWriteArrayList<>();

    Page() {
        // The module reaches the activity through this instance, and tests read started activities
        // and permission requests from that same activity.
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    /** The host app's privacy consent, which both AMap SDKs need before they work. */
    Page consent() {
        // Without these calls the SDKs throw, which NoConsentTest and the first start in
        // TrackLocationTest rely on.
        AMapLocationClient.updatePrivacyShow(app, true, true);
        AMapLocationClient.updatePrivacyAgree(app, true);
        ServiceSettings.updatePrivacyShow(app, true, true);
        ServiceSettings.updatePrivacyAgree(app, true);
        return this;
    }

    Page grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        return this;
    }

    @Override
    public void invoke(Object data) {
        // Converted to JSON so tests can read fields by name whatever type the module answered
        // with.
        answers.add((JSONObject) JSON.toJSON(data));
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        // Kept-alive answers, such as repeated tracking fixes, land in the same list.
        invoke(data);
    }

    /** Lets the SDK's threads and the main looper run, 100 ms at a time, until done or the time is up. */
    void run(long millis, BooleanSupplier done) {
        // With millis 0 the loop never runs, and done is not even checked.
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 100) {
            try {
                // A real sleep lets the SDK's threads work; idleFor then advances the main
                // looper's clock by the same 100 ms and runs what is due.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The answer at index, once it comes, or null when none comes in time. */
    JSONObject next(int index, long millis) {
        run(millis, () -> answers.size() > index);
        // Checked again because run may have ended on time rather than on done.
        return answers.size() > index ? answers.get(index) : null;
    }

    /**
     * The device stays at a place, its GPS reporting it every second for up to eight seconds (the SDK takes no fix
     * in its first seconds of listening); returns the first answer that comes, or null.
     */
    JSONObject fix(double lng, double lat, float bearing) {
        int index = answers.size();
        // Stops as soon as any answer arrives; at most eight fixes are sent, one per second.
        for (int second = 0; second < 8 && answers.size() == index; second++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLongitude(lng);
            location.setLatitude(lat);
            location.setBearing(bearing);
            location.setAccuracy(5);
            // Both wall time and elapsed realtime are set to now, so each simulated fix carries a
            // fresh timestamp.
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            next(index, 1000);
        }
        // next with 0 only reads the list, so it returns null when the eight fixes got no answer.
        return next(index, 0);
    }

    /** The notification that the tracking client hands to the SDK's location service. */
    Notification trackingNotification() {
        Notification[] found = new Notification[1];
        run(5000, () -> {
            // Drains every started service intent and keeps the last Notification found in any of
            // their extras.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                for (String key : intent.getExtras().keySet()) {
                    if (intent.getExtras().get(key) instanceof Notification) {
                        found[0] = (Notification) intent.getExtras().get(key);
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
