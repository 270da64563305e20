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
 */

public class ShortVideoSoundResultActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "ShortVideoSoundResultActivity";
    private ImageView ivBack;
    private VideoView videoView;
    private TextView save_submit;
    private PromptDialog promptDialog;
    private String uri;
    /**
     * Name used when saving; it starts empty, and loadData sets it to the "name" extra or, when
     * that is empty, to a millisecond count plus ".mp3".
     */
    private String mp3Name = "";
    private TextView text_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_sound_result);
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000);
        initView();
    }

    private void initView() {
        // text_name and videoView must be found before loadData, which writes to both.
        text_name = findViewById(R.id.text_name);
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
            String name = getIntent().getStringExtra("name");

            if (StringUtils.isEmpty(name)) {
                mp3Name = System.currentTimeMillis() + ".mp3";
            } else {
                mp3Name = name;
            }
            // The shown name and the saved name differ when the extra is missing: the label reads
            // "1.mp3" while the file is saved as, for example, 123456789.mp3.
            text_name.setText(StringUtils.isEmpty(name) ? "1.mp3" : name);
            videoView.setVideoPath(uri);
            videoView.start();//开始播放视频
            // Preparation happens in the background after setVideoPath, so registering the
            // listener after start still reaches onPrepared and turns looping on.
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
            // When uri is empty nothing is done and no message is shown.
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
     * @param mp3Url
     */
    public void toDownload(String mp3Url) {
        try {
            // The name comes from mp3Name rather than a fresh timestamp, so saving twice during
            // one visit targets the same file name.
            String finalFileName = mp3Name;
            promptDialog.showLoading("文件保存中....");
            String dirPath = Utils.getRootDirPath(this);
            AndroidNetworking.download(mp3Url, dirPath, finalFileName)
                    .setTag("downloadMP3")
                    .setPriority(Priority.MEDIUM)
                    .setPercentageThresholdForCancelling(50)
                    .build()
                    .setDownloadProgressListener(new DownloadProgressListener() {
                        @Override
                        public void onProgress(long bytesDownloaded, long totalBytes) {
                            // Fraction received, for example 3 of 4 bytes gives 0.75, formatted
                            // with a percent pattern into the loading text each time progress
                            // arrives.
                            String format = DecimalFormatUtils.UseApplyPatternMethodFormat("#.##%", (bytesDownloaded * 1.0f / totalBytes));
                            promptDialog.showLoading("保存进度..." + format);
                        }
                    })
                    .startDownload(new DownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            promptDialog.dismiss();
                            // The path is plain concatenation of dirPath and the name, so it
                            // matches the written file only when dirPath ends in a separator.
                            Utils.scanFile(ShortVideoSoundResultActivity.this, dirPath + finalFileName);
                            new XPopup.Builder(ShortVideoSoundResultActivity.this)
                                    .asConfirm("保存成功", "存放路径：" + dirPath + finalFileName,
                                            "取消", "确定",
                                            new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {

                                                }
                                            }, null, false)
                                    .show();
                        }

                        // The error detail is not used; the user sees the same message as for a
                        // failure while building the request.
                        @Override
                        public void onError(ANError error) {
                            // handle error
                            promptDialog.showError("保存失败");
                        }
                    });
        } catch (Exception ex) {
            // Only failures while the request is built and started are caught here; transfer
            // failures come through onError.
            ex.printStackTrace();
            promptDialog.showError("保存失败");
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // Restarts the playback that onStop paused, once the screen returns from stopped.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here stops the clip from playing while the screen is hidden; onRestart starts it
        // again when the activity comes back.
        if (videoView != null) {
            videoView.pause();//暂停播放
        }
    }
}
