/*
 * Shows a swipeable series of guide images with a row of indicator dots, then sends the user on
 * when the start button is tapped. onCreate adds one grey dot per guide entry and preloads each
 * image through Glide. It then fills photoViews via initPhotoViews, and only after that installs
 * the pager adapter, which serves views from that list by index. A page-change listener slides the
 * highlight dot by pointOffset, measured once after layout, and shows the start button only on the
 * last page. Tapping start runs jumpToNextPage, which opens the login screen or asks the server
 * for bypass configuration, then opens either the bypass list or the main screen.
 */
package com.mirario.superapp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dcloud.android.widget.photoview.PhotoView;
import com.mirario.superapp.R;
import com.mirario.superapp.WXBaseActivity;
import com.mirario.superapp.ui.activity.beans.GuidBeanData;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.ResponseBody;

import mirario.ApiClient;
import mirario.AppConfig;
import mirario.PreferenceStore;
import mirario.TokenUtil;

/**
 * 引导页
 */
public class GuideActivity extends WXBaseActivity implements View.OnClickListener {

    /**
     * Hidden while there is more than one page, and shown only when the last page is selected.
     */
    public TextView startButton;
    /**
     * Pixel distance between the left edges of the first two dots. It stays 0 until the first
     * layout pass, and also with fewer than two guides, so in those cases the highlight dot does
     * not move.
     */
    public int pointOffset;
    public ImageView selectPoint;
    public LinearLayout pointGroup;

    public ViewPager viewPager; //引导页的滑动控件

    /**
     * One view per guide entry, in the same order as guides, so a pager position indexes both
     * lists.
     */
    public final List<PhotoView> photoViews = new ArrayList<>(); // 存放引导页能滑动的view的容器
    public List<GuidBeanData> guides; //引导页的数据

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 状态栏透明
        transparencyBar(this);
        // 设置状态栏图标的颜色
        setLightStatusBar(this, false);

        setContentView(R.layout.layout_guide);
        pointGroup = findViewById(R.id.ll_point_group);
        selectPoint = findViewById(R.id.iv_select_point);

        // 解析引导页数据
        guides = JSON.parseArray(getString(R.string.guide_data), GuidBeanData.class);

        for (int i = 0; i < guides.size(); i++) {
            // Warms Glide's cache for each image; DATA keeps the fetched source bytes on disk.
            // Both callbacks return true, meaning the listener consumes the event and no target is
            // notified, which is harmless for a preload.
            Glide.with(this).load(guides.get(i).getPicUrl()).diskCacheStrategy(DiskCacheStrategy.DATA).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    return true;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return true;
                }
            }).preload();

            ImageView childView = new ImageView(this);
            childView.setImageResource(R.drawable.normal_guide_circle);
            //1.2 指定布局去显示对象
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every dot after the first gets a 30px left gap, so the spacing measured below
            // includes this margin.
            if (i != 0) {
                params.leftMargin = 30;
            }
            childView.setLayoutParams(params);
            pointGroup.addView(childView);

            // Registered once per loop pass, and each listener removes itself on its first call.
            // Example: if the first dot's left edge is at 0 and the second's at 50, pointOffset
            // becomes 50.
            selectPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    selectPoint.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (guides.size() > 1) {
                        // Reading child 1 needs at least two dots, which the size check ensures
                        // because one dot is added per guide.
                        pointOffset = pointGroup.getChildAt(1).getLeft() - pointGroup.getChildAt(0).getLeft();
                    }
                }
            });
        }

        // 设置viewpager的内容
        // 找到需要的控件
        viewPager = findViewById(R.id.viewPager);
        viewPager.setPageMargin(0);
        startButton = findViewById(R.id.startBt);
        startButton.setOnClickListener(this);

        // 多于一页时先隐藏开始按钮
        if (guides.size() > 1) {
            startButton.setVisibility(View.INVISIBLE);
        }

        // 放活动的内容,引导页的活动内容
        initPhotoViews();

        // 滑动时移动选中的指示点
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The margin tracks the swipe continuously as (position + positionOffset) ×
                // pointOffset. With pointOffset 50, halfway from page 1 to page 2 (position 1,
                // offset 0.5) gives 75. The cast requires selectPoint to sit inside a
                // RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectPoint.getLayoutParams();
                params.leftMargin = (int) (position * pointOffset + positionOffset * pointOffset);
                selectPoint.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                //当滑动到最后一个的时候，让startButton显示出来
                if (position == guides.size() - 1) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter is set after initPhotoViews has filled photoViews, because instantiateItem
        // reads photoViews by position.
        viewPager.setAdapter(new PagerAdapter() {
            /*
             * 主要处理事情就两个：
             * 1. 指定要放入到容器里面的控件是哪一个 --2. 从容器中取出来
             * */
            //2.1 要显示的条目个数
            @Override
            public int getCount() {
                // An empty guide list gives zero pages.
                return guides.size();
            }

            // 判断view是否与对象对应
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }


            /*
             * instantiateItem()方法 ：相当于把条目的内容添加到容器（container）里面
             * */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                //创建 要显示的条目
                container.addView(photoViews.get(position));
                // 返回显示的条目
                return photoViews.get(position);
            }

            //销毁,从容器中移除
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; it stays in photoViews and is added again when the page
                // returns.
                container.removeView((View) object);
            }
        });
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.startBt) {
            PreferenceStore.instance.put("firstOpen", false);
            // 判断是否已经登录过，如果已经登录并且距离上次登录没有超出最大距离，则不直接显示登陆页面
            jumpToNextPage();
        }
    }

    /**
     * Picks the next screen from the stored id token. A missing or blank token goes straight to
     * login. An expired token is wiped from AppConfig and from preferences, then login opens on a
     * cleared task. A valid token is copied into AppConfig.idToken for later requests. In the
     * valid case, navigation happens only if the mini-program SDK is already initialized;
     * otherwise the method returns and the guide stays on screen.
     */
    public final void jumpToNextPage() {
        String idToken = PreferenceStore.instance.getString(AppConfig.idTokenKey);
        if (idToken == null || idToken.trim().equals("")) {
            // 没有本地token或已清空，无需检查，直接进入登陆页面
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (TokenUtil.isExpired(idToken, 600000L)) {
            // 已存储的idToken已过期，清空本地存储，直接进入登陆页面
            AppConfig.idToken = "";
            // Storing an empty string sends the next launch down the blank-token branch.
            PreferenceStore.instance.put(AppConfig.idTokenKey, "");
            Intent intent = new Intent();
            // CLEAR_TASK together with NEW_TASK drops every activity already in the task, so back
            // cannot return to them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            AppConfig.idToken = idToken;
            if (DCUniMPSDK.getInstance().isInitialize()) {
                queryAndNavigate(idToken);
            }
        }
    }

    // 查询旁路配置：有数据进入旁路页面，否则进入首页
    public final void queryAndNavigate(String idToken) {
        retrofit2.Call<ResponseBody> call = ApiClient.getApi().queryBypassConfig(idToken, "app");
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();
                try {
                    // A null body makes this call throw, and the catch below turns that into a
                    // jump to MainActivity.
                    JSONObject obj = new JSONObject(responseBody.string());
                    int code = obj.getInt("code");
                    String message = obj.getString("message");
                    // A reply whose code is not 0, or whose message differs from this success
                    // text, starts nothing and leaves the guide on screen.
                    if (code == 0 && "查询成功".equals(message)) {
                        JSONArray data = obj.getJSONArray("data");
                        // A non-empty data array means bypass services exist, so
                        // LoginBypassFlowActivity opens; that screen queries the same endpoint
                        // again and reads the first entry itself.
                        if (data.length() != 0) {
                            JSON.parseObject(data.get(0).toString());
                            Intent navToLoginBypassFlowIntent = new Intent(GuideActivity.this, LoginBypassFlowActivity.class);
                            GuideActivity.this.startActivity(navToLoginBypassFlowIntent);
                            GuideActivity.this.finish();
                        } else {
                            // 无旁路配置时进入首页
                            Intent navToMainIntent = new Intent(GuideActivity.this, MainActivity.class);
                            GuideActivity.this.startActivity(navToMainIntent);
                            GuideActivity.this.finish();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error, missing key or null body falls back to the main screen, as
                    // does a network failure below.
                    Intent navToMainIntent = new Intent(GuideActivity.this, MainActivity.class);
                    GuideActivity.this.startActivity(navToMainIntent);
                    GuideActivity.this.finish();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable e) {
                Intent navToMainIntent = new Intent(GuideActivity.this, MainActivity.class);
                GuideActivity.this.startActivity(navToMainIntent);
                GuideActivity.this.finish();
            }
        });
    }

    /**
     * 初始化引导页图片
     */
    public final void initPhotoViews() {
        // The loop starts at photoViews.size(), so a repeated call only builds views for guide
        // entries beyond those already made. New views are collected in childViews and appended in
        // one step.
        List<PhotoView> childViews = new ArrayList<>();
        // One LayoutParams instance is shared by every PhotoView created here.
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        for (int i = photoViews.size(); i < guides.size(); i++) {
            PhotoView photoView = new PhotoView(this);

            // 禁止缩放
            photoView.setZoomable(false);

            // 设置布局参数
            photoView.setLayoutParams(params);

            //把孩子的集合中添加对象
            childViews.add(photoView);
            Glide.with(this).load(Uri.parse(guides.get(i).getPicUrl()).toString()).into(photoView);
            // Nine-patch images always use CENTER_CROP. Other images map objectFit contain, fill
            // and cover to FIT_CENTER, FIT_XY and CENTER_CROP, and any other value keeps
            // PhotoView's default scale type.
            if (!guides.get(i).getPicUrl().endsWith(".9.png")) {
                switch (guides.get(i).getObjectFit()) {
                    case "contain":
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                    case "fill":
                        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case "cover":
                        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                }
            } else {
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        //把全部的孩子集合添加到photoViews中
        photoViews.addAll(childViews);
        childViews.clear();
    }

    /**
     * 不能返回
     */
    @Override
    public void onBackPressed() {
    }
}
