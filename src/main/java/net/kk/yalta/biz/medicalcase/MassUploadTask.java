/*
 * Uploads a list of local file paths one at a time and reports the collected server URLs to a
 * listener. start begins with the first path. Each success records saveurl, drops that path from
 * fileList and uploads the next, so files go strictly in list order. A failed request or a missing
 * file ends the run by reporting null instead of a list.
 */
package net.kk.yalta.biz.medicalcase;

import android.content.Context;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.http.BaseHttpResponseHandler;
import net.kk.yalta.http.YaltaRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MassUploadTask {

    private OnMassUploadTaskDoneListener listener;

    private List<String> fileList;
    /**
     * Gathers saveurl values in upload order and is never cleared, so starting the same instance
     * again would append to earlier results.
     */
    private List<String> remoteUrlList = new ArrayList<String>();
    private Context sender;

    public MassUploadTask(List<String> fileArr, Context sender, OnMassUploadTaskDoneListener listener) {
        this.fileList = fileArr;
        this.sender = sender;
        this.listener = listener;
    }

    public void start() {
        // With a null or empty list nothing is uploaded and the listener is never called.
        if (fileList != null && fileList.size() > 0) {
            uploadFirstFile();
        }
    }

    /**
     * Reads index 0 without a check, relying on start or the success callback having confirmed the
     * list is non-empty.
     */
    public void uploadFirstFile() {

        String path = fileList.get(0);

        try {
            YaltaRestClient.getInstance().uploadFileToServer(sender, new BaseHttpResponseHandler() {

                @Override
                public void onGotDataFailed(YaltaError yaltaError) {
                    listener.onMassUploadTaskDone(null);
                }

                @Override
                public void onGotData(JSONObject json) throws JSONException {
                    remoteUrlList.add(json.optString("saveurl"));

                    // Removes from the very list passed to the constructor, so the caller's list
                    // shrinks as files finish.
                    fileList.remove(0);

                    if (fileList.size() > 0) {
                        uploadFirstFile();
                    } else {
                        listener.onMassUploadTaskDone(remoteUrlList);
                    }
                }
            }, path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.onMassUploadTaskDone(null);
        }
    }

}
