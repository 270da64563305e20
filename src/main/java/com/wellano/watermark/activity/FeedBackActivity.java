/*
 * Collects feedback text and an optional contact, then posts them with the user token through a
 * Retrofit client that is built anew on each submit. onCreate lays out the form and the prompt
 * dialog, and onClick routes the back arrow and the submit button. submit validates the form,
 * disables the button, enqueues the call and handles the reply. On success it shows a prompt and
 * finishes after 1.5 s; otherwise it re-enables the button and shows an error.
 */
package com.wellano.watermark.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.wellano.watermark.R;
import com.wellano.watermark.api.AppService;
import com.wellano.watermark.base.system.StatusBarUtil;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.bean.UseCardResponse;
import com.wellano.watermark.util.EmptyUtils;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Feedback or complaint form: content (required) and contact, sent with the user token to the app
 * backend. A sent form prompts success and closes the screen.
 */
public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private EditText et_content, et_contact;
    private TextView tv_submit;
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        StatusBarUtil.setNavbarColor(this);
        StatusBarUtil.setStatusBar(this, R.color.color_FFFFFF);
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000);
        initView();
    }

    private void initView() {
        StatusBarUtil.setMyBarHeight(findViewById(R.id.my_topbar), this);
        ivBack = findViewById(R.id.iv_back);
        et_content = findViewById(R.id.et_content);
        et_contact = findViewById(R.id.et_contact);
        tv_submit = findViewById(R.id.tv_submit);
        ivBack.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the submit button have this activity as their listener, so any
        // other id falls through with no action.
        switch (v.getId()) {
            case R.id.iv_back:
                supportFinishAfterTransition();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // Both fields are trimmed, so content of only spaces counts as empty. The contact is not
        // checked and may be sent as an empty string.
        String content = et_content.getText().toString().trim();
        String contact = et_contact.getText().toString().trim();
        if (EmptyUtils.isEmpty(content)) {
            promptDialog.showInfo("请输入反馈内容");
            return;
        }
        // Guards against a second send while the first is running.
        tv_submit.setEnabled(false);
        promptDialog.showLoading("提交中...");
        // A new OkHttp client and Retrofit instance are built on every submit, and the logging
        // interceptor at BODY level prints whole requests and replies.
        HttpLoggingInterceptor apiService = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder apiBuilder = new OkHttpClient.Builder().addInterceptor(apiService);
        Retrofit apiRetrofit = new Retrofit.Builder()
                .baseUrl("https://app.backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(apiBuilder.build())
                .build();
        AppService appService = apiRetrofit.create(AppService.class);
        // The token is read from ResponseUtils at send time. The UseCardResponse type is used only
        // for its code field here.
        Call<UseCardResponse> feedback = appService.postFeedback(ResponseUtils.getUserToken(), content, contact);
        feedback.enqueue(new Callback<UseCardResponse>() {
            @Override
            public void onResponse(Call<UseCardResponse> call, Response<UseCardResponse> response) {
                UseCardResponse body = response.body();
                // The null check on the code comes first because comparing a null Integer with 0
                // would throw when it is unboxed. A non-2xx reply has a null body, so it also
                // counts as a failure.
                boolean ok = body != null && body.getCode() != null && body.getCode() == 0;
                // Retrofit calls back on the main thread on a device; runOnUiThread keeps that true
                // wherever it runs.
                runOnUiThread(() -> {
                    if (ok) {
                        promptDialog.showSuccess("提交成功，感谢您的反馈");
                        // Closes once the success prompt has been seen.
                        new Handler().postDelayed(() -> finish(), 1500);
                    } else {
                        // Only a failure re-enables the button. After success it stays disabled
                        // until the delayed finish closes the screen.
                        tv_submit.setEnabled(true);
                        promptDialog.showError("提交失败");
                    }
                });
            }

            @Override
            public void onFailure(Call<UseCardResponse> call, Throwable t) {
                // Network errors and replies that cannot be converted arrive here and get the same
                // recovery as a rejected reply.
                runOnUiThread(() -> {
                    tv_submit.setEnabled(true);
                    promptDialog.showError("提交失败");
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back uses the same transition-aware finish as the arrow.
        supportFinishAfterTransition();
    }
}
