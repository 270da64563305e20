/*
 * Previews a video given as a URI string in the "data" extra and re-encodes it at one of three
 * quality levels. It saves the result to the media store and opens VideoCompressResultActivity
 * with its URI. The quality buttons only set currentType and swap backgrounds. The save button
 * calls handlerVideo, which counts a show for the compress page key and runs executeScaleVideo.
 * Encoding runs on a new background thread behind a loading dialog, and a failure shows an error
 * prompt. The playback position is kept across pause and resume.
 */
package com.wellano.watermark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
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

import java.io.File;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * 视频压缩处理页面
 */
public class VideoCompressHandlerActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvLow;
    private TextView tvMiddle;
    private TextView tvHigh;
    private TextView tvSave;
    private ImageView ivBack;
    private Context context;
    private PromptDialog promptDialog;
    private Activity activity;
    private VideoView videoView;
    private Uri selectedVideoUri;
    private int stopPosition;
    private String TAG = "VideoCompressHandlerActivity";
    private Uri selectedVideoUriTemp;
    private String filePath;
    /**
     * Length in whole seconds, set once the player is prepared; it stays 0 until then.
     */
    private int duration;
    /**
     * Also used as the bitrate divisor: 1 keeps the source bitrate, 2 halves it, and 3 takes a
     * third.
     */
    private int currentType = 1;//1-高画质 2-中画质 3-低画质
    /**
     * Key under which each save tap is counted through ResponseUtils.addShowTimes.
     */
    private String codeKey = AdShowUtils.videoCompressPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compress);
        context = this;
        activity = this;
        promptDialog = new PromptDialog(this);
        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.video_loader);
        String path = getIntent().getStringExtra("data");
        selectedVideoUri = Uri.parse(path);
        loadData();
        tvLow = findViewById(R.id.tv_low);
        tvMiddle = findViewById(R.id.tv_middle);
        tvHigh = findViewById(R.id.tv_high);
        tvSave = findViewById(R.id.tv_save);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvLow.setOnClickListener(this);
        tvMiddle.setOnClickListener(this);
        tvHigh.setOnClickListener(this);
    }

    private void loadData() {
        try {
            videoView.setVideoURI(selectedVideoUri);
            videoView.start();
            //设置监听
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
            case R.id.tv_high:
                //高
                tvHigh.setBackground(getResources().getDrawable(R.drawable.bg_round_submit));
                tvLow.setBackground(getResources().getDrawable(R.drawable.bg_round_grey));
                tvMiddle.setBackground(getResources().getDrawable(R.drawable.bg_round_grey));
                currentType = 1;
                break;
            case R.id.tv_low:
                //低
                tvLow.setBackground(getResources().getDrawable(R.drawable.bg_round_submit));
                tvMiddle.setBackground(getResources().getDrawable(R.drawable.bg_round_grey));
                tvHigh.setBackground(getResources().getDrawable(R.drawable.bg_round_grey));
                currentType = 3;
                break;
            case R.id.tv_middle:
                //中
                tvMiddle.setBackground(getResources().getDrawable(R.drawable.bg_round_submit));
                tvLow.setBackground(getResources().getDrawable(R.drawable.bg_round_grey));
                tvHigh.setBackground(getResources().getDrawable(R.drawable.bg_round_grey));
                currentType = 2;
                break;
            case R.id.tv_save:
                handlerVideo();
                break;
            default:
                break;
        }
    }

    private void handlerVideo() {
        try {
            // The count is added before encoding starts, so it also counts taps whose encoding
            // later fails.
            ResponseUtils.addShowTimes(codeKey);
            Uri fileUri = selectedVideoUri;
            // All three branches call executeScaleVideo the same way; currentType reaches it as
            // the rate argument.
            if (currentType == 1) {
                executeScaleVideo(0, duration, currentType);
            } else if (currentType == 2) {
                Log.d(TAG, "fileUri ==" + selectedVideoUri);
                executeScaleVideo(0, duration, currentType);
            } else if (currentType == 3) {
                Log.d(TAG, "fileUri ==" + selectedVideoUri);
                Log.d(TAG, "uresultUrl ==" + fileUri);
                executeScaleVideo(0, duration, currentType);
            }
        } catch (Exception e) {
            e.printStackTrace();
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

    private File getTempMovieDir(){
        // Output goes into a movie folder under the app cache directory; mkdirs does nothing when
        // the folder already exists.
        File movieDir = new File(getCacheDir(), "movie");
        movieDir.mkdirs();
        return movieDir;
    }

    private void executeScaleVideo(int startS, int endS, int rate){
        try {
            File movieDir = getTempMovieDir();
            promptDialog.showLoading("处理中...");
            // Picks the first free name, scale_video.mp4, then scale_video1.mp4, scale_video2.mp4
            // and so on, so earlier outputs are not overwritten.
            File file = new File(movieDir, "scale_video" + ".mp4");
            int i = 0;
            while (file.exists()) {
                file=new File(movieDir, "scale_video" + (++i) + ".mp4");
            }
            filePath = file.getAbsolutePath();
            // Metadata reading and encoding block, so they run off the UI thread, and dialog
            // updates are posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = true;
                    try {
                        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
                        retriever.setDataSource(VideoCompressHandlerActivity.this, selectedVideoUri);
                        // Width, height and bitrate come back as strings; a missing value makes
                        // parseInt throw, which lands in the catch and shows the failure prompt.
                        int originWidth =Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        int originHeight=Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        int originBitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                        retriever.release();
                        int newWidth = (originWidth)/2;
                        int newHeight = (originHeight)/2;
                        // Only the bitrate is set on the processor: a 6,000,000 bps source with
                        // rate 3 is encoded at 2,000,000 bps.
                        VideoProcessor.processor(getApplicationContext())
                                .input(selectedVideoUri)
                                .output(filePath)
                                .bitrate(originBitrate / rate)
                                .process();
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = false;
                        postError();
                    }
                    // Runs only when nothing threw during encoding; the output file is then copied
                    // into the media store.
                    if (result){
                        Log.d(TAG, "filePath = " + filePath);
                        File file1 = new File(filePath);
                        String displayName  = file1.getName();
                        // Strips the extension for the display name, so scale_video1.mp4 becomes
                        // scale_video1; a name whose only dot is at index 0 is left as it is.
                        int lastIndex = displayName.lastIndexOf('.');
                        if (lastIndex > 0) {
                            displayName = displayName.substring(0, lastIndex);
                        }
                        // The returned string is parsed as the result URI and sent to the result
                        // screen as a Parcelable extra under "data".
                        String resultUrl = VideoUtil.savaVideoToMediaStore(context,filePath, displayName, "watermark", "video/mp4");
                        Uri uri = Uri.parse(resultUrl);
                        selectedVideoUriTemp = uri;
                        Log.d(TAG, "result-url== " + resultUrl);
                        Log.d(TAG, "result-uri== " + uri);
                        runOnUiThread(() -> promptDialog.dismiss());
                        Intent intent = new Intent(context, VideoCompressResultActivity.class);
                        intent.putExtra("data", uri);
                        startActivity(intent);
                    }

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread because it is called from the encoding thread.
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
