/*
 * Carries an SDK location plus three page-facing values that the SDK does not compute. The extra
 * fields stay null or false until a caller sets them, and nothing in this class derives them from
 * the location.
 */
package com.ixlerex.pluginamap;

import com.amap.api.location.AMapLocation;

/**
 * The SDK's location with the fields this plug-in adds for the page: the formatted time, the eight-point direction
 * and whether a denied permission may no longer be asked for.
 */
public class CustomAMapLocation extends AMapLocation {
    private String formatTime, direction;
    private boolean deniedPermissionAndNoAsk;

    public CustomAMapLocation() {
        super("");
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public boolean isDeniedPermissionAndNoAsk() {
        return deniedPermissionAndNoAsk;
    }

    public void setDeniedPermissionAndNoAsk(boolean deniedPermissionAndNoAsk) {
        this.deniedPermissionAndNoAsk = deniedPermissionAndNoAsk;
    }
}
