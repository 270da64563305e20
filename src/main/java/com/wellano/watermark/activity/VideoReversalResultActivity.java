/*
 * Shows a video passed in as a Uri extra, playing it in a loop, and lets the user save it to
 * storage through MyFileUtils.saveVideo. Saving is gated: when InitAdConfig.isOpenPayFlag() is
 * true, users who are not VIP may save only while allNum is above zero, and are otherwise sent to
 * RechangeActivity. getCardNum runs on every onResume and asynchronously fills fucId and allNum
 * from the server's card record. postUseCard then reports a use against that fucId after each
 * gated save, so the gate depends on getCardNum having completed first.
 */
package com.wellano.watermark.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UriUtils;
import com.wellano.watermark.R;
import com.wellano.watermark.api.AppService;
import com.wellano.watermark.bean.RequestCardBody;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.bean.UseCardResponse;
import com.wellano.watermark.config.InitAdConfig;
import com.wellano.watermark.util.MyFileUtils;

import java.io.File;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VideoReversalResultActivity extends AppCompatActivity implements View.OnClickListener {
    private PromptDialog promptDialog;
    private ImageView ivBack;
    private VideoView videoView;
    private TextView save_submit;
    private Uri uri;
    private int duration;
    private String TAG = "VideoReversalHandlerActivity";
    private Context mContext;

    /**
     * Remaining uses, computed as maxNum minus useNum from the last successful getCardNum
     * response; it stays 0 until a response arrives, so a non-VIP user who taps save before then
     * is routed to RechangeActivity.
     */
    private int allNum;
    /**
     * Card record id from getCardNum, sent by postUseCard; 0 until the first successful response.
     */
    private int fucId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_reversal_result);
        mContext = this;
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000);
        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.video_loader);
        // loadData touches only videoView, so it can run before the buttons are looked up.
        loadData();
        save_submit = findViewById(R.id.save_submit);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        save_submit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the card count each time the screen returns to the front, for example after
        // coming back from RechangeActivity, so allNum reflects changes made while hidden.
        getCardNum();
    }

    private void loadData() {
        try {
            // A missing "data" extra leaves uri null, which makes saveFile a no-op while playback
            // simply has nothing to show.
            uri = getIntent().getParcelableExtra("data");
            videoView.setVideoURI(uri);
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Milliseconds to whole seconds with truncation, e.g. 4500 ms gives 4.
                    duration = mp.getDuration() / 1000;
                    Log.d(TAG, "duration" + duration);
                    mp.setLooping(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                supportFinishAfterTransition();
                break;
            case R.id.save_submit:
                // Three paths: pay flag off saves freely, VIP users save freely, and everyone else
                // needs allNum above zero.
                if (InitAdConfig.isOpenPayFlag()) {
                    if (ResponseUtils.isVipUser()) {
                        saveFile();
                } else {
                    if (allNum > 0) {
                        saveFile();
                        // saveFile returns no status, so the use is posted whenever this branch
                        // runs; allNum is not reduced here and only changes on the next
                        // getCardNum.
                        postUseCard();
                    } else {
                        Intent rebuild = new Intent(VideoReversalResultActivity.this, RechangeActivity.class);
                        startActivity(rebuild);
                    }
                }
                } else {
                    saveFile();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    private void saveFile() {
        try {
            if (uri != null) {
                // Errors from the Uri-to-File conversion or from saveVideo fall into the catch and
                // show the failure prompt instead of the success one.
                File file = UriUtils.uri2File(uri);
                MyFileUtils.saveVideo(mContext, file);
                promptDialog.showSuccess("保存成功");
            }
        } catch (Exception e) {
            promptDialog.showError("保存失败");
            e.printStackTrace();
        }
    }

    private void getCardNum() {
        // A new logging client and Retrofit instance are built on every call, with full request
        // and response bodies logged.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor).build();
        Retrofit builder = new Retrofit.Builder().baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client).build();
        AppService loginService = builder.create(AppService.class);
        String aToken = ResponseUtils.getUserToken();
        Call<RequestCardBody> call = loginService.getCardNum(aToken);
        call.enqueue(new Callback<RequestCardBody>() {
            @Override
            public void onResponse(Call<RequestCardBody> call, Response<RequestCardBody> response) {
                RequestCardBody codResult = response.body();
                if (codResult != null) {
                    int code = codResult.getCode();
                    if (code == 0) {
                        // getData is serialised back to JSON text and parsed as DataDTO so its
                        // fields can be read as typed values.
                        RequestCardBody.DataDTO data = JSON.parseObject(JSON.toJSONString(codResult.getData()), RequestCardBody.DataDTO.class);
                        fucId = data.getId();
                        var maxNum = data.getMaxNum();
                        var useNum = data.getUseNum();
                        // Example: maxNum 10 and useNum 3 give allNum 7; if useNum exceeds maxNum
                        // the result is negative and the save gate stays closed.
                        allNum = maxNum - useNum;
                    }
                }
            }

            // A failed request leaves fucId and allNum at their previous values.
            @Override
            public void onFailure(Call<RequestCardBody> call, Throwable t) {
            }
        });
    }

    private void postUseCard() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor).build();
        Retrofit builder = new Retrofit.Builder().baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client).build();
        AppService loginService = builder.create(AppService.class);
        String aToken = ResponseUtils.getUserToken();
        String buildVersionName = "1.1.7";
        // Channel code comes from the "app_channel_no" preference, with a fixed default when
        // unset.
        String code = SPUtils.getInstance().getString("app_channel_no", "huawei");
        int id = fucId;
        Call<UseCardResponse> call = loginService.postUseCardNum(aToken, buildVersionName, code, id);
        call.enqueue(new Callback<UseCardResponse>() {
            @Override
            public void onResponse(Call<UseCardResponse> call, Response<UseCardResponse> response) {
                UseCardResponse codResult = response.body();
                if (codResult != null) {
                    // The response code is read, but no field changes here; the local count is
                    // refreshed only through getCardNum.
                    int code = codResult.getCode();
                }
            }

            @Override
            public void onFailure(Call<UseCardResponse> call, Throwable t) {
            }
        });
    }

}
