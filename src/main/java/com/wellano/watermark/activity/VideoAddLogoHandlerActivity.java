/*
 * Plays a video passed as a URI string in the "data" intent extra. It loops the video and shows a
 * start label next to the total length formatted as hh:mm:ss. The back icon and the system back
 * key both finish with the shared-element transition. onPause saves the playback position in
 * milliseconds, and onResume seeks back to it and restarts playback.
 */
package com.wellano.watermark.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellano.watermark.R;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * 视频添加水印处理页面
 */
public class VideoAddLogoHandlerActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvAddPic;
    private TextView tvAddText;
    private TextView tvSave;
    private ImageView ivBack;
    private Context context;
    private PromptDialog promptDialog;
    private Activity activity;
    private VideoView videoView;
    private Uri selectedVideoUri;
    private int stopPosition;
    private String TAG = "VideoAddLogoHandlerActivity";
    private TextView tv_start;
    private TextView tv_duration;
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_add_logo);
        activity = this;
        context = this;
        promptDialog = new PromptDialog(this);
        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.video_loader);
        String path = getIntent().getStringExtra("data");
        // The extra must be present, since Uri.parse is called on it directly.
        selectedVideoUri = Uri.parse(path);
        loadData();
        tvAddPic = findViewById(R.id.tv_add_pic);
        tvAddText = findViewById(R.id.tv_add_text);
        tvSave = findViewById(R.id.tv_save);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvAddPic.setOnClickListener(this);
        tvAddText.setOnClickListener(this);
        tv_start = findViewById(R.id.tv_start);
        tv_duration = findViewById(R.id.tv_duration);
    }

    private void loadData() {
        try {
            videoView.setVideoURI(selectedVideoUri);
            videoView.start();
            //设置监听
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // MediaPlayer reports milliseconds; dividing by 1000 truncates to whole
                    // seconds, so 65,900 ms gives 65.
                    duration = mp.getDuration() / 1000;
                    Log.d(TAG, "duration" + duration);
                    mp.setLooping(true);
                    tv_start.setText("00:00:00");
                    tv_duration.setText(getTime(mp.getDuration() / 1000));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits whole seconds into zero-padded parts: 3725 gives hh 1, mm (3725 % 3600) / 60 = 2 and
     * ss 5, so "01:02:05". Hours above 99 print with more than two digits.
     */
    private String getTime(int second) {
        int hh = second / 3600;
        int mm = second % 3600 / 60;
        int ss = second % 60;
        return String.format("%02d", hh) + ":" + String.format("%02d", mm) + ":" + String.format("%02d", ss);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                supportFinishAfterTransition();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }


    @Override
    protected void onPause() {
        //获取当前的播放位置
        super.onPause();
        // The position is read before pausing and kept in stopPosition; on the first onResume it
        // is still 0, so playback starts from the beginning.
        stopPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume ==" + videoView);
        //重新开始播放，并让视频从之前停止的位置开始播放
        super.onResume();
        videoView.seekTo(stopPosition);
        videoView.start();
    }

}
