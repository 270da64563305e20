/*
 * Turns taps on the home screen's feature tiles into guarded launches of the media-editing
 * screens. A tap stores a feature number in flag and passes a runtime-permission check: storage
 * for most tiles, the microphone for voice, the camera for the camera button. fromToDo, or the
 * matching inline branch, then picks the login screen, the recharge screen or the feature, most of
 * which start with a single-item gallery pick. That choice reads allNum, the free-use count that
 * onResume refreshes through getCardNum. Login comes back through onActivityResult, which stores
 * the token and loads the profile, and permission grants come back through
 * onRequestPermissionsResult, which resumes the step that asked for them.
 */
package com.wellano.watermark.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.v2.DialogSettings;
import com.kongzue.dialog.v2.SelectDialog;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.wellano.watermark.R;
import com.wellano.watermark.adapter.index.IndexMenuDataAdapter;
import com.wellano.watermark.api.AppService;
import com.wellano.watermark.base.DeviceUtils;
import com.wellano.watermark.base.GlideEngine;
import com.wellano.watermark.base.PickerPermissions;
import com.wellano.watermark.base.system.StatusBarUtil;
import com.wellano.watermark.bean.IndexMenuBean;
import com.wellano.watermark.bean.RequestCardBody;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.config.InitAdConfig;
import com.wellano.watermark.util.AdToponUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.ResponseBaseUtils;
import com.zsxf.framework.bean.req.ReqUser;
import com.zsxf.framework.bean.req.ReqVersion;
import com.zsxf.framework.bean.resp.RespUserInfoBean;
import com.zsxf.framework.request.RequestGetUserInfo;
import com.zsxf.framework.ui.LoginBaseActivity;
import com.zsxf.framework.util.UpdateChecker;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.OkHttpClient;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One click listener serves every tile and the two header icons, and onClick dispatches on the
 * view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG="MainActivity";
    private ImageView cameraImg, myIcon;
    private RecyclerView menuRecView;
    private List<IndexMenuBean> menuBeansList = new ArrayList<>();
    private IndexMenuDataAdapter menuDataAdapter;
    /**
     * Static, so once the complaint banner is dismissed it stays hidden for later instances of
     * this activity in the same process; onResume hides the reply view again while this is false,
     * so a recreated screen does not show it.
     */
    private static boolean showComplaint = true;
    /**
     * Created in onCreate and used to show the outcome of the camera capture.
     */
    private PromptDialog promptDialog;
    /**
     * Shows "免费次数 :" followed by allNum; onResume makes it visible only for a logged-in, non-VIP
     * user while the pay flag is on.
     */
    private TextView tvFreeNum;

    /**
     * Feature tiles, each registered with this listener in initView; their ids choose the branch
     * in onClick.
     */
    private LinearLayout image_watermarking_item;
    private LinearLayout video_watermarking_item;
    private LinearLayout video_clipping_item;
    private LinearLayout video_compression_item;
    private LinearLayout audio_extraction_item;
    private LinearLayout video_speed_change_item;
    private LinearLayout video_rewind_item;
    private LinearLayout Aisound_extraction_item;
    private LinearLayout filter_extraction_item;

    //图片视频加水印
    private LinearLayout image_watermark_item;
    private LinearLayout video_watermark_item;
    private LinearLayout video_extraction_item;
    /**
     * Both are set to this in onCreate after initView; context must be set before the OAID request
     * that receives it.
     */
    private Context context;
    private Activity activity;
    /**
     * Request codes of the storage, camera and microphone requests, matched again in
     * onRequestPermissionsResult.
     */
    private static final int RC_EXTERNAL_STORAGE_PERM = 123;
    private static final int RC_CAMERA_PERM = 124;
    private static final int RC_RECORD_AUDIO_PERM = 125;
    /**
     * Selects the feature fromToDo runs: 1 ShowActivity, 2 sound, 3 crop, 4 compress, 5 image
     * logo, 6 speed, 7 reverse, 8 image filter, 9 short video link, 10 short video sound link.
     */
    private int flag;
    /**
     * Each array holds one permission, so grantResults[0] in onRequestPermissionsResult is the
     * only result that needs checking.
     */
    private static final String[] RECORD_AUDIO_PERMS = {
            Manifest.permission.RECORD_AUDIO
    };
    private static final String[] STORAGE_PERMS = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final String[] CAMERA_PERMS = {
            Manifest.permission.CAMERA
    };

    /**
     * Order matters here: initView binds tvFreeNum before the first onResume reads it, and context
     * is assigned before the OAID call uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "" + StatusBarUtil.getStatusBarHeight(this));
        setContentView(R.layout.activity_main);
        StatusBarUtil.transparencyBar(this);
        // These are global settings of the dialog library, set before any SelectDialog in this
        // activity is shown.
        DialogSettings.use_blur = true;
        DialogSettings.style = 2;
        DialogSettings.tip_theme = 1;
        DialogSettings.dialog_theme = 0;
        initView();
        promptDialog = new PromptDialog(this);
        context = this;
        activity = this;
        // onCreate runs on the main thread, so runOnUiThread executes this block at once instead
        // of posting it. Any exception from device registration, the update check or the login
        // refresh is swallowed, so startup goes on.
        runOnUiThread(() -> {
            try {
                //添加设备ID
                DeviceUtils.addDevice(this);

                ReqVersion reqVersion = new ReqVersion();
                // The channel comes from the "app_channel_no" preference, with a fixed default
                // when none is stored; toLogin reads the same key.
                String channelNo = SPUtils.getInstance().getString("app_channel_no", "Umeng");
                reqVersion.setAppId("watermark");
                reqVersion.setChannelNumber(channelNo);
                // The same version string is sent by toLogin, so the two must change together.
                reqVersion.setAppCode("1.1.7");
                reqVersion.setPackageName("com.wellano.watermark");
                UpdateChecker updateChecker = UpdateChecker.getInstance(this, reqVersion);
                updateChecker.checkForUpdates();
                ResponseUtils.updateLogin();
            } catch (Exception e) {
            }
        });
        // The callback only logs the identifier; nothing else in this class keeps it.
        UMConfigure.getOaid(context, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                Log.d("InitUmConfig", "deviceValue = " + oaid);
            }
        });
        // The ad is requested only when the ad config is open and the user is not VIP at startup.
        if (InitAdConfig.isOpenFlag()) {
            if (!ResponseUtils.isVipUser()) {
                AdToponUtils adToponUtils = new AdToponUtils(this, this,  "cmzmain");
                adToponUtils.getPlatformAd();
            }
        }
    }

    /**
     * Every lookup must come before its setOnClickListener call. Each id must exist in
     * activity_main, or the following call fails with a null view.
     */
    private void initView() {
        myIcon = findViewById(R.id.my_icon);
        myIcon.setOnClickListener(this);
        cameraImg = findViewById(R.id.camera_img);
        cameraImg.setOnClickListener(this);
        tvFreeNum = findViewById(R.id.tv_free_num);

        image_watermarking_item = findViewById(R.id.image_watermarking_item);
        video_watermarking_item = findViewById(R.id.video_watermarking_item);
        video_clipping_item = findViewById(R.id.video_clipping_item);
        video_compression_item = findViewById(R.id.video_compression_item);
        image_watermark_item = findViewById(R.id.image_watermark_item);
        video_watermark_item = findViewById(R.id.video_watermark_item);
        video_speed_change_item = findViewById(R.id.video_speed_change_item);
        video_rewind_item = findViewById(R.id.video_rewind_item);
        Aisound_extraction_item = findViewById(R.id.Aisound_extraction_item);
        filter_extraction_item = findViewById(R.id.filter_extraction_item);
        image_watermarking_item.setOnClickListener(this);
        video_watermarking_item.setOnClickListener(this);
        video_clipping_item.setOnClickListener(this);
        video_compression_item.setOnClickListener(this);
        image_watermark_item.setOnClickListener(this);

        video_watermark_item.setOnClickListener(this);
        video_speed_change_item.setOnClickListener(this);
        video_rewind_item.setOnClickListener(this);

        Aisound_extraction_item.setOnClickListener(this);
        filter_extraction_item.setOnClickListener(this);
        video_extraction_item = findViewById(R.id.video_extraction_item);
        video_extraction_item.setOnClickListener(this);
        audio_extraction_item = findViewById(R.id.audio_extraction_item);
        audio_extraction_item.setOnClickListener(this);

        // The complaint icon opens the feedback screen directly, without the login or permission
        // checks.
        findViewById(R.id.iv_tousu).setOnClickListener(v -> {
            Intent intent = new Intent(this, FeedBackActivity.class);
            startActivity(intent);
        });
        // Hides the banner now and records the dismissal in the static flag, so onResume keeps it
        // hidden.
        findViewById(R.id.btn_deleted).setOnClickListener(v -> {
            showComplaint = false;
            findViewById(R.id.reply).setVisibility(View.GONE);
        });
    }


    /**
     * 视频选择
     */
    private void videoHandler(Class clazz) {
        try {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofVideo())
                    .setMaxVideoSelectNum(1)
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
                        @Override
                        public void requestPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
                            // The picker asks this interceptor for what permissionArray lists:
                            // storage to list the gallery, or the camera for its camera tile.
                            // When any of it is missing, a rationale dialog comes first. The
                            // request goes through the picker's fragment, so the outcome is
                            // delivered to call.
                            if (!PermissionChecker.isCheckSelfPermission(fragment.getActivity(), permissionArray)) {
                                // The permission request is made only from the confirm button,
                                // after the rationale has been shown.
                                SelectDialog.show(fragment.getActivity(), "权限获取", "需要访问您的相机权限用于拍摄,\n是否允许应用访问？", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PickerPermissions.request(fragment, permissionArray, call);
                                    }
                                });

                            } else {
                                // Everything is already granted, so success is reported straight
                                // to the picker and no system prompt appears.
                                call.onCall(permissionArray, true);
                            }
                        }

                        // Here the check runs against this activity, while imageHandler checks
                        // against the fragment's host activity.
                        @Override
                        public boolean hasPermissions(Fragment fragment, String[] permissionArray) {
                            return PermissionChecker.isCheckSelfPermission(MainActivity.this, permissionArray);
                        }
                    })
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // Only the first item is used. A null or empty result, or a null
                            // clazz, starts nothing.
                            if (clazz != null && result != null && result.size() > 0) {
                                Intent intent = new Intent(MainActivity.this, clazz);
                                intent.putExtra("data", result.get(0).getPath());
                                intent.putExtra("realPath", result.get(0).getRealPath());
                                intent.putExtra("type", "1");
                                startActivity(intent);
                            }
                        }

                        // Cancelling leaves the user on the home screen with no message.
                        @Override
                        public void onCancel() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片选择
     */
    private void imageHandler(Class clazz) {
        try {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
                        @Override
                        public void requestPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
                            if (!PermissionChecker.isCheckSelfPermission(fragment.getActivity(), permissionArray)) {
                                SelectDialog.show(fragment.getActivity(), "权限获取", "需要访问您的相机权限用于拍摄,\n是否允许应用访问？", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PickerPermissions.request(fragment, permissionArray, call);
                                    }
                                });

                            } else {
                                call.onCall(permissionArray, true);
                            }
                        }

                        @Override
                        public boolean hasPermissions(Fragment fragment, String[] permissionArray) {
                            return PermissionChecker.isCheckSelfPermission(fragment.getActivity(), permissionArray);
                        }
                    })
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // The keys match videoHandler's, so ImageAddLogoHandlerActivity and
                            // ImageFilterActivity receive the same extras as the video screens.
                            if (clazz != null && result != null && result.size() > 0) {
                                Intent intent = new Intent(MainActivity.this, clazz);
                                intent.putExtra("data", result.get(0).getPath());
                                intent.putExtra("realPath", result.get(0).getRealPath());
                                intent.putExtra("type", "1");
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 0不可用 0以上可用
    private int allNum;
    /**
     * Id of the card record from the last successful getCardNum response.
     */
    private int fucId;

    /**
     * Runs the feature chosen by flag once storage access is settled. Every case applies the same
     * gate: a logged-out user goes to toLogin. With login and the pay flag on, VIP or allNum > 0
     * opens the feature and anything else opens RechangeActivity. With the pay flag off nothing
     * starts. A flag matching no case, such as 0, does nothing.
     */
    private void fromToDo() {
        switch (flag) {
            // Case 1 opens ShowActivity directly, with no picker step.
            case 1:
                if (ResponseUtils.isLogin()) {
                    if (InitAdConfig.isOpenPayFlag()) {
                        if (ResponseUtils.isVipUser()) {
                            startActivity(new Intent(this, ShowActivity.class));
                        } else if (allNum > 0) {
                            startActivity(new Intent(this, ShowActivity.class));
                        } else {
                            startActivity(new Intent(this, RechangeActivity.class));
                        }
                    }

                } else {
                    toLogin();
                }
                break;
            // The gate is checked before the picker opens, so a user without free uses never
            // reaches the gallery.
            case 2:
                if (ResponseUtils.isLogin()) {
                    if (InitAdConfig.isOpenPayFlag()) {
                        if (ResponseUtils.isVipUser()) {
                            videoHandler(VideoSoundHandlerActivity.class);
                        } else if (allNum > 0) {
                            videoHandler(VideoSoundHandlerActivity.class);
                        } else {
                            startActivity(new Intent(this, RechangeActivity.class));
                        }
                    }

                } else {
                    toLogin();
                }
                break;
            case 3:
                if (ResponseUtils.isLogin()) {
                    if (InitAdConfig.isOpenPayFlag()) {
                        if (ResponseUtils.isVipUser()) {
                            videoHandler(VideoCropHandlerActivity.class);
                        } else if (allNum > 0) {
                            videoHandler(VideoCropHandlerActivity.class);
                        } else {
                            startActivity(new Intent(this, RechangeActivity.class));
                        }
                    }

                } else {
                    toLogin();
                }
                break;
            case 4:
                if (ResponseUtils.isLogin()) {
                    if (InitAdConfig.isOpenPayFlag()) {
                        if (ResponseUtils.isVipUser()) {
                            videoHandler(VideoCompressHandlerActivity.class);
                        } else if (allNum > 0) {
                            videoHandler(VideoCompressHandlerActivity.class);
                        } else {
                            startActivity(new Intent(this, RechangeActivity.class));
                        }
                    }

                } else {
                    toLogin();
                }
                break;
            case 5:
                if (ResponseUtils.isLogin()) {
                    if (InitAdConfig.isOpenPayFlag()) {
                        if (ResponseUtils.isVipUser()) {
                            imageHandler(ImageAddLogoHandlerActivity.class);
                        } else if (allNum > 0) {
                            imageHandler(ImageAddLogoHandlerActivity.class);
                        } else {
                            startActivity(new Intent(this, RechangeActivity.class));
                        }
                    }

                } else {
                    toLogin();
                }
                break;
            case 6:
                if (ResponseUtils.isLogin()) {
                    if (InitAdConfig.isOpenPayFlag()) {
                        if (ResponseUtils.isVipUser()) {
                            videoHandler(VideoSpeedHandlerActivity.class);
                        } else if (allNum > 0) {
                            videoHandler(VideoSpeedHandlerActivity.class);
                        } else {
                            startActivity(new Intent(this, RechangeActivity.class));
                        }
                    }

                } else {
                    toLogin();
                }
                break;
            case 7:
                if (ResponseUtils.isLogin()) {
                    if (InitAdConfig.isOpenPayFlag()) {
                        if (ResponseUtils.isVipUser()) {
                            videoHandler(VideoReversalHandlerActivity.class);
                        } else if (allNum > 0) {
                            videoHandler(VideoReversalHandlerActivity.class);
                        } else {
                            startActivity(new Intent(this, RechangeActivity.class));
                        }
                    }

                } else {
                    toLogin();
                }
                break;
            case 8:
                if (ResponseUtils.isLogin()) {
                    if (InitAdConfig.isOpenPayFlag()) {
                        if (ResponseUtils.isVipUser()) {
                            imageHandler(ImageFilterActivity.class);
                        } else if (allNum > 0) {
                            imageHandler(ImageFilterActivity.class);
                        } else {
                            startActivity(new Intent(this, RechangeActivity.class));
                        }
                    }

                } else {
                    toLogin();
                }
                break;
            // Cases 9 and 10 share one gate and differ only in the target screen; neither opens a
            // picker.
            case 9:
            case 10:
                if (ResponseUtils.isLogin()) {
                    if (InitAdConfig.isOpenPayFlag()) {
                        if (ResponseUtils.isVipUser() || allNum > 0) {
                            // For example, flag 10 with allNum 2 opens
                            // ShortVideoSoundHandlerActivity.
                            startActivity(new Intent(this, flag == 9 ? ShortVideoHandlerActivity.class : ShortVideoSoundHandlerActivity.class));
                        } else {
                            startActivity(new Intent(this, RechangeActivity.class));
                        }
                    }

                } else {
                    toLogin();
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_watermarking_item:
                flag = 1;
                requestPermission();
                break;
            case R.id.video_watermarking_item:
                flag = 2;
                requestPermission();
                break;
            case R.id.video_clipping_item:
                flag = 3;
                requestPermission();
                break;
            case R.id.video_compression_item:
                flag = 4;
                requestPermission();
                break;
            case R.id.image_watermark_item:
                flag = 5;
                requestPermission();
                break;
            // This tile sets no flag and skips the storage check. It applies the gate inline, and
            // the picker's permission interceptor handles storage access.
            case R.id.video_watermark_item:
                if (ResponseUtils.isLogin()) {
                    if (InitAdConfig.isOpenPayFlag()) {
                        if (ResponseUtils.isVipUser()) {
                            videoHandler(VideoPicHandlerActivity.class);
                        } else if (allNum > 0) {
                            videoHandler(VideoPicHandlerActivity.class);
                        } else {
                            startActivity(new Intent(this, RechangeActivity.class));
                        }
                    }

                } else {
                    toLogin();
                }
                break;
            case R.id.video_speed_change_item:
                flag = 6;
                requestPermission();
                break;
            case R.id.video_rewind_item:
                flag = 7;
                requestPermission();
                break;
            // The voice tile uses its own microphone path and request code 125 instead of a flag.
            case R.id.Aisound_extraction_item:
                requestPermissionOfAi();
                break;
            case R.id.filter_extraction_item:
                flag = 8;
                requestPermission();
                break;
            case R.id.video_extraction_item:
                flag = 9;
                requestPermission();
                break;
            case R.id.audio_extraction_item:
                flag = 10;
                requestPermission();
                break;
            // MyActivity opens without the login or permission checks.
            case R.id.my_icon:
                startActivity(new Intent(this, MyActivity.class));
                break;
            case R.id.camera_img:
                requestPermissionOfCamera();
                break;

        }

    }

    //提取语音
    private void requestPermissionOfAi() {
        if (!EasyPermissions.hasPermissions(this, RECORD_AUDIO_PERMS)) {
            SelectDialog.show(this, "权限获取", "录音需要访问您的麦克风权限\n是否允许应用访问？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // EasyPermissions receives a rationale string as well as the request code it
                    // passes back to onRequestPermissionsResult.
                    EasyPermissions.requestPermissions(MainActivity.this, getString(R.string.rationale_external_storage2), RC_RECORD_AUDIO_PERM, RECORD_AUDIO_PERMS);
                }
            });

        } else {
            if (ResponseUtils.isLogin()){
                if (InitAdConfig.isOpenPayFlag()) {
                    if (ResponseUtils.isVipUser()) {
                        startActivity(new Intent(this, VoiceActivity.class));
                    } else if (allNum > 0) {
                        startActivity(new Intent(this, VoiceActivity.class));
                    } else {
                        startActivity(new Intent(this, RechangeActivity.class));
                    }
                }
            }else {
                toLogin();
            }

        }
    }

    //读取权限
    private void requestPermission() {
        // Only READ_EXTERNAL_STORAGE is checked. When it is granted, fromToDo runs at once.
        // Otherwise the request with code 123 is made after the confirm button, and fromToDo runs
        // later from onRequestPermissionsResult, using flag as it stands then.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            SelectDialog.show(this, "权限获取", "读取媒体资源需要访问您的存储权限\n是否允许应用访问？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(STORAGE_PERMS, RC_EXTERNAL_STORAGE_PERM);
                }
            });

        } else {
            fromToDo();
        }
    }

    //相机权限
    private void requestPermissionOfCamera() {
        // A granted camera opens the picker in camera mode straight away. Otherwise request code
        // 124 is used, and the camera opens from onRequestPermissionsResult after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            SelectDialog.show(this, "权限获取", "拍照需要访问您的相机权限\n是否允许应用访问？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(CAMERA_PERMS, RC_CAMERA_PERM);
                }
            });

        } else {

            try {
                PictureSelector.create(this)
                        .openCamera(SelectMimeType.ofImage())
                        .setMaxVideoSelectNum(1)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                // The saved message appears without inspecting result, and
                                // cancelling shows its own message.
                                promptDialog.showSuccess("已保存到相册");
                            }

                            @Override
                            public void onCancel() {
                                promptDialog.showSuccess("已取消");
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Starts the login screen for a result under request code 0x999, which onActivityResult
     * matches. The "resultKey" extra names the key under which the login screen returns the token.
     * App id, channel, version and platform go along as extras.
     */
    private void toLogin() {
        Intent intent = new Intent(this, LoginBaseActivity.class);
        intent.putExtra("myAppId", "watermark");
        final int requestCode = 0x999;
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("resultKey", "resultKey");
        String channelNo = SPUtils.getInstance().getString("app_channel_no", "Umeng");
        intent.putExtra("channelNo", channelNo);
        intent.putExtra("appVersion", "1.1.7");
        intent.putExtra("platform", "android");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds a new Retrofit client on each call and sends the user token. A body with code 0 sets
     * fucId and allNum and updates tvFreeNum. A null body, a non-zero code or a failure leaves
     * allNum at its previous value.
     */
    private void getCardNum() {
        String get_num = "https://service.example/";
        // the request carries the user token, so its contents are not logged
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(interceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(get_num)
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
        AppService saveUpdateAppService = retrofit.create(AppService.class);
        saveUpdateAppService.getCardNum(ResponseUtils.getUserToken())
                .enqueue(new Callback<RequestCardBody>() {
                    @Override
                    public void onResponse(Call<RequestCardBody> call, Response<RequestCardBody> response) {
                        RequestCardBody responseBody = response.body();
                        if (responseBody != null) {
                            if (responseBody.getCode() == 0) {
                                // Serializes the data value to JSON text and parses it back as
                                // DataDTO to get typed fields.
                                RequestCardBody.DataDTO data = com.alibaba.fastjson.JSON.parseObject(JSON.toJSONString(responseBody.getData()), RequestCardBody.DataDTO.class);
                                fucId = data.getId();
                                // For example, maxNum 5 and useNum 2 give allNum 3, shown as "免费次数
                                // :3".
                                allNum = data.getMaxNum() - data.getUseNum();
                                // Retrofit on Android delivers callbacks on the main thread, so
                                // the label can be changed here.
                                tvFreeNum.setText("免费次数 :" + allNum);
                            }
                        }
                    }

                    // A failed call leaves allNum and the label as they were, so fromToDo decides
                    // on the last known count.
                    @Override
                    public void onFailure(Call<RequestCardBody> call, Throwable throwable) {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        SelectDialog.show(this, "温馨提示", "您确定退出应用吗？", "确定", (dialog, which) -> {
            super.onBackPressed();
            System.exit(0);
        }, "取消", (dialog, which) -> {
        }).setCanCancel(true);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ResponseUtils.isLogin()) {
            if (InitAdConfig.isOpenPayFlag()) {
                if (ResponseUtils.isVipUser()) {
                    tvFreeNum.setVisibility(View.GONE);
                } else {
                    tvFreeNum.setVisibility(View.VISIBLE);
                    getCardNum();
                }
            } else {
                tvFreeNum.setVisibility(View.GONE);
            }

        } else {
            tvFreeNum.setVisibility(View.GONE);
        }
        // Reapplies the banner dismissal, because the layout's own state does not record it.
        if (!showComplaint) {
            findViewById(R.id.reply).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x999) {
            try {
                if (data != null) {
                    String resultKey = data.getStringExtra("resultKey");
                    // Null data or an empty key stores nothing, and the user stays logged out.
                    if (!StringUtils.isEmpty(resultKey)) {
                        ResponseUtils.setUserToken(resultKey);
                        getUserInfo();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the profile only when logged in, sending the app id and token. On success it stores
     * the name, avatar, user type and end date through ResponseUtils. A response that is not a
     * success changes nothing.
     */
    private void getUserInfo() {
        try {
            if (ResponseUtils.isLogin()) {
                ReqUser reqUser = new ReqUser();
                String appId = "watermark";
                reqUser.setAppId(appId);
                reqUser.setToken(ResponseUtils.getUserToken());
                RequestGetUserInfo.getUserInfo(reqUser, new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        // A transport error is no rejection of the token just stored, so the
                        // login is kept.
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The response is unwrapped first, so the success check and the Gson parse
                        // both read the same inner body.
                        String realBody = ResponseBaseUtils.getRealResponse(response);
                        boolean success = ResponseUtils.isSuccess(realBody);
                        if (success) {
                            Gson gson = new Gson();
                            RespUserInfoBean respUserInfoBean = gson.fromJson(realBody, RespUserInfoBean.class);
                            RespUserInfoBean.UserInfo userInfo = respUserInfoBean.getData();
                            ResponseUtils.setUserName(userInfo.getUserName());
                            ResponseUtils.setUserAvatar(userInfo.getAvatar());
                            ResponseUtils.setUserType(userInfo.getUserType());
                            ResponseUtils.setExpiresDate(userInfo.getEndDate());
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RC_EXTERNAL_STORAGE_PERM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A storage grant resumes the tap that triggered it by running fromToDo with
                    // the flag stored in onClick.
                    fromToDo();
                } else {
                    Toast.makeText(this, "拒绝权限将无法正常使用此功能,可去设置中打开权限", Toast.LENGTH_SHORT).show();
                }
                break;
            // 124 comes from the camera button, and a grant opens the camera here.
            case RC_CAMERA_PERM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        PictureSelector.create(this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        promptDialog.showSuccess("已保存到相册");
                                    }

                                    @Override
                                    public void onCancel() {
                                        promptDialog.showSuccess("已取消");
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "拒绝权限将无法正常使用此功能,可去设置中打开权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case RC_RECORD_AUDIO_PERM:
                // A microphone grant repeats the gate of requestPermissionOfAi, so the voice
                // screen is still reached only after login and the pay-flag and count checks.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ResponseUtils.isLogin()){
                        if (InitAdConfig.isOpenPayFlag()) {
                            if (ResponseUtils.isVipUser()) {
                                startActivity(new Intent(this, VoiceActivity.class));
                            } else if (allNum > 0) {
                                startActivity(new Intent(this, VoiceActivity.class));
                            } else {
                                startActivity(new Intent(this, RechangeActivity.class));
                            }
                        }
                    }else {
                        toLogin();
                    }

                } else {
                    // Every denial gets the same toast, and the tap's action is dropped; tapping
                    // again asks again.
                    Toast.makeText(this, "拒绝权限将无法正常使用此功能,可去设置中打开权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }


}
