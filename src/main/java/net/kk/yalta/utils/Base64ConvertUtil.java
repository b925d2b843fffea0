/*
 * Converts between Base64 text and strings, bitmaps and files, and writes decoded data into the
 * external yalta folders. Encoding always uses Base64.DEFAULT, which breaks output into lines and
 * ends it with a newline. The file helpers report failure as an empty string instead of throwing.
 */
package net.kk.yalta.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64ConvertUtil {

    private static final String tag = "Base64ConvertUtil";

    /**
     * 将传入的字符串转化成Base64编码
     * 
     * @param content
     */
    public static String concertTextToBase64(String content) {

        // Takes the bytes in the platform default charset, the same charset getString decodes
        // with.
        return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);

    }

    /**
     * 根据传入的Base64字符串转换为字符串
     * 
     * @param base64 base64字符串
     */
    public static String getString(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return new String(bytes);
    }

    /**
     * 将位图转化成Base64编码
     * 
     * @param bitmap
     */
    public static String convertBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream boaStream = new ByteArrayOutputStream();
        // Compresses as JPEG at quality 100, so any transparency is lost and the Base64 holds JPEG
        // bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, boaStream);

        byte[] byDatas = boaStream.toByteArray();
        return Base64.encodeToString(byDatas, Base64.DEFAULT);
    }

    /**
     * 根据传入的Base64转换成图片
     * 
     * @param base64
     */
    public static Bitmap getBitmap(String base64) {
        byte[] byteArray = Base64.decode(base64, Base64.DEFAULT);
        // Returns null when the decoded bytes are not an image BitmapFactory can read.
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * 根据传入的Base64转换成图片并保存到本地
     * 
     * @param base64
     * @param fileName
     */
    public static String getImgUrl(String base64, String fileName) {
        // Writes the decoded bytes unchanged to Picture/IMG_<fileName>.png and replaces any file
        // of that name. The extension is not matched to the data, so JPEG bytes from
        // convertBitmapToBase64 are stored under .png.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yalta/Picture";

        File path = new File(filePath);
        if (!path.exists()) {
            // mkdirs also creates the yalta folder when it is missing.
            if (!path.mkdirs()) {
                Log.v("yalta", "failed to create directory");
                return "";
            }
        }
        filePath = filePath + "/IMG_" + fileName + ".png";
        byte[] byteArray = Base64.decode(base64, Base64.DEFAULT);
        File fileOutput = new File(filePath);
        try {
            // The inner finally closes the stream even when the write throws, and the outer catch
            // turns either failure into an empty string.
            FileOutputStream fos = new FileOutputStream(fileOutput);
            try {
                fos.write(byteArray);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // An empty string is returned when the write failed.
        return filePath;
    }

    /**
     * 根据传入的文件URL通过Base64编码成字符串
     * 
     * @param fileUrl
     */
    public static String convertFileToString(String fileUrl) {
        // Reads the whole file in one call sized by available(). It returns an empty string when
        // the file is missing or reading throws.
        String base64 = "";
        File file = new File(fileUrl);
        if (!file.exists()) {
            return base64;
        }
        try {
            InputStream is = new FileInputStream(file);
            try {
                byte[] data = new byte[is.available()];
                is.read(data);
                base64 = Base64.encodeToString(data, Base64.DEFAULT);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * 根据传入的Base64字符串转换为文件路径
     * 
     * @param base64
     * @param fileName
     */
    public static String getFileUrlByBase64(String base64, String fileName) {
        // Audio counterpart of getImgUrl: stores the data as Record/AUDIO_<fileName>.amr,
        // overwriting any file of that name, and returns its path or an empty string.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yalta/Record";

        File path = new File(filePath);
        if (!path.exists()) {
            // Same rule as for pictures: a missing yalta folder is created too.
            if (!path.mkdirs()) {
                Log.v(tag, "failed to create directory");
                return "";
            }
        }
        filePath = filePath + "/AUDIO_" + fileName + ".amr";
        byte[] byteArray = Base64.decode(base64, Base64.DEFAULT);
        File fileOutput = new File(filePath);
        try {
            FileOutputStream fos = new FileOutputStream(fileOutput);
            try {
                fos.write(byteArray);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return filePath;
    }

}
