/*
 * Stores a chosen language code in the default shared preferences and builds a Context whose
 * resources use that language. setLanguage saves the code and then applies it, while updateLocale
 * applies whatever code is stored, or the default locale's language when none is stored. Applying
 * a code also replaces the process-wide default Locale, keeping the current default country. On
 * API 24 and later the chosen locale is placed first in a locale list, ahead of the device's other
 * locales.
 */
package kp.cloud.game.language;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import kp.cloud.game.utils.Logger;

public class LocaleManager {
    private final static String LANGUAGE_KEY = "language_key";
    public static final String LANGUAGE_CHINESE = "zh";
    public static final String LANGUAGE_ENGLISH = "en";
    private final SharedPreferences prefs;
    public LocaleManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Set the  locale to the app and created a new Context with the new Locale
     *
     * @param context, current context
     * @param language, language code, e.g. "zh"(Chinese) or "en"(English)
     * @return A wrapped context with new locale
     */
    public static Context setLanguage(Context context, String language) {
        // Saving before applying means a later updateLocale call rebuilds the same locale; commit
        // writes synchronously, so the value is stored when this returns.
        persistLanguage(context, language);
        return updateResources(context, language);
    }

    public static Context updateLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static String getLanguage(Context context) {
        // A null default separates "never set" from a stored value; a stored empty string is
        // returned as is.
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_KEY, null);
        if (language == null) {
            language = Locale.getDefault().getLanguage();
        }
        Logger.info("LocaleManager", "language: " + language);
        return language;
    }

    @SuppressLint("ApplySharedPref")
    private static void persistLanguage(Context c, String language) {
        // use commit() instead of apply() so the value is written synchronously
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString(LANGUAGE_KEY, language).commit();
    }

    private static Context updateResources(Context context, String language) {
        // Only the language comes from the argument and the country is kept, e.g. a default of
        // en_US with "zh" gives zh_US; setDefault makes that the locale later Locale.getDefault()
        // calls return.
        Locale locale = new Locale(language, Locale.getDefault().getCountry());
        Locale.setDefault(locale);

        Resources res = context.getResources();
        // Working on a copy leaves the live configuration alone on API 17 and later, where a new
        // Context is returned and callers must use it; below API 17 the existing Resources are
        // updated in place and the same context comes back.
        Configuration config = new Configuration(res.getConfiguration());
        if (isAtLeastVersion(Build.VERSION_CODES.N)) {
            setLocaleForApi24(config, locale);
            context = context.createConfigurationContext(config);
        } else if (isAtLeastVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return context;
    }

    private static void setLocaleForApi24(Configuration config, Locale target) {
        // A LinkedHashSet keeps insertion order and drops duplicates, e.g. target zh_CN with
        // device list [en_US, zh_CN] gives [zh_CN, en_US].
        Set<Locale> set = new LinkedHashSet<>();

        // bring the target locale to the front of the list
        set.add(target);

        // The API 24 check is repeated here so the LocaleList calls stay guarded inside this
        // method, not only by its caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final LocaleList all = LocaleList.getDefault();
            for (int i = 0; i < all.size(); i++) {
                // append other locales supported by the user
                set.add(all.get(i));
            }

            Locale[] locales = set.toArray(new Locale[0]);
            config.setLocales(new LocaleList(locales));
        }
    }

    /**
     * Returns the highest-priority locale, which is the one setLocaleForApi24 placed first when a
     * Context from updateResources is passed.
     */
    public static Locale getLocale(Resources res) {
        Configuration config = res.getConfiguration();
        return isAtLeastVersion(Build.VERSION_CODES.N) ? config.getLocales().get(0) : config.locale;
    }

    /**
     * Compares the running SDK level with the given level, inclusive.
     */
    public static boolean isAtLeastVersion(int version) {
        return Build.VERSION.SDK_INT >= version;
    }
}
