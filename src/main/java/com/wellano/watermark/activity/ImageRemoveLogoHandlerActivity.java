/*
 * Loads the picture at the path in the "realPath" extra into a crop view once, in initView. The
 * two tool buttons only switch the save label and the selected icons through updateCss. Save crops
 * whatever rectangle the user set on that same view, writes it as a JPEG and hands the full path
 * to ImageRemoveResultActivity under "imageData". onClick sends each tap to one of these steps by
 * view id.
 */
package com.wellano.watermark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.jarlen.photoedit.crop.CropImageView;

import com.bumptech.glide.Glide;
import com.wellano.watermark.R;
import com.wellano.watermark.bean.AdShowUtils;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.util.BitmapUtils;
import com.wellano.watermark.util.Constants;

/**
 * Shows the image at the "realPath" extra in a crop view. Saving crops it, writes it under a
 * millisecond-timestamp name and, once written, opens the result screen with the file's path.
 */
public class ImageRemoveLogoHandlerActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "ImageRemoveLogoHandlerActivity";
    private Activity activity;
    private Context context;
    private ImageView ivBack;
    private ImageView imgLoader;
    private CropImageView cropImageView;
    private ImageView iv_crop;
    private ImageView iv_erase;
    private TextView tv_save;

    private LinearLayout ll_crop;
    private LinearLayout ll_erase;
    /**
     * Selected tool: 0 is crop and 1 is erase. Only updateCss sets or reads it, and the save path
     * does not look at it.
     */
    private int current_type = 0;
    /**
     * Key passed to ResponseUtils.addShowTimes each time save is tapped.
     */
    private String codeKey = AdShowUtils.imageRemovePage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_remove_logo);
        activity = this;
        context = this;

        initView();

    }

    private void initView() {
        imgLoader = findViewById(R.id.img_loader);
        tv_save = findViewById(R.id.tv_save);
        iv_crop = findViewById(R.id.iv_crop);
        iv_erase = findViewById(R.id.iv_erase);
        ll_crop = findViewById(R.id.ll_crop);
        ll_erase = findViewById(R.id.ll_erase);
        ll_crop.setOnClickListener(this);
        ll_erase.setOnClickListener(this);

        cropImageView = findViewById(R.id.cropImageView);
        // A missing extra or a file that fails to decode is only printed. The crop view stays
        // empty, and the back and save buttons are still wired below.
        try {
            String imageData = getIntent().getStringExtra("data");
            String realPath = getIntent().getStringExtra("realPath");

            Uri uri = Uri.parse(realPath);
            // getCroppedImage later cuts its result from this decoded bitmap, so the picture is
            // read once and kept in the view.
            cropImageView.setImageBitmap(BitmapUtils.getBitmapFromFilePath(realPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                supportFinishAfterTransition();
                break;
            case R.id.tv_save:
                goToResult();
                break;
            case R.id.ll_crop:
                updateCss(0);
                break;
            case R.id.ll_erase:
                updateCss(1);
                break;
        }
    }

    /**
     * Sets the label and swaps the selected and unselected icon pair for the two tools. A type
     * other than 0 or 1 is stored but changes nothing on screen.
     */
    private void updateCss(int type) {
        current_type = type;
        if (current_type == 0) {
            tv_save.setText("\u88c1\u526a");
            Glide.with(this).load(R.mipmap.crop_image).into(iv_crop);
            Glide.with(this).load(R.mipmap.erase_wxz).into(iv_erase);

        } else if (current_type == 1) {
            tv_save.setText("\u64e6\u9664");
            Glide.with(this).load(R.mipmap.erase_xz).into(iv_erase);
            Glide.with(this).load(R.mipmap.crop_image_wxz).into(iv_crop);

        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    private void goToResult() {
        // This count comes before the crop, so a save that fails below is still counted.
        ResponseUtils.addShowTimes(codeKey);
        Bitmap croppedImage = cropImageView.getCroppedImage();

        // The name has no extension; saveBitmap2file adds ".jpg" and writes it under
        // Constants.filePath, and that full path is passed on as "imageData".
        String fileName = System.currentTimeMillis() + "";
        // Nothing to crop (the picture did not load) or a failed write leaves the screen as it is.
        if (!BitmapUtils.saveBitmap2file(croppedImage, fileName)) {
            return;
        }
        Log.d(TAG, "bitmap = " + croppedImage);

        Intent intent = new Intent(ImageRemoveLogoHandlerActivity.this, ImageRemoveResultActivity.class);
        intent.putExtra("imageData", Constants.filePath + fileName + ".jpg");
        startActivity(intent);
    }
}
