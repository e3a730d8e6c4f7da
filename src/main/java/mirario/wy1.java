package mirario;

/**
 * 接口返回的原始内容，由 ApiClient 原样交出
 */
public class wy1 {
    private final String body;

    public wy1(String body) {
        this.body = body;
    }

    public String string() {
        return body;
    }
}
