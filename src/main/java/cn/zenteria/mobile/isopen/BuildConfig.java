package cn.zenteria.mobile.isopen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
