/*
 * Loads the image at the path in the "imageData" extra through Glide and keeps the decoded bitmap
 * in a field. The save button writes that bitmap into the device gallery as a new JPEG. downImg
 * runs the save and picks a success or error prompt from saveBitmap's result. On API 29 and above
 * saveBitmap goes through MediaStore via saveSignImage; below that it writes a file under DCIM
 * itself and then registers it. Tapping save before Glide delivers the bitmap, or after it is
 * cleared, shows the error prompt.
 */
package com.wellano.watermark.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.wellano.watermark.R;
import com.wellano.watermark.util.EmptyUtils;
import com.wellano.watermark.util.MyFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * Displays the image named by the "imageData" extra and saves that picture to the shared gallery
 * when the save button is tapped.
 */
public class ImageRemoveResultActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgLoader;
    private ImageView ivBack;
    private String fileName;
    private Uri uri;
    /**
     * Created in onCreate before initView, so it exists before any click can reach a save path.
     */
    private PromptDialog promptDialog;
    private Context mContext;
    private TextView save_submit;
    /**
     * Set by saveBitmap on each path that returns true, and on the API 29+ path when saveSignImage
     * gives no path.
     */
    private String filePath;
    /**
     * Non-null only between onResourceReady and onLoadCleared. downImg treats null as a failed
     * save.
     */
    private Bitmap bitmap;
    private String TAG = "ImageHandlerResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_remove_result);
        promptDialog = new PromptDialog(this);
        //自定义弹出框动画时长
        promptDialog.setViewAnimDuration(1000);
        mContext = this;
        initView();

    }

    private void initView() {
        imgLoader = findViewById(R.id.img_loader);
        try {
            fileName = getIntent().getStringExtra("imageData");
            Log.d("xxxxxxxxxx", "fileName = " + fileName);
            Log.d("xxxxxxxxxx", "uri = " + fileName);
            // The picture is shown and kept, at its own size, in bitmap for the save button.
            Glide.with(this).asBitmap().load(fileName).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    bitmap = resource;
                    imgLoader.setImageBitmap(resource);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    // Glide calls this when the request is cleared, and the resource must not be
                    // used after that. Dropping the reference stops a released bitmap from being
                    // saved later.
                    bitmap = null;
                    imgLoader.setImageDrawable(placeholder);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        save_submit = findViewById(R.id.save_submit);
        save_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                supportFinishAfterTransition();
                break;
            case R.id.save_submit:
               saveImage();
                break;
            default:
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }



    /**
     * The field is read at tap time, so the save uses whatever Glide has delivered by then, or
     * null.
     */
    private void saveImage() {
        downImg(bitmap);

    }

    /**
     * Acts only when uri is set. Any exception while resolving the file or copying it into the
     * gallery shows the failure prompt instead of the success one.
     */
    private void saveFile() {
        //添加到相册
        try {
            if (uri != null) {
                File file = UriUtils.uri2File(uri);
                MyFileUtils.saveVideo(mContext, file);
                promptDialog.showSuccess("\u4fdd\u5b58\u6210\u529f");
            }
        } catch (Exception e) {
            promptDialog.showError("\u4fdd\u5b58\u5931\u8d25");
            e.printStackTrace();
        }
    }

    /**
     * The new name is the current time in milliseconds followed by ".jpg". A null bitmap and a
     * false result both show the same error text. An exception shows a different error text.
     */
    private void downImg(Bitmap bitmap) {
        //图片保存
        try {
            if (bitmap != null) {
                String imgName = System.currentTimeMillis() + ".jpg";
                boolean isSuccess = saveBitmap(bitmap, imgName);
                if (isSuccess) {
                    promptDialog.showSuccess("\u4fdd\u5b58\u6210\u529f");
                } else {
                    promptDialog.showError("\u4fdd\u5b58\u5931\u8d25");
                }
            } else {
                promptDialog.showError("\u4fdd\u5b58\u5931\u8d25");
            }
        } catch (Exception e) {
            promptDialog.showError("\u4fdd\u5b58\u51fa\u9519");
        }
    }

    /**
     * On API 29 and above this returns false when saveSignImage returns empty, and filePath then
     * falls back to the legacy path. Below 29 the brand picks the folder. "xiaomi" is matched
     * case-sensitively and Huawei case-insensitively, so a brand reported as "Xiaomi" ends up in
     * DCIM/ rather than DCIM/Camera/.
     */
    public boolean saveBitmap(Bitmap bmp, String bmpName) {
        String brand = Build.BRAND;
        String savePath;
        if (brand.equals("xiaomi")) { // 小米手机
            savePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + bmpName;
        } else if (brand.equalsIgnoreCase("Huawei")) {
            savePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + bmpName;
        } else {
            savePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + bmpName;
        }
        Log.d(TAG, "fileName--" + savePath);
        // On this branch the legacy savePath is never written; it is only the fallback value for
        // filePath.
        if (Build.VERSION.SDK_INT >= 29) {
            Log.d(TAG, "saveBitmap brand =" + brand);
            String path = saveSignImage(bmpName, bmp);
            if (EmptyUtils.isNotEmpty(path))
                filePath = path;
            else
                filePath = savePath;
            return EmptyUtils.isNotEmpty(path);
        } else {
            Log.d(TAG, "saveBitmap brand" + brand);
            // Any file already at this path is removed before the new one is written.
            File file = new File(savePath);
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 90 out of 100. The gallery entry below is added only when compress
                // reports success.
                if (bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    out.flush();
                    out.close();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentValues newimgContent = new ContentValues();
                        newimgContent.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                        newimgContent.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        Uri imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newimgContent);
                        if (imageUri != null) {
                            File imageFile = UriUtils.uri2File(imageUri);
                            savePath = imageFile.getPath();
                        }
                    } else {
                        // 其次把文件插入到系统图库
                        MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), bmpName, null);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.e("FileNotFoundException", "FileNotFoundException:" + e.getMessage());
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                Log.e("IOException", "IOException:" + e.getMessage());
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                Log.e("IOException", "IOException:" + e.getMessage());
                e.printStackTrace();
                return false;
            }

            // Reached only when the write and registration threw nothing; any exception above has
            // already returned false.
            filePath = savePath;
            return true;
        }

    }

    /**
     * Inserts a MediaStore image row named by name and streams the JPEG into it at quality 90.
     * Returns the file path the new uri resolves to. It returns an empty string when insert gives
     * no uri or when any step throws. saveBitmap checks the result with EmptyUtils.isNotEmpty and
     * counts an empty one as a failed save.
     */
    public String saveSignImage(String name, Bitmap bitmap) {
        try {
            String path = "";
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and above the row goes under DCIM/ through RELATIVE_PATH. Below Q the DATA
                // column is set to the public Pictures directory instead.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
            } else {
                contentValues.put(MediaStore.MediaColumns.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
            }
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/JPEG");

            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            if (uri != null) {

                ContentResolver contentResolver = getContentResolver();

                // try-with-resources closes the stream before uri2File resolves the path. A null
                // stream skips the write, but the path is still returned.
                try (OutputStream output = contentResolver.openOutputStream(uri)) {
                    if (output != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                        output.flush();
                    }
                }
                File uri2File = UriUtils.uri2File(uri);
                path = uri2File.getPath();
            }
            return path;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
