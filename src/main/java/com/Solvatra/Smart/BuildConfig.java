package com.Solvatra.Smart;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.Solvatra.Smart";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1373;
    public static final String VERSION_NAME = "3.73";
}
