/*
 * Stand-in for the mini-program SDK, the host program that the app's mini programs run in and
 * that no registry serves. It runs no mini program: it only keeps what it was told (initialised,
 * the mini program opened, the login token handed on) so that a run can read it.
 */
package io.dcloud.feature.sdk;

import android.content.Context;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();

    public boolean initialized;
    public String openedAppId;
    public String loginToken;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        initialized = true;
    }

    public boolean isInitialize() {
        return initialized;
    }

    public void openUniMP(Context context, String appId) {
        openedAppId = appId;
    }

    public void sendLoginToken(String idToken) {
        loginToken = idToken;
    }
}
