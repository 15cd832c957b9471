/*
 * Reports whether continuous location can run: the needed location permissions are granted and the
 * device's location service is switched on. isAllSettingOk needs both and checks permissions
 * first.
 */
package com.ixlerex.pluginamap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

/**
 * The settings that continuous location needs: the location permissions and the device's location service.
 */
public class SettingCheckUtils {

    public static boolean isAllSettingOk(Context context) {
        return isPermissionOk(context) && isLocationServiceOn(context);
    }

    /**
     * 精确定位权限, Android 10 及以上还要后台定位权限
     */
    public static boolean isPermissionOk(Context context) {
        // Below Android 10, fine location alone passes; from 10 on, background location is
        // required as well. For example, a grant of fine location only gives true on 9 and false
        // on 10.
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION));
    }

    public static boolean isLocationServiceOn(Context context) {
        // The compat call gives one answer across API levels.
        return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
