/*
 * Robolectric tests for the guide screen. Each test builds GuideActivity against a fresh
 * MockWebServer that AppConfig.baseUrl points at, stores a token, taps the start button and checks
 * which activity was started. The jwt helper makes unsigned tokens with a chosen expiry, and
 * waitFor pumps the main looper because ApiClient delivers Retrofit callbacks there. Expected
 * routes: no token or an expired one goes to login; non-empty data goes to the bypass list; empty
 * data, an unreadable body or no server goes to main; a non-zero code starts nothing.
 */
package com.mirario.superapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mirario.superapp.ui.activity.GuideActivity;
import com.mirario.superapp.ui.activity.LoginActivity;
import com.mirario.superapp.ui.activity.LoginBypassFlowActivity;
import com.mirario.superapp.ui.activity.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import mirario.AppConfig;
import mirario.PreferenceStore;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private MockWebServer server;
    private GuideActivity activity;

    /**
     * Builds a header, a payload holding only exp, and a literal signature, each URL-safe Base64
     * without padding, which TokenUtil.isExpired can decode.
     */
    static String jwt(long expSeconds) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        return enc.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(("{\"exp\":" + expSeconds + "}").getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /** Runs the main looper until the condition holds, while Retrofit's reply arrives. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. On timeout it returns without failing,
        // so the caller's next assertion catches it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The port differs on each run, so ApiClient builds a new proxy on its next call.
        AppConfig.baseUrl = server.url("/").toString();
        activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Intent tapStartWithToken(String token) throws InterruptedException {
        PreferenceStore.instance.put(AppConfig.idTokenKey, token);
        // Page 2 is the last of three, the one where the start button is visible.
        activity.viewPager.setCurrentItem(2);
        activity.startButton.performClick();
        // Peeking first means the wait does not consume the intent that is returned next.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent tapStartAgainstServer(MockResponse reply) throws InterruptedException {
        server.enqueue(reply);
        // The token stays valid for an hour, so a server call is expected.
        return tapStartWithToken(jwt(nowSeconds() + 3600));
    }

    @Test
    public void guideShowsOnePageAndDotPerEntryAndStartOnlyOnLastPage() {
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(3, activity.pointGroup.getChildCount());
        assertEquals(View.INVISIBLE, activity.startButton.getVisibility());
        activity.viewPager.setCurrentItem(1);
        assertEquals(View.INVISIBLE, activity.startButton.getVisibility());
        activity.viewPager.setCurrentItem(2);
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
        activity.viewPager.setCurrentItem(0);
        assertEquals(View.INVISIBLE, activity.startButton.getVisibility());
        // Back on the guide is expected to be ignored, leaving the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noTokenOpensLogin() throws Exception {
        // An empty token means no server call, so the started activity is read without waiting;
        // firstOpen is expected to be false afterwards.
        PreferenceStore.instance.put(AppConfig.idTokenKey, "");
        activity.startButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse((Boolean) PreferenceStore.instance.get("firstOpen", true));
    }

    @Test
    public void expiredTokenIsClearedAndLoginOpensOnClearedTask() throws Exception {
        // The token expired sixty seconds ago. Both AppConfig.idToken and the stored token are
        // expected to be reset to empty, and login to start with NEW_TASK plus CLEAR_TASK.
        Intent next = tapStartWithToken(jwt(nowSeconds() - 60));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("", AppConfig.idToken);
        assertEquals("", PreferenceStore.instance.getString(AppConfig.idTokenKey));
    }

    @Test
    public void validTokenWithBypassDataOpensBypassList() throws Exception {
        Intent next = tapStartAgainstServer(new MockResponse().setBody("{\"code\":0,\"message\":\"查询成功\",\"data\":[{\"pageTip\":\"t\"}]}"));
        assertEquals(LoginBypassFlowActivity.class.getName(), next.getComponent().getClassName());
        // The request must carry the current idToken and clientType=app as query parameters.
        String path = server.takeRequest().getPath();
        assertTrue(path, path.contains("idToken=" + AppConfig.idToken) && path.contains("clientType=app"));
    }

    @Test
    public void emptyBypassDataOpensMain() throws Exception {
        Intent next = tapStartAgainstServer(new MockResponse().setBody("{\"code\":0,\"message\":\"查询成功\",\"data\":[]}"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void brokenBodyOpensMain() throws Exception {
        Intent next = tapStartAgainstServer(new MockResponse().setBody("not json"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noServerOpensMain() throws Exception {
        // With the server stopped the call cannot connect, and that case is also expected to route
        // to main.
        server.shutdown();
        Intent next = tapStartWithToken(jwt(nowSeconds() + 3600));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void nonZeroCodeKeepsTheGuide() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"message\":\"未登录\",\"data\":[]}"));
        PreferenceStore.instance.put(AppConfig.idTokenKey, jwt(nowSeconds() + 3600));
        activity.startButton.performClick();
        // Waiting for the request and then idling about 300 ms gives the reply time to arrive
        // before the test asserts that nothing started.
        server.takeRequest();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
