/*
 * Base activity with static helpers that make the status bar transparent and set its icon tone,
 * and an instance method that opens the mini program named in AppConfig through the SDK singleton.
 */
package com.mirario.superapp;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import io.dcloud.feature.sdk.DCUniMPSDK;

import mirario.AppConfig;

/**
 * Base of the app's screens: status bar helpers and the mini-program launch.
 */
public class WXBaseActivity extends AppCompatActivity {

    // 状态栏透明
    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This call replaces every visibility flag set before, so calling setLightStatusBar first
        // would lose its light flag.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    // light 为 true 时状态栏图标为深色
    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        // Only the light-bar bit changes, so the layout flags from transparencyBar survive.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    // 打开小程序
    public void openMini() {
        DCUniMPSDK.getInstance().openUniMP(this, AppConfig.miniAppId);
    }
}
