/*
 * Shows a preview image that two tabs switch between two drawables, plus a button that opens a
 * one-image gallery picker and forwards the chosen picture to CleanSyActivity. The field flag
 * records which tab is active, so a repeat tap on that tab does nothing. The picker gets an image
 * engine from GlideEngine and a permission interceptor. When permissions are missing, the
 * interceptor explains the request in a dialog and then asks through PickerPermissions; when they
 * are already held, it reports success at once. An image over the size limit gets a notice popup
 * instead of being forwarded.
 */
package com.wellano.watermark.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.kongzue.dialog.v2.SelectDialog;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.wellano.watermark.R;
import com.wellano.watermark.base.GlideEngine;
import com.wellano.watermark.base.PickerPermissions;

import java.util.ArrayList;

public class ShowActivity extends AppCompatActivity {

    private ImageView ivBack;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView ivShow;
    private RelativeLayout cv1;
    private RelativeLayout cv2;
    private TextView tvChoosePic;
    /**
     * Active tab, 1 or 2; it starts at 1 to match initView loading git1 into ivShow.
     */
    private int flag = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        initView();
        initData();
        initListen();
    }

    private void initListen() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 点击事件
        cv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a change of tab reloads the preview: the tapped tab gets the stroke
                // background, and setBackgroundResource(0) clears the other tab's background.
                if (flag != 1) {
                    flag = 1;
                    // Glide loads the drawable resource into ivShow and replaces the current
                    // preview; git1 belongs to tab 1 and git3 to tab 2.
                    Glide.with(ShowActivity.this).load(R.drawable.git1).into(ivShow);
                    cv1.setBackgroundResource(R.drawable.shape_lv_stroke_1_bg);
                    cv2.setBackgroundResource(0);
                }
            }
        });
        // Mirror of the first tab, with flag 2, git3 and the two backgrounds swapped.
        cv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 2) {
                    flag = 2;
                    Glide.with(ShowActivity.this).load(R.drawable.git3).into(ivShow);
                    cv2.setBackgroundResource(R.drawable.shape_lv_stroke_1_bg);
                    cv1.setBackgroundResource(0);
                }
            }
        });


        tvChoosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing CleanSyActivity as clazz fixes which screen onResult opens for the
                // picked image.
                imageHandler(CleanSyActivity.class);
            }


        });
    }


    /**
     * clazz is the screen started with the picked image; with a null clazz, onResult ignores the
     * selection.
     */
    private void imageHandler(Class clazz) {
        try {
            // setMaxSelectNum(1) limits the pick to one image, which is why onResult reads only
            // the first entry; setImageSpanCount(3) lays the grid out in three columns.
            PictureSelector.create(ShowActivity.this).openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(1)
                    .setImageSpanCount(3)
                    .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
                        @Override
                        public void requestPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
                            // permissionArray is what the picker asks for: storage to list the
                            // gallery, or the camera for its camera tile. It is reported granted
                            // only when all of it is held.
                            if (!PermissionChecker.isCheckSelfPermission(fragment.getActivity(), permissionArray)) {
                                // While permissions are missing, call is reached only through this
                                // dialog's 确定 button; nothing else in this code reports to it.
                                SelectDialog.show(fragment.getActivity(), "权限获取",
                                        "需要访问您的相机权限用于拍摄,\n是否允许应用访问？",
                                        "确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Requested through the picker's fragment after the
                                                // user confirms the explanation dialog, so that the
                                                // outcome reaches call.
                                                PickerPermissions.request(fragment, permissionArray, call);
                                            }
                                        });
                            } else {
                                // When the permissions are already held, the picker is told at
                                // once that they are granted, and no dialog is shown.
                                call.onCall(permissionArray, true);
                            }
                        }

                        @Override
                        public boolean hasPermissions(Fragment fragment, String[] permissionArray) {
                            // Follows the same rule as requestPermission.
                            if (PermissionChecker.isCheckSelfPermission(ShowActivity.this, permissionArray)) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    })
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            if (clazz != null) {
                                Log.d("ppppp", "onResult:====== " + result.get(0).getSize());
                                // An empty result list opens nothing.
                                if (result.size() > 0) {
                                    // The limit is 5,000,000 bytes: 5,000,000 is accepted and
                                    // 5,000,001 is rejected.
                                    long size = result.get(0).getSize();
                                    // For example, a 4,800,000-byte image goes on to clazz.
                                    if (size > 5 * 1000 * 1000) {
                                        // A 6,000,000-byte image lands here; both popup listeners
                                        // are empty, so the popup only informs, and the user has
                                        // to pick again.
                                        new XPopup.Builder(ShowActivity.this)
                                                .asConfirm("温馨提示", "请选择小于5M以下大小的图片文件", new OnConfirmListener() {
                                                    @Override
                                                    public void onConfirm() {
                                                    }
                                                }, new OnCancelListener() {
                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                })
                                                .show();
                                    } else {
                                        //图片大小在允许范围类
                                        Intent intent = new Intent(ShowActivity.this, clazz);
                                        // The picker's path goes under "data" and its real path
                                        // under "realPath", with "type" fixed to "1".
                                        intent.putExtra("data", result.get(0).getPath());
                                        intent.putExtra("realPath", result.get(0).getRealPath());
                                        intent.putExtra("type", "1");
                                        startActivity(intent);
                                    }
                                }
                            }
                        }

                        // Cancelling the picker does nothing and leaves this screen as it was.
                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (Exception e) {
            // Failures while setting up the picker are only printed, and the user sees no message.
            e.printStackTrace();
        }
    }


    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        ivShow = findViewById(R.id.iv_show);
        cv1 = findViewById(R.id.rl1);
        cv2 = findViewById(R.id.rl2);
        tvChoosePic = findViewById(R.id.tv_choose_pic);
        // Loads the first preview so that the screen opens in the state that flag = 1 describes.
        Glide.with(this).load(R.drawable.git1).into(ivShow);
    }

    private void initData() {
    }
}
