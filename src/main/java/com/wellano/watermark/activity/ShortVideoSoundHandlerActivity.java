/*
 * Takes a pasted share link, checks that it is an http address, and asks the server through
 * RequestShortVideo.geturl for the audio behind it. Before the request the link is trimmed, given
 * a trailing slash, and tagged with a platform code from getRequestUrlType. A success reply is
 * unwrapped by ResponseBaseUtils.getRealResponse and parsed with Gson into RespShortVideoBean. Its
 * uri and a file name derived from it are passed to ShortVideoSoundResultActivity, and the other
 * outcomes end in an error message in the PromptDialog.
 */
package com.wellano.watermark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.wellano.watermark.R;
import com.wellano.watermark.bean.AdShowUtils;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.bean.resp.RespShortVideoBean;
import com.wellano.watermark.request.RequestShortVideo;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.ResponseBaseUtils;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;

/**
 * 短视频获取
 *
 * */

public class ShortVideoSoundHandlerActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "ShortVideoSoundHandlerActivity";
    private ImageView ivBack;
    private TextView save_submit;
    private TextView request_url;
    private PromptDialog promptDialog;
    private Context context;
    private Activity activity;
    /**
     * Key passed to ResponseUtils.addShowTimes once for each link that passes validation.
     */
    private String codeKey = AdShowUtils.shortVideoSoundPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_sound_select);
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000);
        context = this;
        activity = this;
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        save_submit = findViewById(R.id.save_submit);
        request_url = findViewById(R.id.request_url);


        save_submit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                supportFinishAfterTransition();
                break;
            case R.id.save_submit:
                handerRequestUrl();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }


    /**
     * 处理地址
     */
    public void handerRequestUrl() {
        if (TextUtils.isEmpty(request_url.getText())) {
            promptDialog.showError("视频分享地址");
            return;
        }
        if (request_url.getText().toString().indexOf("http") == -1) {
            promptDialog.showError("请填写正确地址");
            return;
        }

        if (!request_url.getText().toString().trim().startsWith("http")) {
            promptDialog.showError("请填写正确地址");
            return;
        }

        // addShowTimes is called before the request is sent, so it runs whether or not the request
        // later succeeds.
        try {
            //地址处理
            ResponseUtils.addShowTimes(codeKey);
            String url = request_url.getText().toString().trim();
            if (!url.endsWith("/")) {
                url += "/";
            }
            String type = getRequestUrlType(url);
            promptDialog.showLoading("处理中");
            RequestShortVideo.geturl(url, type, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    promptDialog.showError("处理失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    response = ResponseBaseUtils.getRealResponse(response);
                    Log.d(TAG, "返回" + response);
                    if (ResponseUtils.isSuccess(response)) {
                        // Even after a success reply, a missing bean, data or uri still ends in
                        // the 处理失败 message.
                        RespShortVideoBean bean = new Gson().fromJson(response, RespShortVideoBean.class);
                        if (bean != null && bean.getData() != null) {
                            // The loading dialog is dismissed only on this path; the error
                            // branches call showError on the same dialog instead.
                            promptDialog.dismiss();
                            if (!StringUtils.isEmpty(bean.getData().getUri())) {
                                Intent intent = new Intent(ShortVideoSoundHandlerActivity.this, ShortVideoSoundResultActivity.class);
                                String uri = bean.getData().getUri();
                                intent.putExtra("data", uri);
                                intent.putExtra("name", uri.substring(uri.lastIndexOf("/") + 1));
                                startActivity(intent);
                            } else {
                                promptDialog.showError("处理失败");
                            }
                        } else {
                            promptDialog.showError("处理失败");
                        }
                    } else {
                        promptDialog.showError("请检查地址是否填写正确");
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            promptDialog.showError("处理失败");
        }

    }


    /**
     * 获取类型
     */
    private String getRequestUrlType(String url) {
        //按分享链接的域名区分平台：抖音1、快手2、火山3、皮皮虾4，默认1

        String type = "1";
        // The caller always passes a non-empty trimmed link, so this early return only matters for
        // other callers.
        if (StringUtils.isEmpty(url)) {
            return type;
        }
        if (url.indexOf("douyin.com") != -1) {
            type = "1";
        } else if (url.indexOf("kuaishou.com") != -1) {
            type = "2";
        } else if (url.indexOf("huoshan.com") != -1) {
            type = "3";
        } else if (url.indexOf("pipix.com") != -1) {
            type = "4";
        }

        return type;
    }
}
