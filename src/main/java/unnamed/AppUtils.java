package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class AppUtils {
    static final String LANGUAGE_PREFS = "LANGUAGE_PRE";
    static final String KEY_LANGUAGE = "language";

    public static void openActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /** Stores the chosen language; LanguageManager reads it back. */
    public static void setCurrentLanguage(Language language) {
        language.getContext().getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, language.getCode()).apply();
    }

    /**
     * Applies the language's locale to the context's and the application's resources; the layout
     * direction follows the locale (right to left for Arabic and Farsi).
     */
    public static void applyLanguage(Language language, Context context) {
        Locale locale = language.getLocale();
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
