/*
 * Previews a chosen video and re-encodes it at a speed picked on a seek bar, then hands the result
 * to VideoSpeedResultActivity. The source URI arrives as a string extra and plays looped in the
 * VideoView. Releasing the seek bar maps its value to a speed step and starts a background thread,
 * which runs VideoProcessor on the original source, writes a cache file and registers that file in
 * the MediaStore. The worker thread and the main thread share selectedVideoUriTemp and filePath.
 * The posted run Runnable swaps the preview to the newest result, and the save button forwards
 * that result or, if there is none, the original.
 */
package com.wellano.watermark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.VideoUtil;
import com.hw.videoprocessor.util.CL;
import com.wellano.watermark.R;
import com.wellano.watermark.bean.AdShowUtils;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.util.EmptyUtils;
import com.xw.repo.BubbleSeekBar;

import java.io.File;

import me.leefeng.promptlibrary.PromptDialog;

public class VideoSpeedHandlerActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = VideoSpeedHandlerActivity.class.getSimpleName();
    private VideoView videoView;
    private int currentPosition = 0;
    /**
     * selectedVideoUri is the untouched source from the intent; selectedVideoUriTemp is the
     * MediaStore URI of the latest successful speed change, and it is null until one succeeds or
     * after the store step returns nothing.
     */
    private Uri selectedVideoUri, selectedVideoUriTemp;
    /**
     * stopPosition is the playback offset in milliseconds saved in onPause; duration is the clip
     * length in whole seconds, set once the player is prepared.
     */
    private int stopPosition, duration;
    private PromptDialog promptDialog;
    private Context context;
    private Activity activity;
    private TextView tvSave;
    private ImageView ivBack;
    private BubbleSeekBar speed_bar;
    private String codeKey = AdShowUtils.videoSpeedPage;
    /**
     * The output path is chosen on the first speed change and reused afterwards, so each later
     * change rewrites the same cache file.
     */
    private String filePath;
    /**
     * Created while the activity is constructed on the main thread, so it posts there; the worker
     * thread uses it to run the preview swap below.
     */
    private Handler handler = new Handler();
    /**
     * Closes the loading dialog and, when a processed video exists, restarts the preview on it;
     * with no result the preview keeps its current source.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            if (promptDialog != null) {
                promptDialog.dismiss();
            }
            if (selectedVideoUriTemp != null) {
                videoView.pause();
                videoView.setVideoURI(selectedVideoUriTemp);
                videoView.start();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_speed);

        promptDialog = new PromptDialog(this);

        CL.setLogEnable(true);

        context = this;
        activity = this;

        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.video_loader);
        String uri = getIntent().getStringExtra("data");
        // The caller must pass the video URI as a string extra named "data".
        selectedVideoUri = Uri.parse(uri);
        loadData();

        tvSave = findViewById(R.id.tv_save);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
//调速的bar
        speed_bar = findViewById(R.id.speed_bar);
        speed_bar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
            }

            // Speed is applied only when the finger lifts, so dragging does not start a re-encode
            // for every intermediate value.
            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                speedVideo(progress, progressFloat);
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
            }
        });
    }

    private void loadData() {
        try {

            MediaController mc = new MediaController(this);  //控制面板的视图
            videoView.setVideoURI(selectedVideoUri);
            videoView.start();  //开始播放；
            // The listener is set after start but still fires once preparation ends; it converts
            // milliseconds to whole seconds by integer division, e.g. 65400 ms gives 65, and turns
            // on looping so the preview repeats.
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
            case R.id.tv_save:
                toSave();
                break;
        }
    }

    private void toSave() {
        ResponseUtils.addShowTimes(codeKey);
        Uri uri;
        // The processed video is preferred so the result screen shows the last applied speed;
        // before any successful change the original is sent.
        if (!EmptyUtils.isEmpty(selectedVideoUriTemp)) {
            uri = selectedVideoUriTemp;
        } else {
            uri = selectedVideoUri;
        }
        Intent intent = new Intent(context, VideoSpeedResultActivity.class);
        // The Uri goes in as a Parcelable, which the result screen reads back with
        // getParcelableExtra.
        intent.putExtra("data", uri);
        startActivity(intent);
    }

    //调速的逻辑
    private void speedVideo(int progress, float progressFloat) {
        // Maps the bar value to a step of 0.5 between 0.5 and 4. Any value below 1 takes the first
        // branch, so 0.8 gives 0.5 and only exactly 1.0 reaches the 1.0 branch; above 1 each value
        // rounds up to the next half, e.g. 1.2 gives 1.5 and 3.7 gives 4.
        float speed = 1;
        if (progressFloat < 1) {
            speed = 0.5F;
        } else if (progressFloat > 0.5f && progressFloat <= 1.0f) {
            speed = 1.0f;
        } else if (progressFloat > 1.0f && progressFloat <= 1.5f) {
            speed = 1.5f;
        } else if (progressFloat > 1.5f && progressFloat <= 2f) {
            speed = 2.0f;
        } else if (progressFloat > 2.0f && progressFloat <= 2.5f) {
            speed = 2.5f;
        } else if (progressFloat > 2.5f && progressFloat <= 3f) {
            speed = 3.0f;
        } else if (progressFloat > 3.0f && progressFloat <= 3.5f) {
            speed = 3.5f;
        } else if (progressFloat > 3.5f) {
            speed = 4f;
        }

        executeSpeedVideo(0, duration, speed);
    }

    /**
     * Creates cache/movie when needed; if the folder already exists, mkdirs returns false and that
     * result is ignored.
     */
    private File getTempMovieDir() {
        File movie = new File(getCacheDir(), "movie");
        movie.mkdirs();
        return movie;
    }

    //调速的处理方法
    private void executeSpeedVideo(int startTime, int endTime, float speed) {
        try {
            promptDialog.showLoading("处理中...");
            File movie = getTempMovieDir();
            // Picks the first free name: if speed_video.mp4 and speed_video1.mp4 already exist,
            // the loop stops at speed_video2.mp4.
            if (EmptyUtils.isEmpty(filePath)) {
                File file = new File(movie, "speed_video" + ".mp4");
                for (int i = 1; file.exists(); i++) {
                    file = new File(movie, "speed_video" + i + ".mp4");
                }
                filePath = file.getAbsolutePath();
            }
            Log.d(TAG, "filePath == " + filePath);
            // Encoding runs off the main thread; all UI work goes back through runOnUiThread or
            // the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = true;
                    try {
                        // Input is always the original selectedVideoUri, so speeds never stack:
                        // choosing 2 after 1.5 yields 2x of the source, not 3x. Audio speed
                        // changes along with the picture.
                        VideoProcessor.processor(getApplicationContext())
                                .input(new VideoProcessor.MediaSource(activity, selectedVideoUri))
                                .output(filePath)
                                .speed(speed)
                                .changeAudioSpeed(true)
                                .process();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "error == " + e.getMessage());
                        success = false;
                        // On failure selectedVideoUriTemp keeps its previous value, so the preview
                        // returns to the last successful result. The error is posted after run,
                        // which closes the dialog, so it stays on screen.
                        handler.post(run);
                        postError();
                    }
                    if (success) {
                        Log.d(TAG, "filePath = " + filePath);
                        String mimeTypeForFile = "video/mp4";
                        String displayName = new File(filePath).getName();
                        // Strips the extension for the MediaStore display name, e.g.
                        // speed_video2.mp4 becomes speed_video2; the i > 0 test leaves a name that
                        // starts with a dot untouched.
                        int i = displayName.lastIndexOf('.');
                        if (i > 0) {
                            displayName = displayName.substring(0, i);
                        }
                        String result = VideoUtil.savaVideoToMediaStore(context, filePath, displayName, "watermark", mimeTypeForFile);
                        Log.d(TAG, "result-url== " + result);
                        if (EmptyUtils.isNotEmpty(result)) {
                            runOnUiThread(() -> promptDialog.dismiss());
                            Uri uri = Uri.parse(result);
                            selectedVideoUriTemp = uri;
                            Log.d(TAG, "result-uri== " + uri);
                        } else {
                            // With no stored URI, run only closes the dialog and saving falls back
                            // to the original video.
                            selectedVideoUriTemp = null;
                        }
                        // The preview swap is posted because the VideoView must be changed on the
                        // main thread.
                        handler.post(run);
                    } else {
                        Log.d(TAG, "处理失败 = " + filePath);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    private void postError() {
        runOnUiThread(() -> {
            promptDialog.showError("处理失败");
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is kept here so onResume can seek back to it.
        stopPosition = videoView.getCurrentPosition();    //停止播放时获取当前位置
        videoView.pause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume ==" + videoView);
        super.onResume();
        // On the first resume stopPosition is still 0, so playback starts from the beginning.
        videoView.seekTo(stopPosition);   //重新播放时跳转到指定位置
        videoView.start();
    }
}
