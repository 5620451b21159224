/*
 * Reads the corp key, game gid, package name, game name and orientation from the app's resources
 * into one holder with fixed fields, kept in a static field. init must run before getInstance,
 * which returns null until then. A later init replaces the holder with a fresh read.
 */
package com.sybedor.game;

import android.content.Context;
import android.content.res.Resources;

/**
 * The game this app starts and the corp key it starts it under, read once from the settings
 * resource the app ships (res/values/enviroment.xml).
 */
public class Enviroment {

    /**
     * Volatile so a holder published by init on one thread is seen fully built by getInstance on
     * other threads.
     */
    private static volatile Enviroment instance;

    private final String mCorpKey;
    private final int mGameGId;
    private final String mGamePkgName;
    private final String mGameName;
    /** 0 landscape, 1 portrait. */
    private final int mGameOrientation;

    private Enviroment(Context context) {
        Resources res = context.getResources();
        mCorpKey = res.getString(R.string.kp_corp_key);
        mGameGId = res.getInteger(R.integer.kp_game_gid);
        mGamePkgName = res.getString(R.string.kp_game_pkg_name);
        mGameName = res.getString(R.string.kp_game_name);
        mGameOrientation = res.getInteger(R.integer.kp_game_orientation);
    }

    public static void init(Context context) {
        // Resources are read through the application context when there is one, else through the
        // given context; neither context is kept after the constructor returns.
        instance = new Enviroment(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static Enviroment getInstance() {
        return instance;
    }

    public String getmCorpKey() {
        return mCorpKey;
    }

    public int getmGameGId() {
        return mGameGId;
    }

    public String getmGamePkgName() {
        return mGamePkgName;
    }

    public String getmGameName() {
        return mGameName;
    }

    public int getGameOrientation() {
        return mGameOrientation;
    }
}
