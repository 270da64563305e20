/*
 * Lets the user paint over parts of a photo, sends the original and a black-and-white mask of the
 * painted strokes to a remote repair service, and shows the returned image with save and
 * press-to-compare controls. The photo path arrives in the "realPath" intent extra, and initData
 * decodes it and seeds two parallel history lists. Each stroke, undo and redo then moves through
 * those lists by currentPosition. The confirm button hands the mask at currentPosition to toRepair
 * on a worker thread, and a successful download of the repaired image switches the screen from
 * editing mode to result mode. When the pay flag is open, repair and save depend on VIP status or
 * on the remaining count allNum, which getCardNum refreshes on every resume; a save by a non-VIP
 * user also reports one use through postUseCard.
 */
package com.wellano.watermark.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.jarlen.photoedit.mosaic.DrawMosaicView;
import cn.jarlen.photoedit.mosaic.MosaicPath;
import cn.jarlen.photoedit.utils.FileUtils;

import com.alibaba.fastjson.JSON;
import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.blankj.utilcode.util.SPUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.wellano.watermark.R;
import com.wellano.watermark.api.AppService;
import com.wellano.watermark.bean.AdShowUtils;
import com.wellano.watermark.bean.RepairBody;
import com.wellano.watermark.bean.RepairResponse;
import com.wellano.watermark.bean.RequestCardBody;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.bean.UseCardResponse;
import com.wellano.watermark.config.InitAdConfig;
import com.wellano.watermark.util.Base64Util;
import com.wellano.watermark.util.JbDateUtils;
import com.wellano.watermark.util.MyFileUtil;
import com.wellano.watermark.util.MzFileUtil;
import com.wellano.watermark.util.SaveFileUtil;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 智能消除
 */
public class CleanSyActivity extends AppCompatActivity {

    private ImageView ivBack, ivDb, ivSave;
    private DrawMosaicView mosaic;
    private ImageView ivLeft;
    private ImageView ivRight;
    private IndicatorSeekBar sb;
    /**
     * Overlay drawable scaled to the photo's size, decoded again after each undo, redo and
     * successful repair.
     */
    private Bitmap bit;
    /**
     * Width and height of the decoded photo, set once in initData; each mask and overlay is built
     * at this size.
     */
    private int mWidth;
    private int mHeight;
    private TextView tvSure;
    private Bitmap needScBitMap;
    /**
     * requestBit is the decoded original: it is entry 0 of both history lists and the image sent
     * in every repair request. resultBitmap stays null until a repair's image has been downloaded.
     */
    private Bitmap resultBitmap, requestBit;
    /**
     * Image URL taken from the last repair response that carried data.
     */
    private String resultUriStr;
    private boolean isClickHaoping;
    private RelativeLayout rlCheHui;
    /**
     * Key passed to ResponseUtils.addShowTimes on each save.
     */
    private String codeKey = AdShowUtils.Mosaic;
    private JbDateUtils jbDateUtils = new JbDateUtils();
    private LinearLayout llSeekBar;
    private View statusBar;
    /**
     * Remaining uses, maxNum minus useNum from the last successful getCardNum; it is 0 until that
     * response arrives, so a non-VIP user is sent to the recharge screen before then.
     */
    private int allNum;
    /**
     * Id from the card data, sent back by postUseCard.
     */
    private int fucId;
    /**
     * Popup for the save or repair in progress; each call replaces it, and the callbacks close it.
     */
    private LoadingPopupView loadingPopupView;
    /**
     * 上一次操作结果bit
     */
    private Bitmap caozuoBit;
    private String mDataPath;
    /**
     * 保存上次操作后的一张图
     */
    private List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * 上一次操作的bit
     */
    private List<Bitmap> caozuoBitList = new ArrayList<>();
    /**
     * Index of the shown state in both history lists, which always have the same length; 0 is the
     * unedited photo, and undo and redo keep it between 0 and the last index.
     */
    private int currentPosition;
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Date mDate = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_sy);
        // initView must come first, because initData and initListen both use the views it finds.
        initView();
        initData();
        initListen();
    }

    private void initListen() {
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the original with no area painted (nothing drawn yet, or every
                // stroke undone). In that case a hint is shown instead of a request.
                if (currentPosition > 0) {
                    // A repair starts only when the pay flag is open and the user is VIP or has a
                    // positive allNum; with no uses left, the recharge screen opens instead.
                    if (InitAdConfig.isOpenPayFlag()) {
                        boolean vipUser = ResponseUtils.isVipUser();
                        if (vipUser) {
                            // toRepair writes and reads PNG files before the request is queued, so
                            // it runs off the UI thread; the mask is picked by currentPosition
                            // when the thread runs.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    toRepair(caozuoBitList.get(currentPosition));
                                }
                            }).start();
                        } else {
                            if (allNum > 0) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toRepair(caozuoBitList.get(currentPosition));
                                    }
                                }).start();
                            } else {
                                startActivity(new Intent(CleanSyActivity.this, RechangeActivity.class));
                            }
                        }
                    }
                } else {
                    // The popup attaches to the tapped view and lists one hint item; selecting it
                    // does nothing.
                    new XPopup.Builder(CleanSyActivity.this)
                            .atView(v)
                            .asAttachList(new String[]{"请先涂抹图片需要处理的地方~"}, new int[]{},
                                    new OnSelectListener() {
                                        @Override
                                        public void onSelect(int position, String text) {

                                        }
                                    })
                            .show();
                }
            }
        });

        mosaic.setOnMoveListen(new DrawMosaicView.OnMoveListen() {
            @Override
            public void upShow(List<MosaicPath> list, int width, int height) {
                // The view calls this with its paths, and each call adds one history entry.
                Bitmap mosaicBitmap = mosaic.getMosaicBitmap();
                // The mask is the photo's size with a black background and each path stroked in
                // white, so white marks the area the service should repair.
                caozuoBit = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(caozuoBit);
                canvas.drawColor(Color.BLACK);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // This width is only a start value, since each path's own paintWidth replaces it
                // before that path is drawn.
                paint.setStrokeWidth(30);
                paint.setDither(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                for (int i = 0; i < list.size(); i++) {
                    MosaicPath mosaicPath = list.get(i);
                    Path drawPath = mosaicPath.drawPath;
                    paint.setStrokeWidth(mosaicPath.paintWidth);
                    canvas.drawPath(drawPath, paint);
                }
                canvas.setBitmap(caozuoBit);
                canvas.drawARGB(0, 0, 0, 0);

                canvas.drawBitmap(caozuoBit, 0, 0, null);
                // At the last index the new state is simply appended; after an undo the later
                // entries are dropped first.
                if (currentPosition == (bitmapList.size() - 1)) {
                    bitmapList.add(mosaicBitmap);
                    caozuoBitList.add(caozuoBit);
                } else {
                    // Example: with 4 entries and currentPosition 1 after two undos, entries 0 and
                    // 1 are kept and the new one is appended, giving 3 entries, and the old
                    // entries 2 and 3 can no longer be redone.
                    List<Bitmap> keptBitmaps = new ArrayList<>();
                    for (int j = 0; j < bitmapList.size(); j++) {
                        if (j <= currentPosition) {
                            keptBitmaps.add(bitmapList.get(j));
                        }
                    }
                    keptBitmaps.add(mosaicBitmap);
                    bitmapList.clear();
                    bitmapList.addAll(keptBitmaps);


                    // The same cut is applied to the masks, so that index i still pairs a view
                    // bitmap with the mask built at that step.
                    List<Bitmap> keptMasks = new ArrayList<>();
                    for (int k = 0; k < caozuoBitList.size(); k++) {
                        if (k <= currentPosition) {
                            keptMasks.add(caozuoBitList.get(k));
                        }
                    }
                    keptMasks.add(caozuoBit);
                    caozuoBitList.clear();
                    caozuoBitList.addAll(keptMasks);
                }

                // The new entry is now the last one, so the undo icon shows as active and the redo
                // icon as the end state.
                currentPosition = bitmapList.size() - 1;
                ivLeft.setImageResource(R.drawable.back1);
                ivRight.setImageResource(R.drawable.next_step);
            }

            @Override
            public void moveShow() {

            }
        });

        sb.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Seek bar progress is used directly as the brush width; initData starts it at 15.
                mosaic.setMosaicBrushWidth(seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPosition > 0) {
                    // The redo icon switches to its active look, and the undo icon switches back
                    // once the first entry is reached.
                    currentPosition -= 1;
                    ivRight.setImageResource(R.drawable.next_step1);
                    if (currentPosition == 0) {
                        ivLeft.setImageResource(R.drawable.back);
                    }
                    // The stored view bitmap for the new position becomes the background, and a
                    // freshly scaled overlay is set so that later strokes start from that state.
                    mosaic.setMosaicBackgroundResource(bitmapList.get(currentPosition));
                    bit = BitmapFactory.decodeResource(getResources(), R.drawable.lan);
                    bit = FileUtils.ResizeBitmap(bit, mWidth, mHeight);
                    mosaic.setMosaicResource(bit);
                }
            }
        });

        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redo moves forward only while a later entry exists.
                if (currentPosition != (bitmapList.size() - 1)) {
                    currentPosition += 1;
                    ivLeft.setImageResource(R.drawable.back1);
                    if (currentPosition == (bitmapList.size() - 1)) {
                        ivRight.setImageResource(R.drawable.next_step);
                    }
                    mosaic.setMosaicBackgroundResource(bitmapList.get(currentPosition));
                    bit = BitmapFactory.decodeResource(getResources(), R.drawable.lan);
                    bit = FileUtils.ResizeBitmap(bit, mWidth, mHeight);
                    mosaic.setMosaicResource(bit);
                }
            }
        });

        ivDb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the button is held, the original is shown; on release, the repaired image
                // returns. Returning true keeps the touch stream, so the ACTION_UP event arrives
                // here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mosaic.setMosaicBackgroundResource(requestBit);
                        break;
                    case MotionEvent.ACTION_UP:
                        mosaic.setMosaicBackgroundResource(resultBitmap);
                        break;
                }
                return true;
            }
        });

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIP users save without a count. Non-VIP users with allNum above 0 save and
                // report one use. With the pay flag closed, saving needs no check.
                if (InitAdConfig.isOpenPayFlag()) {
                    boolean vipUser = ResponseUtils.isVipUser();
                    if (vipUser) {
                        goToResult();
                    } else {
                        if (allNum > 0) {
                            goToResult();
                            // allNum is not lowered here; the next getCardNum on resume reloads
                            // the server's count.
                            postUseCard();
                        } else {
                            startActivity(new Intent(CleanSyActivity.this, RechangeActivity.class));
                        }
                    }
                } else {
                    goToResult();
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private AppService getService() {
        // The logger is set to record nothing, so no token, photo or response reaches the log.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder apiBuilder = new OkHttpClient.Builder().addInterceptor(loggingInterceptor);
        Retrofit apiRetrofit = new Retrofit.Builder()
                .baseUrl("https://app.backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(apiBuilder.build())
                .build();
        return apiRetrofit.create(AppService.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the count is current again after returning from the recharge or
        // result screen.
        getCardNum();
    }

    private void goToResult() {
        // The popup cannot be closed by back or by an outside tap, so the user waits for the save
        // to finish.
        loadingPopupView = new XPopup.Builder(CleanSyActivity.this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("保存中");
        loadingPopupView.show();
        ResponseUtils.addShowTimes(codeKey);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writing the image to storage runs on a worker thread; only the popup and the
                // navigation go back to the UI thread.
                Uri uri = SaveFileUtil.saveImage(CleanSyActivity.this, resultBitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result screen opens in the dismiss callback, so it starts only after
                        // the popup has closed; the saved image's Uri travels as a string under
                        // "imageData".
                        loadingPopupView.dismissWith(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(CleanSyActivity.this, ImageRemoveResultActivity.class);
                                intent.putExtra("imageData", uri.toString());
                                startActivity(intent);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private void toRepair(Bitmap bitmap) {
        // Builds a request from the original and the given mask and queues it to a separate repair
        // host. On success it downloads the result and switches the screen to result mode.
        loadingPopupView = new XPopup.Builder(CleanSyActivity.this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("修补中");
        loadingPopupView.show();
        try {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
            OkHttpClient.Builder apiBuilder = new OkHttpClient.Builder().addInterceptor(loggingInterceptor);
            Retrofit apiRetrofit = new Retrofit.Builder()
                    .baseUrl("https://picupapi.tukeli.net/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(apiBuilder.build())
                    .build();
            AppService appService = apiRetrofit.create(AppService.class);
            RepairBody repairBody = new RepairBody();

            // Both images pass through the same cash.png file in the app's files directory. The
            // original is written and encoded first, then the mask overwrites the file, and each
            // base64 string is read before the next write.
            File file = new File(getFilesDir(), "cash.png");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            requestBit.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            // The file Uri is turned into a path, its bytes are read, and they are base64-encoded
            // for the JSON body.
            String path = MyFileUtil.getPathByUri4kitkat(CleanSyActivity.this, Uri.fromFile(file));
            String formatBase64 = Base64Util.encode(MzFileUtil.readFileByBytes(path));
            File maskFile = new File(getFilesDir(), "cash.png");
            FileOutputStream maskOutputStream = new FileOutputStream(maskFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, maskOutputStream);
            maskOutputStream.close();
            String maskPath = MyFileUtil.getPathByUri4kitkat(CleanSyActivity.this, Uri.fromFile(maskFile));
            String maskBase64 = Base64Util.encode(MzFileUtil.readFileByBytes(maskPath));

            repairBody.setBase64(formatBase64);
            repairBody.setMaskBase64(maskBase64);
            Call<RepairResponse> repair = appService.toRepair(repairBody);
            // enqueue runs the call asynchronously, and Retrofit on Android delivers these
            // callbacks on the main thread.
            repair.enqueue(new Callback<RepairResponse>() {
                @Override
                public void onResponse(Call<RepairResponse> call, Response<RepairResponse> response) {
                    RepairResponse body = response.body();
                    // A null body, or a refused request without data, only closes the loading
                    // popup, so the screen stays in editing mode.
                    if (body != null && body.getData() != null) {
                        resultUriStr = body.getData().getImageUrl();
                        Log.d("xxxxxx", "resultUriStr========= " + resultUriStr);
                        // 下载修补后的网络图片并转为bitmap对象
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                resultBitmap = netToLocalBitmap(resultUriStr);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failed download only closes the loading popup, as a
                                        // null body does, so the screen stays in editing mode.
                                        if (resultBitmap == null) {
                                            loadingPopupView.dismiss();
                                            return;
                                        }
                                        // On success the repaired image replaces the background,
                                        // and the overlay is set through setMosaicResource1. The
                                        // save and compare buttons appear, while confirm, the undo
                                        // row and the seek bar are hidden.
                                        mosaic.setMosaicBackgroundResource(resultBitmap);
                                        bit = BitmapFactory.decodeResource(getResources(), R.drawable.lan);
                                        bit = FileUtils.ResizeBitmap(bit, mWidth, mHeight);
                                        mosaic.setMosaicResource1(bit);
                                        loadingPopupView.dismiss();
                                        ivSave.setVisibility(View.VISIBLE);
                                        ivDb.setVisibility(View.VISIBLE);
                                        tvSure.setVisibility(View.GONE);
                                        rlCheHui.setVisibility(View.INVISIBLE);
                                        llSeekBar.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        loadingPopupView.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<RepairResponse> call, Throwable t) {
                    loadingPopupView.dismiss();
                }
            });
        } catch (Exception e) {
            // Any exception while writing the files or building the request only closes the popup.
            e.printStackTrace();
            loadingPopupView.dismiss();
        }
    }

    /**
     * @param url 网络上的图片的url地址
     * @return
     * @Summary 实现把网络上的图片转为Bitmap
     */
    public Bitmap netToLocalBitmap(String url) {
        // Returns null when opening or reading the URL throws an IOException. decodeByteArray
        // also yields null if the bytes are not an image. The URL stream is closed either way.
        try (BufferedInputStream in = new BufferedInputStream(new URL(url).openStream(), 1024)) {
            // The whole response is buffered in memory before it is decoded.
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            final BufferedOutputStream out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            out.flush();
            final byte[] data = dataStream.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here, since the
     * caller's try closes the input.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }


    private void initData() {
        final String realPath = getIntent().getStringExtra("realPath");
        mDataPath = getIntent().getStringExtra("data");
        // The photo's size taken from this bitmap sets mWidth and mHeight for every later mask and
        // overlay.
        requestBit = BitmapFactory.decodeFile(realPath);
        mosaic.setMosaicBackgroundResource(requestBit);

        // Both history lists start with the unedited image at index 0. Undo stops there, and the
        // confirm button submits only from a later entry.
        bitmapList.add(requestBit);
        caozuoBitList.add(requestBit);
        mWidth = requestBit.getWidth();
        mHeight = requestBit.getHeight();
        // The overlay is scaled to the photo's size so that it lines up pixel for pixel with the
        // background.
        bit = BitmapFactory.decodeResource(getResources(), R.drawable.lan);
        bit = FileUtils.ResizeBitmap(bit, mWidth, mHeight);
        mosaic.setMosaicResource(bit);
        mosaic.setMosaicBrushWidth(15);
    }

    private void getCardNum() {
        // Asks the app backend for the user's card data with the stored user token.
        HttpLoggingInterceptor apiService = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder apiBuilder = new OkHttpClient.Builder().addInterceptor(apiService);
        Retrofit apiRetrofit = new Retrofit.Builder()
                .baseUrl("https://app.backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(apiBuilder.build())
                .build();
        AppService appService = apiRetrofit.create(AppService.class);
        Call<RequestCardBody> cardNum = appService.getCardNum(ResponseUtils.getUserToken());
        cardNum.enqueue(new Callback<RequestCardBody>() {
            @Override
            public void onResponse(Call<RequestCardBody> call, Response<RequestCardBody> response) {
                RequestCardBody body = response.body();
                if (body != null) {
                    // Only code 0 updates the count. Any other code, a null body or a failure
                    // keeps the previous fucId and allNum.
                    if (body.getCode() == 0) {
                        // body.getData() goes through a fastjson round trip to become a DataDTO.
                        RequestCardBody.DataDTO dataDTO = JSON.parseObject(JSON.toJSONString(body.getData()),
                                RequestCardBody.DataDTO.class);
                        fucId = dataDTO.getId();
                        // Example: maxNum 10 and useNum 3 give allNum 7.
                        allNum = dataDTO.getMaxNum() - dataDTO.getUseNum();
                        Log.d("xxxxx", "allNum====== " + allNum);
                    }
                }
            }

            @Override
            public void onFailure(Call<RequestCardBody> call, Throwable t) {

            }
        });
    }

    private void postUseCard() {
        // Reports one use to the app backend.
        HttpLoggingInterceptor apiService = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder apiBuilder = new OkHttpClient.Builder().addInterceptor(apiService);
        Retrofit apiRetrofit = new Retrofit.Builder()
                .baseUrl("https://app.backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(apiBuilder.build())
                .build();
        AppService appService = apiRetrofit.create(AppService.class);
        // The call carries the user token, a fixed version string, the channel stored under
        // "app_channel_no" (with a fixed default) and the fucId from the last card response.
        Call<UseCardResponse> userCard = appService.postUseCardNum(ResponseUtils.getUserToken(), "1.1.7",
                SPUtils.getInstance().getString("app_channel_no", "huawei"), fucId);
        userCard.enqueue(new Callback<UseCardResponse>() {
            @Override
            public void onResponse(Call<UseCardResponse> call, Response<UseCardResponse> response) {
                UseCardResponse body = response.body();
                if (body != null) {
                    // A successful reply changes nothing here; the local count is refreshed only
                    // by getCardNum.
                    if (body.getCode() == 0) {

                    }
                }
            }

            @Override
            public void onFailure(Call<UseCardResponse> call, Throwable t) {
                // A failure closes loadingPopupView, which at this point is the save popup created
                // by goToResult.
                loadingPopupView.dismiss();
            }
        });
    }

    private void initView() {
        // Each field is looked up once from activity_clean_sy, and later methods use these
        // references without checking them again.
        ivBack = findViewById(R.id.iv_back);
        ivDb = findViewById(R.id.iv_db);
        ivSave = findViewById(R.id.iv_save);
        mosaic = findViewById(R.id.mosaic);
        ivLeft = findViewById(R.id.iv_left);
        ivRight = findViewById(R.id.iv_right);
        sb = findViewById(R.id.sb);
        tvSure = findViewById(R.id.tv_sure);
        rlCheHui = findViewById(R.id.rl_chehui);
        llSeekBar = findViewById(R.id.ll_seekbar);
        statusBar = findViewById(R.id.status_bar);
    }

}
