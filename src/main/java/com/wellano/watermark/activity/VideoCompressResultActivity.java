/*
 * Plays the video whose Uri arrives as the Parcelable "data" extra on a loop, and lets the user
 * save it to the device behind a paid-card check. Each onResume restarts playback and calls
 * getCardNum, which fills allNum and fucId from the server without blocking. The save button reads
 * allNum as it stands at that moment. When payments are on, VIP users save freely. Others with
 * uses left save and then report the use of card fucId through postUseCard, and the rest are sent
 * to RechangeActivity.
 */
package com.wellano.watermark.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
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

/**
 * 视频压缩保存界面
 *
 */
public class VideoCompressResultActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "VideoCompressHandlerActivity";
    private VideoView videoView;
    /**
     * Read once from the "data" extra; saveFile does nothing while it is null.
     */
    private Uri uri;
    private TextView save_submit;
    private PromptDialog promptDialog;
    private ImageView ivBack;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compress_result);
        mContext = this;
        promptDialog = new PromptDialog(this);
        //设置弹窗动画时长
        promptDialog.setViewAnimDuration(1000);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        videoView = findViewById(R.id.video_loader);
        save_submit = findViewById(R.id.save_submit);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        save_submit.setOnClickListener(this);
        uri = getIntent().getParcelableExtra("data");
        loadData();
    }

    /**加载视频
     * */
    private void loadData() {
        try {

            videoView.setVideoURI(uri);
            // After the first play-through this listener restarts the player and turns looping on,
            // so later passes repeat inside the player; a setup exception is only printed.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.start();
                    mp.setLooping(true);//设置播放模式 无限播放
                }
            });

            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                supportFinishAfterTransition();
                break;
            case R.id.save_submit:
                // Example of the three paths: with payments off the file is always saved. With
                // payments on, a VIP user saves without spending a card. A non-VIP user with
                // allNum 3 saves and posts one use, and one with allNum 0 is sent to
                // RechangeActivity instead.
                if (InitAdConfig.isOpenPayFlag()) {
                    if (ResponseUtils.isVipUser()){
                        saveFile();
                    }else {
                        if (allNum>0){
                            saveFile();
                            // saveFile returns no result, so the use is posted after any save
                            // attempt. allNum is not lowered here; it changes only when a
                            // getCardNum response arrives.
                            postUseCard();
                        }else {
                            startActivity(new Intent(this,RechangeActivity.class));
                        }
                    }
                }else {
                    saveFile();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including coming back from RechangeActivity, so the
        // card count is fetched again and playback resumes.
        videoView.start();
        getCardNum();

    }

    /**
     * @Description 保存文件
     */
    private void saveFile() {
        try {
            if (uri != null) {
                // An exception from converting the Uri or from MyFileUtils.saveVideo skips the
                // success prompt and shows the failure prompt instead.
                File file = UriUtils.uri2File(uri);
                MyFileUtils.saveVideo(mContext, file);
                promptDialog.showSuccess("保存成功");
            }
        } catch (Exception e) {
            promptDialog.showError("保存失败");
            e.printStackTrace();
        }


    }
    //第一次拉取卡的数量
    private int allNum;
    /**
     * allNum holds the uses left, maxNum minus useNum, and fucId is the card id that postUseCard
     * sends; both stay 0 until a getCardNum response with code 0 arrives.
     */
    private int fucId;

    /**
     * Builds a new Retrofit client with body-level request logging on each call and fetches the
     * card record for the user token. On Android, Retrofit delivers the callback on the main
     * thread, the same thread onClick reads the fields on. A null body, a non-zero code or a
     * failure leaves the earlier values in place.
     */
    private void getCardNum() {
        //日志显示级别
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(level);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(loggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
        AppService appService = retrofit.create(AppService.class);
        Call<RequestCardBody> call = appService.getCardNum(ResponseUtils.getUserToken());
        call.enqueue(new Callback<RequestCardBody>() {
            @Override
            public void onResponse(Call<RequestCardBody> call, Response<RequestCardBody> response) {
                RequestCardBody requestCardBody = response.body();
                if (requestCardBody != null && requestCardBody.getCode() == 0) {
                    // Round-trips getData through JSON text to get a typed DataDTO; for example,
                    // maxNum 10 and useNum 7 give allNum 3.
                    RequestCardBody.DataDTO data = com.alibaba.fastjson.JSON.parseObject(JSON.toJSONString(requestCardBody.getData()), RequestCardBody.DataDTO.class);
                    fucId = data.getId();
                    allNum = data.getMaxNum() - data.getUseNum();
                }
            }

            @Override
            public void onFailure(Call<RequestCardBody> call, Throwable t) {

            }
        });

    }

    /*使用卡次数*/
    private void postUseCard() {
        //日志显示级别
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(level);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(loggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
        AppService appService = retrofit.create(AppService.class);
        // Sends the token, a fixed version string, the channel stored under app_channel_no (or its
        // default) and fucId; the reply's code is read but changes no state.
        Call<UseCardResponse> call = appService.postUseCardNum(ResponseUtils.getUserToken(), "1.1.7", SPUtils.getInstance().getString("app_channel_no", "huawei"), fucId);
        call.enqueue(new Callback<UseCardResponse>() {
            @Override
            public void onResponse(Call<UseCardResponse> call, Response<UseCardResponse> response) {
                UseCardResponse useCardResponse = response.body();
                if (useCardResponse != null) {
                    int code = useCardResponse.getCode();
                }
            }

            @Override
            public void onFailure(Call<UseCardResponse> call, Throwable t) {

            }
        });

    }
}
