/*
 * Passes the current AppConfig.idToken to the mini-program SDK singleton.
 */
package mirario;

import io.dcloud.feature.sdk.DCUniMPSDK;

/**
 * 登录事件：把当前登录交给小程序 SDK
 */
public class LoginEvents {

    public static void notifyLogin() {
        DCUniMPSDK.getInstance().sendLoginToken(AppConfig.idToken);
    }
}
