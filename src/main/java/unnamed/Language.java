package unnamed;

import android.content.Context;

import java.util.Locale;

/**
 * A selectable app language: its locale and its name written in that language.
 */
public class Language {
    private final Context context;
    private final Locale locale;

    public Language(Context context, String language) {
        this(context, language, "");
    }

    public Language(Context context, String language, String country) {
        this.context = context.getApplicationContext();
        this.locale = new Locale(language, country);
    }

    public Context getContext() {
        return context;
    }

    public Locale getLocale() {
        return locale;
    }

    /** "pt_BR" or "en": the form that is stored and read back by LanguageManager. */
    public String getCode() {
        return locale.toString();
    }

    public String getName() {
        String name = locale.getDisplayLanguage(locale);
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
