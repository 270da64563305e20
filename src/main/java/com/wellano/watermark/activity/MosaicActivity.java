/*
 * Lets the user paint a mosaic, blur or image-texture layer over the picture at the "realPath"
 * extra and saves the painted result. onCreate decodes the source, computes the default mosaic
 * layer once and hands both to DrawMosaicView. Toolbar menu callbacks then swap the layer, switch
 * to the eraser or cycle the brush width. Each onResume refreshes allNum and fucId from the
 * card-count endpoint. When payment is on, a non-VIP save needs allNum above zero and reports one
 * use by posting fucId. goToResult writes the JPEG, opens ImageRemoveResultActivity with its path
 * and also adds it to the gallery.
 */
package com.wellano.watermark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import cn.jarlen.photoedit.mosaic.DrawMosaicView;
import cn.jarlen.photoedit.mosaic.MosaicUtil;
import cn.jarlen.photoedit.utils.FileUtils;

import com.alibaba.fastjson.JSON;
import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.blankj.utilcode.util.SPUtils;
import com.wellano.watermark.R;
import com.wellano.watermark.api.AppService;
import com.wellano.watermark.bean.AdShowUtils;
import com.wellano.watermark.bean.RequestCardBody;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.bean.UseCardResponse;
import com.wellano.watermark.config.InitAdConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MosaicActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Full-size decode of the source. Every layer the menu builds is derived from it, so it is
     * kept for the life of the screen.
     */
    Bitmap srcBitmap = null;
    //对原图生成的马赛克图，不会重复生成
    private Bitmap newBitmap;
    private DrawMosaicView mosaic;

    /**
     * The source's pixel size. The texture layer is scaled to these so it covers the same area as
     * the picture.
     */
    private int mWidth;
    private int mHeight;

    private String mPath;
    private Context context;
    private Activity activity;
    private ImageView cancelBtn;
    private TextView okBtn;
    private RelativeLayout mToolbar;
    private String codeKey = AdShowUtils.Mosaic;

    /**
     * Brush width cycled by action_size: 5, 10, 15, 20, 25, 30, then back to 5. onCreate sets 10
     * on the view, so the first press also gives 10.
     */
    int size = 5;
    /**
     * Remaining uses, maxNum minus useNum from the last getCardNum reply whose code is 0. It stays
     * 0 until such a reply arrives, so a non-VIP save before then opens RechangeActivity.
     */
    private int allNum;
    /**
     * Card id from the same reply. postUseCard sends it to record one use.
     */
    private int fucId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mosaic);
        mToolbar = findViewById(R.id.rl_top);

        activity = this;
        context = this;
        initView();
        mPath = getIntent().getStringExtra("realPath");
        // The background is set from the path, while the mosaic layer comes from a bitmap decoded
        // from that same file.
        mosaic.setMosaicBackgroundResource(mPath);
        srcBitmap = BitmapFactory.decodeFile(mPath);
        mWidth = srcBitmap.getWidth();
        mHeight = srcBitmap.getHeight();
        // Computed once here and reused until action_base recomputes it from srcBitmap.
        newBitmap = MosaicUtil.getMosaic(srcBitmap);
        mosaic.setMosaicResource(newBitmap);
        mosaic.setMosaicBrushWidth(10);
    }


    private void initView() {
        mosaic = findViewById(R.id.mosaic);
        cancelBtn = findViewById(R.id.iv_back);
        cancelBtn.setOnClickListener(this);
        okBtn = findViewById(R.id.tv_save);
        okBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is fetched again on every resume, so coming back from RechangeActivity picks
        // up a new count.
        getCardNum();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                supportFinishAfterTransition();
                break;
            case R.id.tv_save:
                // With payment on, VIP users save freely and others need allNum > 0. A use is
                // posted after goToResult returns. allNum is not lowered here; it changes only
                // when the next getCardNum reply arrives.
                if (InitAdConfig.isOpenPayFlag()) {
                    if (ResponseUtils.isVipUser()) {
                        goToResult();
                    } else {
                        if (allNum > 0) {
                            goToResult();
                            postUseCard();
                        } else {
                            Intent intent = new Intent(MosaicActivity.this, RechangeActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    goToResult();
                }


                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_base:
                //恢复绘制前的状态
                newBitmap = MosaicUtil.getMosaic(srcBitmap);
                mosaic.setMosaicResource(newBitmap);
                break;
            case R.id.action_ground_glass:
                Bitmap blurBitmap = MosaicUtil.getBlur(srcBitmap);
                mosaic.setMosaicResource(blurBitmap);
                break;
            case R.id.action_flower:
                // The bundled texture is resized to mWidth by mHeight to match the source picture.
                Bitmap scaledBitmap = FileUtils.ResizeBitmap(BitmapFactory.decodeResource(this.getResources(),
                        R.mipmap.hi4), mWidth, mHeight);
                mosaic.setMosaicResource(scaledBitmap);
                break;
            case R.id.action_eraser:
                mosaic.setMosaicType(MosaicUtil.MosaicType.ERASER);
                break;
            case R.id.action_size:
                if (size >= 30) {
                    size = 5;
                } else {
                    size = size + 5;
                }
                mosaic.setMosaicBrushWidth(size);
                break;
            default:
                break;
        }
        // Returning false reports the item as not consumed.
        return false;
    }


    /**
     * Saves the picture with the user's strokes as a quality-100 JPEG in the app's external Pictures
     * folder. getExternalFilesDir returns null when that storage is unavailable.
     */
    private void goToResult() {
        ResponseUtils.addShowTimes(codeKey);
        Bitmap bitmap = mosaic.getMosaicBitmap();
        //保存的地址
        String fileName = System.currentTimeMillis() + ".jpg";
        File appDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File file = new File(appDir.getPath() + "/" + fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The result screen opens only after the stream is written and closed. An exception in
            // that step shows a toast instead.
            showResult(file, fileName, appDir);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(MosaicActivity.this, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(MosaicActivity.this, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }


        try {
            // insertImage copies the file at this path into the shared gallery, with fileName as
            // its title.
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));

    }

    /**
     * Passes the file path as "imageData", the extra ImageRemoveResultActivity loads. It then logs
     * and toasts the full location.
     */
    private void showResult(File file, String fileName, File appDir) {
        Intent intent = new Intent(MosaicActivity.this, ImageRemoveResultActivity.class);
        intent.putExtra("imageData", file.getPath());
        startActivity(intent);
        Log.e("\u5199\u5165\u6210\u529f\uff01\u4f4d\u7f6e\u76ee\u5f55", appDir.getPath() + "/" + fileName);
        Toast.makeText(MosaicActivity.this, "\u4fdd\u5b58\u6210\u529f," + "\u5df2\u4fdd\u5b58\u5230" + appDir.getPath() + "/" + fileName, Toast.LENGTH_SHORT).show();

    }

    private void getCardNum() {
        // Each call builds its own OkHttp client with body-level logging and its own Retrofit
        // instance. Retrofit delivers the callback on the Android main thread, so the fields are
        // written there.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                //OkHttp进行添加拦截器loggingInterceptor
                .addInterceptor(interceptor);


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();

        AppService apiService = retrofit.create(AppService.class);
        Call<RequestCardBody> call = apiService.getCardNum(ResponseUtils.getUserToken());
        call.enqueue(new Callback<RequestCardBody>() {
            @Override
            public void onResponse(Call<RequestCardBody> call, Response<RequestCardBody> response) {
                RequestCardBody body = response.body();
                if (body != null) {
                    Integer code = body.getCode();
                    // Only code 0 updates the fields. A missing body, any other code or a network
                    // failure leaves the previous values in place.
                    if (code == 0) {
                        Object data = body.getData();
                        // data arrives as an untyped object, so it is turned back into JSON and
                        // parsed into DataDTO. For example, maxNum 10 and useNum 3 give allNum 7.
                        String s = JSON.toJSONString(data);
                        RequestCardBody.DataDTO dataDTO = JSON.parseObject(s, RequestCardBody.DataDTO.class);
                        fucId = dataDTO.getId();
                        allNum = dataDTO.getMaxNum() - dataDTO.getUseNum();

                    }
                }
            }

            @Override
            public void onFailure(Call<RequestCardBody> call, Throwable throwable) {
            }
        });

    }

    private void postUseCard(){
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                //OkHttp进行添加拦截器loggingInterceptor
                .addInterceptor(interceptor);


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();

        AppService apiService = retrofit.create(AppService.class);
        // Reports one use of card fucId along with the user token and the channel number stored in
        // SPUtils. A fixed default is used when no channel is stored.
        Call<UseCardResponse> call = apiService.postUseCardNum(ResponseUtils.getUserToken(),
                "1.1.7",
                SPUtils.getInstance().getString("app_channel_no", "huawei"),
                fucId);
        call.enqueue(new Callback<UseCardResponse>() {
            @Override
            public void onResponse(Call<UseCardResponse> call, Response<UseCardResponse> response) {
                UseCardResponse body = response.body();
                if (body != null) {
                    Integer code = body.getCode();
                    if (code == 0) {

                    }
                }
            }

            @Override
            public void onFailure(Call<UseCardResponse> call, Throwable t) {
            }
        });

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
