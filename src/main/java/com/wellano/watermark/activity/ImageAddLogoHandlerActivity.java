/*
 * Lets the user put text, picture and sticker watermarks on one image and save the result. The
 * image comes in two ways: the "data" extra is loaded by Glide into the hidden imgLoader, and the
 * "realPath" file is decoded into an OperateView inside layout_surface_view. Text and picked
 * photos are tiled onto imgLoader by WatermarkBuilder, while stickers from the bottom popup become
 * items on the OperateView; the field position records which of these two layers toSave renders.
 * Saving is gated by a pay flag, VIP status and a remaining-uses count fetched from a server on
 * every onResume, with a use reported after the save. Photos that need cropping go through the
 * system crop screen and come back through onActivityResult.
 */
package com.wellano.watermark.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.jarlen.photoedit.operate.ImageObject;
import cn.jarlen.photoedit.operate.OperateUtils;
import cn.jarlen.photoedit.operate.OperateView;

import com.alibaba.fastjson.JSON;
import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lxj.xpopup.XPopup;
import com.wellano.watermark.R;
import com.wellano.watermark.api.AppService;
import com.wellano.watermark.base.GlideEngine;
import com.wellano.watermark.bean.AdShowUtils;
import com.wellano.watermark.bean.RequestCardBody;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.bean.UseCardResponse;
import com.wellano.watermark.bean.WaterTextBean;
import com.wellano.watermark.config.InitAdConfig;
import com.wellano.watermark.util.BitmapUtils;
import com.wellano.watermark.util.Constants;
import com.wellano.watermark.util.EmptyUtils;
import com.wellano.watermark.view.MyBottomView;
import com.wellano.watermark.view.widget.DragRectView;
import com.watermark.androidwm.WatermarkBuilder;
import com.watermark.androidwm.bean.WatermarkImage;
import com.watermark.androidwm.bean.WatermarkPosition;
import com.watermark.androidwm.bean.WatermarkText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*图片添加水印
 *
 * */
public class ImageAddLogoHandlerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Container in the layout that receives the OperateView built in fillContent; the sticker
     * layer lives here.
     */
    private LinearLayout layout_surface_view;
    private TextView tvSave;
    private RelativeLayout draw_view;
    private String TAG = ImageAddLogoHandlerActivity.class.getSimpleName();
    private Context context;
    /**
     * Sticker layer built from the realPath file; addpic adds items to it, and toSave draws it
     * when position is 1.
     */
    private OperateView operateView;
    private Activity activity;
    /**
     * Layer for text and picture watermarks: each WatermarkBuilder call reads the picture this
     * view currently shows and writes the tiled result back into it.
     */
    private ImageView imgLoader;
    private ImageView ivBack;
    private DragRectView dragRectView;

    private TextView tv_add_pic;
    private TextView tv_add_text;
    private TextView tv_add_watermark;

    private RelativeLayout edit_bg_item;
    private LinearLayout edit_text_item;
    private TextView text_view_item;

    //文字选项
    private LinearLayout text_color_blue;
    private LinearLayout text_color_red;
    private LinearLayout text_color_white;
    private LinearLayout text_color_black;
    private LinearLayout text_color_green;
    private LinearLayout text_color_yellow;
    private LinearLayout text_color_violet;

    private TextView text_submit;
    private RangeSeekBar text_size_bar;

    /**
     * One entry per color swatch, seven in all, filled in initTextView and searched by name in
     * updateSelectColor.
     */
    private List<WaterTextBean> beanList = new ArrayList<>();
    /**
     * A color resource id, not a color value; ContextCompat.getColor resolves it each time it is
     * used, for the preview text and for the watermark.
     */
    private int selectColor = R.color.water_color_blue;
    /**
     * Matches the seek bar's starting progress of 20, so the first text uses 20 even if the bar is
     * never moved.
     */
    private float selectTextSize = 20;
    /**
     * The last text typed, mirrored by the text watcher; submit reads text_val again anyway.
     */
    private String inputValue = "";
    /**
     * The picture under the text watermark, taken from imgLoader at the first text after the last
     * picture pick.
     */
    private Bitmap beforeText;
    OperateUtils operateUtils;
    Bitmap newBitmap;

    /**
     * Shows the error when submit is pressed with an empty field.
     */
    private PromptDialog promptDialog;

    private String mPath = null;
    private TextView text_val;

    /**
     * Key passed to ResponseUtils.addShowTimes at every save attempt.
     */
    private String codeKey = AdShowUtils.imageAddPage;
    private Bitmap pictureBitmap = null;

    private String realPath;

    /**
     * 0 when the text or picture tool was chosen last, 1 after the sticker popup was opened. It
     * changes as soon as the popup opens, even if no sticker is picked, and toSave uses it to
     * choose the layer to save.
     */
    int position = 0;

    /**
     * Uses left, computed as maxNum minus useNum in getCardNum. It stays 0 until the first
     * response with code 0 arrives, so until then tv_save sends a non-VIP user to the recharge
     * screen.
     */
    private int allNum;
    /**
     * Id from the same response; postUseCard sends it back to record a use.
     */
    private int fucId;

    private int srcWidth;
    private int srcHeight;

    private MyBottomView bottomPopup;

    /**
     * Thirteen sticker drawables. The popup callbacks in onClick pass indices 0 through 12 in this
     * order, so reordering the array changes which drawable each popup entry adds.
     */
    int[] watermark = new int[]{R.mipmap.watermark_chunvzuo, R.mipmap.comment, R.mipmap.gouda,
            R.mipmap.guaishushu, R.mipmap.haoxingzuop, R.mipmap.wanhuaile, R.mipmap.xiangsi,
            R.mipmap.xingzuokong, R.mipmap.xinnian, R.mipmap.zaoan, R.mipmap.zuile,
            R.mipmap.zuo, R.mipmap.zui};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_add_logo);
        activity = this;
        context = this;
        // Read before fillContent, which decodes this path. initView must also run first, because
        // fillContent adds the sticker view to layout_surface_view found there.
        realPath = getIntent().getStringExtra("realPath");
        promptDialog = new PromptDialog(this);
        // Needed by addpic to turn a drawable into an item on operateView.
        operateUtils = new OperateUtils(this);
        initView();
        initTextView();
        fillContent();
    }

    private void initView() {
        initPopup();
        imgLoader = findViewById(R.id.img_loader);
        tvSave = findViewById(R.id.tv_save);
        layout_surface_view = findViewById(R.id.layout_surface_view);
        tvSave.setOnClickListener(this);

        draw_view = findViewById(R.id.draw_view);
        dragRectView = findViewById(R.id.dragRectView);

        // Starts selected, and its own touch listener selects it again on every click.
        dragRectView.setClickable(true);
        dragRectView.setSelected(true);
        dragRectView.setMyTouchListener(new DragRectView.OnMyTouchListener() {
            @Override
            public void onClick() {
                dragRectView.setSelected(true);
            }
        });

        // Registering a listener makes the drawing area clickable, so taps on it are consumed here
        // and do nothing.
        draw_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        try {
            // The picture for imgLoader comes from this extra, separately from the realPath file
            // that feeds the sticker layer.
            String data = getIntent().getStringExtra("data");
            Log.d(TAG, "data= " + data);
            //获取图片
            Glide.with(this)
                    .load(data)
                    .into(imgLoader);
            // Glide loads asynchronously into the hidden view; it becomes visible when text editing
            // opens or a picture is to be added.
            imgLoader.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.e(TAG, "error= " + ex.getMessage());
            ex.printStackTrace();
        }

        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        tv_add_pic = findViewById(R.id.tv_add_pic);
        tv_add_text = findViewById(R.id.tv_add_text);
        tv_add_watermark = findViewById(R.id.tv_add_watermark);

        // All three tool buttons go to onClick, which switches the visible layer and sets
        // position.
        tv_add_pic.setOnClickListener(this);
        tv_add_text.setOnClickListener(this);
        tv_add_watermark.setOnClickListener(this);


    }

    private void initPopup() {

        // Created once and reused: each time the sticker tool is opened, this same popup is shown
        // and gets a new click listener.
        bottomPopup = new MyBottomView(this);

    }

    //初始化文字样式
    private void initTextView() {
        edit_bg_item = findViewById(R.id.edit_bg_item);
        edit_bg_item.setOnClickListener(this);
        text_view_item = this.findViewById(R.id.text_view_item);
        // The preview starts in the default blue before any swatch is tapped.
        text_view_item.setTextColor(ContextCompat.getColor(this, this.selectColor));

        edit_text_item = findViewById(R.id.edit_text_item);
        edit_text_item.setOnClickListener(this);

        //设置颜色独占
        text_color_blue = findViewById(R.id.text_color_blue);
        // Each bean ties a swatch view to a name and a color resource; the name passed to
        // updateSelectColor must match the one given here.
        WaterTextBean blue = new WaterTextBean(text_color_blue, "blue", R.color.water_color_blue);
        beanList.add(blue);
        text_color_blue.setOnClickListener(v -> {
            this.updateSelectColor("blue");
        });

        text_color_red = findViewById(R.id.text_color_red);
        WaterTextBean red = new WaterTextBean(text_color_red, "red", R.color.water_color_red);
        beanList.add(red);
        text_color_red.setOnClickListener(v -> {
            this.updateSelectColor("red");
        });

        text_color_white = findViewById(R.id.text_color_white);
        WaterTextBean white = new WaterTextBean(text_color_white, "white", R.color.water_color_white);
        beanList.add(white);
        text_color_white.setOnClickListener(v -> {
            this.updateSelectColor("white");
        });

        text_color_black = findViewById(R.id.text_color_black);
        WaterTextBean black = new WaterTextBean(text_color_black, "black", R.color.water_color_black);
        beanList.add(black);
        text_color_black.setOnClickListener(v -> {
            this.updateSelectColor("black");
        });

        text_color_green = findViewById(R.id.text_color_green);
        WaterTextBean green = new WaterTextBean(text_color_green, "green", R.color.water_color_green);
        beanList.add(green);
        text_color_green.setOnClickListener(v -> {
            this.updateSelectColor("green");
        });

        text_color_yellow = findViewById(R.id.text_color_yellow);
        WaterTextBean yellow = new WaterTextBean(text_color_yellow, "yellow", R.color.water_color_yellow);
        beanList.add(yellow);
        text_color_yellow.setOnClickListener(v -> {
            this.updateSelectColor("yellow");
        });

        text_color_violet = findViewById(R.id.text_color_violet);
        WaterTextBean violet = new WaterTextBean(text_color_violet, "violet", R.color.water_color_violet);
        beanList.add(violet);
        text_color_violet.setOnClickListener(v -> {
            this.updateSelectColor("violet");
        });

        //输入的内容
        text_val = findViewById(R.id.text_val);
        // Mirrors the input into the preview line as the user types; an empty field clears both
        // the preview and inputValue.
        this.text_val.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = text_val.getText().toString();
                Log.i(TAG, "内容==" + content);
                if (EmptyUtils.isEmpty(content)) {
                    text_view_item.setText("");
                    inputValue = "";
                } else {
                    text_view_item.setText(content);
                    inputValue = content;
                }
            }
        });


        text_size_bar = findViewById(R.id.text_size_bar);

        // The pattern "0" shows the indicator value as a whole number.
        text_size_bar.setIndicatorTextDecimalFormat("0");

        text_size_bar.setProgress(20);

        text_size_bar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Only the left value of the range is used, cut to a whole number: 23.7 becomes
                // 23.
                selectTextSize = new BigDecimal(min).intValue();
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        text_submit = findViewById(R.id.text_submit);
        // Reads the field again instead of trusting inputValue, so an empty field stops here with
        // an error and nothing is drawn.
        text_submit.setOnClickListener(v -> {
            String content = this.text_val.getText().toString();
            if (EmptyUtils.isEmpty(content)) {
                promptDialog.showError("请输入内容");
                return;
            } else {
                this.inputValue = content;
            }

            try {
                // The text is set with alpha 125, rotation 30, the champagne font and the chosen
                // color and size, starting at position 0, 0.
                WatermarkText watermarkText = new WatermarkText(inputValue).setPositionX(0).setPositionY(0)
                        .setTextColor(ContextCompat.getColor(this, selectColor))
                        .setTextFont(R.font.champagne)
                        .setTextAlpha(125)
                        .setRotation(30)
                        .setTextSize(selectTextSize);

                // The text is drawn on the picture as it was before the last text, so a new text
                // replaces that one instead of stacking on it.
                if (beforeText == null) {
                    // First text since the last picture pick: the picture now in imgLoader is
                    // captured, and later texts are drawn on this capture, not on the previous
                    // text.
                    beforeText = WatermarkBuilder.create(context, imgLoader).getWatermark().getOutputImage();
                }
                // Tile mode repeats the text across the whole picture, and the result replaces
                // what imgLoader shows.
                WatermarkBuilder
                        .create(context, beforeText)
                        .loadWatermarkText(watermarkText)
                        .setTileMode(true)
                        .getWatermark()
                        .setToImageView(imgLoader);
                // Both panels close once the watermark is drawn; if the picture has not loaded
                // yet they stay open for another try.
                edit_text_item.setVisibility(View.GONE);
                edit_bg_item.setVisibility(View.GONE);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        });

    }

    private void fillContent() {
        // The realPath extra must name a decodable image file. The view is then sized to the
        // bitmap's pixel size, so a 1080 by 1440 photo gives a 1080 by 1440 view.
        Bitmap bitmap = BitmapFactory.decodeFile(realPath);
        operateView = new OperateView(this, bitmap);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        operateView.setLayoutParams(layoutParams);

        layout_surface_view.addView(operateView);
        operateView.setMultiAdd(true);

    }

    /**
     * 保存生成的新的图片
     */
    private void btnSave() {
        // Stores the sticker items with operateView.save, then captures the view as a JPEG. The
        // path goes back to the caller in the realPath extra with RESULT_OK, and the screen
        // closes; if saveBitmap fails, the caller receives a null path.
        operateView.save();
        Bitmap bitmap = getBitmapByView(operateView);
        if (bitmap != null) {
            mPath = saveBitmap(bitmap, "saveTemp");
            Intent intent = new Intent();
            intent.putExtra("realPath", mPath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    /**
     * 从View中获取绘制的图片
     *
     * @param view
     * @return
     */
    public Bitmap getBitmapByView(View view) {
        //获得视图的宽和高
        int size_w = view.getWidth();
        // createBitmap rejects a zero width or height, so the view must already be laid out.
        // ARGB_8888 takes four bytes a pixel, so a 1080 by 1440 view needs 6,220,800 bytes.
        int size_h = view.getHeight();
        //创建位图
        Bitmap bitmap = Bitmap.createBitmap(size_w, size_h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas); //将视图中的内容画在画布上
        return bitmap;
    }


    /**
     * 保存bitmap到SD卡（JPEG格式）
     *
     * @param bitmap    图片
     * @param file_name 文件名称
     * @return 保存的文件路径，失败返回null
     */
    public String saveBitmap(Bitmap bitmap, String file_name) {
        // Returns null when external storage is not mounted or the write fails; otherwise it
        // returns the absolute path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // mkdir creates only the last folder, so the parent of Constants.filePath must already
            // exist. The name is appended straight to Constants.filePath: with "saveTemp" the file
            // is that path followed by saveTemp.jpg, and an earlier file with that name is
            // overwritten.
            File path = new File(Constants.filePath);
            if (!path.exists()) {
                //文件不存在
                path.mkdir();
            }
            File file = new File(Constants.filePath + file_name + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 90. If compress returns false, the stream is closed and the
                // method falls through to return null.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    out.flush();
                    return file.getAbsolutePath();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private void toSave() {
        // The show count goes up before anything is drawn, so it is counted even when the save
        // fails.
        ResponseUtils.addShowTimes(codeKey);
        // The OperateView items are stored before the view is captured.
        operateView.save();
        // The layer in use is drawn: imgLoader stays hidden, with no size, when only stickers were
        // added.
        Bitmap viewBitmap = getBitmapByView(position == 0 ? imgLoader : operateView);
        // No watermark is loaded here, so the builder only passes the captured picture through;
        // its output is checked for null below.
        Bitmap bitmap = WatermarkBuilder
                .create(this, viewBitmap)
                .getWatermark()
                .getOutputImage();

        if (bitmap != null) {
            // position records the last tool chosen (0 after add text or add picture, 1 after the
            // sticker popup) and decides what gets saved. 0 saves the imgLoader layer holding text
            // or picture watermarks; 1 renders the operateView stickers.
            if (position == 0) {
                // The file name is the current time in milliseconds with a .png suffix, in the
                // app's picture folder from getExternalFilesDir, so each save makes a new file.
                String name = System.currentTimeMillis() + ".png";
                File appDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(appDir.getPath() + "/" + name);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();

                    // The saved path goes to ImageRemoveResultActivity in the imageData extra, and
                    // this screen then finishes.
                    Intent intent = new Intent(this, ImageRemoveResultActivity.class);
                    intent.putExtra("imageData", file.getPath());
                    startActivity(intent);

                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    Log.e("写入成功！位置目录", appDir.getPath() + "/" + name);
                    finish();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                }

                try {
                    // The file is also copied into the system picture store, and a scan broadcast
                    // asks the media scanner to index it so gallery apps list it.
                    MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(),
                            name, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
            } else {
                Bitmap stickerBitmap;
                // Stickers live on operateView, so that view is drawn once more into a fresh bitmap
                // rather than using the copy made above.
                stickerBitmap = Bitmap.createBitmap(operateView.getWidth(), operateView.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(stickerBitmap);
                operateView.draw(canvas);
                // This branch names the file with the millisecond time and no suffix. This screen
                // stays open after the result screen starts.
                String name = "" + System.currentTimeMillis();
                File appDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(appDir.getPath() + "/" + name);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    stickerBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();

                    Intent intent = new Intent(this, ImageRemoveResultActivity.class);
                    intent.putExtra("imageData", file.getPath());
                    startActivity(intent);

                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    Log.e("写入成功！位置目录", appDir.getPath() + "/" + name);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                }

                // As in the text branch, the file is copied into the system picture store and
                // passed to the media scanner.
                try {
                    MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(),
                            name, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
            }
        } else {
            // Reached only when the builder returns no output picture.
            Toast.makeText(this, "请先添加水印或者文字", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 添加图片
     *
     * @param index 图片资源id
     */
    private void addpic(int index) {
        // decodeResource loads the sticker drawable, and OperateUtils turns it into an item placed
        // on operateView using the three numbers given.
        Bitmap addBmp = BitmapFactory.decodeResource(getResources(), index);
        ImageObject imgObj = operateUtils.getImageObject(addBmp, operateView, 5, 150, 100);
        operateView.addItem(imgObj);
        // The sticker layer is brought forward and imgLoader hidden, so the new item is visible on
        // top of the picture.
        imgLoader.setVisibility(View.GONE);
        operateView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back arrow and the system back key end the screen in the same way.
                supportFinishAfterTransition();
                break;

            case R.id.tv_save:
                // With the pay flag off, or for a VIP user, saving happens at once; otherwise a
                // use is needed. For example, maxNum 10 and useNum 10 give allNum 0, which opens
                // RechangeActivity instead of saving.
                if (InitAdConfig.isOpenPayFlag()) {
                    if (ResponseUtils.isVipUser()) {
                        toSave();
                    } else {
                        if (allNum > 0) {
                            toSave();
                            // Reports the use after toSave. allNum is not lowered here; getCardNum
                            // refreshes it at the next onResume.
                            postUseCard();
                        } else {
                            Intent intent = new Intent(this, RechangeActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    toSave();
                }
                break;
            case R.id.edit_bg_item:
                // A tap on the dim background closes the text panel without drawing anything.
                edit_text_item.setVisibility(View.GONE);
                edit_bg_item.setVisibility(View.GONE);
                break;

            case R.id.tv_add_pic:
                //添加图片
                // The picked picture is drawn on imgLoader, so that layer is shown, as for text.
                operateView.setVisibility(View.GONE);
                imgLoader.setVisibility(View.VISIBLE);
                position = 0;
                addPicToImageView();
                break;
            case R.id.tv_add_text:
                //添加文字
                openTextEdit();
                position = 0;
                break;
            case R.id.tv_add_watermark:
                // The same popup instance is shown each time; the listener set below replaces the
                // previous one.
                new XPopup.Builder(this)
                        .asCustom(bottomPopup)
                        .show();

                position = 1;
                // Each callback adds the drawable at its fixed index in watermark and closes the
                // popup; which callback runs is decided by the popup.
                bottomPopup.setOnPopupClickListen(new MyBottomView.OnPopupClickListen() {

                    @Override
                    public void chunvzuo() {
                        addpic(watermark[0]);
                        bottomPopup.dismiss();
                    }

                    @Override
                    public void shenhuifu() {
                        addpic(watermark[1]);
                        bottomPopup.dismiss();
                    }

                    @Override
                    public void qiugouda() {
                        addpic(watermark[2]);
                        bottomPopup.dismiss();
                    }

                    @Override
                    public void guaishushu() {
                        addpic(watermark[3]);
                        bottomPopup.dismiss();
                    }

                    @Override
                    public void haoxingzuo() {
                        addpic(watermark[4]);
                        bottomPopup.dismiss();
                    }

                    @Override
                    public void wanhuaile() {
                        addpic(watermark[5]);
                        bottomPopup.dismiss();
                    }

                    @Override
                    public void xiangsi() {
                        addpic(watermark[6]);
                        bottomPopup.dismiss();
                    }

                    @Override
                    public void xingzuokong() {
                        addpic(watermark[7]);
                        bottomPopup.dismiss();
                    }

                    @Override
                    public void xinnian() {
                        addpic(watermark[8]);
                        bottomPopup.dismiss();
                    }

                    @Override
                    public void zaoan() {
                        addpic(watermark[9]);
                        bottomPopup.dismiss();
                    }

                    @Override
                    public void zuile() {
                        addpic(watermark[10]);
                        bottomPopup.dismiss();
                    }

                    @Override
                    public void jiuyaozuo() {
                        addpic(watermark[11]);
                        bottomPopup.dismiss();
                    }

                    @Override
                    public void zui() {
                        addpic(watermark[12]);
                        bottomPopup.dismiss();
                    }
                });
                break;
        }
    }

    private void updateSelectColor(String colorSign) {
        // Names in beanList are unique, so exactly one swatch gets the selected background and the
        // others are reset. An unknown name resets all of them and leaves selectColor unchanged.
        for (WaterTextBean textBean : beanList) {
            if (textBean.getName().equals(colorSign)) {
                textBean.getItem().setBackground(getResources().getDrawable(R.drawable.shape_text_selected));
                text_view_item.setTextColor(ContextCompat.getColor(this, textBean.getColor()));
                this.selectColor = textBean.getColor();
                Log.d(TAG, "选择颜色=" + this.selectColor);
            } else {
                textBean.getItem().setBackground(getResources().getDrawable(R.drawable.shape_text_unselected));
            }
        }
    }

    private void openTextEdit() {
        // Shows the input panel over a dim background and switches to imgLoader, the layer that
        // text is drawn on.
        edit_text_item.setVisibility(View.VISIBLE);
        edit_bg_item.setVisibility(View.VISIBLE);
        operateView.setVisibility(View.GONE);
        imgLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    //    调用系统相册-选择图片
    private void addPicToImageView() {
        try {
            // Cleared before each pick so onActivityResult never falls back to a path from an
            // earlier selection. A text added after the picture goes on top of it.
            selectCutPath = null;
            beforeText = null;
            // The gallery allows one pick, and onResult reads only the first entry.
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(1) // 设置图片选择最大数
                    .setImageSpanCount(3) // 每行显示个数
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // getPath may be a content URI while getRealPath is a file path. When
                            // both are equal, the file is used directly; otherwise the URI goes to
                            // the crop screen, and selectCutPath keeps the real path for
                            // onActivityResult.
                            String imagePath = result.get(0).getPath();
                            String realPath = result.get(0).getRealPath();
                            Uri uri = Uri.parse(imagePath);
                            selectCutPath = result.get(0).getRealPath();

                            Log.i(TAG, "onResult imagePath " + imagePath);
                            Log.i(TAG, "onResult realPath " + result.get(0).getRealPath());
                            Log.i(TAG, "onResult selectCutPath" + selectCutPath);
                            if (EmptyUtils.isNotEmpty(imagePath) && imagePath.equals(realPath)) {
                                //不用裁剪
                                Bitmap photo = BitmapUtils.getBitmapFromFilePath(result.get(0).getRealPath());
                                //设置水印图片
                                WatermarkImage watermarkImage = new WatermarkImage(photo);
                                // The photo is tiled with alpha 125 and a position of (0, 0, 30),
                                // the same settings used after cropping.
                                WatermarkPosition position = new WatermarkPosition(0, 0, 30);
                                watermarkImage.setImageAlpha(125);
                                watermarkImage.setPosition(position);
                                // The builder reads imgLoader's current picture, so a photo added
                                // after a text is drawn on top of that text.
                                WatermarkBuilder
                                        .create(context, imgLoader)
                                        .loadWatermarkImage(watermarkImage)
                                        .setTileMode(true)
                                        .getWatermark()
                                        .setToImageView(imgLoader);
                            } else {
                                //进行裁剪
                                doCropPhoto(uri);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void doCropPhoto(Uri uri) {
        Intent intent = getCropImageIntent(uri);
        try {
            // Request code 4 sends the result to the crop case in onActivityResult.
            startActivityForResult(intent, GALLERY_REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            // No crop screen on this device: the picked picture is used uncropped, as when the
            // crop returns no picture.
            onActivityResult(GALLERY_REQUEST_CODE_CROP, RESULT_CANCELED, null);
        }
    }

    // 裁剪图片的绝对路径
    private static String getFileName() {
        // Tries cut_pic.jpg, then cut_pic1.jpg, cut_pic2.jpg and so on in the external storage
        // root, and returns the first name not taken. With cut_pic.jpg and cut_pic1.jpg present,
        // it returns cut_pic2.jpg.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/cut_pic" + ".jpg");
        int i = 0;
        while (file.exists()) {
            file = new File(Environment.getExternalStorageDirectory().getPath() + "/cut_pic" + (++i) + ".jpg");
        }
        return file.getAbsolutePath();
    }

    public static final int GALLERY_REQUEST_CODE_CROP = 4;

    public static Intent getCropImageIntent(Uri photoUri) {
        // Asks for a 1:1 crop scaled to 128 by 128 pixels. With return-data, the crop screen puts
        // the bitmap in the data extra that onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 128);// 输出图片大小
        intent.putExtra("outputY", 128);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Real path of the last gallery pick, cleared before each pick; onActivityResult falls back to
     * it when the crop returns no bitmap.
     */
    private String selectCutPath;

    //裁剪回调
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = null;

        Log.i(TAG, "requestCode = " + requestCode);
        Log.i(TAG, "resultCode = " + resultCode);
        Log.i(TAG, "data = " + data);

        //裁剪回调
        switch (requestCode) {
            case GALLERY_REQUEST_CODE_CROP:
                try {
                    // The file is decoded first, but a returned intent overrides it. If the intent
                    // has no data extra, photo becomes null again, and the else branch below
                    // decodes the file a second time.
                    if (EmptyUtils.isNotEmpty(selectCutPath)) {
                        photo = BitmapUtils.getBitmapFromFilePath(selectCutPath);
                    }
                    if (data != null) {//通过data返回图片
                        photo = data.getParcelableExtra("data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "photo1==" + photo);
                // The cropped or returned picture is tiled onto imgLoader with the same settings
                // as an uncropped pick.
                if (photo != null) {
                    Log.i(TAG, "photoaaaa==" + photo);
                    //设置水印图片
                    WatermarkImage watermarkImage = new WatermarkImage(photo);
                    WatermarkPosition position = new WatermarkPosition(0, 0, 30);
                    watermarkImage.setImageAlpha(125);
                    watermarkImage.setPosition(position);
                    WatermarkBuilder
                            .create(ImageAddLogoHandlerActivity.this, imgLoader)
                            .loadWatermarkImage(watermarkImage)
                            .setTileMode(true)
                            .getWatermark()
                            .setToImageView(imgLoader);
                } else {
                    // With neither a returned bitmap nor a saved path, nothing is drawn.
                    if (EmptyUtils.isNotEmpty(selectCutPath)) {
                        Log.i(TAG, "selectCutPath==" + selectCutPath);
                        Bitmap pickedPhoto = BitmapUtils.getBitmapFromFilePath(selectCutPath);
                        //设置水印图片
                        WatermarkImage watermarkImage = new WatermarkImage(pickedPhoto);
                        WatermarkPosition position = new WatermarkPosition(0, 0, 30);
                        watermarkImage.setImageAlpha(125);
                        watermarkImage.setPosition(position);
                        WatermarkBuilder
                                .create(context, imgLoader)
                                .loadWatermarkImage(watermarkImage)
                                .setTileMode(true)
                                .getWatermark()
                                .setToImageView(imgLoader);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is refreshed on every resume, including the return from RechangeActivity, so a
        // purchase made there counts without restarting this screen.
        getCardNum();
    }

    private void getCardNum() {
        // A new client is built for each call, with request logging set to NONE.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(loggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        AppService service = retrofit.create(AppService.class);
        Call<RequestCardBody> call = service.getCardNum(ResponseUtils.getUserToken());
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, where the fields are set.
        call.enqueue(new Callback<RequestCardBody>() {
            @Override
            public void onResponse(Call<RequestCardBody> call, Response<RequestCardBody> response) {
                RequestCardBody res = response.body();
                if (null != res) {
                    if (res.getCode() == 0) {
                        // The fastjson round trip turns whatever getData holds into a DataDTO.
                        RequestCardBody.DataDTO body = JSON.parseObject(JSON.toJSONString(res.getData()),
                                RequestCardBody.DataDTO.class);
                        fucId = body.getId();
                        // For example, maxNum 10 and useNum 3 give allNum 7. Other codes and
                        // failed calls leave fucId and allNum as they were.
                        allNum = body.getMaxNum() - body.getUseNum();
                    }
                }
            }

            @Override
            public void onFailure(Call<RequestCardBody> call, Throwable t) {
            }
        });
    }


    private void postUseCard() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(loggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        AppService service = retrofit.create(AppService.class);
        String versionName = "1.1.7";
        // The channel name stored under app_channel_no falls back to a fixed default when none is
        // stored. It is sent with the user token, a version name and fucId.
        String name = SPUtils.getInstance().getString("app_channel_no", "huawei");
        Call<UseCardResponse> call = service.postUseCardNum(ResponseUtils.getUserToken(), versionName, name, fucId);
        call.enqueue(new Callback<UseCardResponse>() {
            @Override
            public void onResponse(Call<UseCardResponse> call, Response<UseCardResponse> response) {
                // No local state changes on any answer; the count shown to the save gate comes
                // from the next getCardNum.
                UseCardResponse res = response.body();

                if (null != res) {
                    res.getCode().intValue();
                }
            }

            @Override
            public void onFailure(Call<UseCardResponse> call, Throwable t) {
            }
        });
    }
}
