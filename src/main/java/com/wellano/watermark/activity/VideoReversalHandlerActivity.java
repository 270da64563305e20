/*
 * Plays a chosen video in a loop and, on request, reverses it on a background thread with
 * VideoProcessor. The reversed file is registered in the media store and
 * VideoReversalResultActivity is opened on the saved item's URI. executeRevertVideo picks a free
 * file in the cache "movie" folder, and its worker thread produces, saves and hands on the result.
 * Dialog changes from that thread go through runOnUiThread. stopPosition carries the playback
 * position between onPause and onResume.
 */
package com.wellano.watermark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.VideoUtil;
import com.wellano.watermark.R;
import com.wellano.watermark.bean.AdShowUtils;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.util.EmptyUtils;

import java.io.File;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * 视频倒放
 */
public class VideoReversalHandlerActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = VideoReversalHandlerActivity.class.getSimpleName();
    private VideoView videoView;
    private Uri selectedVideoUri;
    /**
     * Source read by the reversal job. loadData copies selectedVideoUri into it.
     */
    private Uri reverseSourceUri;
    private Uri selectedVideoUriTemp;
    private PromptDialog promptDialog;
    private Activity activity;
    private Context context;
    private TextView reverse_btn;
    /**
     * Absolute path of the reversed output, set before the worker thread starts and read by it.
     */
    private String filePath;
    private int duration;
    private String codeKey = AdShowUtils.videoReversalPage;
    private int stopPosition;
    private ImageView ivBack;
    /**
     * Built during activity construction on the main thread, so it is bound to the main looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_reversal);
        promptDialog = new PromptDialog(this);
        this.activity = this;
        this.context = this;
        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.video_loader);
        String stringExtra = getIntent().getStringExtra("data");
        selectedVideoUri = Uri.parse(stringExtra);
        loadData();
        reverse_btn = findViewById(R.id.reverse_btn);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        reverse_btn.setOnClickListener(this);
    }

    private void loadData() {
        try {
            reverseSourceUri = selectedVideoUri;
            videoView.setVideoURI(selectedVideoUri);
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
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
            case R.id.reverse_btn:
                executeRevertVideo(0, duration);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    private File getTempMovieDir() {
        File movieDir = new File(getCacheDir(), "movie");
        movieDir.mkdirs();
        return movieDir;
    }

    /**
     * Counts a use under codeKey, shows a loading dialog and picks the output file. It then starts
     * a worker thread that reverses the video, saves it and opens the result screen. Exceptions
     * thrown before the thread starts show "处理失败" directly.
     */
    private void executeRevertVideo(int startSecond, int endSecond) {
        try {
            ResponseUtils.addShowTimes(codeKey);
            promptDialog.showLoading("处理中...");

            File dir = this.getTempMovieDir();
            int count = 0;
            // The first candidate is revert_video.mp4 with no number. Later candidates are
            // revert_video1.mp4, revert_video2.mp4 and so on.
            File file = new File(dir, "revert_video" + ".mp4");
            while (file.exists()) {
                count++;
                file = new File(dir, "revert_video" + count + ".mp4");
            }
            this.filePath = file.getAbsolutePath();

            // The reversal runs off the main thread so the UI stays responsive. Any dialog change
            // from inside goes through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean hasException = false;
                    try {
                        // The save steps below assume the reversed file at filePath is complete
                        // once this call returns. Any exception shows the error dialog, and
                        // hasException then skips those steps.
                        VideoProcessor.reverseVideo(
                                getApplicationContext(),
                                new VideoProcessor.MediaSource(VideoReversalHandlerActivity.this, reverseSourceUri),
                                filePath,
                                true,
                                null);
                    } catch (Exception e) {
                        hasException = true;
                        e.printStackTrace();
                        postError();
                    }
                    if (!hasException) {
                        Log.d(TAG, "filePath = " + filePath);
                        String tempName = new File(filePath).getName();
                        // Strips the extension for the title: "revert_video1.mp4" has its last dot
                        // at index 13 and becomes "revert_video1". A name whose only dot is at
                        // index 0 is kept whole.
                        int index = tempName.lastIndexOf('.');
                        if (index > 0)
                            tempName = tempName.substring(0, index);
                        // Registers the file with the media store through VideoUtil. A non-empty
                        // return is parsed as the saved item's URI, and an empty one counts as
                        // failure.
                        String savedVideo = VideoUtil.savaVideoToMediaStore(context, filePath, tempName, "watermark", "video/mp4");
                        if (EmptyUtils.isNotEmpty(savedVideo)) {
                            Uri videoUri = Uri.parse(savedVideo);
                            // Read only by the run Runnable, which nothing in this screen posts.
                            selectedVideoUriTemp = videoUri;
                            Log.d(TAG, "result-url== " + savedVideo);
                            Log.d(TAG, "result-uri== " + videoUri);
                            // Only the dialog dismissal is posted to the main thread. The result
                            // activity is started directly from this worker thread.
                            runOnUiThread(() -> promptDialog.dismiss());
                            Intent intent = new Intent(context, VideoReversalResultActivity.class);
                            intent.putExtra("data", videoUri);
                            startActivity(intent);
                        } else {
                            postError();
                        }
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
            promptDialog.showError("处理失败");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume ==" + videoView);
        super.onResume();
        // Clears the loading dialog that the worker thread may leave open when the user returns
        // from the result screen.
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
        videoView.seekTo(stopPosition);
        videoView.start();
    }

    private void postError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promptDialog.showError("处理失败");
            }
        });
    }


    /**
     * Closes any dialog, then switches playback from the current video to selectedVideoUriTemp. It
     * touches views, so it has to run on the main thread.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            if (promptDialog != null) {
                promptDialog.dismiss();
            }

            videoView.pause();
            videoView.setVideoURI(selectedVideoUriTemp);
            videoView.start();
        }
    };
}
