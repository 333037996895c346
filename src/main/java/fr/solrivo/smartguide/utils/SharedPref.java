package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's preferences file. init must be called before read and write.
 */
public class SharedPref {

    protected static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String read(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public static void write(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
