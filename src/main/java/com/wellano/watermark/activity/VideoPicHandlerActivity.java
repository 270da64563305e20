/*
 * Plays the video named by the launch intent in a loop and, on request, extracts a still image
 * from it with EpEditor, then opens VideoPicResultActivity on that image. Playback uses the URI
 * from the "data" extra, while extraction reads the file path from the "realPath" extra.
 * executeVideoPic chooses a free output name, starts the editor with the view's on-screen size,
 * and reports progress, success or failure through the post helpers. The helpers change
 * promptDialog on the UI thread. onPause and onResume share stopPosition so that playback
 * continues where it left off.
 */
package com.wellano.watermark.activity;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.UriUtils;
import com.wellano.watermark.R;
import com.wellano.watermark.base.DecimalFormatUtils;
import com.wellano.watermark.bean.AdShowUtils;
import com.wellano.watermark.bean.ResponseUtils;

import java.io.File;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * 视频转图片
 */
public class VideoPicHandlerActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = VideoPicHandlerActivity.class.getSimpleName();
    private VideoView videoView;
    private Uri selectedVideoUri;
    private PromptDialog promptDialog;
    private Activity activity;
    private Context context;
    private TextView reverse_btn;
    private Uri uri;
    /**
     * File-system path from the "realPath" extra. EpEditor reads the video from here, while the
     * VideoView plays the URI parsed from "data".
     */
    private String videoPath;
    /**
     * Output image path chosen in executeVideoPic. The editor callbacks read it again to find the
     * result file.
     */
    private String filePath;
    /**
     * Length of the video in whole seconds, set once the player is prepared. Integer division
     * drops the remainder, so 90500 ms becomes 90.
     */
    private int duration;
    private String codeKey = AdShowUtils.videoPicPage;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume. It stays 0
     * until the first pause.
     */
    private int stopPosition;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_pic);
        promptDialog = new PromptDialog(this);
        this.activity = this;
        this.context = this;
        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.video_loader);
        // "data" carries a URI string for playback and "realPath" the matching path. Both players
        // of this screen depend on them being set by the caller.
        String stringExtra = getIntent().getStringExtra("data");
        videoPath = getIntent().getStringExtra("realPath");
        selectedVideoUri = Uri.parse(stringExtra);
        uri = Uri.parse(stringExtra);
        loadData();
        reverse_btn = findViewById(R.id.reverse_btn);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        reverse_btn.setOnClickListener(this);
    }

    private void loadData() {
        try {
            videoView.setVideoURI(selectedVideoUri);
            videoView.start();
            // The listener runs after asynchronous preparation, so duration stays 0 until the
            // video is ready. It also turns on looping for the preview.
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
                executeVideoPic();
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
     * Counts a use under codeKey and shows a loading dialog. It then picks a free output file and
     * starts EpEditor, whose callbacks decide between the result screen and the error dialog. An
     * exception before the editor starts shows "异常...".
     */
    private void executeVideoPic() {
        try {
            ResponseUtils.addShowTimes(codeKey);
            promptDialog.showLoading("处理中...");

            this.getTempMovieDir();
            int count = 0;
            // Tries video_pic0.jpg, video_pic1.jpg and so on in the external storage root and
            // takes the first name not already present, so an earlier result is not overwritten.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/video_pic" + count + ".jpg");
            while (file.exists()) {
                count++;
                file = new File(Environment.getExternalStorageDirectory().getPath() + "/video_pic" + count + ".jpg");
            }
            this.filePath = file.getAbsolutePath();

            Log.d(TAG, "videoPath = " + videoPath);
            Log.d(TAG, "uri.getPath = " + uri.getPath());
            Log.d(TAG, "filePath = " + filePath);
            try {
                // The output size comes from the view's current on-screen size in pixels. Reading
                // it at click time means layout has already measured the view.
                int width = videoView.getWidth();
                int height = videoView.getHeight();
                Log.d(TAG, "getWidth = " + width);
                Log.d(TAG, "getHeight = " + height);
                EpEditor.video2pic(videoPath, filePath, width, height, 0.5f, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        // The result Uri is passed as a parcelable extra under "data", matching
                        // getParcelableExtra in VideoPicResultActivity.
                        File resultFile = new File(filePath);
                        String name = resultFile.getName();
                        Log.d(TAG, "name = " + resultFile.getPath());
                        Log.d(TAG, "length = " + resultFile.length());
                        Log.d(TAG, "name = " + name);
                        Log.d(TAG, "uri = " + UriUtils.file2Uri(resultFile));
                        postSuccess();
                        Intent intent = new Intent(context, VideoPicResultActivity.class);
                        intent.putExtra("data", UriUtils.file2Uri(resultFile));
                        intent.putExtra("name", name);
                        startActivity(intent);

                    }

                    // A reported failure still counts as success when the output file exists with
                    // content. length() returns 0 for a missing file, which routes to postError.
                    @Override
                    public void onFailure() {
                        File resultFile = new File(filePath);
                        long length = resultFile.length();
                        if (length <= 0) {
                            postError();
                        } else {
                            postSuccess();
                            Intent intent = new Intent(context, VideoPicResultActivity.class);
                            intent.putExtra("data", UriUtils.file2Uri(resultFile));
                            intent.putExtra("name", resultFile.getName());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                        postLoading(progress);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            promptDialog.showError("异常...");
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
        // Clears the loading or success dialog left over from processing when the user returns
        // from the result screen.
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
        videoView.seekTo(stopPosition);
        videoView.start();
    }

    /**
     * The three post helpers wrap dialog changes in runOnUiThread, so editor callbacks may call
     * them from any thread.
     */
    private void postError() {
        runOnUiThread(() -> promptDialog.showError("处理失败"));
    }

    private void postSuccess() {
        runOnUiThread(() -> promptDialog.showSuccess("处理完成"));
    }

    private void postLoading(float progress) {
        runOnUiThread(() -> promptDialog.showLoading("已处理" + DecimalFormatUtils.UseApplyPatternMethodFormat("#.##%", progress)));
    }
}
