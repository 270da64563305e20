// Stand-in for VideoProcessor's log switch (com.hw.videoprocessor.util.CL), which no registry here
// serves: when enabled, the video stand-ins log the ffmpeg command lines they run.
package com.hw.videoprocessor.util;

import android.util.Log;

public class CL {
    private static volatile boolean logEnable;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void i(String tag, String message) {
        if (logEnable) {
            Log.i(tag, message);
        }
    }
}
