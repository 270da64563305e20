/*
 * Records microphone audio into an app-specific m4a file, plays back the latest take and saves it.
 * The record button calls startRecord or stopRecord depending on whether mediaRecorder is set.
 * stopRecord makes recordingFile the new voiceFile only when stop succeeds. play and save refuse
 * to run while recording or before a take has finished. releasePlayer runs before a new recording,
 * before each playback and in onPause.
 */
package com.wellano.watermark.activity;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellano.watermark.R;
import com.wellano.watermark.base.system.StatusBarUtil;
import com.wellano.watermark.bean.AdShowUtils;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.util.MyFileUtils;

import java.io.File;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * Voice recorder. Records the microphone (MainActivity asks for RECORD_AUDIO before opening it) to
 * an AAC file, plays the recording back and saves it through MyFileUtils like the other audio
 * results.
 */
public class VoiceActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "VoiceActivity";
    private ImageView ivBack;
    private TextView tv_state, tv_record, tv_play, tv_save;
    private PromptDialog promptDialog;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    /** The file being recorded while mediaRecorder is not null. */
    private File recordingFile;
    /** The last finished recording, or null. */
    private File voiceFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        StatusBarUtil.setNavbarColor(this);
        StatusBarUtil.setStatusBar(this, R.color.color_FFFFFF);
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000);
        initView();
    }

    private void initView() {
        StatusBarUtil.setMyBarHeight(findViewById(R.id.my_topbar), this);
        ivBack = findViewById(R.id.iv_back);
        tv_state = findViewById(R.id.tv_state);
        tv_record = findViewById(R.id.tv_record);
        tv_play = findViewById(R.id.tv_play);
        tv_save = findViewById(R.id.tv_save);
        ivBack.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        tv_play.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                supportFinishAfterTransition();
                break;
            case R.id.tv_record:
                // A non-null mediaRecorder is the recording state, so the same button both starts
                // and stops.
                if (mediaRecorder == null) {
                    startRecord();
                } else {
                    stopRecord();
                }
                break;
            case R.id.tv_play:
                play();
                break;
            case R.id.tv_save:
                save();
                break;
        }
    }

    private void startRecord() {
        // Any playback is stopped and its player released before the new recording begins.
        releasePlayer();
        // Internal storage is used when the external app folder is unavailable. mkdirs does
        // nothing harmful when the folder already exists.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        // The millisecond timestamp gives each take its own file; earlier takes are not deleted
        // here.
        File file = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On failure the recorder is released and the file removed. The fields stay null, so
            // the next tap tries a fresh start.
            Log.e(TAG, "record error= " + e.getMessage());
            recorder.release();
            file.delete();
            promptDialog.showError("录音失败");
            return;
        }
        // The fields are set only after start succeeds, so mediaRecorder is non-null only while a
        // recording is running.
        mediaRecorder = recorder;
        recordingFile = file;
        tv_record.setText("停止录音");
        tv_state.setText("录音中...");
    }

    private void stopRecord() {
        // The fields are cleared before stop, so the screen returns to the idle state even if stop
        // throws.
        MediaRecorder recorder = mediaRecorder;
        File file = recordingFile;
        mediaRecorder = null;
        recordingFile = null;
        tv_record.setText("开始录音");
        try {
            recorder.stop();
            // Only a successful stop replaces voiceFile. If stop throws, the previous take stays
            // playable.
            voiceFile = file;
            tv_state.setText("录音完成，可以播放或保存");
        } catch (RuntimeException e) {
            // stop() throws when nothing usable was recorded, e.g. right after start().
            Log.e(TAG, "stop error= " + e.getMessage());
            file.delete();
            tv_state.setText("录音时间太短，请重新录音");
        } finally {
            recorder.release();
        }
    }

    private void play() {
        if (mediaRecorder != null) {
            promptDialog.showInfo("请先停止录音");
            return;
        }
        if (voiceFile == null) {
            promptDialog.showInfo("请先录音");
            return;
        }
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(voiceFile.getAbsolutePath());
            // The completion listener only updates the label; the player is kept until the next
            // releasePlayer call.
            mediaPlayer.setOnCompletionListener(mp -> tv_state.setText("播放完毕"));
            mediaPlayer.prepare();
            mediaPlayer.start();
            tv_state.setText("播放中...");
        } catch (Exception e) {
            Log.e(TAG, "play error= " + e.getMessage());
            releasePlayer();
            promptDialog.showError("播放失败");
        }
    }

    private void save() {
        if (mediaRecorder != null) {
            promptDialog.showInfo("请先停止录音");
            return;
        }
        if (voiceFile == null) {
            promptDialog.showInfo("请先录音");
            return;
        }
        // The aiSoundChange counter is bumped before the save, so failed saves are counted too.
        ResponseUtils.addShowTimes(AdShowUtils.aiSoundChange);
        try {
            // The m4a file goes through saveVideo, and any exception it throws is shown as a save
            // failure.
            MyFileUtils.saveVideo(this, voiceFile);
            promptDialog.showSuccess("保存成功");
        } catch (Exception e) {
            promptDialog.showError("保存失败");
            e.printStackTrace();
        }
    }

    /**
     * This does nothing when no player exists, so callers need no check of their own.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the recording (kept as the latest one) and the playback.
        if (mediaRecorder != null) {
            stopRecord();
        }
        releasePlayer();
    }
}
