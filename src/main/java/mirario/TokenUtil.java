/*
 * Decodes a JWT's middle dot-separated segment as URL-safe Base64 JSON and reads its exp as a
 * long; a missing exp reads as 0 and so counts as expired.
 */
package mirario;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * id token（JWT）工具
 */
public class TokenUtil {

    // exp（秒）早于 当前时间 + marginMillis 即视为过期；读不出 payload 也视为过期
    public static boolean isExpired(String idToken, long marginMillis) {
        try {
            String payload = new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), StandardCharsets.UTF_8);
            long exp = JSON.parseObject(payload).getLongValue("exp");
            // With marginMillis 600000, a token expiring in 300 s is expired and one expiring in
            // 86400 s is not.
            return exp * 1000L < System.currentTimeMillis() + marginMillis;
        } catch (Exception e) {
            return true;
        }
    }
}
