package unnamed;

import android.content.Context;

import com.calnodor.mytube.activity.MyTubeApplication;

import java.util.Locale;

/**
 * Reads the language stored by AppUtils.setCurrentLanguage and applies it again at start.
 */
public class LanguageManager {
    private static LanguageManager instance;

    public static synchronized LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    public static void openActivity(Context context, Class<?> cls) {
        AppUtils.openActivity(context, cls);
    }

    /** The stored language, or null when none was chosen. */
    public Language getCurrentLanguage(Context context) {
        String code = context.getSharedPreferences(AppUtils.LANGUAGE_PREFS, Context.MODE_PRIVATE)
                .getString(AppUtils.KEY_LANGUAGE, null);
        if (code == null) {
            return null;
        }
        String[] parts = code.split("_", 2);
        return new Language(context, parts[0], parts.length > 1 ? parts[1] : "");
    }

    /** The chosen language's name, or the device language's when none was chosen. */
    public String getCurrentLanguageName() {
        Context context = MyTubeApplication.getInstance();
        Language language = getCurrentLanguage(context);
        if (language == null) {
            language = new Language(context, Locale.getDefault().getLanguage());
        }
        return language.getName();
    }

    /** Called at start: applies the stored language to the app's resources. */
    public void applyCurrentLanguage(Context context) {
        Language language = getCurrentLanguage(context);
        if (language != null) {
            AppUtils.applyLanguage(language, context);
        }
    }
}
