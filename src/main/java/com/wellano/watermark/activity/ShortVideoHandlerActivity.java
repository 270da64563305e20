/*
 * Screen where the user pastes a short-video share link. handerRequestUrl checks the input, counts
 * a use under AdShowUtils.shortVideoPage, classifies the link's host into a type code with
 * getRequestUrlType, and sends both through RequestShortVideo.geturl. A success response with a
 * non-empty source link opens ShortVideoResultActivity with that link as the "data" extra. Every
 * other outcome shows an error on the shared PromptDialog.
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

public class ShortVideoHandlerActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "ShortVideoHandlerActivity";
    private Activity activity;
    private Context context;
    private PromptDialog promptDialog;
    private ImageView ivBack;
    private TextView save_submit, request_url;
    /**
     * Key passed to ResponseUtils.addShowTimes on each submission that passes the input checks.
     */
    private String codeKey = AdShowUtils.shortVideoPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_select);
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000); //设置动画时长
        this.context = this;
        this.activity = this;
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        save_submit = findViewById(R.id.save_submit);
        request_url = findViewById(R.id.request_url);
        // Only the back icon and the submit button get click handlers; request_url is read when
        // submit is tapped.
        save_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ShortVideoHandlerActivity.this.supportFinishAfterTransition();
                break;
            case R.id.save_submit:
                handerRequestUrl();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        ShortVideoHandlerActivity.this.supportFinishAfterTransition();
    }

    public void handerRequestUrl() {
        // Empty input shows an error, and nothing is counted or sent.
        if (TextUtils.isEmpty(request_url.getText())) {
            promptDialog.showError("视频分享地址");
            return;
        }
        if (request_url.getText().toString().indexOf("http") == -1 || !request_url.getText().toString().trim().startsWith("http")) {
            promptDialog.showError("请填写正确地址");
            return;
        }
        /**
         * 1 抖音
         * 2 快手
         * 3 火山
         * 4 皮皮虾
         */
        try {
            // The use is counted before the request, so it stays counted even if the request then
            // fails or the server rejects it.
            ResponseUtils.addShowTimes(codeKey);
            String requestUrl = request_url.getText().toString().trim();
            String type = getRequestUrlType(requestUrl);
            if ((StringUtils.equals(type, "1") || StringUtils.equals(type, "2") || StringUtils.equals(type, "4")) && !requestUrl.endsWith("/")) {
                requestUrl = requestUrl + "/";
            }
            // Each callback below either dismisses this loading message or replaces it with an
            // error.
            promptDialog.showLoading("处理中");
            RequestShortVideo.geturl(requestUrl, type, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    promptDialog.showError("处理失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    response = ResponseBaseUtils.getRealResponse(response);
                    Log.d(TAG, "返回" + response);
                    if (ResponseUtils.isSuccess(response)) {
                        RespShortVideoBean respShortVideoBean = new Gson().fromJson(response, RespShortVideoBean.class);
                        if (respShortVideoBean != null && respShortVideoBean.getData() != null) {
                            promptDialog.dismiss();
                            // A success status with an empty source link is still shown as a
                            // failure.
                            if (!StringUtils.isEmpty(respShortVideoBean.getData().getSourceLink())) {
                                Intent intent = new Intent(ShortVideoHandlerActivity.this, ShortVideoResultActivity.class);
                                intent.putExtra("data", respShortVideoBean.getData().getSourceLink());
                                startActivity(intent);
                            } else {
                                promptDialog.showError("处理失败");
                            }
                        } else {
                            promptDialog.showError("处理失败");
                        }
                    } else {
                        // A non-success status is shown to the user as a likely wrong address.
                        promptDialog.showError("请检查地址是否填写正确");
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            promptDialog.showError("处理失败");
        }
    }

    /**
     * Looks for four host substrings anywhere in the URL, in a fixed order, and the first match
     * wins. An empty URL, or one matching none of them, keeps the default "1".
     */
    private String getRequestUrlType(String url) {
        /**
         * 1 抖音
         * 2 快手
         * 3 火山
         * 4 皮皮虾
         */
        String requestUrlType = "1";
        if (!StringUtils.isEmpty(url)) {
            if (url.indexOf("douyin.com") != -1) {
                requestUrlType = "1";
            } else if (url.indexOf("kuaishou.com") != -1) {
                requestUrlType = "2";
            } else if (url.indexOf("huoshan.com") != -1) {
                requestUrlType = "3";
            } else if (url.indexOf("pipix.com") != -1) {
                requestUrlType = "4";
            }
        }
        return requestUrlType;
    }
}
