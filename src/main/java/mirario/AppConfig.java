/*
 * Mutable static settings shared app-wide: preference key names, the current idToken, which starts
 * empty, and the server and mini-program addresses.
 */
package mirario;

/**
 * 应用配置：偏好键、当前 token 和服务地址（指向本机的桩服务）
 */
public class AppConfig {
    public static final String idTokenKey = "idToken";
    public static final String selectedServiceKey = "selectedService";
    public static String idToken = "";
    public static String baseUrl = "http://localhost:8089/";
    public static String h5BaseUrl = "http://localhost:8089/h5/";
    public static String miniAppId = "__UNI__SUPERAPP";
}
