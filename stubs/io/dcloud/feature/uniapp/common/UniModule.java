package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the uni-app runtime's module base class (the host program, which no registry serves). The host creates
 * the module, sets mUniSDKInstance and forwards the page's permission results and resumes.
 */
public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResume() {
    }
}
