/*
 * Callback interface whose single method receives one int value.
 */
package net.kk.yalta.utils;

public interface OnViewChangeListener {
    public void OnViewChange(int view);
}
