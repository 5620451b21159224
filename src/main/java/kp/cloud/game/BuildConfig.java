package kp.cloud.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "kp.cloud.game";

  public static final Boolean isDebug=false;
  public static final Boolean pluginApp=true;
  public static final String LUZHOU_GAMEINFO_URL=System.getProperty("kp.host", "https://mini-api.gamehost.example") + "/api/game/info";
  public static final Boolean xuancaiUI=isDebug;

}
