/*
 * Runs the membership purchase screen: it loads purchasable products from the server into a
 * one-row horizontal list, shows the selected product's sale price and discount, and lets the user
 * pick WeChat Pay or Alipay. Which payment buttons appear depends on the product's sign type and
 * on which payment SDKs report themselves initialized. A confirm tap is debounced, then gated on
 * the agreement checkbox and on login, before an order is requested and handed to the chosen
 * payment path. The product list, the selected index and the pay type are shared between the click
 * handlers and the asynchronous network callbacks. Login and web-payment results come back through
 * onActivityResult, and the user header is refreshed from there and from onResume.
 */
package com.wellano.watermark.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.wellano.watermark.R;
import com.wellano.watermark.adapter.RechageProductDataAdapter;
import com.wellano.watermark.base.system.StatusBarUtil;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.config.InitAdConfig;
import com.wellano.watermark.util.EmptyUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.RechageBean;
import com.zsxf.framework.bean.RespCommon;
import com.zsxf.framework.bean.ResponseBaseUtils;
import com.zsxf.framework.bean.req.ReqLoginBean;
import com.zsxf.framework.bean.req.ReqOrderBean;
import com.zsxf.framework.bean.req.ReqRechageBean;
import com.zsxf.framework.bean.req.ReqUser;
import com.zsxf.framework.bean.resp.RespLoginBean;
import com.zsxf.framework.bean.resp.RespOrderBean;
import com.zsxf.framework.bean.resp.RespRechageBean;
import com.zsxf.framework.bean.resp.RespUserInfoBean;
import com.zsxf.framework.component.SuccOrderUtils;
import com.zsxf.framework.pay.InitPayConfig;
import com.zsxf.framework.pay.alipay.AlipayUtils;
import com.zsxf.framework.pay.alipay.NotifyListener;
import com.zsxf.framework.pay.wxpay.WXPayUtil;
import com.zsxf.framework.request.RequestGetOrderInfo;
import com.zsxf.framework.request.RequestGetProductInfo;
import com.zsxf.framework.request.RequestGetUserInfo;
import com.zsxf.framework.request.RequestLogin;
import com.zsxf.framework.ui.LoginBaseActivity;
import com.zsxf.framework.ui.PayWebBaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;

/**
 * Screen-level click handler for the back button, the two payment method buttons and the confirm
 * button; the agreement links get their own listeners in initListen.
 */
public class RechangeActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "RechangeActivity";

    private ImageView ivBack;//返回
    private CircleImageView my_user_head;//用户头像

    private TextView rechage_user_name;
    private TextView rechage_vip_desc;
    private ImageView iv_vip_tip;

    private RecyclerView rechageRecView;
    /**
     * Replaced wholesale by the server's list when products load, so the adapter and this field
     * can refer to different list objects until updateData is called.
     */
    private List<RechageBean> rechageList = new ArrayList<>();
    private RechageProductDataAdapter rechageAdapter;
    /**
     * Index into rechageList of the product being bought; it starts at 0 so the first loaded
     * product is selected, and is only changed after a bounds check in the item click handler.
     */
    private int currentPosition = 0;

    private TextView tv_yhxy, tv_dyxy, tv_yszc, tv_next;
    private TextView tv_fwxy;
    private FrameLayout rechage_wxpay_btn, rechage_alipay_btn;
    private ImageView rechage_wxpay_img, rechage_alipay_img;
    private TextView pay_confirm_btn;
    private TextView pay_price;
    private TextView pay_discount;
    private CheckBox cb;

    private ViewFlipper mVF;

    /**
     * Header placeholders written by initView; onResume overwrites them on every resume, with
     * login prompts or with server user data.
     */
    private String userNameString = "开通会员服务";
    private String vipDescString = "专享服务 会员特权";
    private String vipDaysString = "会员到期时间还剩%s天";

    /**
     * Same object as the activity, kept so anonymous callbacks and XPopup builders can reach it
     * without qualifying RechangeActivity.this.
     */
    private Context context;

    //支付 1.微信支付,2,支付宝
    private int payType = 1;

    //最快的点击间隔
    private int MIN_CLICK_DELAY_TIME = 2500;
    private long lastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechange);

        // Created before initView because the network callbacks started there and the payment flow
        // report errors through this dialog.
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000);

        StatusBarUtil.setNavbarColor(this);
        StatusBarUtil.setStatusBar(this, R.color.color_FFFFFF);

        context = this;

        // initView must run before initListen, since the agreement listeners are attached to text
        // views that initView looks up.
        initView();
        initListen();

        //注册微信
        WXPayUtil.registerApp(this);
    }

    /**
     * Each agreement link opens WebViewActivity with a config key and a title, and the web screen
     * resolves the key to the page it loads.
     */
    private void initListen() {
        tv_yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotoIntent = new Intent(RechangeActivity.this, WebViewActivity.class);
                gotoIntent.putExtra("configKey", "app.protocol.url");
                gotoIntent.putExtra("title", "用户协议");
                RechangeActivity.this.startActivity(gotoIntent);
            }
        });
        tv_yszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotoIntent = new Intent(RechangeActivity.this, WebViewActivity.class);
                gotoIntent.putExtra("configKey", "app.privacy.url");
                gotoIntent.putExtra("title", "隐私政策");
                RechangeActivity.this.startActivity(gotoIntent);
            }
        });
        tv_dyxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RechangeActivity.this, WebViewActivity.class).putExtra("configKey", "app.renewal.agreement").putExtra("title", "自动订阅协议"));
            }
        });
        tv_fwxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RechangeActivity.this, WebViewActivity.class).putExtra("configKey", "app.vip.service.protocol").putExtra("title", "会员服务协议"));
            }
        });
    }

    private void initView() {

        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        StatusBarUtil.setMyBarHeight(findViewById(R.id.my_topbar), this);

        rechage_user_name = findViewById(R.id.rechage_user_name);
        rechage_vip_desc = findViewById(R.id.rechage_vip_desc);

        rechage_user_name.setText(userNameString);
        rechage_vip_desc.setText(vipDescString);


        my_user_head = findViewById(R.id.iv_user_heard);
        iv_vip_tip = findViewById(R.id.iv_vip_tip);

        tv_yhxy = findViewById(R.id.tv_yhxy);
        tv_dyxy = findViewById(R.id.tv_dyxy);
        tv_yszc = findViewById(R.id.tv_yszc);
        tv_next = findViewById(R.id.tv_next);
        tv_fwxy = findViewById(R.id.tv_fwxy);
        cb = findViewById(R.id.cb);

        mVF = findViewById(R.id.flipper);
        mVF.setVisibility(View.GONE);
        // The flipper is hidden here and handed, with a first-page, 20-entry request for this app
        // id, to SuccOrderUtils, which takes over filling and showing it.
        ReqOrderBean request = new ReqOrderBean();
        request.setAppId("watermark");
        request.setPageIndex("1");
        request.setPageSize("20");
        SuccOrderUtils.getSuccOrderList(request, context, mVF);

        rechageRecView = findViewById(R.id.rechage_rec_view);
        // One span laid out horizontally gives a single scrolling row of product cards.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        rechageRecView.setLayoutManager(layoutManager);
        rechageAdapter = new RechageProductDataAdapter(this, rechageList);
        // The request is asynchronous and its response calls showXy, which touches the payment
        // buttons looked up further down, so those lookups must finish before the response is
        // handled.
        getProductDataList();
        rechageRecView.setAdapter(rechageAdapter);
        // A product tap resets the price line and the payment options, and clickShowXy clears the
        // agreement checkbox, so the user has to accept again for each product chosen.
        rechageAdapter.setOnItemClickListener(position -> {
            try {
                if (position >= 0 && position < rechageList.size()) {
                    currentPosition = position;
                    updatePriceDesc(rechageList.get(currentPosition));
                    clickShowXy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        rechage_wxpay_btn = findViewById(R.id.rechage_wxpay_btn);
        rechage_alipay_btn = findViewById(R.id.rechage_alipay_btn);
        rechage_wxpay_img = findViewById(R.id.rechage_wxpay_img);
        rechage_alipay_img = findViewById(R.id.rechage_alipay_img);
        pay_confirm_btn = findViewById(R.id.pay_confirm_btn);
        pay_price = findViewById(R.id.pay_price);
        pay_discount = findViewById(R.id.pay_discount);


        rechage_wxpay_btn.setOnClickListener(this);
        rechage_alipay_btn.setOnClickListener(this);
        pay_confirm_btn.setOnClickListener(this);
    }

    /**
     * Confirm is guarded three ways in order: the 2.5 s debounce, an init check for the chosen
     * method, then the agreement checkbox; only after all three does toPay run.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: //返回
                supportFinishAfterTransition();
                break;
            case R.id.pay_confirm_btn:
                // Debounce example: a tap at 10000 ms is accepted, a tap at 11000 ms is dropped
                // because the gap of 1000 is not over 2500, and a tap at 12600 ms is accepted. The
                // timestamp is stored before the later checks, so a tap rejected by them still
                // blocks taps for 2.5 s.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                } else {
                    return;
                }
                // The empty branches are pass-throughs: the flow continues only when the SDK for
                // the selected method is initialized (either WeChat flag for type 1, the Alipay
                // flag for type 2), and every other combination shows the network error and stops.
                if ((InitPayConfig.WX_INIT_FLAG || InitPayConfig.WX_H5_INIT_FLAG) && payType == 1) {

                } else if (InitPayConfig.ALI_INIT_FLAG && payType == 2) {

                } else {
                    promptDialog.showError("请检查网络后重启应用");
                    return;
                }
                //判断是否勾选协议 然后跳转
                if (cb.isChecked()) {
                    toPay(payType);
                } else {
                    Toast.makeText(this, "请先勾选相关协议", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rechage_wxpay_btn:

                // The field is updated together with the icon highlight, so the confirm handler
                // and toPay read the user's last explicit choice.
                payType = 1;
                updatePayChoose(payType);
                break;
            case R.id.rechage_alipay_btn:

                payType = 2;
                updatePayChoose(payType);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    /**
     * Sets up the payment options for the product at currentPosition after products load. Sign
     * type 1 shows the subscription agreement and renewal text and hides WeChat, leaving only
     * Alipay, which is selected when available. Any other sign type shows the service agreement,
     * offers WeChat if either WeChat flag is set, and falls back to selecting Alipay when neither
     * is.
     */
    private void showXy() {

        if (rechageList.get(currentPosition).getSignType() == 1) {
            tv_fwxy.setVisibility(View.GONE);
            tv_dyxy.setVisibility(View.VISIBLE);
            rechage_wxpay_btn.setVisibility(View.GONE);
            tv_next.setVisibility(View.VISIBLE);
            // If Alipay is not initialized either, both payment buttons end up hidden for a
            // sign-type-1 product, and the confirm gate in onClick then rejects the tap.
            if (InitPayConfig.ALI_INIT_FLAG) {
                payType = 2;
                updatePayChoose(payType);
                rechage_alipay_btn.setVisibility(View.VISIBLE);
            } else {
                rechage_alipay_btn.setVisibility(View.GONE);
            }
        } else {
            tv_fwxy.setVisibility(View.VISIBLE);
            tv_dyxy.setVisibility(View.GONE);
            tv_next.setVisibility(View.GONE);
            if (InitPayConfig.WX_INIT_FLAG || InitPayConfig.WX_H5_INIT_FLAG) {
                rechage_wxpay_btn.setVisibility(View.VISIBLE);
                // Only the icon highlight is set here; payType keeps whatever value it already
                // had.
                updatePayChoose(1);
                if (InitPayConfig.ALI_INIT_FLAG) {
                    rechage_alipay_btn.setVisibility(View.VISIBLE);
                } else {
                    rechage_alipay_btn.setVisibility(View.GONE);
                }
            } else {
                rechage_wxpay_btn.setVisibility(View.GONE);
                if (InitPayConfig.ALI_INIT_FLAG) {
                    payType = 2;
                    rechage_alipay_btn.setVisibility(View.VISIBLE);
                    updatePayChoose(payType);
                } else {
                    rechage_alipay_btn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same visibility rules as showXy, run on a product tap. It also clears the agreement checkbox
     * and, in the WeChat-available branch, leaves the current highlight and payType untouched
     * instead of highlighting WeChat.
     */
    private void clickShowXy() {
        cb.setChecked(false);

        if (rechageList.get(currentPosition).getSignType() == 1) {
            tv_fwxy.setVisibility(View.GONE);
            tv_dyxy.setVisibility(View.VISIBLE);
            tv_next.setVisibility(View.VISIBLE);
            rechage_wxpay_btn.setVisibility(View.GONE);
            if (InitPayConfig.ALI_INIT_FLAG) {
                payType = 2;
                updatePayChoose(payType);
                rechage_alipay_btn.setVisibility(View.VISIBLE);
            } else {
                rechage_alipay_btn.setVisibility(View.GONE);
            }
        } else {
            tv_fwxy.setVisibility(View.VISIBLE);
            tv_dyxy.setVisibility(View.GONE);
            tv_next.setVisibility(View.GONE);
            if (InitPayConfig.WX_INIT_FLAG || InitPayConfig.WX_H5_INIT_FLAG) {
                rechage_wxpay_btn.setVisibility(View.VISIBLE);
                if (InitPayConfig.ALI_INIT_FLAG) {
                    rechage_alipay_btn.setVisibility(View.VISIBLE);
                } else {
                    rechage_alipay_btn.setVisibility(View.GONE);
                }
            } else {
                rechage_wxpay_btn.setVisibility(View.GONE);
                if (InitPayConfig.ALI_INIT_FLAG) {
                    payType = 2;
                    rechage_alipay_btn.setVisibility(View.VISIBLE);
                    updatePayChoose(payType);
                } else {
                    rechage_alipay_btn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Drives the selected state of the two icons; any value other than 2 highlights WeChat, so an
     * unexpected type is shown as WeChat.
     */
    private void updatePayChoose(int payType) {
        if (payType == 1) {
            rechage_wxpay_img.setSelected(true);
            rechage_alipay_img.setSelected(false);
        } else if (payType == 2) {
            rechage_wxpay_img.setSelected(false);
            rechage_alipay_img.setSelected(true);
        } else {
            rechage_wxpay_img.setSelected(true);
            rechage_alipay_img.setSelected(false);
        }
    }

    /**
     * Requests products with use type "0" for this app. On a successful response with a non-empty
     * list it replaces rechageList, shows the first item's price, refreshes the adapter and
     * payment options, and sets the renewal caption. An empty list, a failed response or a request
     * error leaves the screen unchanged.
     */
    public void getProductDataList() {
        try {
            ReqRechageBean bean = new ReqRechageBean();
            bean.setUseType("0");
            bean.setAppId("watermark");
            RequestGetProductInfo.getData(bean, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    String result = ResponseBaseUtils.getRealResponse(response);
                    if (ResponseUtils.isSuccess(result)) {
                        RespRechageBean respRechageBean = new Gson().fromJson(result, RespRechageBean.class);
                        if (respRechageBean.getData() != null) {
                            if (respRechageBean.getData().size() > 0) {
                                rechageList = respRechageBean.getData();
                                // Shows item 0's price regardless of currentPosition, matching the
                                // default selection when the list first arrives.
                                updatePriceDesc(rechageList.get(0));
                                rechageAdapter.updateData(respRechageBean.getData());

                                showXy();

                                // Every sign-type-1 item overwrites the caption, so the last such
                                // item in server order supplies the monthly price, e.g. a single
                                // amount of 15 gives "体验结束后15元/月" followed by the price_next
                                // string.
                                for (RechageBean item : rechageList) {
                                    if (item.getSignType() == 1) {
                                        tv_next.setText("体验结束后" + item.getSingleAmount() + "元/月" + RechangeActivity.this.getResources().getString(R.string.price_next));
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Shows the sale price and the saving between list price and sale price.
     */
    private void updatePriceDesc(RechageBean rechageBean) {
        pay_price.setText("¥" + rechageBean.getSalePrice());
        // The subtraction is done in BigDecimal and rounded half-up to two decimals before
        // converting back to double. For example, a price of 39.9 and a sale price of 19.9 give
        // 20.00, which prints as 20.0 because the double drops trailing zeros.
        double discount = new BigDecimal(rechageBean.getPrice()).subtract(new BigDecimal(rechageBean.getSalePrice())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        pay_discount.setText("已优惠 ¥" + discount);
    }

    /**
     * 支付
     */
    private void toPay(int payType) {
        // Not logged in leads to the login screen and returns, so the user has to tap confirm
        // again once logged in. Otherwise an order is created for the selected product and the
        // response is routed by payType: a WeChat web URL, the native WeChat SDK, or Alipay. Any
        // exception thrown while building or sending the request shows the generic failure prompt.
        try {
            if (!ResponseUtils.isLogin()) {
                authLogin();
                return;
            }
            if (rechageList == null || rechageList.size() == 0) {
                promptDialog.showError("获取不到支付产品");
            }
            // The bounds check means nothing is requested when the list is empty or the index is
            // out of range.
            if (currentPosition >= 0 && currentPosition < rechageList.size()) {
                RechageBean rechageBean = rechageList.get(currentPosition);

                ReqOrderBean bean1 = new ReqOrderBean();
                // The payType parameter shadows the field, and the callback below captures this
                // value, so switching the method while the order request is in flight does not
                // change which payment path runs.
                bean1.setPayType(payType);
                bean1.setProductId(rechageBean.getProductId());
                bean1.setAppId("watermark");
                bean1.setToken(ResponseUtils.getUserToken());
                // The channel is read from SharedPreferences, with "huawei" as the default here,
                // while authLogin uses "Umeng" as its default for the same key.
                bean1.setChannelNumber(SPUtils.getInstance().getString("app_channel_no", "huawei"));
                RequestGetOrderInfo.getData(bean1, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String result = ResponseBaseUtils.getRealResponse(response);
                        if (EmptyUtils.isNotEmpty(result)) {
                            RespCommon respCommon = new Gson().fromJson(result, RespCommon.class);
                            //判断支付状态码
                            if (respCommon != null && "0".equals(respCommon.getCode())) {
                                RespOrderBean orderBean = new Gson().fromJson(result, RespOrderBean.class);
                                if (payType == 1) { //微信支付
                                    // A non-blank web payment URL takes the in-app web page route
                                    // with request code 2184, which onActivityResult handles by
                                    // refreshing login and user info. A blank URL hands the order
                                    // to the native WeChat SDK instead.
                                    if (!StringUtils.isTrimEmpty(orderBean.getData().getMwebUrl())) {
                                        Intent intent = new Intent(context, PayWebBaseActivity.class);
                                        intent.putExtra("appId", "watermark");
                                        intent.putExtra("title", "正在支付...");
                                        intent.putExtra("url", orderBean.getData().getMwebUrl());
                                        intent.putExtra("outTradeNo", orderBean.getData().getOutTradeNo());
                                        intent.putExtra("domain", orderBean.getData().getPayDomain());
                                        intent.putExtra("requestCode", 2184);
                                        intent.putExtra("resultKey", "resultKey");
                                        startActivityForResult(intent, 2184);
                                    } else {
                                        WXPayUtil.startPay(orderBean, rechageBean);
                                    }
                                } else if (payType == 2) { //支付宝支付
                                    // The listener is called back by AlipayUtils once the payment
                                    // finishes. On success the order is reported by its prepay id
                                    // and the login state is updated before the dialog is shown.
                                    // On error only the failure dialog is shown.
                                    new AlipayUtils(RechangeActivity.this, new NotifyListener() {
                                        @Override
                                        public void success(Object result) {
                                            AlipayUtils.notifyOrder(orderBean.getData().getPrepayid());
                                            ResponseUtils.updateLogin();
                                            // Informational dialogs like this one have empty
                                            // confirm and cancel listeners, so closing them leaves
                                            // the screen unchanged.
                                            new XPopup.Builder(context).asConfirm("提示", "支付成功", "", "确定", new OnConfirmListener() {
                                                        @Override
                                                        public void onConfirm() {

                                                        }
                                                    }, new OnCancelListener() {
                                                        @Override
                                                        public void onCancel() {

                                                        }
                                                    }
                                                    , false).show();
                                        }

                                        @Override
                                        public void error(Object result) {
                                            new XPopup.Builder(context).asConfirm("提示", "支付失败", "", "确定", new OnConfirmListener() {
                                                        @Override
                                                        public void onConfirm() {

                                                        }
                                                    }, new OnCancelListener() {
                                                        @Override
                                                        public void onCancel() {

                                                        }
                                                    }
                                                    , false).show();
                                        }
                                    }).startPay(orderBean, rechageBean);
                                }
                            } else {
                                new XPopup.Builder(context).asConfirm("提示", "" + respCommon.getMsg(), "", "确定", new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {

                                            }
                                        }, new OnCancelListener() {
                                            @Override
                                            public void onCancel() {

                                            }
                                        }
                                        , false).show();
                            }
                        } else {
                            // Reached when the unwrapped response is empty, which means no order
                            // data could be parsed.
                            new XPopup.Builder(context).asConfirm("提示", "支付异常,请稍微重试", "", "确定", new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {

                                        }
                                    }, new OnCancelListener() {
                                        @Override
                                        public void onCancel() {

                                        }
                                    }
                                    , false).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            promptDialog.showError("支付失败，请稍后重试");
        }
    }

    /**
     * Opens the shared login screen with request code 2457; onActivityResult reads the token it
     * returns under "resultKey".
     */
    public void authLogin() {
        Intent intent = new Intent(this, LoginBaseActivity.class);
        intent.putExtra("myAppId", "watermark");
        intent.putExtra("requestCode", 2457);
        intent.putExtra("resultKey", "resultKey");
        intent.putExtra("channelNo", SPUtils.getInstance().getString("app_channel_no", "Umeng"));
        // The app version is a fixed string passed to the login screen, not read from the package.
        intent.putExtra("appVersion", "1.1.7");
        intent.putExtra("platform", "android");
        startActivityForResult(intent, 2457);
    }

    /**
     * Sends third-party authorization data to the server. On success it stores the returned token,
     * marks the user data for update and loads user info. On failure it shows the server's message
     * in a dialog when there is one, and otherwise shows a generic prompt.
     */
    private void sendLogin(ReqLoginBean bean) {
        try {
            bean.setAppId("watermark");
            RequestLogin.login(bean, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    promptDialog.showError("登录失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    String result = ResponseBaseUtils.getRealResponse(response);
                    if (ResponseUtils.isSuccess(result)) {
                        promptDialog.showSuccess("登录成功");
                        RespLoginBean respLoginBean = new Gson().fromJson(result, RespLoginBean.class);
                        ResponseUtils.setUserToken(respLoginBean.getData());
                        ResponseUtils.setUserDataUpdate("1");
                        getUserInfo();
                    } else {
                        RespCommon respCommon = new Gson().fromJson(result, RespCommon.class);
                        if (StringUtils.isEmpty(respCommon.getMsg())) {
                            promptDialog.showError("登录失败");
                        } else {
                            // The loading prompt is dismissed before the dialog so the two are not
                            // shown together.
                            promptDialog.dismiss();
                            new XPopup.Builder(context).asConfirm("提示", respCommon.getMsg(), "", "确定", () -> {
                                    }, () -> {

                                    }
                                    , false).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so the Umeng share SDK can finish any authorization flow that returned
        // through this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // A null intent means the launched screen returned no data, so both branches are skipped.
        // Login (2457) stores the token only when it is non-empty. Web payment (2184) always
        // refreshes login state and user info.
        if (requestCode == 2457 && data != null) {
            try {
                String token = data.getStringExtra("resultKey");
                if (!StringUtils.isEmpty(token)) {
                    ResponseUtils.setUserToken(token);
                    getUserInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2184 && data != null) {
            try {
                ResponseUtils.updateLogin();
                getUserInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless a token is stored. On success it saves the name, avatar, user type and
     * end date through ResponseUtils and then redraws the header. A network error logs the user
     * out, while a non-success response leaves the stored state as it is.
     */
    private void getUserInfo() {
        try {
            if (ResponseUtils.isLogin()) {
                ReqUser reqUser = new ReqUser();
                reqUser.setAppId("watermark");
                reqUser.setToken(ResponseUtils.getUserToken());
                RequestGetUserInfo.getUserInfo(reqUser, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ResponseUtils.loginOut();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String result = ResponseBaseUtils.getRealResponse(response);
                        if (ResponseUtils.isSuccess(result)) {
                            RespUserInfoBean infoBean = new Gson().fromJson(result, RespUserInfoBean.class);
                            RespUserInfoBean.UserInfo userInfo = infoBean.getData();
                            rechage_user_name.setText(userInfo.getUserName());
                            ResponseUtils.setUserName(userInfo.getUserName());
                            ResponseUtils.setUserAvatar(userInfo.getAvatar());
                            // These values must be stored before setUserInfo runs, because it
                            // decides VIP status and remaining days through ResponseUtils rather
                            // than from userInfo.
                            ResponseUtils.setUserType(userInfo.getUserType());
                            ResponseUtils.setExpiresDate(userInfo.getEndDate());
                            setUserInfo(userInfo);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUserInfo(RespUserInfoBean.UserInfo userInfo) {
        rechage_user_name.setText(userInfo.getUserName());
        // The VIP badge is shown only when the pay flag from InitAdConfig is on; the image chosen
        // below only matters when it is visible.
        if (InitAdConfig.isOpenPayFlag()) {
            iv_vip_tip.setVisibility(View.VISIBLE);
        } else {
            iv_vip_tip.setVisibility(View.GONE);
        }

        // An empty avatar URL falls back to the bundled default image.
        if (!StringUtils.isEmpty(userInfo.getAvatar())) {
            Glide.with(this).load(userInfo.getAvatar()).fitCenter().into(my_user_head);
        } else {
            Glide.with(this).load(R.mipmap.default_avatar).fitCenter().into(my_user_head);
        }

        if (ResponseUtils.isVipUser()) {
            iv_vip_tip.setImageResource(R.mipmap.vip);
            rechage_vip_desc.setText("你的会员还剩" + ResponseUtils.getExpiresDateDays() + "天");
        } else {
            iv_vip_tip.setImageResource(R.mipmap.vip_no);
            rechage_vip_desc.setText("您还不是会员哦~");
        }
    }


    /**
     * Runs on every return to the screen, including after login or payment, so the header reflects
     * the current login state. Logged-out users see a login prompt and no VIP badge.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!ResponseUtils.isLogin()) {
            rechage_user_name.setText("登录/注册");
            rechage_vip_desc.setText("登录查看更多");
            iv_vip_tip.setVisibility(View.GONE);
            Glide.with(this).load(R.mipmap.default_avatar).fitCenter().into(my_user_head);
        } else {
            getUserInfo();
        }
    }


    /**
     * Assigned in onCreate; declared here so the authorization listener below can use it.
     */
    private PromptDialog promptDialog;
    /**
     * Authorization callbacks for the Umeng share SDK. A successful authorization is turned into a
     * login request through sendLogin, and the loading prompt opened in onStart is dismissed on
     * every outcome.
     */
    UMAuthListener umAuthListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            promptDialog.showLoading("正在登录中...");
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            promptDialog.dismiss();
            // The auth type defaults to "2", so WeChat and any platform other than QQ are sent as
            // "2", and QQ is sent as "3".
            String authType = "2";
            if ("QQ".equals(platform.toString())) {

                authType = "3";
            } else if ("WEIXIN".equals(platform.toString())) {

                authType = "2";
            }

            //授权成功,统一处理
            ReqLoginBean loginAuthBean = ResponseUtils.getUserInfo(data, authType);

            //将用户信息传输到服务器
            sendLogin(loginAuthBean);
        }

        /**
         * @desc 授权错误的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            promptDialog.dismiss();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            promptDialog.dismiss();
        }
    };
}
