/*
 * Extracts the audio track of a video into an MP3 file in the public Music directory with
 * EpEditor.demuxer, then opens VideoSoundResultActivity with the new file's Uri and name. The
 * intent supplies "data", a Uri string used only for the preview VideoView, and "realPath", the
 * file path given to the demuxer. The preview loops, is paused in onPause and resumes from the
 * stored position in onResume. onResume also calls getCardNum, which sets allNum and fucId; the
 * save button is gated on them when the pay flag is on, and postUseCard reports a use after a
 * gated extraction starts. Demuxer callbacks update the prompt dialog through runOnUiThread.
 */
package com.wellano.watermark.activity;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.wellano.watermark.base.DecimalFormatUtils;
import com.wellano.watermark.bean.AdShowUtils;
import com.wellano.watermark.bean.RequestCardBody;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.bean.UseCardResponse;
import com.wellano.watermark.config.InitAdConfig;

import java.io.File;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VideoSoundHandlerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Key counted through ResponseUtils.addShowTimes once per extraction attempt.
     */
    private String codeKey = AdShowUtils.videoSoundPage;
    private PromptDialog promptDialog;
    private ImageView ivBack;
    private TextView tvSave;
    private VideoView videoView;
    /**
     * Playback position in milliseconds, captured in onPause and restored in onResume; 0 before
     * the first pause.
     */
    private int stopPosition;
    private Uri uri;
    /**
     * File system path of the source video; the demuxer reads from this path, not from uri.
     */
    private String videoPath;
    private int duration;
    private String TAG = "VideoSoundHandlerActivity";
    private Context context;
    private Activity activity;
    /**
     * Absolute output path, chosen before the demuxer starts and read again in onSuccess to build
     * the result intent.
     */
    private String filePath;

    private int allNum;
    private int fucId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_sound);
        promptDialog = new PromptDialog(this);
        activity = this;
        context = this;
        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.video_loader);
        String data = getIntent().getStringExtra("data");
        videoPath = getIntent().getStringExtra("realPath");
        // The preview Uri is parsed from a string extra here, unlike the result screens, which
        // receive a parcelable Uri.
        uri = Uri.parse(data);
        loadData();
        tvSave = findViewById(R.id.tv_save);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    private void getCardNum() {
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
                // A null body, for example from an HTTP error status, leaves the card fields
                // unchanged.
                RequestCardBody codResult = response.body();
                if (codResult != null) {
                    int code = codResult.getCode();
                    if (code == 0) {
                        RequestCardBody.DataDTO data = JSON.parseObject(JSON.toJSONString(codResult.getData()), RequestCardBody.DataDTO.class);
                        fucId = data.getId();
                        var maxNum = data.getMaxNum();
                        var useNum = data.getUseNum();
                        // Example: maxNum 5 and useNum 5 give allNum 0, so a non-VIP save goes to
                        // RechangeActivity while the pay flag is on.
                        allNum = maxNum - useNum;
                    }
                }
            }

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
        String code = SPUtils.getInstance().getString("app_channel_no", "huawei");
        // Uses whatever fucId the last getCardNum stored, or 0 if none has succeeded yet.
        int id = fucId;
        Call<UseCardResponse> call = loginService.postUseCardNum(aToken, buildVersionName, code, id);
        call.enqueue(new Callback<UseCardResponse>() {
            @Override
            public void onResponse(Call<UseCardResponse> call, Response<UseCardResponse> response) {
                UseCardResponse codResult = response.body();
                if (codResult != null) {
                    int code = codResult.getCode();
                }
            }

            @Override
            public void onFailure(Call<UseCardResponse> call, Throwable t) {
            }
        });
    }

    private void loadData() {
        try {
            videoView.setVideoURI(uri);
            // The looping flag can only be set on the MediaPlayer, so it is applied in onPrepared
            // rather than here.
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    duration = mp.getDuration() / 1000;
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
            case R.id.tv_save:
                // Pay flag off or VIP status lets extraction run directly; otherwise allNum above
                // zero is required.
                if (InitAdConfig.isOpenPayFlag()) {
                    if (ResponseUtils.isVipUser()) {
                        executeVideoSounde();
                    } else {
                        if (allNum > 0) {
                            executeVideoSounde();
                            // Called once executeVideoSounde returns, regardless of whether the
                            // listener later reports success or failure.
                            postUseCard();
                        } else {
                            Intent rebuild = new Intent(VideoSoundHandlerActivity.this, RechangeActivity.class);
                            startActivity(rebuild);
                        }
                    }
                } else {
                    executeVideoSounde();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    private File getTempMovieDir() {
        // Creates cacheDir/sound when missing and returns it either way; the mkdirs result is
        // ignored.
        File dir = new File(getCacheDir(), "sound");
        dir.mkdirs();
        return dir;
    }

    private void executeVideoSounde() {
        try {
            promptDialog.showLoading("处理中...");
            File tempMovieDir = getTempMovieDir();
            // The current time in milliseconds makes the base name distinct from one tap to the
            // next.
            String key = "sound_video_" + System.currentTimeMillis();
            File outfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath() + "/" + key + ".mp3");
            // pick a free name by appending an increasing number starting at 1
            for (int i = 0; outfile.exists(); ) {
                // The counter is appended with no separator: if sound_video_123.mp3 exists, the
                // loop tries sound_video_1231.mp3, then sound_video_1232.mp3, until a name is
                // free.
                outfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath() + "/" + key + (++i) + ".mp3");
            }
            filePath = outfile.getAbsolutePath();
            try {
                // The show count is raised before the demuxer runs, so failed extractions are
                // counted too.
                ResponseUtils.addShowTimes(codeKey);
                // Writes the audio of videoPath to filePath as MP3; outcomes and progress arrive
                // only through the listener below.
                EpEditor.demuxer(videoPath,
                        filePath,
                        EpEditor.Format.MP3,
                        new OnEditorListener() {
                            @Override
                            public void onSuccess() {
                                File file = new File(filePath);
                                String name = file.getName();
                                Log.d(TAG, "name = " + file.getPath());
                                Log.d(TAG, "length = " + file.length());
                                Log.d(TAG, "name = " + name);
                                Log.d(TAG, "uri = " + UriUtils.file2Uri(file));
                                // Dialog changes go through runOnUiThread because the listener is
                                // handled as possibly running off the main thread.
                                runOnUiThread(() -> promptDialog.dismiss());
                                Intent intent = new Intent(context, VideoSoundResultActivity.class);
                                // The file Uri is passed as a parcelable extra;
                                // VideoSoundResultActivity reads it with
                                // getParcelableExtra("data"), together with "name".
                                intent.putExtra("data", UriUtils.file2Uri(file));
                                intent.putExtra("name", name);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure() {
                                // A failure shows the error prompt and does not open the result
                                // screen.
                                postError();
                            }

                            @Override
                            public void onProgress(float progress) {
                                // This formatted value is only logged; postLoading formats
                                // progress again with two decimals for the dialog.
                                String s = DecimalFormatUtils.UseApplyPatternMethodFormat("#.###%", progress);
                                Log.d(TAG, "progress=" + s);
                                Log.d(TAG, "progress=" + progress);
                                postLoading(progress);
                            }
                        });
            } catch (Exception e) {
                // Exceptions thrown while starting the demuxer are only printed, so the loading
                // dialog stays up.
                e.printStackTrace();
            }
        } catch (Exception e) {
            // This outer catch covers failures before the demuxer starts, such as showing the
            // dialog or building the output path, and replaces the loading prompt with an error.
            e.printStackTrace();
            promptDialog.showError("异常...");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position has to be read before pause so onResume can seek back to it.
        stopPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks to the saved position (0 on the first resume) and restarts the preview, then
        // refreshes the card count.
        videoView.seekTo(stopPosition);
        videoView.start();
        getCardNum();
    }

    private void postError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because the demuxer listener calls postError.
                promptDialog.showError("处理失败");
            }
        });
    }

    private void postSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promptDialog.showSuccess("处理完成");
            }
        });
    }

    private void postLoading(float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String s = DecimalFormatUtils.UseApplyPatternMethodFormat("#.##%", progress);
                // Each progress callback replaces the loading text with the latest percentage.
                promptDialog.showLoading("已处理" + s);
            }
        });
    }
}
