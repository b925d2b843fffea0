/*
 * Requests the task list through the shared REST client, filtered by one of the two status
 * constants. Results go to the given TaskListHandler.
 */
package net.kk.yalta.biz.task;

import android.content.Context;

import net.kk.yalta.biz.BaseModule;
import net.kk.yalta.http.YaltaRestClient;

public class TaskModule extends BaseModule {

    public static final Integer TASK_STATUS_UNDONE = 1;
    public static final Integer TASK_STATUS_DONE = 2;

    @Override
    public void becomeActive() {
    }

    /**
     * nextIndex is passed on to the REST client unchanged, along with the status and handler.
     */
    public void getTaskList(Integer status, Context sender, String nextIndex, TaskListHandler handler) {
        YaltaRestClient.getInstance().getTaskList(sender, handler, status, nextIndex);
    }

}
