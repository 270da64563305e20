// Stand-in for VideoProcessor's progress callback (com.hw.videoprocessor.util.VideoProgressListener),
// which no registry here serves. The stand-in reports only the end (1.0) of a job.
package com.hw.videoprocessor.util;

public interface VideoProgressListener {
    void onProgress(float progress);
}
