package fr.solrivo.smartguide.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberStrategy;
import com.google.gson.stream.JsonReader;

import fr.solrivo.lib.SMAAssetManager;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    // Free-form values (Object, Map, List) get Integer for whole numbers and Double otherwise.
    private static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(new ToNumberStrategy() {
        @Override
        public Number readNumber(JsonReader in) throws IOException {
            double value = in.nextDouble();
            if (value == (int) value) {
                return (int) value;
            }
            return value;
        }
    }).create();

    public static int getWindowsWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static float getDp(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The json as an instance of type, or null when it is not valid json.
     */
    public static Object parseJsonString(String json, Class type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The string resource of that name, or null.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        return context.getString(id);
    }

    /**
     * The image name itself when that file is in the package, else null (the int is not used).
     */
    public static String getImageNameToLoad(String name, int idx, SMAAssetManager assetManager) {
        InputStream inputStream = assetManager.getInputStream(name);
        if (inputStream == null) {
            return null;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return name;
    }
}
