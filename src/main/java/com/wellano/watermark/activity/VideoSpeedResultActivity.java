/*
 * Plays the processed video passed in as a Parcelable Uri and lets the user save it to storage,
 * gated by a usage allowance from a remote service. Each onResume fetches the allowance and stores
 * the card id and remaining count, which the save button then reads. When the pay flag is on, VIP
 * users save freely; other users need a positive count, and a card-use request is posted after
 * saving, or else they are sent to RechangeActivity. With the pay flag off, saving always goes
 * ahead.
 */
package com.wellano.watermark.activity;

import android.content.Context;
import android.content.Intent;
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

public class VideoSpeedResultActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "VideoReversalHandlerActivity";
    private VideoView videoView;
    private int duration;
    private Context mContext;
    private PromptDialog promptDialog;
    private ImageView ivBack;
    private TextView save_submit;
    /**
     * allNum is the remaining uses (max minus used) and fucId the card id from the latest
     * getCardNum response; both stay 0 until a response with code 0 arrives.
     */
    private int allNum;
    private int fucId;
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_speed_result);

        mContext = this;

        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000L);

        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.video_loader);
        loadData();
        save_submit = findViewById(R.id.save_submit);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        save_submit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running on every resume refreshes the count after a card use or after returning from
        // RechangeActivity.
        getCardNum();
    }

    private void loadData() {
        try {
            // Expects a Uri Parcelable under "data", as VideoSpeedHandlerActivity sends it.
            uri = getIntent().getParcelableExtra("data");
            videoView.setVideoURI(uri);
            videoView.start();
            videoView.setOnPreparedListener((mp) -> {
                duration = (mp.getDuration() / 1000);
                Log.d(TAG, "duration" + duration);
                mp.setLooping(true);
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
                if (InitAdConfig.isOpenPayFlag()) {
                    if (ResponseUtils.isVipUser()) {
                        saveFile();
                    } else {
                        // allNum is set only when getCardNum answers, so a tap before that finds 0
                        // and opens RechangeActivity. The count is not lowered here; the next
                        // getCardNum call reflects the used card.
                        if (allNum > 0) {
                            saveFile();
                            postUseCard();
                        } else {
                            startActivity(new Intent(this, RechangeActivity.class));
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
            // A null uri leaves the method with no message. UriUtils turns the URI into a File
            // before MyFileUtils saves it; any exception shows the failure prompt instead of the
            // success one.
            if (uri != null) {
                File file = UriUtils.uri2File(uri);
                MyFileUtils.saveVideo(mContext, file);
                promptDialog.showSuccess("保存成功");
            }
        } catch (Exception e) {
            promptDialog.showError("保存失败");
            e.printStackTrace();
        }
    }


    /*获取次数*/
    private void getCardNum() {
        // A new client with full-body logging is built on every call, pointed at a fixed base URL.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClientBuilder.build())
                .build();

        AppService appService = retrofit.create(AppService.class);

        appService.getCardNum(ResponseUtils.getUserToken()).enqueue(new Callback<RequestCardBody>() {

            @Override
            public void onResponse(Call<RequestCardBody> call, Response<RequestCardBody> response) {
                // On Android, Retrofit delivers this callback on the main thread, so the fields
                // are written on the same thread where onClick reads them.
                RequestCardBody numberBody = response.body();
                if (numberBody != null) {
                    if (numberBody.getCode() == 0) {
                        // getData is serialized back to JSON and parsed as DataDTO to get a typed
                        // object; allNum is max minus used, e.g. 10 and 3 give 7. A null body or a
                        // nonzero code leaves the previous values.
                        RequestCardBody.DataDTO dataDTO = JSON.parseObject(JSON.toJSONString(numberBody.getData()), RequestCardBody.DataDTO.class);
                        fucId = dataDTO.getId();
                        allNum = (dataDTO.getMaxNum() - dataDTO.getUseNum());
                    }
                }
            }

            // Network failures are ignored, leaving allNum and fucId as they were.
            @Override
            public void onFailure(Call<RequestCardBody> call, Throwable t) {
            }
        });
    }

    private void postUseCard() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClientBuilder.build())
                .build();

        AppService appService = retrofit.create(AppService.class);

        // Reports one use of card fucId with the user token, a fixed version string and the
        // channel number saved in preferences, falling back to a default when none is stored.
        appService.postUseCardNum(ResponseUtils.getUserToken(),
                "1.1.7", SPUtils.getInstance().getString("app_channel_no", "huawei"),
                fucId).enqueue(new Callback<UseCardResponse>() {
            @Override
            public void onResponse(Call<UseCardResponse> call, Response<UseCardResponse> response) {
                UseCardResponse response1 = response.body();
                if (response1 != null) {
                    if (response1.getCode() == 0) {

                    }

                }
            }

            @Override
            public void onFailure(Call<UseCardResponse> call, Throwable t) {
            }
        });
    }
}
