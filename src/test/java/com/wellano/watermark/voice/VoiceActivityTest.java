/*
 * Records, stops and saves through VoiceActivity's buttons under Robolectric, with a shadow
 * recorder that notes the output path the activity picks. The test writes known bytes to that path
 * before stopping, since nothing else fills it, then expects an identical copy in public Music and
 * a stored use counter one higher than before.
 */
package com.wellano.watermark.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;
import android.os.Environment;

import com.blankj.utilcode.util.SPUtils;
import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.activity.VoiceActivity;
import com.wellano.watermark.bean.AdShowUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceActivityTest.Recorder.class)
public class VoiceActivityTest {

    /** Robolectric's recorder writes nothing; this one remembers where the app asked it to write. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Static because Robolectric creates the shadow itself and the test has no handle on it;
         * the last path set wins.
         */
        static String path;

        @Implementation
        @Override
        protected void setOutputFile(String path) {
            // The base shadow still records the path for its own state.
            super.setOutputFile(path);
            Recorder.path = path;
        }
    }

    @Test
    public void recordStopSaveLeavesTheRecordingInMusic() throws Exception {
        AppTestSupport.started();
        // Read before recording; 0 when the key is not yet stored.
        int counted = SPUtils.getInstance().getInt(AdShowUtils.aiSoundChange + "_num", 0);
        VoiceActivity activity = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        activity.findViewById(R.id.tv_record).performClick();
        byte[] sound = "recorded sound".getBytes();
        // The first click must already have set the path, or this write has nowhere to go.
        Files.write(new File(Recorder.path).toPath(), sound);
        // The second click on the same button stops the recording.
        activity.findViewById(R.id.tv_record).performClick();
        activity.findViewById(R.id.tv_save).performClick();

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                new File(Recorder.path).getName());
        assertTrue(saved.isFile());
        assertArrayEquals(sound, Files.readAllBytes(saved.toPath()));
        assertEquals(counted + 1, SPUtils.getInstance().getInt(AdShowUtils.aiSoundChange + "_num", 0));
    }
}
