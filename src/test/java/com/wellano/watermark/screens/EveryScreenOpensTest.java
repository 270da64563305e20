/*
 * Opens every screen listed by Screens.all with the intent it carries. For each id that VIEWS
 * names for that screen, it looks the view up and checks that it is an instance of the named
 * class. Faults from all screens are collected instead of stopping at the first one. Then the set
 * of listed activities is compared with the manifest's set, and the fault list must be empty. A
 * screen absent from VIEWS makes VIEWS.get return null, and the resulting exception is recorded as
 * that screen not opening.
 */
package com.wellano.watermark.screens;

import static java.util.Map.entry;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Every activity of the manifest opens with its caller's extras and holds each view its code looks up, of its class. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenOpensTest {
    /** Per activity: "Class id id; Class id ..." (android.widget / android.view classes by simple name). */
    private static final Map<String, String> VIEWS = Map.ofEntries(
            entry("StartActivity", "FrameLayout start_splash_container"),
            entry("MainActivity", "ImageView my_icon camera_img; TextView tv_free_num; View iv_tousu btn_deleted reply;"
                    + " LinearLayout image_watermarking_item video_watermarking_item video_clipping_item video_compression_item"
                    + " image_watermark_item video_watermark_item video_speed_change_item video_rewind_item Aisound_extraction_item"
                    + " filter_extraction_item video_extraction_item audio_extraction_item"),
            entry("ShowActivity", "ImageView iv_back iv1 iv2 iv_show; RelativeLayout rl1 rl2; TextView tv_choose_pic"),
            entry("CleanSyActivity", "ImageView iv_back iv_db iv_save iv_left iv_right; cn.jarlen.photoedit.mosaic.DrawMosaicView mosaic;"
                    + " com.warkiz.widget.IndicatorSeekBar sb; TextView tv_sure; RelativeLayout rl_chehui; LinearLayout ll_seekbar; View status_bar"),
            entry("ImageRemoveResultActivity", "ImageView img_loader iv_back; TextView save_submit"),
            entry("VideoSoundHandlerActivity", "VideoView video_loader; TextView tv_save; ImageView iv_back"),
            entry("VideoSoundResultActivity", "TextView text_name save_submit; ImageView iv_back"),
            entry("VideoCropHandlerActivity", "VideoView video_loader; TextView tv_save tv_start tv_duration; ImageView iv_back;"
                    + " com.jaygoo.widget.RangeSeekBar rangeSeekBar"),
            entry("VideoCropResultActivity", "VideoView video_loader; TextView save_submit; ImageView iv_back"),
            entry("VideoCompressHandlerActivity", "VideoView video_loader; TextView tv_low tv_middle tv_high tv_save; ImageView iv_back"),
            entry("VideoCompressResultActivity", "VideoView video_loader; TextView save_submit; ImageView iv_back"),
            entry("ImageAddLogoHandlerActivity", "ImageView img_loader iv_back; EditText text_val;"
                    + " TextView tv_save tv_add_pic tv_add_text tv_add_watermark text_view_item text_submit;"
                    + " LinearLayout layout_surface_view edit_text_item text_color_blue text_color_red text_color_white text_color_black"
                    + " text_color_green text_color_yellow text_color_violet; RelativeLayout draw_view edit_bg_item;"
                    + " com.wellano.watermark.view.widget.DragRectView dragRectView; com.jaygoo.widget.RangeSeekBar text_size_bar"),
            entry("VideoPicHandlerActivity", "VideoView video_loader; TextView reverse_btn; ImageView iv_back"),
            entry("VideoPicResultActivity", "ImageView image_loader iv_back; TextView save_submit"),
            entry("VideoSpeedHandlerActivity", "VideoView video_loader; TextView tv_save; ImageView iv_back; com.xw.repo.BubbleSeekBar speed_bar"),
            entry("VideoSpeedResultActivity", "VideoView video_loader; TextView save_submit; ImageView iv_back"),
            entry("VideoReversalHandlerActivity", "VideoView video_loader; TextView reverse_btn; ImageView iv_back"),
            entry("VideoReversalResultActivity", "VideoView video_loader; TextView save_submit; ImageView iv_back"),
            entry("ImageFilterActivity", "View my_topbar; ImageView iv_back iv_image;"
                    + " TextView tv_save tv_filter_original tv_filter_gray tv_filter_sepia tv_filter_invert"),
            entry("VoiceActivity", "View my_topbar; ImageView iv_back; TextView tv_state tv_record tv_play tv_save"),
            entry("ShortVideoHandlerActivity", "ImageView iv_back; TextView save_submit; EditText request_url"),
            entry("ShortVideoResultActivity", "VideoView video_loader; TextView save_submit; ImageView iv_back"),
            entry("ShortVideoSoundHandlerActivity", "ImageView iv_back; TextView save_submit; EditText request_url"),
            entry("ShortVideoSoundResultActivity", "TextView text_name save_submit; VideoView video_loader; ImageView iv_back"),
            entry("FeedBackActivity", "View my_topbar; ImageView iv_back; EditText et_content et_contact; TextView tv_submit"),
            entry("MyActivity", "RelativeLayout goto_index; TextView tv_zskf tv_cjwt tv_idea my_user_name user_name_desc about_contact_qq"
                    + " about_contact_email; LinearLayout my_line_vip my_line_setting my_user_head_item ll_qq; View my_line_vip_line;"
                    + " ImageView my_user_head my_user_vip"),
            entry("FrequentlyActivity", "View my_topbar; ImageView iv_back; TextView tv_content"),
            entry("SettingActivity", "ImageView iv_back; View my_topbar my_line_loginout_line; TextView tv_bah tv_login_out about_app_version;"
                    + " LinearLayout ll_bah ll_yszc ll_yhxy my_line_clear my_line_update my_line_logoff; androidx.appcompat.widget.SwitchCompat switcher"),
            entry("WebViewActivity", "View my_topbar; ImageView iv_back; TextView tv_title; android.webkit.WebView web_view"),
            entry("RechangeActivity", "ImageView iv_back iv_vip_tip rechage_wxpay_img rechage_alipay_img; View my_topbar;"
                    + " TextView rechage_user_name rechage_vip_desc tv_yhxy tv_dyxy tv_yszc tv_next tv_fwxy pay_confirm_btn pay_price pay_discount;"
                    + " de.hdodenhof.circleimageview.CircleImageView iv_user_heard; CheckBox cb; ViewFlipper flipper;"
                    + " androidx.recyclerview.widget.RecyclerView rechage_rec_view; FrameLayout rechage_wxpay_btn rechage_alipay_btn"),
            entry("LoginBaseActivity", "Button android:button1"),
            entry("PayWebBaseActivity", "TextView android:title android:text1"),
            entry("MosaicActivity", "RelativeLayout rl_top; cn.jarlen.photoedit.mosaic.DrawMosaicView mosaic; ImageView iv_back; TextView tv_save"),
            entry("ImageRemoveLogoHandlerActivity", "ImageView img_loader iv_crop iv_erase iv_back; TextView tv_save; LinearLayout ll_crop ll_erase;"
                    + " cn.jarlen.photoedit.crop.CropImageView cropImageView"),
            entry("AddWatermarkActivity", "LinearLayout mainLayout edit_text_item text_color_blue text_color_red text_color_white text_color_black"
                    + " text_color_green text_color_yellow text_color_violet; EditText text_val;"
                    + " TextView tv_add_watermark tv_add_text text_view_item text_submit; ImageView img_loader;"
                    + " com.wellano.watermark.view.widget.DragRectView dragRectView; RelativeLayout draw_view edit_bg_item;"
                    + " com.jaygoo.widget.RangeSeekBar text_size_bar"),
            entry("VideoAddLogoHandlerActivity", "VideoView video_loader; TextView tv_add_pic tv_add_text tv_save tv_start tv_duration; ImageView iv_back"),
            entry("VideoRemoveLogoHandlerActivity", "VideoView video_loader; TextView tv_save tv_start tv_duration; ImageView iv_back"));

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOpensWithItsViews() throws Exception {
        AppTestSupport.started();
        // Each intent names its activity as its component and carries the extras that screen's
        // caller would pass.
        List<Intent> screens = Screens.all();
        // TreeSets compare by content regardless of order, and a failed assertion prints them
        // sorted.
        Set<String> manifest = new TreeSet<>();
        // GET_ACTIVITIES fills activities with the manifest's activities under fully qualified
        // names, matching the getClassName values collected below.
        for (ActivityInfo info : AppTestSupport.app().getPackageManager()
                .getPackageInfo(AppTestSupport.app().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            manifest.add(info.name);
        }
        Set<String> listed = new TreeSet<>();
        List<String> faults = new ArrayList<>();
        for (Intent intent : screens) {
            String name = intent.getComponent().getClassName();
            listed.add(name);
            // The simple name is the VIEWS key, e.g. com.wellano.watermark.activity.MosaicActivity
            // gives MosaicActivity.
            String simple = name.substring(name.lastIndexOf('.') + 1);
            try {
                // setup runs create through visible. Any throw there or in the lookups below is
                // caught and recorded for this screen.
                Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
                // Groups are split on ";", and each trimmed group is split on single spaces. So
                // "View iv_tousu btn_deleted reply" gives one class word and three ids.
                for (String group : VIEWS.get(simple).split(";")) {
                    String[] words = group.trim().split(" ");
                    // A class word containing a dot is used as is. View maps to android.view.View,
                    // and any other bare name goes under android.widget, e.g. TextView becomes
                    // android.widget.TextView. An unknown name throws ClassNotFoundException,
                    // which the catch records.
                    Class<?> type = Class.forName(words[0].contains(".") ? words[0]
                            : (words[0].equals("View") ? "android.view." : "android.widget.") + words[0]);
                    for (int i = 1; i < words.length; i++) {
                        // An id containing a colon names its own package, e.g. android:button1
                        // becomes android:id/button1. Other ids get the app's package, e.g.
                        // tv_save becomes com.wellano.watermark:id/tv_save.
                        String id = words[i].contains(":") ? words[i].replace(":", ":id/") : "com.wellano.watermark:id/" + words[i];
                        View view = activity.findViewById(activity.getResources().getIdentifier(id, null, null));
                        // isInstance is false for null and for views of an unrelated class, while
                        // subclasses pass. A missing view is reported as missing and any other
                        // mismatch by its actual class.
                        if (!type.isInstance(view)) {
                            faults.add(simple + ": " + words[i] + " is " + (view == null ? "missing" : view.getClass().getName()) + ", not " + type.getName());
                        }
                    }
                }
            } catch (Throwable e) {
                // Throwable is caught so that errors as well as exceptions from one screen do not
                // stop the others from being checked.
                faults.add(simple + " does not open: " + e);
            }
        }
        // The screen list is checked against the manifest before the faults, so a missing or extra
        // screen is reported first.
        assertEquals(manifest, listed);
        assertEquals(List.of(), faults);
    }
}
