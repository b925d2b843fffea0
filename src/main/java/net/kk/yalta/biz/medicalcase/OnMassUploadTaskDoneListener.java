/*
 * Callback that receives the server URLs when a mass upload finishes.
 */
package net.kk.yalta.biz.medicalcase;

import java.util.List;

public interface OnMassUploadTaskDoneListener {
    public void onMassUploadTaskDone(List<String> fileServerUrls);
}
