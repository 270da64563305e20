/*
 * Decodes one picked image at a bounded size, previews it with a colour-matrix filter and saves a
 * filtered copy. onCreate builds the views and selects the original filter, and then loadImage
 * fills srcBitmap. selectFilter sets selectedMatrix and tints the preview. save renders srcBitmap
 * through selectedMatrix into a new bitmap and writes it on a worker thread. srcBitmap and
 * selectedMatrix are the state these steps share, and the saving flag keeps saves from
 * overlapping.
 */
package com.wellano.watermark.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.wellano.watermark.R;
import com.wellano.watermark.base.system.StatusBarUtil;
import com.wellano.watermark.bean.AdShowUtils;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.util.EmptyUtils;
import com.wellano.watermark.util.SaveFileUtil;

import java.io.File;
import java.io.InputStream;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * Image filter editor. Shows the picked image ("realPath", or the "data" Uri when that path cannot
 * be read) with a colour filter chosen from original, black and white, sepia and invert. Save
 * writes the filtered picture to the gallery and opens ImageRemoveResultActivity with it.
 */
public class ImageFilterActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ImageFilterActivity";
    /** Longest side of the decoded picture, to keep the bitmap in memory bounds. */
    private static final int MAX_SIDE = 2048;

    private ImageView ivBack, iv_image;
    private TextView tv_save;
    private TextView[] filterItems;
    private PromptDialog promptDialog;
    /**
     * This stays null when loading fails, which is why save checks it before drawing.
     */
    private Bitmap srcBitmap;
    /** The chosen filter; null means the original. */
    private ColorMatrix selectedMatrix;
    /**
     * save sets this on the main thread, and the worker's result clears it on the main thread.
     */
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_filter);
        StatusBarUtil.setNavbarColor(this);
        StatusBarUtil.setStatusBar(this, R.color.color_FFFFFF);
        promptDialog = new PromptDialog(this);
        promptDialog.setViewAnimDuration(1000);
        initView();
        loadImage();
    }

    private void initView() {
        StatusBarUtil.setMyBarHeight(findViewById(R.id.my_topbar), this);
        ivBack = findViewById(R.id.iv_back);
        iv_image = findViewById(R.id.iv_image);
        tv_save = findViewById(R.id.tv_save);
        ivBack.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        // These are the four filter buttons. selectFilter compares each one's id with the chosen
        // id to highlight it.
        filterItems = new TextView[]{findViewById(R.id.tv_filter_original), findViewById(R.id.tv_filter_gray),
                findViewById(R.id.tv_filter_sepia), findViewById(R.id.tv_filter_invert)};
        for (TextView item : filterItems) {
            item.setOnClickListener(this);
        }
        // This call must come after filterItems is filled, because selectFilter loops over that
        // array. The screen starts with no matrix and the original button highlighted.
        selectFilter(R.id.tv_filter_original);
    }

    private void loadImage() {
        try {
            String realPath = getIntent().getStringExtra("realPath");
            String data = getIntent().getStringExtra("data");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. outWidth stays 0 when realPath is empty
            // and is -1 when the decode fails, so both cases fall through to the Uri branch.
            options.inJustDecodeBounds = true;
            if (!EmptyUtils.isEmpty(realPath)) {
                BitmapFactory.decodeFile(realPath, options);
            }
            if (options.outWidth > 0) {
                options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
                options.inJustDecodeBounds = false;
                srcBitmap = BitmapFactory.decodeFile(realPath, options);
            } else if (!EmptyUtils.isEmpty(data)) {
                // On Android 10+ the picker path is a content:// Uri and realPath may be unreadable.
                Uri uri = data.startsWith("/") ? Uri.fromFile(new File(data)) : Uri.parse(data);
                // The stream is opened twice because the bounds-only decode consumes it; the
                // second stream does the real decode.
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                // If the bounds pass failed, outWidth is not positive and sampleSize returns 1.
                // The second decode then gives null, and the error prompt below shows.
                options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
                options.inJustDecodeBounds = false;
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    srcBitmap = BitmapFactory.decodeStream(in, null, options);
                }
            }
        } catch (Exception e) {
            // Any read error leaves srcBitmap null, which is handled just below.
            Log.e(TAG, "load error= " + e.getMessage());
        }
        if (srcBitmap == null) {
            promptDialog.showError("图片加载失败");
            return;
        }
        iv_image.setImageBitmap(srcBitmap);
    }

    /**
     * Doubles the sample size until the longer side, divided by it with integer division, fits
     * within MAX_SIDE. For example, a 5000 by 3000 image gives 5000/1 and then 5000/2=2500, both
     * above 2048, and then 5000/4=1250, so the result is 4.
     */
    private static int sampleSize(int width, int height) {
        int size = 1;
        while (Math.max(width, height) / size > MAX_SIDE) {
            size *= 2;
        }
        return size;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                supportFinishAfterTransition();
                break;
            case R.id.tv_save:
                save();
                break;
            case R.id.tv_filter_original:
            case R.id.tv_filter_gray:
            case R.id.tv_filter_sepia:
            case R.id.tv_filter_invert:
                selectFilter(v.getId());
                break;
        }
    }

    private void selectFilter(int id) {
        // Grey sets saturation to 0. Sepia builds each output channel from red, green and blue
        // with the listed weights. Invert maps each colour channel c to 255 minus c and leaves
        // alpha unchanged.
        if (id == R.id.tv_filter_gray) {
            selectedMatrix = new ColorMatrix();
            selectedMatrix.setSaturation(0);
        } else if (id == R.id.tv_filter_sepia) {
            selectedMatrix = new ColorMatrix(new float[]{
                    0.393f, 0.769f, 0.189f, 0, 0,
                    0.349f, 0.686f, 0.168f, 0, 0,
                    0.272f, 0.534f, 0.131f, 0, 0,
                    0, 0, 0, 1, 0});
        } else if (id == R.id.tv_filter_invert) {
            selectedMatrix = new ColorMatrix(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0});
        } else {
            // Any other id, including the original button, clears the filter.
            selectedMatrix = null;
        }
        // The preview only tints the view; the saved picture is drawn through the same matrix.
        if (selectedMatrix == null) {
            iv_image.clearColorFilter();
        } else {
            iv_image.setColorFilter(new ColorMatrixColorFilter(selectedMatrix));
        }
        for (TextView item : filterItems) {
            boolean selected = item.getId() == id;
            item.setSelected(selected);
            item.setTextColor(ContextCompat.getColor(this, selected ? R.color.main_blue : R.color.text_dark));
        }
    }

    private Bitmap filteredBitmap() {
        // The result is drawn into a new ARGB_8888 bitmap of the same size, so srcBitmap is not
        // altered and can be filtered again.
        Bitmap out = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (selectedMatrix != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(selectedMatrix));
        }
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        return out;
    }

    private void save() {
        if (srcBitmap == null) {
            promptDialog.showError("图片加载失败");
            return;
        }
        // A tap while a save is running is ignored.
        if (saving) {
            return;
        }
        saving = true;
        // The counter is bumped before the write, so it counts attempts, including failed ones.
        ResponseUtils.addShowTimes(AdShowUtils.imageFilterPage);
        promptDialog.showLoading("保存中...");
        // The filtered bitmap is built on the main thread before the worker starts; only the file
        // write runs in the background.
        Bitmap result = filteredBitmap();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = null;
                try {
                    uri = SaveFileUtil.saveImage(ImageFilterActivity.this, result);
                } catch (Exception e) {
                    Log.e(TAG, "save error= " + e.getMessage());
                }
                // The result is copied into an effectively final local so the inner Runnable can
                // capture it.
                Uri saved = uri;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the outcome is checked, so both success and
                        // failure allow another save.
                        saving = false;
                        // SaveFileUtil answers Uri.EMPTY when nothing could be written.
                        if (EmptyUtils.isEmpty(saved)) {
                            promptDialog.showError("保存失败");
                            return;
                        }
                        promptDialog.dismiss();
                        Intent intent = new Intent(ImageFilterActivity.this, ImageRemoveResultActivity.class);
                        // The saved Uri is passed as a string extra; the result screen receives no
                        // bitmap.
                        intent.putExtra("imageData", saved.toString());
                        startActivity(intent);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }
}
