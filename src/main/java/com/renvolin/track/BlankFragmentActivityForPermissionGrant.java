/*
 * Shows a screen with no content of its own that asks for the permissions in LdTrack.PERMISSIONS,
 * then starts device-ID collection and closes itself without animation.
 */
package com.renvolin.track;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

public class BlankFragmentActivityForPermissionGrant extends FragmentActivity {
    @Override
    public void finish() {
        super.finish();
        // 关闭掉Activity开启和关闭的动画效果
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 请求需要的权限
        ActivityCompat.requestPermissions(this, LdTrack.PERMISSIONS, 1215);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1215) {
            // Runs whether the permissions were granted or denied, because grantResults is never
            // inspected, so a denial still leads to a report with empty IMEI values.
            LdTrack.getInstance().requestDeviceIds();
            // 权限请求结束后关闭空白界面
            finish();
        }
    }
}
