/*
 * Holds the preference keys for per-page flags and resets all fourteen of them to "0" through
 * ResponseUtils.clearDataByKey, after which hasValueByKey reports false for each. The fields are
 * public and non-final, so the key strings can be reassigned elsewhere.
 */
package com.wellano.watermark.bean;

public class AdShowUtils {
    public static String mainPage = "mainPage";
    public static String imageRemovePage = "imageRemovePage";
    public static String imageAddPage = "imageAddPage";
    public static String videoSoundPage = "videoSoundPage";
    public static String videoPicPage = "videoPicPage";
    public static String videoCropPage = "videoCropPage";
    public static String videoSpeedPage = "videoSpeedPage";
    public static String videoCompressPage = "videoCompressPage";
    public static String videoReversalPage = "videoReversalPage";
    public static String shortVideoPage = "shortVideoPage";
    public static String shortVideoSoundPage = "shortVideoSoundPage";
    public static String imageFilterPage = "imageFilterPage";
    public static String aiSoundChange = "aiSoundChange";
    public static String Mosaic = "Mosaic";

    public static void clearAdShowFlag() {

        // One try covers every reset, so an exception on one key leaves the keys after it
        // unchanged. The "_num" counters used by ResponseUtils.hasNextShow are separate keys and
        // are not reset here.
        try {
            ResponseUtils.clearDataByKey(mainPage);
            ResponseUtils.clearDataByKey(imageRemovePage);
            ResponseUtils.clearDataByKey(imageAddPage);
            ResponseUtils.clearDataByKey(videoSoundPage);
            ResponseUtils.clearDataByKey(videoPicPage);
            ResponseUtils.clearDataByKey(videoCropPage);
            ResponseUtils.clearDataByKey(videoSpeedPage);
            ResponseUtils.clearDataByKey(videoCompressPage);
            ResponseUtils.clearDataByKey(videoReversalPage);
            ResponseUtils.clearDataByKey(shortVideoPage);
            ResponseUtils.clearDataByKey(shortVideoSoundPage);
            ResponseUtils.clearDataByKey(imageFilterPage);
            ResponseUtils.clearDataByKey(aiSoundChange);
            ResponseUtils.clearDataByKey(Mosaic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
