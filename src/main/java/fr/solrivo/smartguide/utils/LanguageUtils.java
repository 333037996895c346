/*
 * Switches and reads the language of an app's resources through the deprecated
 * Configuration.locale field, hence the suppressed warnings.
 */
package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtils {

    /**
     * Sets the locale of context's resources, e.g. "fr".
     */
    @SuppressWarnings("deprecation")
    public static void changeAppLanguage(Context context, String lang) {
        Locale locale = new Locale(lang);
        // Also sets the JVM default locale, so locale-aware formatting outside resources follows
        // the new language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy is edited, so the live configuration changes only through updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The language of context's resources, e.g. "en".
     */
    @SuppressWarnings("deprecation")
    public static String getAppLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
