package us.evradex.hiddencash;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
