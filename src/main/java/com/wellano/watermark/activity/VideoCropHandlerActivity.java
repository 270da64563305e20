/*
 * Lets the user choose a start and end second of the video passed as a Uri string in the "data"
 * extra, then cuts that range into a new MP4 and opens VideoCropResultActivity with it. When the
 * player first prepares, the range bar is set to the full clip. The bar's listener keeps
 * startDuration and endDuration in whole seconds, and a check repeated every second seeks playback
 * back to the start whenever it leaves the range. The save button passes those values as
 * milliseconds to executeCutVideo. That method picks a free file name in the cache, cuts on a
 * background thread, stores the result in the media store and starts the result screen, or shows a
 * failure prompt through postError. onPause records the playback position and onResume seeks back
 * to it.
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
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.wellano.watermark.R;
import com.wellano.watermark.bean.AdShowUtils;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.util.EmptyUtils;

import java.io.File;
import java.math.BigDecimal;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * 视频截取界面
 *
 */
public class VideoCropHandlerActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "VideoCropHandlerActivity";
    private Uri selectedVideoUri;
    private VideoView videoView;

    /**
     * Clip length in whole seconds, truncated from milliseconds by onPrepared.
     */
    private int duration;
    /**
     * Playback position in milliseconds saved by onPause and restored by onResume.
     */
    private int stopPosition;
    private Activity activity;
    private Context context;

    private Uri selectedVideoUriTemp;

    /**
     * Set on the UI thread before the worker thread starts, and read by that thread for both the
     * cut and the media-store save.
     */
    private String filePath;
    private PromptDialog promptDialog;
    private TextView tvSave;
    private RangeSeekBar rangeSeekBar;
    private TextView tv_duration;
    private TextView tv_start;
    //视频开始截取的时间
    private int startDuration = 0;
    //视频结束的时间
    private int endDuration = 0;
    // Set by the first onPrepared, once the range and its check are set up.
    private boolean rangeSet;
    private ImageView ivBack;
    /**
     * Passed to ResponseUtils.addShowTimes on every save attempt.
     */
    private String codeKey = AdShowUtils.videoCropPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_crop);
        promptDialog = new PromptDialog(this);
        context = this;
        activity = this;
        initView();
    }

    /*初始化控件*/
    private void initView() {

        videoView = findViewById(R.id.video_loader);
        selectedVideoUri = Uri.parse(getIntent().getStringExtra("data"));
        // loadData runs before rangeSeekBar, tv_start and tv_duration are looked up. This works
        // because those views are only touched inside onPrepared, which the player calls back
        // after initView has finished.
        loadData();
        tvSave = findViewById(R.id.tv_save);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
        tv_start = findViewById(R.id.tv_start);
        tv_duration = findViewById(R.id.tv_duration);

    }

    /**
     * 设置拖动播放的监听事件
     */
    private void loadData() {
        try {
            videoView.setVideoURI(selectedVideoUri);
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The selection starts as the full clip, 0 to duration. Both ends are kept in
                    // whole seconds. The view prepares again when the app comes back; the user's
                    // range and the one check below are then kept.
                    duration = mediaPlayer.getDuration() / 1000;
                    // Example: a 95 500 ms clip gives duration 95, so the range bar ends at 95 s
                    // and the last half second lies past the right end.
                    Log.d(TAG, "duration" + duration);
                    mediaPlayer.setLooping(true);
                    if (rangeSet) {
                        return;
                    }
                    rangeSet = true;
                    tv_start.setText("00:00:00");
                    // getTime(95) gives "00:01:35".
                    tv_duration.setText("总时长 " + getTime(mediaPlayer.getDuration() / 1000));
                    startDuration = 0;
                    endDuration = duration;
                    rangeSeekBar.setRange(0, duration);
                    rangeSeekBar.getLeftSeekBar().setIndicatorText("00:00:00");
                    rangeSeekBar.getRightSeekBar().setIndicatorText(getTime(duration));
                    rangeSeekBar.setProgress(0, duration);
                    rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
                        @Override
                        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                            // intValue drops the fraction, so a thumb at 12.8 gives 12; the range
                            // is kept in whole seconds to match the seconds-to-milliseconds
                            // conversion used later.
                            BigDecimal letfBig = new BigDecimal(leftValue);
                            int letfInt = letfBig.intValue();
                            BigDecimal rightBig = new BigDecimal(rightValue);
                            int rightInt = rightBig.intValue();
                            startDuration = letfInt;
                            endDuration = rightInt;
                            Log.d(TAG, "letf= " + letfInt);
                            Log.d(TAG, "right = " + rightInt);
                            rangeSeekBar.getLeftSeekBar().setIndicatorText(getTime(letfInt));
                            rangeSeekBar.getRightSeekBar().setIndicatorText(getTime(rightInt));

                        }

                        @Override
                        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

                        }

                        @Override
                        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {


                        }
                    });
                    // The Handler is created on the main thread, so the check runs there. Example
                    // with start 10 and end 20: at 20 400 ms playback seeks to 10 000, and at 3
                    // 000 ms it also seeks to 10 000. Because the check runs only once a second,
                    // playback can pass the end by up to about a second.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Log.d(TAG, "rangeSeekBar.getProgressLeft() = " + rangeSeekBar.getProgressLeft());
                            Log.d(TAG, "rangeSeekBar.getLeft = " + rangeSeekBar.getLeft());
                            Log.d(TAG, "videoView.getCurrentPosition() = " + videoView.getCurrentPosition());

                            //循环播放
                            if (videoView.getCurrentPosition() >= endDuration * 1000) {
                                videoView.seekTo(startDuration * 1000);

                                //播放到开始位置
                            } else if (videoView.getCurrentPosition() < startDuration * 1000) {
                                videoView.seekTo(startDuration * 1000);
                            }
                            // Reposts itself, so the check repeats until the screen is destroyed.
                            if (!isDestroyed()) {
                                handler.postDelayed(this, 1000);
                            }
                        }
                    }, 1000);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * @param seconds 格式化时间的函数
     */
    private String getTime(int seconds) {
        String hourTxt;
        String munTxt;
        String secTxt;
        int hour = seconds / 3600;
        int temp = seconds % 3600;
        int mun = temp / 60;
        int sec = temp % 60;
        if (hour < 10) {
            hourTxt = "" + String.format("%02d", hour);
        } else {
            hourTxt = hour + "";
        }
        if (mun < 10) {
            munTxt = "" + String.format("%02d", mun);
        } else {
            munTxt = mun + "";
        }
        if (sec < 10) {
            secTxt = "" + String.format("%02d", sec);
        } else {
            secTxt = sec + "";
        }
        return hourTxt + ":" + munTxt + ":" + secTxt;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                supportFinishAfterTransition();
                break;
            case R.id.tv_save:
                // Converts whole seconds to milliseconds; a range of 10 to 20 s cuts from 10 000
                // to 20 000 ms.
                executeCutVideo(startDuration * 1000, endDuration * 1000);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }


    /**
     * 获取临时文件夹
     */
    private File getTempMovieDir() {
        // Creates cache/movie if it is missing; when the folder already exists, mkdirs simply
        // returns false and the folder is used as is.
        File movie = new File(getCacheDir(), "movie");
        movie.mkdirs();
        return movie;
    }

    /*执行视频截取*/
    private void executeCutVideo(final int startMs, final int endMs) {
        try {
            // The show count is raised before processing, so it counts attempts whether or not the
            // cut succeeds.
            ResponseUtils.addShowTimes(codeKey);
            promptDialog.showLoading("处理中...");
            File tempMov = getTempMovieDir();
            File cutMov = new File(tempMov, "cut_video" + ".mp4");
            // Tries cut_video.mp4, then cut_video1.mp4, cut_video2.mp4 and so on until a name is
            // free, so earlier cuts in the cache are not overwritten.
            for (int count = 1; cutMov.exists(); count++) {
                cutMov = new File(tempMov, "cut_video" + count + ".mp4");
            }
            filePath = cutMov.getAbsolutePath();
            // The cut runs on a separate thread, and UI work from it goes through runOnUiThread.
            // If the cut throws, the error prompt is posted and the media-store step is skipped.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean conversionResult = true;
                    try {
                        VideoProcessor.cutVideo(getApplicationContext(), selectedVideoUri, filePath,
                                startMs, endMs);
                    } catch (Exception e) {
                        e.printStackTrace();
                        conversionResult = false;
                        postError();
                    }
                    if (conversionResult) {
                        File file = new File(filePath);
                        String name = file.getName();
                        int extDot = name.lastIndexOf('.');
                        // Strips the extension for the display name, so "cut_video3.mp4" becomes
                        // "cut_video3"; a name whose only dot is the first character is kept
                        // whole.
                        String displayName = (extDot > 0 ? name.substring(0, extDot) : name);
                        String res = VideoUtil.savaVideoToMediaStore(context, filePath, displayName, "watermark", "video/mp4");
                        // The library returns a Uri string for the stored video. An empty result
                        // is treated as a failure, and the result screen is not opened.
                        if (EmptyUtils.isNotEmpty(res)) {
                            runOnUiThread(() -> promptDialog.dismiss());
                            Uri uri = Uri.parse(res);
                            Intent intent=new Intent(context, VideoCropResultActivity.class);
                            // Put as a Parcelable Uri, which VideoCropResultActivity reads back
                            // with getParcelableExtra("data").
                            intent.putExtra("data",uri);
                            startActivity(intent);
                        }else {
                            postError();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved so that onResume can continue from the same point.
        stopPosition = videoView.getCurrentPosition();
        videoView.pause();

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume ==" + videoView);
        super.onResume();
        // The first onResume also runs this, with stopPosition still 0, so playback starts from
        // the beginning.
        videoView.seekTo(stopPosition);
        videoView.start();
    }


    /**
     * Can be called from the cutting thread, so the prompt is shown through runOnUiThread.
     */
    private void postError() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                promptDialog.showError("处理失败");
            }
        });
    }

}
