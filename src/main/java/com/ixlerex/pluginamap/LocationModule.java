/*
 * Connects AMap location, reverse geocoding, distance and coordinate conversion to uni-app
 * JavaScript through a UniModule. A one-shot request runs getLocation, PermissionX, onResult,
 * onRequestPermissionsResult, beforeLocation and beginLocation, then answers once through
 * uniJSCallbackOnce. A tracking request runs trackLocation, a system-setting check (or the
 * tip2OpenSetting dialog), beforeLocation and beginLocation, then streams fixes through
 * uniJSCallbackAlways. The isTrackMode and isTracking flags, the shared options and lastLocation
 * link these paths, and onActivityResume restarts an unfinished tracking request when the user
 * comes back from a settings page. stopLocation clears the callbacks, flags and last fix; the
 * other public methods read no fields.
 */
package com.ixlerex.pluginamap;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementing RequestCallback lets PermissionX report its result to onResult on this instance.
 */
public class LocationModule extends UniModule implements RequestCallback {
    /**
     * The once callback is answered with invoke. The always callback is answered with
     * invokeAndKeepAlive on each tracking fix, so it stays usable. stopLocation sets both to null.
     */
    private UniJSCallback uniJSCallbackOnce, uniJSCallbackAlways;
    /**
     * Both the one-shot and the tracking listeners write this field. It is the baseline for the
     * next spacing check, and addDataInLocation enriches it before it is sent to JS.
     */
    private CustomAMapLocation lastLocation;
    /**
     * Formats the device timestamp set in beginLocation into formatTime, using the default time
     * zone.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * isTrackMode marks that the current request is for tracking; isTracking marks that the
     * tracking listener has been started.
     */
    private boolean isTrackMode, isTracking;
    /**
     * Holds the options of the latest getLocation or trackLocation call. beforeLocation and
     * beginLocation read it later, after asynchronous permission and dialog steps.
     */
    private JSONObject options;
    /**
     * Each dialog is created once and reused: a later call dismisses the old instance and fills it
     * again.
     */
    private DialogHelper settingTipDialog, guideDialog;
    /**
     * Current page of the guide images. The arrow buttons keep it between 0 and the image count
     * minus one.
     */
    private int guidePicIndex;

    @Override
    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        // Rebuilds the arrays of the platform permission callback from PermissionX's granted and
        // denied lists.
        String[] permissions = new String[grantedList.size() + deniedList.size()];
        int[] grantResults = new int[grantedList.size() + deniedList.size()];
        int index = 0;


        for (int i = 0; i < grantedList.size(); i++) {
            permissions[index] = grantedList.get(i);
            grantResults[index] = PackageManager.PERMISSION_GRANTED;
            index++;
        }
        // index already equals grantedList.size() here, so denied entries follow the granted ones.
        index = grantedList.size();
        for (int i = 0; i < deniedList.size(); i++) {
            permissions[index] = deniedList.get(i);
            grantResults[index] = PackageManager.PERMISSION_DENIED;
            index++;
        }

        // Granted entries come first, so a mixed result puts a granted permission at index 0.
        onRequestPermissionsResult(65670, permissions, grantResults);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a fine-location result that is still denied ends here. A grant, or a callback whose
        // first entry is another permission, continues to beforeLocation.
        if (permissions[0].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) && ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            CustomAMapLocation aMapLocation = new CustomAMapLocation();
            aMapLocation.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION); //用户拒绝了权限 12
            String errorInfo;
            // After a denial, the rationale check returns false when the user chose not to be
            // asked again. The flag then tells JS that only the settings page (see
            // openSettingPage) can grant the permission.
            if (((FragmentActivity) mUniSDKInstance.getContext()).shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                errorInfo = "你拒绝了定位权限,请重试";
                aMapLocation.setDeniedPermissionAndNoAsk(false);
            } else {
                errorInfo = "因为你永久拒绝了定位权限，所以需要前往设置页面手动开启";
                aMapLocation.setDeniedPermissionAndNoAsk(true);
            }
            aMapLocation.setErrorInfo(errorInfo);
            // Only getLocation goes through this permission request, so the once callback is the
            // one waiting for the answer.
            uniJSCallbackOnce.invoke(aMapLocation);
        } else {
            beforeLocation();
        }
    }


    /**
     * 获取单次定位
     *
     * @param options           定位参数
     * @param uniJSCallbackOnce 单次定位的回调
     */
    @UniJSMethod(uiThread = true)
    public void getLocation(JSONObject options, UniJSCallback uniJSCallbackOnce) {
        // The flag is shared, so calling getLocation during tracking also clears it. The
        // permission result then enters the one-shot branch of beginLocation.
        isTrackMode = false;
        this.options = options;
        this.uniJSCallbackOnce = uniJSCallbackOnce;
        // The dialog result arrives in onResult, which forwards to onRequestPermissionsResult.
        PermissionX.init((FragmentActivity) mUniSDKInstance.getContext()).permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .request(this);
    }

    /**
     * 开始位置追踪
     *
     * @param options             追踪参数
     * @param uniJSCallbackAlways 追踪的实时回调
     */
    @UniJSMethod(uiThread = true)
    public void trackLocation(JSONObject options, UniJSCallback uniJSCallbackAlways) {
        // A second call while tracking is active changes nothing. It only shows a toast built from
        // the running session's options.
        if (isTracking) {
            // A missing key gives null and falls back to the default text; a key present but empty
            // shows no toast.
            String reTrackTips = this.options != null ? this.options.getString("reTrackTips") : null;
            if (reTrackTips == null)
                reTrackTips = "当前正在跟踪位置";
            if (!TextUtils.isEmpty(reTrackTips))
                Toast.makeText(mUniSDKInstance.getContext(), reTrackTips, Toast.LENGTH_LONG).show();
            return;
        }
        isTrackMode = true;
        this.options = options;
        this.uniJSCallbackAlways = uniJSCallbackAlways;
        // Tracking skips the PermissionX request and relies on this setting check. If the check
        // fails, the dialog offers the settings page, and onActivityResume checks again when the
        // user returns.
        if (SettingCheckUtils.isAllSettingOk(mUniSDKInstance.getContext())) {
            beforeLocation();
        } else {
            tip2OpenSetting();
        }
    }

    private void beforeLocation() {
        // A missing key gives null, which defaults to true, so the guide is shown unless JS passes
        // false.
        Boolean isAlwaysAsk = options.getBoolean("isAlwaysAsk");
        if (isAlwaysAsk == null) {
            isAlwaysAsk = true;
        }
        List<String> needAskList = new ArrayList<>();
        needAskList.add("huawei");
        needAskList.add("vivo");

        // The guide is shown only for tracking on these two manufacturers. Every other case goes
        // straight to beginLocation.
        if (isTrackMode && isAlwaysAsk && needAskList.contains(Build.MANUFACTURER.toLowerCase())) {
            // Each showing starts at the first image.
            guidePicIndex = 0;
            List<Integer> imgRes = new ArrayList<>();
            if (guideDialog != null) {
                guideDialog.dismiss();
            } else {
                guideDialog = new DialogHelper((Activity) mUniSDKInstance.getContext());
            }
            View view = LayoutInflater.from(mUniSDKInstance.getContext()).inflate(R.layout.dialog_pic_guide, null, false);
            final TextView indexTv = view.findViewById(R.id.indexTv);
            final TextView tipsTv = view.findViewById(R.id.tipsTv);
            final TextView leftBtn = view.findViewById(R.id.leftBtn);
            final TextView rightBtn = view.findViewById(R.id.rightBtn);
            final TextView leftSureBtn = view.findViewById(R.id.leftSureBtn);
            final TextView rightSureBtn = view.findViewById(R.id.rightSureBtn);
            final ImageView guideImg = view.findViewById(R.id.imgTv);

            leftBtn.setText("<");
            rightBtn.setText(">");

            // The only button that starts location from the guide, on both manufacturers.
            leftSureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideDialog.dismiss();
                    beginLocation();
                }
            });
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going below the first image stays at 0, so the indicator reads 1/n.
                    guidePicIndex--;
                    if (guidePicIndex < 0)
                        guidePicIndex = 0;
                    guideImg.setImageResource(imgRes.get(guidePicIndex));
                    indexTv.setText((guidePicIndex + 1) + "/" + imgRes.size());
                }
            });
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the three vivo images, pressing > at index 2 gives 3, which is clamped
                    // back to 2, so the indicator stays at 3/3.
                    guidePicIndex++;
                    if (guidePicIndex >= imgRes.size())
                        guidePicIndex = imgRes.size() - 1;
                    guideImg.setImageResource(imgRes.get(guidePicIndex));
                    indexTv.setText((guidePicIndex + 1) + "/" + imgRes.size());
                }
            });

            // The dialog cannot be cancelled. It closes through leftSureBtn, or on Huawei through
            // the jump button. It is shown before imgRes is filled; the click listeners read the
            // list only when clicked, so they see the images added below.
            guideDialog.setView(view).setCancelable(false).show();

            // Returning from the Huawei startup page triggers onActivityResume, which calls
            // beforeLocation again. The guide is therefore shown again until the user presses
            // leftSureBtn.
            if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {//华为的情况
                rightSureBtn.setVisibility(View.VISIBLE);
                tipsTv.setText("请确认将自启动开关设为手动管理");
                imgRes.add(R.drawable.huawei);
                indexTv.setText((guidePicIndex + 1) + "/" + imgRes.size());
                rightSureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            // Opens the manufacturer's startup-manager screen by explicit
                            // component. If it is missing, startActivity throws and the catch
                            // shows a manual path instead.
                            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                            mUniSDKInstance.getContext().startActivity(intent);
                            // Leaving for the system page does not start location. When the user
                            // comes back, onActivityResume reruns beforeLocation because
                            // isTrackMode is set and isTracking is not.
                            guideDialog.dismiss();
                        } catch (Exception e) {
                            Toast.makeText(mUniSDKInstance.getContext(), "前往失败,请手动进入设置->应用->应用启动管理", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {//vivo的情况
                // vivo has no page to jump to, so the user reads the three images and confirms.
                rightSureBtn.setVisibility(View.GONE);
                tipsTv.setText("请确认打开后台高耗电开关");
                imgRes.add(R.drawable.vivo1);
                imgRes.add(R.drawable.vivo2);
                imgRes.add(R.drawable.vivo3);
                indexTv.setText((guidePicIndex + 1) + "/" + imgRes.size());
            }
            guideImg.setImageResource(imgRes.get(guidePicIndex));
        } else {
            beginLocation();
        }
    }

    /**
     * 停止所有定位
     */
    @UniJSMethod(uiThread = true)
    public void stopLocation() {
        // Clearing isTrackMode as well stops onActivityResume from starting tracking again after
        // this call.
        AMapUtil.getInstance(mUniSDKInstance.getContext()).stopLocation();
        uniJSCallbackAlways = null;
        uniJSCallbackOnce = null;
        // Dropping the last fix means the next tracking session measures its first fix from the
        // 0,0 baseline in beginLocation.
        lastLocation = null;
        isTrackMode = false;
        isTracking = false;
    }

    /**
     * 打开APP设置页
     */
    @UniJSMethod(uiThread = true)
    public void openSettingPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page, where the user can grant the
        // permission.
        intent.setData(Uri.parse("package:" + mUniSDKInstance.getContext().getPackageName()));
        mUniSDKInstance.getContext().startActivity(intent);
    }

    /**
     * 输入两个经纬度 计算这两个经纬度之间的距离
     *
     * @param options 两个经纬度
     * @return 两个经纬度之间的距离 单位是 米
     */
    @UniJSMethod(uiThread = false)
    public int calcDistance(JSONObject options) {
        // Each array is [lng, lat]. The two points are passed to GPSUtil in that order.
        JSONArray lngLat1 = options.getJSONArray("lngLat1");
        JSONArray lngLat2 = options.getJSONArray("lngLat2");
        // A pair without exactly two elements returns -1. Otherwise the distance in meters is
        // truncated toward zero, so 153.9 becomes 153.
        if (lngLat1.size() == 2 && lngLat2.size() == 2) {
            return (int) (GPSUtil.distanceByLngLat(lngLat1.getDoubleValue(0), lngLat1.getDoubleValue(1), lngLat2.getDoubleValue(0), lngLat2.getDoubleValue(1)));
        } else
            return -1;
    }

    /**
     * 异步 逆地理编码
     *
     * @param options         逆地理编码入参
     * @param uniJSCallbackOne 返回的回调
     */
    @UniJSMethod(uiThread = true)
    public void reGeoQuery(final JSONObject options, final UniJSCallback uniJSCallbackOne) {
      try{
        double lng = options.getDoubleValue("lng");
        double lat = options.getDoubleValue("lat");
        // A missing or non-positive radius becomes 200 meters.
        float radius = options.getFloatValue("radius");
        if (radius <= 0)
            radius = 200;
        String coordType = options.getString("coordType");
        if (TextUtils.isEmpty(coordType))
            coordType = "gcj02";
        // Any other coordinate system is rejected at once with errorCode 1, before a geocoder is
        // created.
        if (!("wgs84".equalsIgnoreCase(coordType) || "gcj02".equalsIgnoreCase(coordType))) {
            JSONObject result = new JSONObject();
            result.put("errorCode", 1);
            result.put("msg", "坐标系错误，只支持gcj02和wgs84");
            uniJSCallbackOne.invoke(result);
            return;
        }
        GeocodeSearch geocoderSearch = new GeocodeSearch(mUniSDKInstance.getContext());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                JSONObject result = new JSONObject();
                // A failed search reports the SDK's code with a null result.
                result.put("errorCode", resultCode == AMapException.CODE_AMAP_SUCCESS ? 0 : resultCode);
                // JS receives the raw address object. On a failed search it gets null with the
                // SDK's result code.
                result.put("result", regeocodeResult == null ? null : regeocodeResult.getRegeocodeAddress());
                uniJSCallbackOne.invoke(result);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

            }
        });// 设置回调监听
        // LatLonPoint takes latitude first, so the order is swapped relative to the lng/lat
        // options.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lng), radius, "gcj02".equalsIgnoreCase(coordType) ? GeocodeSearch.AMAP : GeocodeSearch.GPS);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);

      	}catch(Exception e){
      		// Any exception thrown while building or sending the query is reported through the
      		// same callback with errorCode 1, so JS always gets an answer object.
      		JSONObject result = new JSONObject();
                result.put("errorCode", 1);
                result.put("msg", "Exception:"+e.toString());
                uniJSCallbackOne.invoke(result);
      	}
    }

    /**
     * 火星坐标系 转GPS原生坐标系
     *
     * @return double[]{lng,lat}
     */
    @UniJSMethod(uiThread = false)
    public double[] gcj02ToWgs84(double lng, double lat) {
        // These converters run with uiThread false, so JS receives the {lng, lat} array as a
        // direct return value.
        return GPSUtil.gcj02_To_Gps84(lng, lat);
    }

    /**
     * 火星坐标系 转 百度坐标系
     *
     * @return double[]{lng,lat}
     */
    @UniJSMethod(uiThread = false)
    public double[] gcj02ToBd09(double lng, double lat) {
        return GPSUtil.gcj02_To_Bd09(lng, lat);
    }

    /**
     * 百度坐标系 转 GPS原生坐标系
     */
    @UniJSMethod(uiThread = false)
    public double[] bd09ToWgs84(double lng, double lat) {
        return GPSUtil.bd09_To_gps84(lng, lat);
    }

    /**
     * 百度坐标系 转 火星坐标系
     */
    @UniJSMethod(uiThread = false)
    public double[] bd09ToGcj02(double lng, double lat) {
        return GPSUtil.bd09_To_Gcj02(lng, lat);
    }

    /**
     * GPS原生坐标系 转 火星坐标系
     */
    @UniJSMethod(uiThread = false)
    public double[] wgs84ToGcj02(double lng, double lat) {
        return GPSUtil.gps84_To_Gcj02(lng, lat);
    }

    /**
     * GPS原生坐标系 转 百度坐标系
     */
    @UniJSMethod(uiThread = false)
    public double[] wgs84ToBd09(double lng, double lat) {
        return GPSUtil.gps84_To_bd09(lng, lat);
    }

    private void beginLocation() {
      try{
        if (isTrackMode) {//开启持续定位
            if (isTracking) {// 如果当前已经在持续定位了,那就不处理了
                return;
            }
            // The flag is set before the listener is registered, so a repeat call returns early.
            // The catch below clears it again if registration throws.
            isTracking = true;
            final JSONObject trackOptions = options;// getLocation may replace options while tracking
            AMapUtil.getInstance(mUniSDKInstance.getContext()).trackLocation(options, new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Replaces the fix time with the device clock, so formatTime shows when the
                    // callback ran.
                    aMapLocation.setTime(System.currentTimeMillis());
                    // Serializing to JSON and parsing into CustomAMapLocation copies the SDK
                    // fields into a type that can also hold formatTime, direction and the
                    // permission flag.
                    String jsonStr = JSONObject.toJSONString(aMapLocation);
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {// 定位成功
                        // A missing spacing reads as 0. Since distance is never negative, every
                        // fix is then sent.
                        int spacing = trackOptions.getIntValue("spacing");//读取间隔距离属性
                        // Before the first accepted fix there is no baseline, so 0,0 is used. The
                        // first real fix is then almost always far enough away to be sent.
                        double lng1 = (lastLocation != null) ? lastLocation.getLongitude() : 0;
                        double lat1 = (lastLocation != null) ? lastLocation.getLatitude() : 0;
                        int distance = (int) (GPSUtil.distanceByLngLat(lng1, lat1, aMapLocation.getLongitude(), aMapLocation.getLatitude()));
                        // With spacing 50, a fix 30 m from the last sent one is dropped, while one
                        // 60 m away is sent and becomes the new baseline.
                        if (distance < spacing)
                            return;
                    }
                    // Error fixes skip the spacing check. They are always sent and also replace
                    // the baseline.
                    lastLocation = JSONObject.parseObject(jsonStr, CustomAMapLocation.class);

                    addDataInLocation();
                    uniJSCallbackAlways.invokeAndKeepAlive(lastLocation);
                }
            });

            // The notification is opened after the listener is registered. Blank or missing texts
            // fall back to the defaults below.
            String notificationTitle = null, notificationContent = null;
            if (options != null) {
                notificationTitle = options.getString("notificationTitle");
                notificationContent = options.getString("notificationContent");
            }
            if (TextUtils.isEmpty(notificationTitle)) {
                notificationTitle = "位置追踪服务";
            }
            if (TextUtils.isEmpty(notificationContent)) {
                notificationContent = "正在跟踪你的位置";
            }
            AMapUtil.getInstance(mUniSDKInstance.getContext()).openNotify(notificationTitle, notificationContent);
        } else {
            AMapUtil.getInstance(mUniSDKInstance.getContext()).onceLocation(options, new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    aMapLocation.setTime(System.currentTimeMillis());
                    String jsonStr = JSONObject.toJSONString(aMapLocation);
                    lastLocation = JSONObject.parseObject(jsonStr, CustomAMapLocation.class);
                    addDataInLocation();
                    // The once callback is answered for every fix, whether it succeeded or failed.
                    // An error fix carries its code and info from the SDK.
                    uniJSCallbackOnce.invoke(lastLocation);
                }
            });
        }
      	}catch(Exception e){
      		// A failure while starting location is reported through whichever callback the current
      		// mode uses, with error code -1.
      		CustomAMapLocation aMapLocation = new CustomAMapLocation();
                aMapLocation.setErrorCode(-1);
                aMapLocation.setErrorInfo("高德地图没有进行合规检查会报错");
                if (isTrackMode) {
                    // Clearing the flag lets a later trackLocation call, or onActivityResume, try
                    // again.
                    isTracking = false;
                    uniJSCallbackAlways.invoke(aMapLocation);
                } else {
                   uniJSCallbackOnce.invoke(aMapLocation);
                }
      	}
    }

    private void addDataInLocation() {
        try {
            // getTime holds the device time set in beginLocation, not the satellite time.
            Date date = new Date(lastLocation.getTime());
            lastLocation.setFormatTime(df.format(date));//增加时间字段

            float bearing = lastLocation.getBearing();
            // Maps bearing in degrees to eight compass names. North, east, south and west cover
            // 36-degree sectors, and the diagonals cover 54-degree sectors. For example, 45 gives
            // 东北, 342 gives 西北 and 343 gives 正北. A value outside 0 to 360 matches no range and
            // leaves direction unset.
            if ((bearing > 342) || (bearing <= 18)) {
                lastLocation.setDirection("正北");
            }
            if ((bearing > 18) && (bearing <= 72)) {
                lastLocation.setDirection("东北");
            }
            if ((bearing > 72) && (bearing <= 108)) {
                lastLocation.setDirection("正东");
            }
            if ((bearing > 108) && (bearing <= 162)) {
                lastLocation.setDirection("东南");
            }
            if ((bearing > 162) && (bearing <= 198)) {
                lastLocation.setDirection("正南");
            }
            if ((bearing > 198) && (bearing <= 252)) {
                lastLocation.setDirection("西南");
            }
            if ((bearing > 252) && (bearing <= 288)) {
                lastLocation.setDirection("正西");
            }
            if ((bearing > 288) && (bearing <= 342)) {
                lastLocation.setDirection("西北");
            }
        } catch (Exception e) {
            // Errors while adding these fields are only logged, so the fix is still sent without
            // them.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Runs after every resume. It starts location only while a tracking request is pending and
        // not yet running, for example after the settings page or the Huawei startup page.
        if (isTrackMode && !isTracking) {// 如果是持续定位的模式，并且定位没有进行,那可能是权限要跳走了,所以这里补回来
            if (SettingCheckUtils.isAllSettingOk(mUniSDKInstance.getContext())) {
                beforeLocation();
            } else {
                tip2OpenSetting();
            }
        }
    }

    private void tip2OpenSetting() {
        // Dismissing the reused dialog before filling it again keeps a repeated resume from
        // stacking two copies.
        if (settingTipDialog != null) {
            settingTipDialog.dismiss();
        } else {
            settingTipDialog = new DialogHelper((Activity) mUniSDKInstance.getContext());
        }

        settingTipDialog.setTitle("提示").setMsg("持续定位需要打开一些权限设置，点击确定前往打开").setRightBtn("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The flags are left unchanged, so onActivityResume checks the settings again when
                // the user comes back.
                SettingPageActivity.start(mUniSDKInstance.getContext());
            }
        }).setLeftBtn("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CustomAMapLocation aMapLocation = new CustomAMapLocation();
                aMapLocation.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION); //用户拒绝了权限 12
                aMapLocation.setErrorInfo("你拒绝了持续定位所需的权限，请重试");
                aMapLocation.setDeniedPermissionAndNoAsk(false);
                // The callback must be invoked before stopLocation, which sets it to null.
                // stopLocation also clears isTrackMode, so the dialog does not reappear on the
                // next resume.
                uniJSCallbackAlways.invoke(aMapLocation);
                stopLocation();
            }
        }).show();
    }
}
