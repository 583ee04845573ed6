package cn.selberix.ucc;

public final class BuildConfig {

    /**
     * Is this a debug build?
     */
    public static final boolean DEBUG = false;

    /**
     * Application's package name.
     */
    public static final String APPLICATION_ID = "cn.selberix.ucc";

    /**
     * Current build type.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Build identifier.
     */
    public static final String BUILD_ID = "21282493";

    /**
     * Version code.
     */
    public static final long VERSION_CODE = 1;

    /**
     * Version name.
     */
    public static final String VERSION_NAME = "1.0";

}
