/*
 * Stores a consent flag and a version code in the "kpmini" preferences, and mock info in a
 * separate "kpmini-mockinfo" file. Each write uses commit, which blocks until the change is
 * written.
 */
package com.sybedor.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {

    private static SharedPreferences instance(Context context) {
        return context.getSharedPreferences("kpmini", Context.MODE_PRIVATE);
    }

    public static void setAgreeFlag(Context context) {
        instance(context).edit().putBoolean("agree_flag", true).commit();
    }

    /**
     * Returns false until setAgreeFlag has been called.
     */
    public static boolean isAgree(Context context) {
        return instance(context).getBoolean("agree_flag", false);
    }

    public static void saveMockInfo(Context context, String mockInfo) {
        context.getSharedPreferences("kpmini-mockinfo", Context.MODE_PRIVATE)
                .edit().putString("info", mockInfo).commit();
    }

    /**
     * Returns 0 when no code has been saved yet.
     */
    public static int readDownloadingCode(Context context)
    {
        return  instance(context).getInt("ver_downloading_pcode",0);
    }

    public static void saveDownloadingCode(Context context, int versionCode)
    {
        instance(context).edit().putInt("ver_downloading_pcode", versionCode).commit();
    }
}
