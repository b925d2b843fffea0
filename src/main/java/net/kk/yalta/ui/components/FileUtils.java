/*
 * Static helpers that build cache and save directory paths, copy files byte for byte with optional
 * registration in the MediaStore images table, make short random IDs and delete files. Path
 * helpers prefer external storage when it is mounted and fall back to the app's internal cache;
 * none of them creates the directory.
 */
package net.kk.yalta.ui.components;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FileUtils {
    private static final String IMAGE_MIME_TYPE = "image/png";
    private static final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Mounted external storage gives <external root>/Android/data/<package>/cache/audio, otherwise
     * <internal cache dir>/audio; AudioLoader stores its downloads here.
     */
    public static String getAudioPath(Context context) {
        Context appContext = context.getApplicationContext();
        String path;
        if ((Environment.getExternalStorageState()).equals(
                Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString()
                    + "/Android/data/"
                    + appContext.getPackageName()
                    + "/cache/audio";
        } else {
            path = appContext.getCacheDir().getAbsolutePath() + File.separator
                    + "audio";
        }
        return path;
    }

    /**
     * Same rule as getAudioPath with a "large" folder, but reads the package name and cache dir
     * from the given context directly.
     */
    public static String getLargeThunialPath(Context context) {
        String path;
        if ((Environment.getExternalStorageState()).equals(
                Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString()
                    + "/Android/data/"
                    + context.getPackageName()
                    + "/cache/large";
        } else {
            path = context.getCacheDir().getAbsolutePath() + File.separator
                    + "large";
        }
        return path;
    }

    /**
     * Always the internal cache, whatever the external storage state.
     */
    public static String getSmallThunialPath(Context context) {
        String path = context.getCacheDir().getAbsolutePath() + File.separator
                + "small";
        return path;
    }

    /**
     * Returns null when external storage is not mounted, so callers must check before building
     * file paths; otherwise a fixed folder under the external storage root.
     */
    public static String getSavePath(Context context) {
        String path;
        if (!(Environment.getExternalStorageState())
                .equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        path = Environment.getExternalStorageDirectory().toString() + File.separator
                + "examplecorp" + File.separator + "ExampleApp";
        return path;
    }

    /**
     * Returns null for a null or empty path; otherwise builds Files and delegates to the overload
     * below.
     */
    public static String saveBitmap(Context context, String rawHeadIcoPath,
            String file, boolean isSaved2DB) {
        if ((TextUtils.isEmpty(rawHeadIcoPath)) || (TextUtils.isEmpty(file))) {
            return null;
        }
        File sourceFile = new File(rawHeadIcoPath);
        File desFile = new File(file);
        return saveBitmap(context, sourceFile, desFile, isSaved2DB);
    }

    /**
     * Copies the source unchanged, so any file type works; returns the destination's absolute
     * path, or null when the source is missing or copying throws.
     */
    public static String saveBitmap(Context context, File sourceIco, File desIco,
            boolean isSaved2DB) {
        if ((sourceIco == null) || (desIco == null) || (!sourceIco.exists())) {
            return null;
        }
        if (!desIco.exists()) {
            try {
                // A failure here is only printed; the FileOutputStream below then tries to create
                // the file itself.
                desIco.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(
                    new FileInputStream(sourceIco));
            bos = new BufferedOutputStream(
                    new FileOutputStream(desIco));
            byte[] buf = new byte[4096];
            int length = 1024 * 4;
            int read;
            // read returns -1 at end of stream, ending the loop; the length of 4096 matches the
            // buffer size.
            while ((read = bis.read(buf, 0, length)) > 0) {
                bos.write(buf, 0, read);
                bos.flush();
            }
            bis.close();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Registers the copy in the external images table of the media provider; the MIME type is
        // always image/png whatever the content is.
        if (isSaved2DB) {
            ContentValues values = new ContentValues();
            values.put("title", desIco.getName());
            values.put("_display_name", desIco.getName());
            values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
            values.put("mime_type", IMAGE_MIME_TYPE);
            values.put("orientation", Integer.valueOf(0));
            values.put("_data", desIco.getAbsolutePath());
            // Read after the copy finished, so it holds the copied size.
            values.put("_size", desIco.length());
            context.getContentResolver().insert(STORAGE_URI, values);
        }
        return desIco.getAbsolutePath();
    }

    public static String getRandomID() {
        // nextInt(9999) yields 0 to 9998, so the ID has one to four digits with no zero padding,
        // e.g. "42", and repeats are possible.
        int id = new Random().nextInt(9999);
        return String.valueOf(id);
    }

    /**
     * Directories and missing paths are ignored, and the result of delete is not reported.
     */
    public static void removeFile(String parent, String fileName) {
        File file = new File(parent, fileName);
        if(file.exists() && file.isFile()) {
            file.delete();
        }
    }
}
