/*
 * Shows two buttons, one for each requirement checked by SettingCheckUtils, and each opens the
 * matching system settings screen. The state is read in onResume rather than in onCreate, so
 * coming back from settings refreshes the labels. A button whose requirement is already met is
 * disabled, so only unmet ones can be tapped.
 */
package com.ixlerex.pluginamap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;

/**
 * 持续定位所需设置的页面: 定位权限和定位服务, 各一个按钮前往系统设置, 返回时刷新状态
 */
public class SettingPageActivity extends Activity {
    private Button permissionBtn, locationServiceBtn;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingPageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_page);
        permissionBtn = findViewById(R.id.permissionBtn);
        locationServiceBtn = findViewById(R.id.locationServiceBtn);
        permissionBtn.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()))));
        locationServiceBtn.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        show(permissionBtn, "定位权限(始终允许)", SettingCheckUtils.isPermissionOk(this));
        show(locationServiceBtn, "定位服务", SettingCheckUtils.isLocationServiceOn(this));
    }

    private static void show(Button button, String name, boolean on) {
        // For example, a granted permission reads 定位权限(始终允许): 已开启 and its button is disabled.
        button.setText(name + (on ? ": 已开启" : ": 未开启, 点击前往开启"));
        button.setEnabled(!on);
    }
}
