/*
 * Routes login in one of two ways. A stored token that is non-blank and still valid ten minutes
 * from now (600000 ms) becomes AppConfig.idToken and the listener runs. Otherwise LoginActivity
 * starts, and the listener is not called.
 */
package mirario;

import android.app.Activity;
import android.content.Intent;

import com.mirario.superapp.ui.activity.LoginActivity;

/**
 * 登录流程：已存储的有效 token 直接完成登录，否则打开登录页面
 */
public class LoginFlow {

    public interface Listener {
        void onLoginFinished();
    }

    public static void start(Activity activity, Listener listener) {
        String idToken = PreferenceStore.instance.getString(AppConfig.idTokenKey);
        if (idToken != null && !idToken.trim().isEmpty() && !TokenUtil.isExpired(idToken, 600000L)) {
            AppConfig.idToken = idToken;
            listener.onLoginFinished();
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }
}
