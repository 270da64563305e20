/*
 * Drives a profile screen: it shows login and membership state, loads several server config values
 * and sends taps to settings, recharge, feedback, FAQ, group-join and login screens. onCreate
 * binds views first, then starts the config requests, then attaches listeners, because the
 * requests' callbacks and the listeners both use the bound views. The config callbacks write
 * shared state that later taps read: qqQun and wxQun fields, and the "frequently" entry in
 * SPUtils. Login runs through authLogin and onActivityResult under request code 2457, or through
 * umAuthListener and sendLogin. Both paths end in getUserInfo, which caches the profile in
 * ResponseUtils and then renders it with setUserInfo.
 */
package com.wellano.watermark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.kongzue.dialog.v2.SelectDialog;
import com.kongzue.dialog.v2.TipDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.wellano.watermark.R;
import com.wellano.watermark.base.system.StatusBarUtil;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.config.InitAdConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.ConfigBean;
import com.zsxf.framework.bean.RespCommon;
import com.zsxf.framework.bean.ResponseBaseUtils;
import com.zsxf.framework.bean.req.ReqConfig;
import com.zsxf.framework.bean.req.ReqLoginBean;
import com.zsxf.framework.bean.req.ReqUser;
import com.zsxf.framework.bean.resp.RespLoginBean;
import com.zsxf.framework.bean.resp.RespUserInfoBean;
import com.zsxf.framework.component.EvaluateDialogUtil;
import com.zsxf.framework.request.RequestConfig;
import com.zsxf.framework.request.RequestGetUserInfo;
import com.zsxf.framework.request.RequestLogin;
import com.zsxf.framework.ui.LoginBaseActivity;

import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;

/**
 * Handles the back, settings, membership and profile-header rows that initView registers with this
 * listener; the group, feedback, support and FAQ rows get their own anonymous listeners in
 * initListen.
 */
public class MyActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "MyActivity";
    private RelativeLayout gotoIndex;
    /**
     * Built in initView, so login prompts can only be shown after onCreate has run; sendLogin and
     * umAuthListener both use it to report or dismiss progress.
     */
    private PromptDialog promptDialog;

    private LinearLayout ll_qq;
    /**
     * Group key taken from the app.qq.group.switch config value in getQqQun; it stays null until
     * that response arrives and stays unchanged if the request fails.
     */
    private String qqQun;
    private Activity activity;
    private Context context;

    private TextView tv_idea, tv_zskf, tv_cjwt;

    private LinearLayout my_line_vip, my_line_setting;
    private View my_line_vip_line;
    private ImageView my_user_head, my_user_vip;
    private TextView my_user_name;
    private TextView user_name_desc;
    private LinearLayout my_user_head_item;
    private TextView about_contact_qq;
    private TextView about_contact_email;
    private String userDescStrings = "会员享用高级功能";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        StatusBarUtil.transparencyBar(this);
        context = this;
        activity = this;
        // Must run before initData and initListen, which both read the view fields it fills;
        // getContactInfo would otherwise receive null views and return early.
        initView();
        initData();
        initListen();
    }

    /****************
     * 发起手Q申请加群流程
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {
        // The key is appended unencoded to an already percent-encoded URL. If getQqQun has not
        // filled qqQun yet, key is null and nothing is opened. Failing to start the activity is
        // caught and shown as a tip rather than thrown.
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            e.printStackTrace();
            TipDialog.show(this, "未安装手Q或安装的版本不支持", 1, 1);
            return false;
        }
    }

    private void initListen() {
        // The key is read at tap time, not at registration, so a response that arrives after this
        // listener is attached is still used.
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // qqQun is filled asynchronously by getQqQun, so a tap before that response
                // arrives passes null, and joinQQGroup opens nothing.
                joinQQGroup(qqQun);
            }
        });
        tv_idea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluate();
            }
        });
        // wxQun is also read at tap time; it stays null while getWxQun has not answered or was
        // never started, and setVipUri then uses its built-in link.
        tv_zskf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVipUri(wxQun);
            }
        });
        tv_cjwt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFrequently();
            }
        });
    }

    /**
     * Opens FrequentlyActivity and tells it through frequentlyBoole whether getConfig has cached a
     * non-empty remark; the two branches differ only in that flag. The value lives in SPUtils, so
     * a remark saved on an earlier launch still counts if this launch's request failed.
     */
    private void setFrequently() {
        try {
            String frequently = SPUtils.getInstance().getString("frequently");
            if (!StringUtils.isEmpty(frequently)) {
                Intent intent = new Intent(this, FrequentlyActivity.class);
                intent.putExtra("frequentlyBoole", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, FrequentlyActivity.class);
                intent.putExtra("frequentlyBoole", false);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Support contact link from the app.wx.group.switch config, written only by getWxQun, which
     * initData starts only when pay is enabled; otherwise it stays null.
     */
    private String wxQun;

    /**
     * Members get the link opened with ACTION_VIEW, and a null or empty wechatContact falls back
     * to the fixed link. Non-members are sent to RechangeActivity instead. Any exception in either
     * branch, including no app able to open the link, ends in the same tip about the messaging
     * app.
     */
    private void setVipUri(String wechatContact) {
        try {
            boolean vipUser = ResponseUtils.isVipUser();
            if (vipUser) {
                String wxcontactUrl = "";
                if (StringUtils.isEmpty(wechatContact)) {
                    wxcontactUrl = "https://work.weixin.qq.com/kfid/kfc1564e53364fbd076";
                } else {
                    wxcontactUrl = wechatContact;
                }
                Uri uri = Uri.parse(wxcontactUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, RechangeActivity.class));
            }
        } catch (Exception e) {
            TipDialog.show(this, "检查到您手机没有安装微信，请安装后使用该功能", 1, 1);
        }
    }

    /**
     * 弹窗邀请用户评价或反馈
     */
    private void evaluate() {
        // The first button opens the rating flow through EvaluateDialogUtil and the second opens
        // FeedBackActivity; setCanCancel(true) lets the user close the dialog without choosing
        // either.
        SelectDialog.show(this, "温馨提示", "动动手给应用打个分吧！", "立即评价",
                (dialog, which) ->
                        EvaluateDialogUtil.showEvaluateDialog(MyActivity.this, null)
                , "我要吐槽",
                (dialog, which) -> {
                    startActivity(new Intent(MyActivity.this, FeedBackActivity.class));
                }).setCanCancel(true);
    }

    /**
     * Binds views and registers this activity for four rows. The pay flag from InitAdConfig
     * decides whether the membership row and its divider appear; initData and setUserInfo check
     * the same flag for the support row and the VIP badge.
     */
    private void initView() {
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(800);

        gotoIndex = findViewById(R.id.goto_index);

        tv_zskf = findViewById(R.id.tv_zskf);
        tv_cjwt = findViewById(R.id.tv_cjwt);
        tv_idea = findViewById(R.id.tv_idea);

        gotoIndex.setOnClickListener(this);
        my_line_vip = findViewById(R.id.my_line_vip);
        my_line_vip_line = findViewById(R.id.my_line_vip_line);
        my_line_setting = findViewById(R.id.my_line_setting);
        my_line_vip.setOnClickListener(this);
        my_line_setting.setOnClickListener(this);

        my_user_head = findViewById(R.id.my_user_head);
        my_user_vip = findViewById(R.id.my_user_vip);
        my_user_name = findViewById(R.id.my_user_name);
        user_name_desc = findViewById(R.id.user_name_desc);
        my_user_head_item = findViewById(R.id.my_user_head_item);
        my_user_head_item.setOnClickListener(this);

        about_contact_qq = findViewById(R.id.about_contact_qq);
        about_contact_email = findViewById(R.id.about_contact_email);

        ll_qq = findViewById(R.id.ll_qq);

        boolean openPayFlagOpen = InitAdConfig.isOpenPayFlag();
        if (openPayFlagOpen) {
            my_line_vip.setVisibility(View.VISIBLE);
            my_line_vip_line.setVisibility(View.VISIBLE);
        } else {
            my_line_vip.setVisibility(View.GONE);
            my_line_vip_line.setVisibility(View.GONE);
        }
    }

    /**
     * Starts up to five independent config requests. Their callbacks fill views or fields later,
     * in whatever order the responses arrive.
     */
    private void initData() {
        // Both texts are cleared first so nothing shows before the server value arrives; each
        // stays empty if its request fails or returns no entries.
        about_contact_email.setText("");
        about_contact_qq.setText("");
        getContactInfo("app.contact.url", about_contact_email);
        getContactInfo("app.contact.qq.url", about_contact_qq);

        getQqQun();

        boolean openPayFlagOpen = InitAdConfig.isOpenPayFlag();
        // The support row and its link load only with pay enabled, which matches the membership
        // row handling in initView.
        if (openPayFlagOpen) {
            tv_zskf.setVisibility(View.VISIBLE);
            getWxQun();
        } else {
            tv_zskf.setVisibility(View.GONE);
        }

        // Only this request's callback can make tv_cjwt visible, and only when the config holds at
        // least one entry.
        getConfig("app.frequently.switch");
    }

    /**
     * Fetches one config keyword. On a successful, non-empty result it shows the FAQ row and saves
     * the first entry's remark under "frequently" for setFrequently. Errors, failed status and
     * empty data are all ignored, and the row's visibility is left unchanged.
     */
    private void getConfig(String keyWord) {
        try {
            ReqConfig reqConfig = new ReqConfig();
            reqConfig.setAppId("watermark");
            reqConfig.setKeyword(keyWord);
            reqConfig.setAppCode("1.1.7");
            // No fallback channel is passed here, while the other config requests pass one.
            String channelNo = SPUtils.getInstance().getString("app_channel_no");
            reqConfig.setChannelNumber(channelNo);
            RequestConfig.getData(reqConfig, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    String data = ResponseBaseUtils.getRealResponse(response);
                    if (ResponseUtils.isSuccess(data)) {
                        Gson gson = new Gson();
                        ConfigBean configBean = gson.fromJson(data, ConfigBean.class);
                        if (configBean != null && configBean.getData() != null && configBean.getData().size() > 0) {
                            tv_cjwt.setVisibility(View.VISIBLE);
                            SPUtils.getInstance().put("frequently", configBean.getData().get(0).getRemark());
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Keeps only the first entry's configValue and ignores later entries. An error or empty result
     * leaves qqQun as it was, so on first load the group row then opens nothing.
     */
    private void getQqQun() {
        try {
            ReqConfig reqConfig = new ReqConfig();
            reqConfig.setAppId("watermark");
            String channelNo = SPUtils.getInstance().getString("app_channel_no", "huawei");
            reqConfig.setChannelNumber(channelNo);
            reqConfig.setAppCode("1.1.7");
            reqConfig.setKeyword("app.qq.group.switch");
            RequestConfig.getData(reqConfig, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    String data = ResponseBaseUtils.getRealResponse(response);
                    if (ResponseUtils.isSuccess(data)) {
                        Gson gson = new Gson();
                        ConfigBean configBean = gson.fromJson(data, ConfigBean.class);
                        if (configBean != null && configBean.getData() != null && configBean.getData().size() > 0) {
                            qqQun = configBean.getData().get(0).getConfigValue();
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as getQqQun, but it fills wxQun for the support row; a failed request leaves the
     * built-in link in setVipUri in use.
     */
    private void getWxQun() {
        try {
            ReqConfig reqConfig = new ReqConfig();
            reqConfig.setAppId("watermark");
            String channelNo = SPUtils.getInstance().getString("app_channel_no", "huawei");
            reqConfig.setChannelNumber(channelNo);
            reqConfig.setAppCode("1.1.7");
            reqConfig.setKeyword("app.wx.group.switch");
            RequestConfig.getData(reqConfig, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    String data = ResponseBaseUtils.getRealResponse(response);
                    if (ResponseUtils.isSuccess(data)) {
                        Gson gson = new Gson();
                        ConfigBean configBean = gson.fromJson(data, ConfigBean.class);
                        if (configBean != null && configBean.getData() != null && configBean.getData().size() > 0) {
                            wxQun = configBean.getData().get(0).getConfigValue();
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // A profile-header tap acts only when logged out; a logged-in tap does nothing. Ids not
        // listed here fall through without effect.
        switch (v.getId()) {
            case R.id.goto_index:
                finish();
                break;
            case R.id.my_line_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.my_line_vip:
                startActivity(new Intent(this, RechangeActivity.class));
                break;
            case R.id.my_user_head_item:
                if (!ResponseUtils.isLogin()) {
                    authLogin();
                }
                break;
        }

    }

    /**
     * Starts LoginBaseActivity for a result under request code 2457, the same code
     * onActivityResult checks. resultKey names the extra in which the token is expected to come
     * back, and the channel falls back to Umeng when none is saved.
     */
    public void authLogin() {
        Intent intent = new Intent(this, LoginBaseActivity.class);
        intent.putExtra("myAppId", "watermark");
        intent.putExtra("requestCode", 2457);
        intent.putExtra("resultKey", "resultKey");
        String channelNo = SPUtils.getInstance().getString("app_channel_no", "Umeng");
        intent.putExtra("channelNo", channelNo);
        intent.putExtra("appVersion", "1.1.7");
        intent.putExtra("platform", "android");
        startActivityForResult(intent, 2457);
    }

    /**
     * 使用第三方授权信息登录
     */
    private void sendLogin(ReqLoginBean reqLoginBean) {
        // Sends the third-party profile built by umAuthListener to the login endpoint. On success
        // the token is stored and the full profile fetched. On a failed status the server message,
        // if any, is shown in a confirm popup; otherwise a generic error is shown.
        try {
            reqLoginBean.setAppId("watermark");
            RequestLogin.login(reqLoginBean, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    promptDialog.showError("登录失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    String data = ResponseBaseUtils.getRealResponse(response);
                    if (ResponseUtils.isSuccess(data)) {
                        promptDialog.showSuccess("登录成功");
                        Gson gson = new Gson();
                        RespLoginBean loginBean = gson.fromJson(data, RespLoginBean.class);
                        // Stored before getUserInfo runs, so that call reads this token back
                        // through ResponseUtils and sends it with the profile request.
                        ResponseUtils.setUserToken(loginBean.getData());
                        // The third-party name and avatar are shown at once. setUserInfo replaces
                        // them once server data arrives. No image is loaded once the user has left
                        // this screen.
                        my_user_name.setText(reqLoginBean.getNickName());
                        if (!isDestroyed()) {
                            if (StringUtils.isEmpty(reqLoginBean.getAvatar())) {
                                Glide.with(MyActivity.this).load(R.mipmap.default_avatar).fitCenter().into(my_user_head);
                            } else {
                                Glide.with(MyActivity.this).load(reqLoginBean.getAvatar()).fitCenter().into(my_user_head);
                            }
                        }

                        getUserInfo();
                    } else {
                        RespCommon respCommon = new Gson().fromJson(data, RespCommon.class);
                        if (StringUtils.isEmpty(respCommon.getMsg())) {
                            promptDialog.showError("登录失败");
                        } else {
                            // The progress prompt is dismissed first so it does not stay on screen
                            // behind the popup.
                            promptDialog.dismiss();
                            new XPopup.Builder(MyActivity.this)
                                    .asConfirm("提示", respCommon.getMsg(), "", "确定", new OnConfirmListener() {
                                        // Both handlers are empty, so either button only closes
                                        // the popup.
                                        @Override
                                        public void onConfirm() {

                                        }
                                    }, new OnCancelListener() {
                                        @Override
                                        public void onCancel() {

                                        }
                                    }, false)
                                    .show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless ResponseUtils reports a login. On success it caches name, avatar, type
     * and expiry before rendering, because setUserInfo reads membership back through
     * ResponseUtils.isVipUser and getExpiresDateDays rather than from userInfo.
     */
    private void getUserInfo() {
        try {
            if (ResponseUtils.isLogin()) {
                ReqUser reqUser = new ReqUser();
                reqUser.setAppId("watermark");
                String token = ResponseUtils.getUserToken();
                reqUser.setToken(token);
                RequestGetUserInfo.getUserInfo(reqUser, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error is no rejection of the token, so the login is kept.
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String data = ResponseBaseUtils.getRealResponse(response);
                        if (ResponseUtils.isSuccess(data)) {
                            RespUserInfoBean respUserInfoBean = new Gson().fromJson(data, RespUserInfoBean.class);
                            RespUserInfoBean.UserInfo userInfo = respUserInfoBean.getData();
                            ResponseUtils.setUserName(userInfo.getUserName());
                            ResponseUtils.setUserAvatar(userInfo.getAvatar());
                            ResponseUtils.setUserType(userInfo.getUserType());
                            ResponseUtils.setExpiresDate(userInfo.getEndDate());
                            // The views are left alone once the user has left this screen.
                            if (!isDestroyed()) {
                                setUserInfo(userInfo);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders server profile data. The VIP badge is hidden when pay is off; otherwise it shows the
     * member or non-member image. An empty avatar falls back to the default image.
     */
    private void setUserInfo(RespUserInfoBean.UserInfo userInfo) {
        my_user_name.setText(userInfo.getUserName());
        boolean openPayFlag = InitAdConfig.isOpenPayFlag();
        if (openPayFlag) {
            my_user_vip.setVisibility(View.VISIBLE);
        } else {
            my_user_vip.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(userInfo.getAvatar())) {
            Glide.with(this).load(userInfo.getAvatar()).fitCenter().into(my_user_head);
        } else {
            Glide.with(this).load(R.mipmap.default_avatar).fitCenter().into(my_user_head);
        }

        if (ResponseUtils.isVipUser()) {
            my_user_vip.setImageResource(R.mipmap.vip);
            // Example: if getExpiresDateDays returns "12", the description reads 你的会员还剩12天.
            String expiresDays = ResponseUtils.getExpiresDateDays();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("你的会员还剩").append(expiresDays).append("天");
            user_name_desc.setText(stringBuilder);
        } else {
            my_user_vip.setImageResource(R.mipmap.vip_no);
            user_name_desc.setText("您还不是会员哦~");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!ResponseUtils.isLogin()) {
            my_user_name.setText("登录/注册");
            user_name_desc.setText("登录查看更多");
            my_user_vip.setVisibility(View.GONE);
            Glide.with(this).load(R.mipmap.default_avatar).fitCenter().into(my_user_head);
        } else {
            getUserInfo();
        }
    }

    /**
     * Shared form of the config fetch: it writes the first entry's configValue straight into
     * textView. The early return covers a view id that findViewById did not find; errors and empty
     * results leave the text as initData cleared it.
     */
    private void getContactInfo(String keyword, TextView textView) {
        if (textView == null) {
            return;
        }
        try {
            ReqConfig reqConfig = new ReqConfig();
            reqConfig.setAppId("watermark");
            String channelNo = SPUtils.getInstance().getString("app_channel_no", "huawei");
            reqConfig.setChannelNumber(channelNo);
            reqConfig.setAppCode("1.1.7");
            reqConfig.setKeyword(keyword);
            RequestConfig.getData(reqConfig, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    String data = ResponseBaseUtils.getRealResponse(response);
                    if (ResponseUtils.isSuccess(data)) {
                        Gson gson = new Gson();
                        ConfigBean configBean = gson.fromJson(data, ConfigBean.class);
                        if (configBean != null && configBean.getData() != null && configBean.getData().size() > 0) {
                            String configValue = configBean.getData().get(0).getConfigValue();
                            textView.setText(configValue);
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Receives third-party authorization results. On completion the auth map and a login type are
     * turned into a ReqLoginBean and passed to sendLogin. Error and cancel only dismiss the
     * prompt.
     */
    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // QQ maps to type 3. WEIXIN and every other platform get 2, so the WEIXIN branch sets
            // the value it already holds.
            String loginType = "2";
            if ("QQ".equals(share_media.toString())) {
                loginType = "3";
            } else if ("WEIXIN".equals(share_media.toString())) {
                loginType = "2";
            }
            ReqLoginBean reqLoginBean = ResponseUtils.getUserInfo(map, loginType);
            sendLogin(reqLoginBean);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            promptDialog.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            promptDialog.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2457) {
            if (data != null) {
                try {
                    String resultKey = data.getStringExtra("resultKey");
                    if (!StringUtils.isEmpty(resultKey)) {
                        ResponseUtils.setUserToken(resultKey);
                        getUserInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Every result, not only 2457, is also passed to UMShareAPI so its own authorization flows
        // can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
