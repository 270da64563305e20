/*
 * Previews a chosen video in a loop and shows its start time and total length as HH:MM:SS.
 * initView parses the URI string from the "data" extra and hands it to loadData. The prepared
 * listener in loadData then fills both time labels through getTime. onPause and onResume keep the
 * playback position in stopPosition. The back arrow and the system back key both finish the
 * activity with any shared-element transition.
 */
package com.wellano.watermark.activity;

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
 * 视频去水印
 */
public class VideoRemoveLogoHandlerActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = VideoRemoveLogoHandlerActivity.class.getSimpleName();
    private VideoView videoView;
    private Uri selectedVideoUri;
    private PromptDialog promptDialog;
    private Context mContext;
    private TextView tvSave;
    private TextView tv_start;
    private int duration;
    private TextView tv_duration;
    private ImageView ivBack;
    private int stopPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_remove_logo);
        this.mContext = this;
        promptDialog = new PromptDialog(this);
        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.video_loader);
        String path = getIntent().getStringExtra("data");
        selectedVideoUri = Uri.parse(path);
        // loadData runs before tv_start and tv_duration are looked up. This works because the
        // prepared callback that sets them fires only after preparation finishes, later than
        // initView.
        loadData();
        tvSave = findViewById(R.id.tv_save);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tv_start = findViewById(R.id.tv_start);
        tv_duration = findViewById(R.id.tv_duration);
    }

    private void loadData() {
        try {
            videoView.setVideoURI(selectedVideoUri);
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Whole seconds from the player's millisecond length. For example, 125400 ms
                    // gives 125, shown as "00:02:05".
                    duration = mp.getDuration() / 1000;
                    Log.d(TAG, "duration" + duration);
                    mp.setLooping(true);
                    tv_start.setText(getTime(0));
                    tv_duration.setText(getTime(duration));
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
        }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, each padded to two digits. For
     * 3725, the hours are 1, the remainder 125 gives 2 minutes and 5 seconds, so the result is
     * "01:02:05". Hours are not capped, so 360000 prints "100:00:00".
     */
    private String getTime(int time) {
        int hour = time / 3600;
        int fen = 0;
        int miao = 0;
        int valueTime = time % 3600;
        fen = valueTime / 60;
        valueTime = valueTime % 60;
        miao = valueTime;

        StringBuilder formatHour = new StringBuilder(String.format("%02d", hour));
        StringBuilder formatFen = new StringBuilder(String.format("%02d", fen));
        StringBuilder formatMiao = new StringBuilder(String.format("%02d", miao));
        formatHour.append(":").append(formatFen).append(":").append(formatMiao);
        return formatHour.toString();
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position in milliseconds before pausing, so onResume can seek back to it.
        // Before the first pause it is 0.
        stopPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume ==" + videoView);
        super.onResume();
        videoView.seekTo(stopPosition);
        videoView.start();
    }
}
