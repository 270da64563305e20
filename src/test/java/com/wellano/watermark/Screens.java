/*
 * Builds the ordered list of intents the screen run launches: the launcher intent first, the main
 * screen second, then every other activity with the extras its caller supplies. One picture and
 * one short video are made per call and shared by all intents that need a file. picked() gives the
 * file-based tool screens their data, realPath and type extras. Callers depend on the order, since
 * Launch treats indexes 0 and 1 specially.
 */
package com.wellano.watermark;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;
import com.wellano.watermark.activity.*;
import com.zsxf.framework.ui.LoginBaseActivity;
import com.zsxf.framework.ui.PayWebBaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Every activity of the manifest, each with the extras its caller puts, in the order the app reaches them (Launch and the screens test). */
public final class Screens {
    /**
     * Private constructor keeps the class from being instantiated; it only offers static methods.
     */
    private Screens() {
    }

    public static List<Intent> all() throws IOException, InterruptedException {
        Context c = AppTestSupport.app();
        // Real files are made here so screens that open the handed-over path find an actual 640 by
        // 480 picture and a video; failures surface as IOException or InterruptedException to the
        // caller.
        File picture = AppTestSupport.picture("screens.png", 640, 480);
        File video = AppTestSupport.video("screens.mp4", 3);
        // One file Uri reused by the result screens that take the video as a Uri extra.
        Uri videoUri = Uri.fromFile(video);
        List<Intent> all = new ArrayList<>();
        // ACTION_MAIN with CATEGORY_LAUNCHER matches a start from the home screen; setClass pins
        // it to StartActivity.
        all.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(c, StartActivity.class));
        all.add(new Intent(c, MainActivity.class));
        all.add(new Intent(c, ShowActivity.class));
        all.add(picked(CleanSyActivity.class, picture));
        // This result screen takes the picture as a URI string under imageData, not as a Uri
        // object.
        all.add(new Intent(c, ImageRemoveResultActivity.class).putExtra("imageData", Uri.fromFile(picture).toString()));
        all.add(picked(VideoSoundHandlerActivity.class, video));
        // These result screens get the file through UriUtils.file2Uri plus its name, unlike the
        // others, which get Uri.fromFile.
        all.add(new Intent(c, VideoSoundResultActivity.class).putExtra("data", UriUtils.file2Uri(video)).putExtra("name", video.getName()));
        all.add(picked(VideoCropHandlerActivity.class, video));
        all.add(new Intent(c, VideoCropResultActivity.class).putExtra("data", videoUri));
        all.add(picked(VideoCompressHandlerActivity.class, video));
        all.add(new Intent(c, VideoCompressResultActivity.class).putExtra("data", videoUri));
        all.add(picked(ImageAddLogoHandlerActivity.class, picture));
        all.add(picked(VideoPicHandlerActivity.class, video));
        all.add(new Intent(c, VideoPicResultActivity.class).putExtra("data", UriUtils.file2Uri(picture)).putExtra("name", picture.getName()));
        all.add(picked(VideoSpeedHandlerActivity.class, video));
        all.add(new Intent(c, VideoSpeedResultActivity.class).putExtra("data", videoUri));
        all.add(picked(VideoReversalHandlerActivity.class, video));
        all.add(new Intent(c, VideoReversalResultActivity.class).putExtra("data", videoUri));
        all.add(picked(ImageFilterActivity.class, picture));
        all.add(new Intent(c, VoiceActivity.class));
        all.add(new Intent(c, ShortVideoHandlerActivity.class));
        // The short-video result screens take the URI as a String extra, hence toString().
        all.add(new Intent(c, ShortVideoResultActivity.class).putExtra("data", videoUri.toString()));
        all.add(new Intent(c, ShortVideoSoundHandlerActivity.class));
        all.add(new Intent(c, ShortVideoSoundResultActivity.class).putExtra("data", videoUri.toString()).putExtra("name", video.getName()));
        all.add(new Intent(c, FeedBackActivity.class));
        all.add(new Intent(c, MyActivity.class));
        // Passes false here, while the profile screen's own link passes true (checked in
        // MyActivityTest).
        all.add(new Intent(c, FrequentlyActivity.class).putExtra("frequentlyBoole", false));
        all.add(new Intent(c, SettingActivity.class));
        all.add(new Intent(c, WebViewActivity.class).putExtra("configKey", "app.privacy.url").putExtra("title", "隐私政策"));
        all.add(new Intent(c, RechangeActivity.class));
        // 0x999 equals 2457, the request code also expected when home and the purchase screen open
        // login in the other tests.
        all.add(new Intent(c, LoginBaseActivity.class).putExtra("myAppId", "watermark").putExtra("requestCode", 0x999)
                .putExtra("resultKey", "resultKey").putExtra("channelNo", "huawei").putExtra("appVersion", "1.1.7").putExtra("platform", "android"));
        // Unlike the login intent, the payment screen gets appId rather than myAppId, plus title,
        // url, trade number, domain, request code 2184 and resultKey.
        all.add(new Intent(c, PayWebBaseActivity.class).putExtra("appId", "watermark").putExtra("title", "正在支付...")
                .putExtra("url", "https://pay.example.invalid/mweb").putExtra("outTradeNo", "1").putExtra("domain", "pay.example.invalid")
                .putExtra("requestCode", 2184).putExtra("resultKey", "resultKey"));
        // No caller starts these; they get the picker's extras like their neighbours.
        all.add(picked(MosaicActivity.class, picture));
        all.add(picked(ImageRemoveLogoHandlerActivity.class, picture));
        all.add(picked(AddWatermarkActivity.class, picture));
        all.add(picked(VideoAddLogoHandlerActivity.class, video));
        all.add(picked(VideoRemoveLogoHandlerActivity.class, video));
        // A new mutable list on each call, so callers may slice it with subList without affecting
        // later calls.
        return all;
    }

    /** As MainActivity.imageHandler / videoHandler hand over the picked file. */
    private static Intent picked(Class<?> screen, File file) {
        // data is the file's URI string, realPath its absolute path and type the string "1", not
        // an int; for screens.png that gives a file URI plus the full path of the same file.
        return new Intent(AppTestSupport.app(), screen).putExtra("data", Uri.fromFile(file).toString())
                .putExtra("realPath", file.getAbsolutePath()).putExtra("type", "1");
    }
}
