/*
 * Shows the still image made by VideoPicHandlerActivity and saves it to the device when asked.
 * loadData takes the "data" extra as a parcelable Uri, keeps it in uri, and hands it to Glide for
 * the preview. saveFile later converts that same uri back to a File and passes it to
 * MyFileUtils.saveImage.
 */
package com.wellano.watermark.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.wellano.watermark.R;
import com.wellano.watermark.util.MyFileUtils;

import java.io.File;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * 视频转图片-结果页
 */
public class VideoPicResultActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = VideoReversalHandlerActivity.class.getSimpleName();
    private Context mContext;
    private PromptDialog promptDialog;
    private Uri uri;
    private TextView save_submit;
    private int duration;
    private ImageView image_loader;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_pic_result);
        mContext = this;
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000L);
        initView();

    }

    private void initView() {
        image_loader = findViewById(R.id.image_loader);
        loadData();
        save_submit = findViewById(R.id.save_submit);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        save_submit.setOnClickListener(this);
    }

    private void loadData() {
        try {
            // getParcelableExtra returns null when the extra is absent. In that case uri stays
            // null and a later save shows no dialog.
            uri = getIntent().getParcelableExtra("data");
            Glide.with(this).load(uri).into(image_loader);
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

    /**
     * Shows success only when the Uri-to-File conversion and the save both finish without
     * throwing. Any exception from either step shows "保存失败" instead.
     */
    private void saveFile() {
        try {
            if (uri != null) {
                File imageFile = UriUtils.uri2File(uri);
                MyFileUtils.saveImage(mContext, imageFile);
                promptDialog.showSuccess("保存成功");
            }
        } catch (Exception e) {
            promptDialog.showError("保存失败");
            e.printStackTrace();
        }
    }

}
