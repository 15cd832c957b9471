/*
 * Starts, restarts and stops AMap location clients for single fixes and for continuous tracking,
 * all through one process-wide instance. Each start first stops and destroys the client of its
 * kind, so at most one once-client and one tracking client exist at a time, and the listener
 * passed in receives that client's fixes. openNotify works on the tracking client, so it needs
 * trackLocation to have succeeded first. stopLocation releases both clients together with the
 * background notification.
 */
package com.ixlerex.pluginamap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Runs AMap's location clients: one for single fixes, one for continuous tracking with its notification. The SDK
 * throws from new AMapLocationClient until the host app has its user's privacy consent.
 */
public class AMapUtil {
    private static final int NOTIFY_ID = 1001;
    private static final String CHANNEL_ID = "pluginamap_track";
    /**
     * Created lazily under the class lock; it keeps the application context, so a caller's
     * activity is not held for the life of the process.
     */
    private static AMapUtil instance;
    private final Context context;
    private AMapLocationClient onceClient, trackClient;

    private AMapUtil(Context context) {
        this.context = context;
    }

    public static synchronized AMapUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AMapUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void onceLocation(JSONObject options, AMapLocationListener listener) throws Exception {
        onceClient = startClient(onceClient, true, listener);
    }

    public void trackLocation(JSONObject options, AMapLocationListener listener) throws Exception {
        trackClient = startClient(trackClient, false, listener);
    }

    /**
     * Destroys old before building the new client, so a restart never leaves two clients of one
     * kind listening at once.
     */
    private AMapLocationClient startClient(AMapLocationClient old, boolean once, AMapLocationListener listener) throws Exception {
        destroy(old);
        AMapLocationClient client = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(once);
        client.setLocationOption(option);
        client.setLocationListener(listener);
        client.startLocation();
        return client;
    }

    /**
     * 持续定位时的前台通知
     */
    public void openNotify(String title, String content) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Re-creating a channel with an existing id only updates its name, so calling this
            // again with another title does not fail.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_menu_mylocation).setContentTitle(title).setContentText(content);
        // Hands the notification to the SDK so tracking keeps running with it shown; trackClient
        // must already have been set by trackLocation.
        trackClient.enableBackgroundLocation(NOTIFY_ID, builder.build());
    }

    public void stopLocation() {
        if (trackClient != null) {
            // Background mode is dropped, taking its notification with it, before the client
            // itself is destroyed.
            trackClient.disableBackgroundLocation(true);
        }
        destroy(onceClient);
        destroy(trackClient);
        // Nulled so that a later start has nothing to destroy and a second stopLocation does
        // nothing.
        onceClient = trackClient = null;
    }

    private static void destroy(AMapLocationClient client) {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
        }
    }
}
