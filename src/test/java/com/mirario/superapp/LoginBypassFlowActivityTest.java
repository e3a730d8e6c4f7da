/*
 * Robolectric tests for the bypass service list. A dispatcher-based MockWebServer answers the
 * descIcon call with a logo URL and every other path with one config entry holding a tip and four
 * services, and setUp waits until the activity has an adapter. Rows are laid out by hand and
 * tapped. Each test then checks the H5Activity URL started for a service's rule, the stored
 * selection, or how the portal button handles the token.
 */
package com.mirario.superapp;

import static com.mirario.superapp.GuideActivityTest.jwt;
import static com.mirario.superapp.GuideActivityTest.nowSeconds;
import static com.mirario.superapp.GuideActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirario.superapp.ui.activity.H5Activity;
import com.mirario.superapp.ui.activity.LoginActivity;
import com.mirario.superapp.ui.activity.LoginBypassFlowActivity;

import io.dcloud.feature.sdk.DCUniMPSDK;

import mirario.AppConfig;
import mirario.PreferenceStore;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginBypassFlowActivityTest {
    /**
     * Four services, one per URL rule. plain opens serviceUrl as is. cas has a percent-encoded URL
     * and a tokenAccept string holding a cas entry. agg has haveGuide 1 with serviceType 5. guide
     * has haveGuide 1 with type 1.
     */
    private static final String SERVICES = "[" +
            "{\"serviceName\":\"plain\",\"serviceUrl\":\"http://h/plain\",\"serviceId\":\"1\",\"service\":{\"haveGuide\":\"0\"}}," +
            "{\"serviceName\":\"cas\",\"serviceUrl\":\"http%3A%2F%2Fh%2Fcas%3Fa%3D1%26b%3D2\",\"serviceId\":\"2\"," +
            "\"tokenAccept\":\"[{\\\"tokenType\\\":\\\"cas\\\",\\\"tokenKey\\\":\\\"http://c/\\\"}]\",\"service\":{\"haveGuide\":\"0\"}}," +
            "{\"serviceName\":\"agg\",\"serviceUrl\":\"http://h/agg\",\"serviceId\":\"3\",\"tokenAccept\":\"\\\"[]\\\"\"," +
            "\"service\":{\"haveGuide\":\"1\",\"serviceType\":\"5\"}}," +
            "{\"serviceName\":\"guide\",\"serviceUrl\":\"http://h/guide\",\"serviceId\":\"4\",\"service\":{\"haveGuide\":\"1\",\"serviceType\":\"1\"}}]";
    private MockWebServer server;
    private LoginBypassFlowActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // A dispatcher answers every request, so repeated config calls all get the same reply.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/bypass/descIcon")) {
                    return new MockResponse().setBody("{\"data\":{\"descIcon\":\"" + server.url("/logo.png") + "\"}}");
                }
                return new MockResponse().setBody("{\"code\":0,\"message\":\"查询成功\",\"data\":[{\"backgroundImgUrl\":\"\","
                        + "\"pageTip\":\"pick one\",\"relativedServices\":" + SERVICES + "}]}");
            }
        });
        server.start();
        AppConfig.baseUrl = server.url("/").toString();
        // Set before building, so the URLs and the portal button use a token valid for an hour.
        AppConfig.idToken = jwt(nowSeconds() + 3600);
        activity = Robolectric.buildActivity(LoginBypassFlowActivity.class).setup().get();
        waitFor(() -> activity.adapter != null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecyclerView.ViewHolder row(int position) {
        // An explicit measure and layout at 1000 by 4000 pixels makes the list bind its rows, so
        // findViewHolderForAdapterPosition can return them.
        activity.serviceList.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        activity.serviceList.layout(0, 0, 1000, 4000);
        return activity.serviceList.findViewHolderForAdapterPosition(position);
    }

    private String tapRow(int position) {
        row(position).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        return next.getDataString();
    }

    @Test
    public void listShowsTipAndOneRowPerServiceWithStoredSelection() {
        assertEquals("pick one", activity.contentText.getText().toString());
        assertEquals(4, activity.serviceList.getAdapter().getItemCount());
        assertEquals("cas", ((TextView) row(1).itemView.findViewById(R.id.tv_service_name)).getText().toString());
        // Row 0 is expected to be selected before any tap.
        assertTrue(row(0).itemView.isSelected());
        assertFalse(row(1).itemView.isSelected());
    }

    @Test
    public void rowTapStoresSelectionAndOpensUrlByRule() {
        assertEquals("http://h/plain", tapRow(0));
        Uri cas = Uri.parse(tapRow(1));
        // The cas URL is the tokenKey plus login, with the decoded serviceUrl re-encoded as the
        // service parameter and the idToken appended.
        assertEquals("http://h/cas?a=1&b=2", cas.getQueryParameter("service"));
        assertEquals("http://c/login?service=http%3A%2F%2Fh%2Fcas%3Fa%3D1%26b%3D2&idToken=" + AppConfig.idToken, cas.toString());
        // Tapping row 1 stores index 1 under selectedServiceKey and moves the selected state from
        // row 0 to row 1.
        assertEquals(1, PreferenceStore.instance.get(AppConfig.selectedServiceKey, 0));
        assertTrue(row(1).itemView.isSelected());
        assertFalse(row(0).itemView.isSelected());
        // Guide services open H5 pages under h5BaseUrl with their serviceId: type 5 opens the
        // aggregation page and type 1 the new-guide page. agg's tokenAccept is a quoted empty
        // array.
        assertEquals(AppConfig.h5BaseUrl + "pages/service/aggregationService?serviceId=3", tapRow(2));
        assertEquals(AppConfig.h5BaseUrl + "pages/service/newGuide?serviceId=4", tapRow(3));
    }

    @Test
    public void portalStoresTokenOpensMiniProgramAndHandsOnLogin() {
        // The portal button is expected to store the idToken, open the mini program and pass the
        // token on, all read back from the stub SDK's fields.
        activity.loginButton.performClick();
        assertEquals(AppConfig.idToken, PreferenceStore.instance.getString(AppConfig.idTokenKey));
        assertEquals(AppConfig.miniAppId, DCUniMPSDK.getInstance().openedAppId);
        assertEquals(AppConfig.idToken, DCUniMPSDK.getInstance().loginToken);
    }

    @Test
    public void portalWithoutTokenOpensLogin() {
        // With an empty token, the portal button is expected to open login instead.
        AppConfig.idToken = "";
        activity.loginButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
