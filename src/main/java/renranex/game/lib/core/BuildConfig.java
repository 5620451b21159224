package renranex.game.lib.core;

// @formatter:off
/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "renranex.game.lib.core";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.0.13";
    public static final int VERSION_CODE = 1;
    public static final String BASE_VERSION_NAME = "2.3.9";
}
// @formatter:on
