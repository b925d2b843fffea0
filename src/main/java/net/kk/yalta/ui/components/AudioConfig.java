/*
 * Holds one base URL string that callers set and read back.
 */
package net.kk.yalta.ui.components;

public class AudioConfig {
    private String mBaseUrl;

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }
}
