/*
 * Callback that reports a boolean status together with an int position.
 */
package net.kk.yalta.utils;

public interface StatusChangeListener {

    public void changeStatus(boolean status,int pos);
}
