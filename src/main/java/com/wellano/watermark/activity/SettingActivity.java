/*
 * Settings screen. It shows a filing text fetched from remote config, the app version, web links
 * to the privacy policy and user agreement, a personalized-recommendation switch, and logout and
 * account deletion for logged-in users. onCreate prepares the bars and one shared PromptDialog,
 * then initView binds the views and sets the account rows from the login state, then initData
 * starts the config request. Logout and deletion both clear the session through ResponseUtils,
 * hide the account rows, and revoke the SHARE_MEDIA.WEIXIN authorization through UMShareAPI.
 * onActivityResult forwards results to UMShareAPI.
 */
package com.wellano.watermark.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.v2.SelectDialog;
import com.wellano.watermark.R;
import com.wellano.watermark.base.system.StatusBarUtil;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.config.InitAdConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.ConfigBean;
import com.zsxf.framework.bean.ResponseBaseUtils;
import com.zsxf.framework.bean.req.ReqConfig;
import com.zsxf.framework.bean.req.ReqUser;
import com.zsxf.framework.bean.req.ReqVersion;
import com.zsxf.framework.request.RequestConfig;
import com.zsxf.framework.request.RequestGetUserInfo;

import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * my_line_logoff, tvLoginOut and my_line_loginout_line are toggled as a group. They are shown
     * only when logged in and hidden again after logout or deletion.
     */
    private LinearLayout llYszc, llYhxy, my_line_clear, my_line_update, my_line_logoff, llBah;
    private ImageView ivBack;
    /**
     * One PromptDialog serves the loading, success, info and error messages of cache clearing, the
     * update check and account deletion.
     */
    private PromptDialog promptDialog;
    private TextView tvLoginOut, tvBah, about_app_version;
    private View my_line_loginout_line;
    private String TAG = "SettingActivity";
    private SwitchCompat switchCompat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. initView's findViewById calls need the content view set first, and
        // initData must come after initView because its callback writes into tvBah.
        setContentView(R.layout.activity_setting);
        StatusBarUtil.setNavbarColor(SettingActivity.this);
        StatusBarUtil.setStatusBar(this, R.color.color_00000000);
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000); //设置动画时长
        initView();
        initData();
    }

    private void initData() {
        // Asks remote config for the key "app.filing.switch"; the first returned value becomes the
        // filing text.
        getConfigData("app.filing.switch");
    }

    //备案查询
    private void getConfigData(String keyword) {
        // Request errors and thrown exceptions are both ignored, leaving tvBah with whatever text
        // the layout gives it.
        try {
            ReqConfig reqConfig = new ReqConfig();
            reqConfig.setAppId("watermark");
            String appChannelNo = SPUtils.getInstance().getString("app_channel_no", "Umeng");
            reqConfig.setChannelNumber(appChannelNo);
            reqConfig.setAppCode("1.1.7");
            reqConfig.setKeyword(keyword);
            RequestConfig.getData(reqConfig, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    response = ResponseBaseUtils.getRealResponse(response);
                    // Only a success status touches the text. A failure status leaves it as it
                    // was.
                    if (ResponseUtils.isSuccess(response)) {
                        Log.d(TAG, response);
                        ConfigBean configBean = new Gson().fromJson(response, ConfigBean.class);
                        // On a success status with empty or null data, no filing text is shown.
                        String configValues = "";
                        if (configBean != null && configBean.getData() != null && configBean.getData().size() > 0) {
                            // Only the first entry's value is used; any further entries are
                            // ignored.
                            configValues = configBean.getData().get(0).getConfigValue();
                        }
                        tvBah.setText(configValues);
                    }


                }
            });
        } catch (Exception e) {

        }

    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        StatusBarUtil.setMyBarHeight(findViewById(R.id.my_topbar), this);
        tvBah = findViewById(R.id.tv_bah);
        llBah = findViewById(R.id.ll_bah);
        llYszc = findViewById(R.id.ll_yszc);
        llYhxy = findViewById(R.id.ll_yhxy);
        tvLoginOut = findViewById(R.id.tv_login_out);
        my_line_clear = findViewById(R.id.my_line_clear);
        my_line_update = findViewById(R.id.my_line_update);
        my_line_logoff = findViewById(R.id.my_line_logoff);
        my_line_loginout_line = findViewById(R.id.my_line_loginout_line);
        about_app_version = findViewById(R.id.about_app_version);
        switchCompat = findViewById(R.id.switcher);

        my_line_clear.setOnClickListener(this);
        my_line_update.setOnClickListener(this);
        my_line_logoff.setOnClickListener(this);
        tvLoginOut.setOnClickListener(this);
        llYszc.setOnClickListener(this);
        llYhxy.setOnClickListener(this);
        llBah.setOnClickListener(this);

        // Login state is read once, at creation. Afterwards only loginOut and logOff change these
        // rows, so a login made elsewhere shows only when the screen is recreated.
        if (ResponseUtils.isLogin()) {
            my_line_logoff.setVisibility(View.VISIBLE);
            tvLoginOut.setVisibility(View.VISIBLE);
            my_line_loginout_line.setVisibility(View.VISIBLE);
        } else {
            my_line_logoff.setVisibility(View.GONE);
            tvLoginOut.setVisibility(View.GONE);
            my_line_loginout_line.setVisibility(View.GONE);
        }
        // A fixed string, the same one sent as appCode in this screen's requests.
        about_app_version.setText("1.1.7");
        setGxhTj();
    }

    private void setGxhTj() {
        // The switch starts from InitAdConfig.isOpenRecommendFlag().
        if (InitAdConfig.isOpenRecommendFlag()) {
            switchCompat.setChecked(true);
        } else {
            switchCompat.setChecked(false);
        }

        // A click listener, not a checked-change listener, so setChecked above writes nothing;
        // only user taps do. CompoundButton toggles before onClick runs, so isChecked() already
        // holds the new state. Turning the switch on stores "0" under "app.recommend.switch" and
        // turning it off stores "1".
        switchCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchCompat.isChecked()) {
                    //开启个性化推荐
                    SPUtils.getInstance().put("app.recommend.switch", "0");
                } else {
                    //关闭个性化推荐
                    SPUtils.getInstance().put("app.recommend.switch", "1");
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back icon and the system back button both finish through
                // supportFinishAfterTransition, so any return transition plays.
                SettingActivity.this.supportFinishAfterTransition();
                break;
            case R.id.tv_login_out:
                tipLoginOut("您确定要退出吗？");
                break;
            case R.id.ll_yszc:
                //隐私政策
                startActivity(new Intent(SettingActivity.this, WebViewActivity.class).putExtra("configKey", "app.privacy.url").putExtra("title", "隐私政策"));
                break;
            case R.id.ll_yhxy:
                //用户协议
                startActivity(new Intent(SettingActivity.this, WebViewActivity.class).putExtra("configKey", "app.protocol.url").putExtra("title", "用户协议"));
                break;
            case R.id.my_line_update:
                checkUpdate();
                break;
            case R.id.my_line_clear:
                // The loading message is replaced by a success message 2000 ms later. That Handler
                // is bound to the looper of the thread that ran onClick.
                promptDialog.showLoading("清理中...");
                Handler handler = new Handler();
                handler.postDelayed(() -> promptDialog.showSuccess("清理成功"), 2000);
                break;
            case R.id.ll_bah:
                // Opens the filing lookup site in whatever app handles ACTION_VIEW for this URI.
                Uri uri = Uri.parse("https://beian.miit.gov.cn/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.my_line_logoff:
                // Deletion runs only after "确定" is chosen. setCanCancel(true) lets the dialog
                // close without a choice, which does nothing.
                SelectDialog.show(SettingActivity.this, "温馨提示", "您确定要注销吗？", "确定", (dialog, which) -> {
                    logOff();
                }, "取消", (dialog, which) -> {
                }).setCanCancel(true);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        SettingActivity.this.supportFinishAfterTransition();
    }

    //检查更新
    private void checkUpdate() {
        promptDialog.setViewAnimDuration(1000); //设置动画时长
        // The loading message becomes an info message 500 ms later on the same shared
        // PromptDialog.
        promptDialog.showLoading("检测中...");
        Handler handler = new Handler();
        handler.postDelayed(() -> promptDialog.showInfo("已是最新版本"), 500);
        ReqVersion reqVersion = new ReqVersion();
        reqVersion.setAppId("watermark");
        String appChannelNo = SPUtils.getInstance().getString("app_channel_no", "Umeng");
        reqVersion.setChannelNumber(appChannelNo);
        reqVersion.setAppCode("1.1.7");
        reqVersion.setPackageName("com.wellano.watermark");

    }


    private void tipLoginOut(String tipContext) {
        // Confirming runs loginOut; the cancel lambda is empty.
        SelectDialog.show(SettingActivity.this, "温馨提示", tipContext, "确定", (dialog, which) -> {
            loginOut();
        }, "取消", (dialog, which) -> {
        }).setCanCancel(true);

    }

    public void loginOut() {
        // Local only: no server request is sent. The session is cleared first, then the user-data
        // flag is set to "1".
        ResponseUtils.loginOut();
        //退出登陆 重设置数据
        ResponseUtils.setUserDataUpdate("1");
        my_line_logoff.setVisibility(View.GONE);
        tvLoginOut.setVisibility(View.GONE);
        my_line_loginout_line.setVisibility(View.GONE);

        // Every UMAuthListener method is empty, so whether the revocation worked is never checked,
        // and the UI is already updated before it runs.
        UMShareAPI.get(this).deleteOauth(SettingActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });

    }

    /**
     * The local logout below runs only once the server confirms the deletion. A network error or
     * a refusal shows an error and keeps the user logged in.
     */
    public void logOff() {
        try {
            //注销登录
            ReqUser reqUser = new ReqUser();
            // The token is read here, before any local logout. ResponseUtils.loginOut runs only
            // inside the success callback, so the request always carries the current token.
            reqUser.setToken(ResponseUtils.getUserToken());
            reqUser.setAppId("watermark");
            RequestGetUserInfo.userLogOff(reqUser, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    promptDialog.showError("注销失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    if (!ResponseUtils.isSuccess(ResponseBaseUtils.getRealResponse(response))) {
                        promptDialog.showError("注销失败");
                        return;
                    }
                    // From here the steps match loginOut, but they run only after the server has
                    // confirmed the deletion.
                    ResponseUtils.loginOut();
                    //退出登陆 重设置数据
                    ResponseUtils.setUserDataUpdate("1");
                    my_line_logoff.setVisibility(View.GONE);
                    tvLoginOut.setVisibility(View.GONE);
                    my_line_loginout_line.setVisibility(View.GONE);
                    UMShareAPI.get(SettingActivity.this).deleteOauth(SettingActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA platform) {
                            // Of the four callbacks, only onStart logs anything.
                            Log.d(TAG, " onStart:" + platform);
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, int action, Throwable t) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform, int action) {

                        }
                    });
                }
            });

        } catch (Exception e) {
            // An exception while building or sending the request is only printed. No message is
            // shown and the user stays logged in.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to UMShareAPI, which handles results from the
        // authorization screens it opens.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

}
