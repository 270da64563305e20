/*
 * Loads a web page whose address is looked up in the remote config service, using the keyword
 * passed in the intent. onCreate sets the title and the WebView, and then getUrl sends the config
 * request. Its callback loads the first entry's config value or shows a load error. Back steps
 * through the WebView history before closing, and onDestroy releases the WebView.
 */
package com.wellano.watermark.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.wellano.watermark.R;
import com.wellano.watermark.base.system.StatusBarUtil;
import com.wellano.watermark.bean.ResponseUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.ConfigBean;
import com.zsxf.framework.bean.ResponseBaseUtils;
import com.zsxf.framework.bean.req.ReqConfig;
import com.zsxf.framework.request.RequestConfig;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;

/**
 * Agreement and policy pages. Extras "configKey" (the config keyword whose value is the page URL)
 * and "title" (the heading).
 */
public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tv_title;
    private WebView webView;
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        StatusBarUtil.setNavbarColor(this);
        StatusBarUtil.setStatusBar(this, R.color.color_FFFFFF);
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000);
        initView();
        getUrl(getIntent().getStringExtra("configKey"));
    }

    private void initView() {
        StatusBarUtil.setMyBarHeight(findViewById(R.id.my_topbar), this);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra("title");
        // A missing title extra is shown as an empty heading.
        tv_title.setText(title == null ? "" : title);
        webView = findViewById(R.id.web_view);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    private void getUrl(String configKey) {
        // A missing configKey stops here with an error, so no request is sent and the page stays
        // blank.
        if (StringUtils.isEmpty(configKey)) {
            promptDialog.showError("加载失败");
            return;
        }
        try {
            ReqConfig reqConfig = new ReqConfig();
            reqConfig.setAppId("watermark");
            // The channel falls back to the same literal default as the FAQ page when
            // App.initConfig stored none.
            String channelNo = SPUtils.getInstance().getString("app_channel_no", "huawei");
            reqConfig.setChannelNumber(channelNo);
            reqConfig.setAppCode("1.1.7");
            reqConfig.setKeyword(configKey);
            RequestConfig.getData(reqConfig, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    promptDialog.showError("加载失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    String data = ResponseBaseUtils.getRealResponse(response);
                    String url = null;
                    if (ResponseUtils.isSuccess(data)) {
                        ConfigBean configBean = new Gson().fromJson(data, ConfigBean.class);
                        if (configBean != null && configBean.getData() != null && configBean.getData().size() > 0) {
                            // Unlike the FAQ page, this reads getConfigValue rather than the
                            // remark, and again only the first entry counts.
                            url = configBean.getData().get(0).getConfigValue();
                        }
                    }
                    if (StringUtils.isEmpty(url)) {
                        promptDialog.showError("加载失败");
                    } else {
                        // The page loads in this same WebView, which builds the history that
                        // onBackPressed walks.
                        webView.loadUrl(url);
                    }
                }
            });
        } catch (Exception e) {
            promptDialog.showError("加载失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                supportFinishAfterTransition();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back pops the page history first, so the screen closes only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            supportFinishAfterTransition();
        }
    }

    @Override
    protected void onDestroy() {
        // This frees the WebView when the screen closes; the view must not be used after this
        // call.
        webView.destroy();
        super.onDestroy();
    }
}
