/*
 * Lists the bypass services configured for the current token and opens the chosen one in an H5
 * screen, or hands off to the full login flow. onCreate sets up a full-screen window, binds the
 * views, then sends two independent requests. One loads the descriptive image; the other reads the
 * first bypass configuration to fill the content image, the tip text and the service list. The
 * adapter keeps at most one item selected, restored from preferences and updated on each tap. The
 * portal link saves the token and starts LoginFlow with this activity as listener, whose
 * onLoginFinished opens the mini program once the SDK is ready.
 */
package com.mirario.superapp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.mirario.superapp.R;
import com.mirario.superapp.WXBaseActivity;
import com.mirario.superapp.service.model.Response;
import com.mirario.superapp.ui.activity.beans.BypassFlowBean;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;

import mirario.ApiClient;
import mirario.AppConfig;
import mirario.LoginEvents;
import mirario.LoginFlow;
import mirario.PreferenceStore;

/**
 * 旁路服务列表页面
 */
public class LoginBypassFlowActivity extends WXBaseActivity implements LoginFlow.Listener, View.OnClickListener {

    public RecyclerView serviceList;
    public ImageView backgroundImage;
    public ImageView contentImage;
    public TextView contentText;
    public TextView loginButton;
    /**
     * Created only after a successful bypass query, and null until then.
     */
    public BypassServiceAdapter adapter;

    // 登录流程完成后，sdk已初始化时启动小程序
    @Override
    public void onLoginFinished() {
        // If the SDK is not initialized, nothing is launched after login.
        if (DCUniMPSDK.getInstance().isInitialize()) {
            Log.d("小程序", "立即启动");
            openMini();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested after super.onCreate but before setContentView, because
        // Android rejects window feature requests once content has been added.
        //去除actionBar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.activity_bypass_flow);
        // Views must be bound before the requests go out, since their callbacks write into
        // backgroundImage, contentImage, contentText and serviceList.
        initViews();
        // 请求网络，获取旁路列表
        loadBypassServices();
        //加载描述图标
        loadDescIcon();


    }


    /**
     * Response errors are only printed and a transport failure is ignored, so backgroundImage
     * keeps whatever the layout gives it.
     */
    public final void loadDescIcon() {
        Call<Response<JSONObject>> call = ApiClient.getApi().queryDescIcon();
        call.enqueue(new Callback<Response<JSONObject>>() {
            @Override
            public void onResponse(Call<Response<JSONObject>> call, retrofit2.Response<Response<JSONObject>> response) {
                Response<JSONObject> body = response.body();
                if (body != null) {
                    try {
                        // A null data object throws here and lands in the catch.
                        String descIcon = body.data.getString("descIcon");
                        Glide.with(LoginBypassFlowActivity.this).asBitmap().load(descIcon).into(backgroundImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<JSONObject>> call, Throwable t) {

            }
        });
    }

    public final void loadBypassServices() {
        // Uses AppConfig.idToken, which GuideActivity sets in its valid-token branch before
        // opening this screen.
        Call<ResponseBody> bypassApplicationCall = ApiClient.getApi().queryBypassConfig(AppConfig.idToken, "app");
        //app端默认应用列表网络请求
        bypassApplicationCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                ResponseBody body = response.body();
                try {
                    org.json.JSONObject obj = new org.json.JSONObject(body.string());
                    int errCode = obj.getInt("code");
                    String msg = obj.getString("message");
                    if (errCode == 0 && "查询成功".equals(msg)) {

                        // Only the first configuration entry is used. An empty data array throws
                        // and, like any other failure here, leaves the screen without a list.
                        JSONObject bypassConfig = JSON.parseObject(obj.getJSONArray("data").get(0).toString());
                        String backgroundUrl = bypassConfig.getString("backgroundImgUrl");
                        Glide.with(LoginBypassFlowActivity.this).asBitmap().load(backgroundUrl).into(contentImage);
                        String pageTip = bypassConfig.getString("pageTip");
                        contentText.setText(pageTip);

                        String relativedServices = bypassConfig.getJSONArray("relativedServices").toJSONString(); //服务list string形式
                        List<BypassFlowBean> servicesList = JSON.parseArray(relativedServices, BypassFlowBean.class); //服务list对象
                        adapter = new BypassServiceAdapter(servicesList);
                        // The stored index comes from the last tapped row, with 0 as the default;
                        // the preference must hold an Integer for this cast to work.
                        Integer selectedServiceIndex = (Integer) PreferenceStore.instance.get(AppConfig.selectedServiceKey, 0); // 默认选中第一个
                        // Selection flags are set before the adapter is attached, so the first
                        // bind already shows the highlight.
                        adapter.selectService(selectedServiceIndex);
                        serviceList.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    public final void initViews() {
        backgroundImage = findViewById(R.id.iv_bypass_logo);
        contentImage = this.findViewById(R.id.iv_bypass_content);
        contentText = this.findViewById(R.id.tv_bypass_content);
        serviceList = this.findViewById(R.id.rl_service);
        loginButton = this.findViewById(R.id.tv_login_super);
        loginButton.setText(Html.fromHtml("<u>访问门户</u>"));
        loginButton.setOnClickListener(this);
        serviceList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_login_super) {
            // 保存token并启动登录流程
            PreferenceStore.instance.put(AppConfig.idTokenKey, AppConfig.idToken);


            LoginFlow.start(this, this);
            LoginEvents.notifyLogin();
        }
    }

    /**
     * Holds the service beans and keeps at most one marked selected; a row click both launches
     * H5Activity and moves the selection.
     */
    public class BypassServiceAdapter extends RecyclerView.Adapter<BypassServiceAdapter.ServiceViewHolder> {
        public List<BypassFlowBean> services;

        public BypassServiceAdapter(List<BypassFlowBean> services) {
            this.services = services;
        }

        @Override
        public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(LoginBypassFlowActivity.this).inflate(R.layout.item_bypass_service, parent, false);
            return new ServiceViewHolder(view);
        }

        /**
         * The click listener captures the bind-time position; selectService's notifyDataSetChanged
         * rebinds every row, which refreshes these captured positions.
         */
        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(ServiceViewHolder holder, int position) {

            String serviceName = services.get(position).getServiceName();
            String serviceUrl = services.get(position).getServiceUrl();
            holder.nameText.setText(serviceName);
            holder.itemView.setSelected(services.get(position).isSelected());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent's data URI is built in stages, and later stages overwrite earlier
                    // ones, so the guide page below wins over any service URL.
                    Intent intent = new Intent(LoginBypassFlowActivity.this, H5Activity.class);
                    if (serviceUrl != null) {
                        boolean selected = services.get(position).isSelected();
                        holder.itemView.setSelected(selected);
                        PreferenceStore.instance.put(AppConfig.selectedServiceKey, position);
                        services.get(position).getService().getHaveGuide();
                        intent.putExtra("tokenAccept", services.get(position).getTokenAccept());
                        intent.putExtra("accept", true);

                        // A null tokenAccept, or the literal string "[]" wrapped in quotes, marks
                        // an ordinary app opened at serviceUrl; anything else is parsed as an
                        // array of token rules.
                        if (services.get(position).getTokenAccept() == null || "\"[]\"".equals(services.get(position).getTokenAccept())) {
                            // 普通应用
                            intent.setData(Uri.parse(serviceUrl));
                        } else {
                            // 旁路认证应用
                            JSONArray array = JSON.parseArray(services.get(position).getTokenAccept());
                            if (array != null && array.size() != 0) {
                                // Each rule overwrites the URI, so only the last entry decides. A
                                // cas rule with tokenKey K builds K + "login?service=" + the
                                // decoded serviceUrl, encoded again as one query value, + "&idToken="
                                // + the current token; any other type uses serviceUrl unchanged.
                                for (int j = 0; j < array.size(); j++) {
                                    JSONObject tokenRule = array.getJSONObject(j);
                                    String tokenType = tokenRule.getString("tokenType");
                                    String tokenKey = tokenRule.getString("tokenKey");
                                    if (tokenType.equals("cas")) {
                                        intent.setData(Uri.parse(tokenKey.concat("login?service=").concat(URLEncoder.encode(URLDecoder.decode(serviceUrl))).concat("&idToken=").concat(AppConfig.idToken)));

                                    } else {
                                        intent.setData(Uri.parse(serviceUrl));
                                    }
                                }
                            }
                        }
                    }

                    // A guide flag of "1" replaces the URI with an H5 page keyed by serviceId:
                    // serviceType "5" opens the aggregation page and other types open the
                    // new-guide page. With a null serviceUrl and no guide flag, H5Activity starts
                    // without data.
                    if (services.get(position).getService().getHaveGuide() != null && services.get(position).getService().getHaveGuide().equals("1")) {

                        String url;
                        if (services.get(position).getService().getServiceType() != null &&
                                services.get(position).getService().getServiceType().equals("5")) {
                            //聚合类型
                            url = AppConfig.h5BaseUrl + "pages/service/aggregationService?serviceId=" + services.get(position).getServiceId();


                        } else {
                            //普通类型
                            url = AppConfig.h5BaseUrl + "pages/service/newGuide?serviceId=" + services.get(position).getServiceId();
                        }
                        intent.setData(Uri.parse(url));
                    }
                    LoginBypassFlowActivity.this.startActivity(intent);
                    // Runs after startActivity, so the highlight has moved to the tapped row when
                    // the user returns.
                    selectService(position);
                }
            });

        }

        /**
         * Marks only selectPosition as selected and rebinds all rows; an out-of-range index clears
         * every flag.
         */
        public void selectService(int selectPosition) {
            for (int i = 0; i < services.size(); i++) {
                boolean focused = i == selectPosition;
                services.get(i).setSelected(focused);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return services == null ? 0 : services.size();
        }

        public class ServiceViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;

            public ServiceViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_service_name);
            }
        }
    }
}
