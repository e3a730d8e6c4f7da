/*
 * Keeps the Retrofit proxy for the server's two GET calls in static fields, with bodies converted
 * by fastjson; callers reach it only through getApi.
 */
package mirario;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.mirario.superapp.service.model.Response;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 服务端接口
 */
public class ApiClient {

    public interface Api {
        /**
         * Returns the raw body, so the caller parses it itself.
         */
        @GET("bypass/config")
        Call<ResponseBody> queryBypassConfig(@Query("idToken") String idToken, @Query("clientType") String clientType);

        @GET("bypass/descIcon")
        Call<Response<JSONObject>> queryDescIcon();
    }

    private static Api api;
    private static String apiBaseUrl;

    // 按 AppConfig.baseUrl 建立，地址改变时重建；回调在主线程
    public static synchronized Api getApi() {
        // Tests point AppConfig.baseUrl at a new port on each run, and the stored apiBaseUrl is
        // what detects that; synchronized keeps two threads from building at once.
        if (api == null || !AppConfig.baseUrl.equals(apiBaseUrl)) {
            // Because replies are posted to the main looper, tests must idle that looper to
            // receive them.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            api = new Retrofit.Builder()
                    .baseUrl(AppConfig.baseUrl)
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(Retrofit2ConverterFactory.create())
                    .build()
                    .create(Api.class);
            apiBaseUrl = AppConfig.baseUrl;
        }
        return api;
    }
}
