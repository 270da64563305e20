package com.wellano.watermark.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.blankj.utilcode.util.StringUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.wellano.watermark.R;
import com.wellano.watermark.base.DecimalFormatUtils;
import com.wellano.watermark.base.Utils;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * 短视频获取
 *
 * */

public class ShortVideoResultActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "ShortVideoResultActivity";
    private ImageView ivBack;
    private VideoView videoView;
    private TextView save_submit;
    private PromptDialog promptDialog;
    /**
     * Address from the "data" extra; when it is empty or null, saveFile does nothing and onRestart
     * does not restart playback.
     */
    private String uri;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_result);
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000);
        initView();
    }

    private void initView() {
        // videoView has to be looked up before loadData runs, because loadData calls setVideoPath
        // and start on it.
        videoView = findViewById(R.id.video_loader);
        loadData();
        save_submit = findViewById(R.id.save_submit);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        save_submit.setOnClickListener(this);
    }

    private void loadData() {
        try {
            uri = getIntent().getStringExtra("data");
            videoView.setVideoPath(uri);
            videoView.start();//开始播放视频
            // Opening the path prepares the player in the background, so a listener set right
            // after start still receives onPrepared, where looping is turned on.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);//重复播放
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
                // The back arrow and system back both leave through supportFinishAfterTransition,
                // which runs any exit transition before finishing.
                supportFinishAfterTransition();
                break;
            case R.id.save_submit:
                saveFile();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    private void saveFile() {
        try {
            if (!StringUtils.isEmpty(uri)) {
                toDownload(uri);
            }
        } catch (Exception e) {
            promptDialog.showError("保存失败");
            e.printStackTrace();
        }
    }

    /**
     * 文件Rul
     *
     * @param videoUrl
     */
    public void toDownload(String videoUrl) {
        try {
            // The name is the current millisecond count plus ".mp4", so a count of 123456789 gives
            // 123456789.mp4, and saves made in different milliseconds get different names.
            String finalFileName = System.currentTimeMillis() + ".mp4";
            promptDialog.showLoading("文件保存中....");
            // The full path is later built as dirPath + finalFileName with no separator added, so
            // the directory string has to end with one.
            String dirPath = Utils.getPath(this);
            AndroidNetworking.download(videoUrl, dirPath, finalFileName)
                    .setTag("downloadMp4")
                    .setPriority(Priority.MEDIUM)
                    .setPercentageThresholdForCancelling(50)
                    .build()
                    .setDownloadProgressListener(new DownloadProgressListener() {
                        @Override
                        public void onProgress(long bytesDownloaded, long totalBytes) {
                            // Fraction of bytes received, for example 512 of 2048 gives 0.25,
                            // formatted with a percent pattern and shown by replacing the loading
                            // text on each progress call.
                            String format = DecimalFormatUtils.UseApplyPatternMethodFormat("#.##%", (bytesDownloaded * 1.0f / totalBytes));
                            promptDialog.showLoading("保存进度..." + format);
                        }
                    })
                    .startDownload(new DownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // On success the loading dialog closes, the full path goes to
                            // Utils.scanFile, and a popup shows that path; its confirm listener
                            // does nothing, so either button only closes it.
                            promptDialog.dismiss();
                            Utils.scanFile(ShortVideoResultActivity.this, dirPath + finalFileName);
                            new XPopup.Builder(ShortVideoResultActivity.this)
                                    .asConfirm("保存成功", "存放路径：" + dirPath + finalFileName,
                                            "取消", "确定",
                                            new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {

                                                }
                                            }, null, false)
                                    .show();
                        }

                        // The ANError detail is not used; the user sees the same message as for a
                        // failure while building the request.
                        @Override
                        public void onError(ANError error) {
                            // handle error
                            promptDialog.showError("保存失败");
                        }
                    });
        } catch (Exception ex) {
            // Only failures while building or starting the request land here; failures during the
            // transfer arrive in onError instead.
            ex.printStackTrace();
            promptDialog.showError("保存失败");
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // Runs when the activity returns from being stopped; playback restarts only when an
            // address was loaded and the view exists.
            if (!StringUtils.isEmpty(uri)) {
                if (videoView != null) {
                    videoView.start();//开始播放视频
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
