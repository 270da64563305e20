/*
 * Loads a picture for watermarking and offers two ways to mark it: sticker images placed on an
 * OperateView, and tiled text drawn onto the picture in imgLoader. onCreate starts a one-second
 * timer whose ticks are posted to a main-thread Handler, and fillContent builds the OperateView
 * from the "realPath" file once content_layout has a width. Until that happens, stickers and the
 * text panel do nothing. The text panel's swatches, size bar and input field fill selectColor,
 * selectTextSize and inputValue, which the submit button reads when it draws the text. btnSave
 * captures the OperateView to a JPEG and returns its path as the activity result.
 */
package com.wellano.watermark.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.jarlen.photoedit.operate.ImageObject;
import cn.jarlen.photoedit.operate.OperateUtils;
import cn.jarlen.photoedit.operate.OperateView;

import com.bumptech.glide.Glide;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.lxj.xpopup.XPopup;
import com.wellano.watermark.R;
import com.wellano.watermark.bean.WaterTextBean;
import com.wellano.watermark.util.Constants;
import com.wellano.watermark.util.EmptyUtils;
import com.wellano.watermark.view.MyBottomView;
import com.wellano.watermark.view.widget.DragRectView;
import com.watermark.androidwm.WatermarkBuilder;
import com.watermark.androidwm.bean.WatermarkText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * Handles taps on the two toolbar buttons, tv_add_text and tv_add_watermark; the other views get
 * their own listeners in initView and initTextView.
 */
public class AddWatermarkActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout content_layout;
    private ImageView imgLoader;
    private TextView tv_add_watermark;
    private DragRectView dragRectView;
    private RelativeLayout draw_view;
    private TextView tv_add_text;
    private String TAG = "AddWatermarkActivity";
    /**
     * Path of the JPEG written by btnSave, sent back to the caller under the "realPath" extra.
     */
    private String mPath = null;
    private RelativeLayout edit_bg_item;
    private TextView text_view_item;
    private LinearLayout edit_text_item;
    private LinearLayout text_color_blue;
    private LinearLayout text_color_red;
    private LinearLayout text_color_white;
    private LinearLayout text_color_black;
    private LinearLayout text_color_green;
    private LinearLayout text_color_yellow;
    private LinearLayout text_color_violet;
    /**
     * Holds one entry per colour swatch (seven, added in initTextView); updateSelectColor scans it
     * by name to move the highlight.
     */
    private List<WaterTextBean> beanList = new ArrayList<>();
    /**
     * Holds a colour resource id, not a colour value; ContextCompat.getColor resolves it at each
     * use. The blue default matches the preview colour set in initTextView.
     */
    private int selectColor = R.color.water_color_blue;
    private TextView text_val;
    private TextView text_submit;
    private String inputValue = "";
    /**
     * The picture under the text watermark, taken from imgLoader at the first submit.
     */
    private Bitmap beforeText;
    /**
     * The default 20 matches the bar's starting progress; after the bar moves it only holds whole
     * numbers.
     */
    private float selectTextSize = 20.0f;
    private PromptDialog promptDialog;
    /**
     * File path of the picture that fillContent decodes for the sticker view; the Glide image in
     * imgLoader comes from the separate "data" extra.
     */
    private String realPath;

    private MyBottomView bottomPopup;
    private Context context;
    private String selectCutPath;

    private RangeSeekBar text_size_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addwatermark);
        // Read here, before the timer starts, so the path is already set when fillContent runs.
        realPath = getIntent().getStringExtra("realPath");
        promptDialog = new PromptDialog(this);
        // Must exist before addpic, which passes each sticker bitmap through it.
        operateUtils = new OperateUtils(this);
        initView();
        initTextView();
        // The first tick comes after 10 ms, then one each second until the handler finds
        // content_layout laid out. If layout is done by the first tick, fillContent runs about 10
        // ms after onCreate.
        timer.schedule(task, 10, 1000);
    }

    private void initView() {
        content_layout = findViewById(R.id.mainLayout);
        tv_add_watermark = findViewById(R.id.tv_add_watermark);
        imgLoader = findViewById(R.id.img_loader);
        dragRectView = findViewById(R.id.dragRectView);
        draw_view = findViewById(R.id.draw_view);
        tv_add_text = findViewById(R.id.tv_add_text);
        tv_add_text.setOnClickListener(this);

        // The drag rectangle starts selected and is re-selected on every tap through its own touch
        // callback.
        dragRectView.setClickable(true);
        dragRectView.setSelected(true);
        dragRectView.setMyTouchListener(new DragRectView.OnMyTouchListener() {
            @Override
            public void onClick() {
                dragRectView.setSelected(true);
            }
        });

        // Registering a listener makes draw_view clickable, so taps landing on it are consumed
        // there.
        draw_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_add_watermark.setOnClickListener(this);

        // Glide fetches the image asynchronously, so imgLoader can still be empty when the user
        // first submits text.
        try {
            String imgUrl = getIntent().getStringExtra("data");
            Log.d(TAG, "data= " + imgUrl);
            Glide.with(this).load(imgUrl).into(imgLoader);
        } catch (Exception e) {
            Log.e(TAG, "error= " + e.getMessage());
            e.printStackTrace();
        }
        initPopup();
    }

    private void initTextView() {
        edit_bg_item = findViewById(R.id.edit_bg_item);
        edit_bg_item.setOnClickListener(this);
        text_view_item = findViewById(R.id.text_view_item);
        // The preview starts in the default selectColor, in step with the first watermark colour.
        text_view_item.setTextColor(ContextCompat.getColor(this, selectColor));
        edit_text_item = findViewById(R.id.edit_text_item);
        edit_text_item.setOnClickListener(this);

        text_color_blue = findViewById(R.id.text_color_blue);
        // Each bean pairs the swatch layout, the name key that its click handler passes and the
        // colour resource applied when it is chosen.
        WaterTextBean blue = new WaterTextBean(text_color_blue, "blue", R.color.water_color_blue);
        beanList.add(blue);
        text_color_blue.setOnClickListener(v -> {
            //选中之后调用该函数
            updateSelectColor("blue");
        });

        text_color_red = findViewById(R.id.text_color_red);
        WaterTextBean red = new WaterTextBean(text_color_red, "red", R.color.water_color_red);
        beanList.add(red);
        text_color_red.setOnClickListener(v -> {
            //选中之后调用该函数
            updateSelectColor("red");
        });

        text_color_white = findViewById(R.id.text_color_white);
        WaterTextBean white = new WaterTextBean(text_color_white, "white", R.color.water_color_white);
        beanList.add(white);
        text_color_white.setOnClickListener(v -> {
            //选中之后调用该函数
            updateSelectColor("white");
        });

        text_color_black = findViewById(R.id.text_color_black);
        WaterTextBean black = new WaterTextBean(text_color_black, "black", R.color.water_color_black);
        beanList.add(black);
        text_color_black.setOnClickListener(v -> {
            //选中之后调用该函数
            updateSelectColor("black");
        });

        text_color_green = findViewById(R.id.text_color_green);
        WaterTextBean green = new WaterTextBean(text_color_green, "green", R.color.water_color_green);
        beanList.add(green);
        text_color_green.setOnClickListener(v -> {
            //选中之后调用该函数
            updateSelectColor("green");
        });

        text_color_yellow = findViewById(R.id.text_color_yellow);
        WaterTextBean yellow = new WaterTextBean(text_color_yellow, "yellow", R.color.water_color_yellow);
        beanList.add(yellow);
        text_color_yellow.setOnClickListener(v -> {
            //选中之后调用该函数
            updateSelectColor("yellow");
        });

        text_color_violet = findViewById(R.id.text_color_violet);
        WaterTextBean violet = new WaterTextBean(text_color_violet, "violet", R.color.water_color_violet);
        beanList.add(violet);
        text_color_violet.setOnClickListener(v -> {
            //选中之后调用该函数
            updateSelectColor("violet");
        });

        //输入的内容
        text_val = findViewById(R.id.text_val);
        // Mirrors the field into the preview label and inputValue on each edit; the submit handler
        // reads the field again itself, so it does not depend on this watcher.
        text_val.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(TAG, "输入文字中的状态，count是输入字符数");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i(TAG, "输入文本之前的状态");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i(TAG, "输入文字后的状态");
                String val = text_val.getText().toString();
                Log.i(TAG, "内容==" + val);
                // When the field is cleared, the preview and inputValue go back to empty together.
                if (EmptyUtils.isEmpty(val)) {
                    text_view_item.setText("");
                    inputValue = "";
                } else {
                    text_view_item.setText(val);
                    inputValue = val;
                }
            }
        });

        text_size_bar = findViewById(R.id.text_size_bar);
        //设置文本十进制数位
        text_size_bar.setIndicatorTextDecimalFormat("0");
        //设置当前的进度数值
        text_size_bar.setProgress(20.00f);
        //设置监听事件
        text_size_bar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Truncates toward zero, so a thumb at 20.7 gives a text size of 20; the initial
                // 20 matches setProgress(20) above.
                selectTextSize = new BigDecimal(leftValue).intValue();
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        text_submit = findViewById(R.id.text_submit);
        // Draws the current text, colour and size over the whole picture in tile mode and shows
        // the result in imgLoader.
        text_submit.setOnClickListener(v -> {
            String text = text_val.getText().toString();
            // An empty field only shows an error prompt; nothing is drawn and both panels stay
            // open.
            if (EmptyUtils.isEmpty(text)) {
                promptDialog.showError("请输入内容");
            } else {
                inputValue = text;
                try {
                    // The position is 0,0, and because tile mode is on below, the text is repeated
                    // across the image rather than drawn once at that point.
                    WatermarkText watermarkText = new WatermarkText(inputValue)
                            .setPositionX(0.0) //左右
                            .setPositionY(0.0) //上下
                            .setTextColor(ContextCompat.getColor(this, selectColor))
                            .setTextFont(R.font.champagne)
                            .setTextAlpha(125)
                            .setRotation(30.0)
                            .setTextSize(selectTextSize);

                    // The picture imgLoader showed before the first text is kept and each text is
                    // drawn on it, so a new text replaces the last one instead of stacking on it.
                    if (beforeText == null) {
                        // The snapshot is taken from whatever imgLoader shows at the first
                        // successful submit; later submits reuse it.
                        beforeText = WatermarkBuilder.create(this, imgLoader).getWatermark().getOutputImage();
                    }
                    // The output goes back into imgLoader, but beforeText keeps the unmarked
                    // picture, so the next submit starts again from that.
                    WatermarkBuilder
                            .create(this, beforeText)
                            .loadWatermarkText(watermarkText)
                            .setTileMode(true)
                            .getWatermark()
                            .setToImageView(imgLoader);
                    // The panels close only once the text is drawn; if the picture has not loaded
                    // yet they stay open for another try.
                    edit_text_item.setVisibility(View.GONE);
                    edit_bg_item.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initPopup() {
        //底部弹窗
        bottomPopup = new MyBottomView(this);
    }

    private OperateView operateView;

    /**
     * The only place operateView is assigned; addpic and openTextEdit ignore taps until it has
     * run, and btnSave depends on it having run first.
     */
    private void fillContent() {
        //自定义View
        Bitmap b = BitmapFactory.decodeFile(realPath);
        // realPath must name a decodable image, because the view and its layout size are taken
        // from this bitmap.
        operateView = new OperateView(this, b);
        // The view gets the bitmap's pixel size, not the layout's size, so a large picture can be
        // wider than content_layout.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                b.getWidth(), b.getHeight());
        operateView.setLayoutParams(layoutParams);
        content_layout.addView(operateView);
        //开启多个贴图的支持
        operateView.setMultiAdd(true);
    }

    //保存
    private void btnSave() {
        operateView.save();
        // Captures operateView at its on-screen size, stickers included.
        Bitmap viewBitmap = getBitmapByView(operateView);
        if (viewBitmap != null) {
            // Returns null when storage is not mounted or the write fails, so the caller can then
            // receive a null realPath.
            mPath = saveBitmap(viewBitmap, "saveTemp");

            // The result carries the saved path under "realPath", the same key this activity reads
            // on start.
            Intent intent = new Intent();
            intent.putExtra("realPath", mPath);
            setResult(RESULT_OK, intent);
            finish();
        }


    }

    /**
     * Renders a view into a new bitmap of its current size; the view must already be laid out,
     * because createBitmap rejects a zero width or height. ARGB_8888 uses 4 bytes per pixel, so a
     * 1080x1440 view takes 1080*1440*4 = 6,220,800 bytes.
     */
    public Bitmap getBitmapByView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 一个文件区分功能保存图片
     *
     * @param bitmap
     */
    public String saveBitmap(Bitmap bitmap, String bitName) {
        String dirPath = "";
        // Without mounted external storage nothing is written and the method returns null.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            dirPath = Constants.filePath;
        } else {
            return null;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // mkdir creates only the last directory level, and its result is not checked; if the
            // folder is still missing, opening the stream throws and the method returns null.
            dir.mkdir();
        }
        // The name is joined without a separator, so Constants.filePath must end in one; bitName
        // "saveTemp" gives filePath + "saveTemp.jpg". Each save with the same name overwrites the
        // last file.
        File file = new File(Constants.filePath + bitName + ".jpg");

        // try-with-resources closes the stream on success, on a failed compress and on an
        // exception.
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            // JPEG at quality 90; a false result from compress falls through to the final return
            // null.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)) {
                fOut.flush();
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    OperateUtils operateUtils;


    /**
     * Thirteen sticker resources; their order matters because each popup callback in onClick picks
     * one by fixed index, 0 through 12.
     */
    int[] watermark = new int[]{
            R.mipmap.watermark_chunvzuo,
            R.mipmap.comment,
            R.mipmap.gouda,
            R.mipmap.guaishushu,
            R.mipmap.haoxingzuop,
            R.mipmap.wanhuaile,
            R.mipmap.xiangsi,
            R.mipmap.xingzuokong,
            R.mipmap.xinnian,
            R.mipmap.zaoan,
            R.mipmap.zuile,
            R.mipmap.zuo,
            R.mipmap.zui
    };

    /**
     * Adds one built-in sticker to operateView and switches the screen to sticker mode.
     */
    private void addpic(int id) {
        //内置图片
        if (operateView == null) {
            return;
        }
        Bitmap b = BitmapFactory.decodeResource(getResources(), id);
        ImageObject item = operateUtils.getImageObject(b, operateView, 5, 150, 100);
        operateView.addItem(item);
        // Sticker mode shows operateView and hides imgLoader; openTextEdit does the reverse, so
        // only one of the two pictures is visible at a time.
        imgLoader.setVisibility(View.GONE);
        operateView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_text:
                openTextEdit();
                break;
            case R.id.tv_add_watermark:
                // The listener is set again on each tap, replacing the previous one on the same
                // reused popup.
                new XPopup.Builder(this).asCustom(bottomPopup).show();
                bottomPopup.setOnPopupClickListen(new MyBottomView.OnPopupClickListen() {
                    @Override
                    public void chunvzuo() {
                        // Each callback adds the sticker at its own index and then closes the
                        // popup.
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

    /**
     * Highlights the swatch whose name matches and resets all others. The match also sets the
     * preview colour and selectColor; a name that matches no bean leaves every swatch unselected
     * and the colour unchanged.
     */
    private void updateSelectColor(String name) {
        for (WaterTextBean bean : beanList) {
            if (bean.getName().equals(name)) {
                //当前选中要滞成选中状态
                bean.getItem().setBackground(getResources().getDrawable(R.drawable.shape_text_selected));
                //设置文字的颜色
                text_view_item.setTextColor(ContextCompat.getColor(this, bean.getColor()));
                //设置传递的颜色
                selectColor = bean.getColor();
                Log.d(TAG, "选择颜色=" + selectColor);
            } else {
                //当前未选中 转成 未选中的状态
                bean.getItem().setBackground(getResources().getDrawable(R.drawable.shape_text_unselected));
            }
        }
    }

    private void openTextEdit() {
        // Until the layout poll has run fillContent there is no editing view yet; the tap is
        // ignored.
        if (operateView == null) {
            return;
        }
        // Opens both text panels and brings imgLoader back in front, since text is drawn onto
        // imgLoader, not onto operateView.
        edit_text_item.setVisibility(View.VISIBLE);
        edit_bg_item.setVisibility(View.VISIBLE);
        operateView.setVisibility(View.GONE);
        imgLoader.setVisibility(View.VISIBLE);
    }


    /**
     * Created during construction on the main thread, so it is bound to the main Looper and
     * handleMessage can touch views, which the Timer thread cannot.
     */
    final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int w = content_layout.getWidth();
                // A width of 0 means content_layout is not laid out yet; the message is ignored
                // and the next tick tries again.
                if (w != 0) {
                    Log.i("LinearLayoutW", w + "");
                    Log.i("LinearLayoutH", content_layout.getHeight() + "");
                    // The timer is stopped before fillContent, so the sticker view is built once
                    // on this path.
                    timer.cancel();
                    fillContent();
                }
            }
        }
    };

    /**
     * java.util.Timer runs its task on a background thread, which is why each tick only posts a
     * message.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {

        @Override
        public void run() {
            // what = 1 is the only code handleMessage acts on.
            Message message = new Message();
            message.what = 1;
            myHandler.sendMessage(message);
        }
    };
}
