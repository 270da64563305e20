/*
 * Shows FAQ text either from the cached preference or from the remote config service. onCreate
 * builds the views, and then initData picks the source from the intent flag. getConfig sends a
 * ReqConfig request, and its callback writes the first config entry's remark or the fallback text
 * into tv_content. On the network path, every failure ends on the same fallback text, whether
 * something was thrown, the request errored or the reply was empty.
 */
package com.wellano.watermark.activity;

import android.os.Bundle;
import android.view.View;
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

import okhttp3.Call;

/**
 * FAQ page. With "frequentlyBoole" true it shows the text MyActivity cached under "frequently";
 * otherwise it fetches the remark of config app.frequently.switch, or says there is none.
 */
public class FrequentlyActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tv_content;
    private static final String NONE_TEXT = "暂无常见问题";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequently);
        StatusBarUtil.setNavbarColor(this);
        StatusBarUtil.setStatusBar(this, R.color.color_FFFFFF);
        initView();
        initData();
    }

    private void initView() {
        StatusBarUtil.setMyBarHeight(findViewById(R.id.my_topbar), this);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tv_content = findViewById(R.id.tv_content);
    }

    private void initData() {
        // The flag defaults to false, so an intent without the extra always goes to the network.
        boolean cached = getIntent().getBooleanExtra("frequentlyBoole", false);
        if (cached) {
            // No fallback text is applied on this path, unlike on the network path.
            tv_content.setText(SPUtils.getInstance().getString("frequently"));
        } else {
            getConfig("app.frequently.switch");
        }
    }

    private void getConfig(String keyWord) {
        try {
            ReqConfig reqConfig = new ReqConfig();
            reqConfig.setAppId("watermark");
            reqConfig.setKeyword(keyWord);
            // The app code is a fixed literal, as it is in WebViewActivity; it is not read from
            // the package.
            reqConfig.setAppCode("1.1.7");
            // The channel is the one App.initConfig stored. Before that has run, or when the
            // manifest had no channel, the request goes out with the literal default.
            String channelNo = SPUtils.getInstance().getString("app_channel_no", "huawei");
            reqConfig.setChannelNumber(channelNo);
            RequestConfig.getData(reqConfig, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    tv_content.setText(NONE_TEXT);
                }

                @Override
                public void onResponse(String response, int id) {
                    String data = ResponseBaseUtils.getRealResponse(response);
                    String remark = null;
                    // A reply that fails isSuccess skips parsing, so remark stays null and the
                    // fallback text is shown.
                    if (ResponseUtils.isSuccess(data)) {
                        ConfigBean configBean = new Gson().fromJson(data, ConfigBean.class);
                        if (configBean != null && configBean.getData() != null && configBean.getData().size() > 0) {
                            // When the service returns several entries, only the first one is
                            // used.
                            remark = configBean.getData().get(0).getRemark();
                        }
                    }
                    tv_content.setText(StringUtils.isEmpty(remark) ? NONE_TEXT : remark);
                }
            });
        } catch (Exception e) {
            // This catches exceptions thrown while the request is being built or sent, before any
            // callback runs.
            tv_content.setText(NONE_TEXT);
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
        supportFinishAfterTransition();
    }
}
