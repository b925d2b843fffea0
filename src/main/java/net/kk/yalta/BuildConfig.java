package net.kk.yalta;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
