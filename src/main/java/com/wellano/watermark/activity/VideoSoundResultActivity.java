/*
 * Plays the extracted audio file received as a "data" Uri and shows its "name" extra, and saves
 * the file through MyFileUtils.saveVideo when the save button is tapped. A MediaPlayer created in
 * loadData plays through once, then restarts and loops from its first completion onward. The
 * player is paused in onPause, started again in onResume and released in onDestroy; each of these
 * checks for null because creation can fail.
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

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.UriUtils;
import com.wellano.watermark.R;
import com.wellano.watermark.util.MyFileUtils;

import java.io.File;

import me.leefeng.promptlibrary.PromptDialog;

public class VideoSoundResultActivity extends AppCompatActivity implements View.OnClickListener {
    private PromptDialog promptDialog;
    private ImageView ivBack;
    private TextView save_submit;
    private Uri uri;
    private int duration;
    private String TAG = "VideoSoundResultActivity";
    private Context mContext;
    private TextView text_name;
    /**
     * Created in loadData; it stays null if creation fails.
     */
    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_sound_result);
        mContext = this;
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000);
        initView();
    }

    private void initView() {
        text_name = findViewById(R.id.text_name);
        loadData();
        save_submit = findViewById(R.id.save_submit);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        save_submit.setOnClickListener(this);
    }

    private void loadData() {
        try {
            uri = getIntent().getParcelableExtra("data");
            Log.d(TAG, "uri == " + uri);
            // The displayed name is the output file name chosen by VideoSoundHandlerActivity.
            String name = getIntent().getStringExtra("name");
            text_name.setText(name);
            // MediaPlayer.create returns null if the player cannot be created. start() then
            // throws, the catch absorbs it, and mMediaPlayer stays null, which onPause, onResume
            // and onDestroy check.
            mMediaPlayer = MediaPlayer.create(this, uri);
            mMediaPlayer.start();
            // Runs after the first play-through: playback restarts and looping is enabled, after
            // which the player repeats on its own.
            mMediaPlayer.setOnCompletionListener(mp -> {
                Log.d("tag", "播放完毕");
                mMediaPlayer.start();
                mMediaPlayer.setLooping(true);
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
            if (uri != null) {
                // Converts the Uri back to a File; an exception there or in saveVideo shows the
                // failure prompt, and a null uri shows nothing.
                File file = UriUtils.uri2File(uri);
                MyFileUtils.saveVideo(mContext, file);
                promptDialog.showSuccess("保存成功");
            }
        } catch (Exception e) {
            promptDialog.showError("保存失败");
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            // Paused on every pause and started again in onResume; released in onDestroy.
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }
}
