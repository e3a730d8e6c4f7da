package com.mirario.superapp;

import android.app.Application;

import io.dcloud.feature.sdk.DCUniMPSDK;

import mirario.PreferenceStore;

/**
 * Sets up what the screens read at start: the preference store and the mini-program SDK.
 */
public class SuperApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceStore.instance = new PreferenceStore(getSharedPreferences("superapp", MODE_PRIVATE));
        DCUniMPSDK.getInstance().initialize(this);
    }
}
