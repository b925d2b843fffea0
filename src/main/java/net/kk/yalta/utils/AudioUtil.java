/*
 * Builds a new timestamped .amr path under the external yalta/Record folder and creates the folder
 * when it is missing, but not the file itself. It returns null when the folder cannot be made. Two
 * calls within the same second return the same path.
 */
package net.kk.yalta.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioUtil {

    private static final String tag = "AudioUtil";

    public static String getAudioFile() {

        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yalta/Record";
        File path = new File(filePath);
        if (!path.exists()) {
            if (!path.mkdirs()) {
                Log.v(tag, "failed to create directory");
                return null;
            }

        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return filePath + "/AUDIO_" + timeStamp + ".amr";
    }
}
