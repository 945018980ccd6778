/*
 * Finds the device's language code and its native display name, and stores a forced app language
 * under the preference key "forceLanguageRuntime". applyStoredLanguage reads the stored code and
 * passes it to applyLanguage, which saves it again and then builds a context carrying that locale.
 * An empty code leaves both the context and the default locale unchanged. Display names come from
 * a static map of ten language codes, each named in its own language.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleHelper {

    // Mappa per tenere nomi nativi dei linguaggi
    public static final Map<String, String> LANGUAGE_NAMES = new HashMap<>();

    static {
        // Mappa con lingue supportate
        Locale locale;

        // Each name is produced by the locale itself, so "de" maps to "Deutsch" and not to the
        // name in the device language.
        locale = new Locale("en");
        LANGUAGE_NAMES.put("en", locale.getDisplayLanguage(locale)); // Inglese

        locale = new Locale("de");
        LANGUAGE_NAMES.put("de", locale.getDisplayLanguage(locale)); // Tedesco

        locale = new Locale("es");
        LANGUAGE_NAMES.put("es", locale.getDisplayLanguage(locale)); // Spagnolo

        locale = new Locale("fr");
        LANGUAGE_NAMES.put("fr", locale.getDisplayLanguage(locale)); // Francese

        locale = new Locale("it");
        LANGUAGE_NAMES.put("it", locale.getDisplayLanguage(locale)); // Italiano

        locale = new Locale("ja");
        LANGUAGE_NAMES.put("ja", locale.getDisplayLanguage(locale)); // Giapponese

        locale = new Locale("pt");
        LANGUAGE_NAMES.put("pt", locale.getDisplayLanguage(locale)); // Portoghese

        locale = new Locale("ru");
        LANGUAGE_NAMES.put("ru", locale.getDisplayLanguage(locale)); // Russo

        locale = new Locale("tr");
        LANGUAGE_NAMES.put("tr", locale.getDisplayLanguage(locale)); // Turco

        locale = new Locale("zh");
        LANGUAGE_NAMES.put("zh", locale.getDisplayLanguage(locale)); // Cinese
    }

    /**
     * From API 24 the first entry of the configuration's locale list is used, falling back to the
     * first default locale if that list is empty; older versions read the single locale field.
     * Only the language part is returned, e.g. "pt" for Portuguese (Brazil).
     */
    public static String getCurrentLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale currentLocale;

        // Controllo il supporto per la versione di Android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = config.getLocales();

            // Verifica se localeList è vuoto e usa locale predefinito, altrimenti usa il primo locale
            if (localeList.isEmpty()) {
                currentLocale = LocaleList.getDefault().get(0);
            } else {
                currentLocale = localeList.get(0);
            }

        } else {
            currentLocale = config.locale;
        }

        // Restituisci il codice della lingua
        return currentLocale.getLanguage();
    }

    public static String getCurrentLanguageName(Context context) {
        // Rileva la lingua del dispositivo
        String textCurrentLanguage = getCurrentLanguage(context);

        // Nome nativo della lingua, inglese se non supportata
        String currentLanguageName = LANGUAGE_NAMES.get(textCurrentLanguage);
        // Codes missing from the map, e.g. "ko", fall back to the fixed string "English" rather
        // than to the map's "en" entry.
        if (currentLanguageName == null) {
            currentLanguageName = "English";
        }

        return currentLanguageName;
    }

    /* -- LANGUAGE OVERRIDE -- */

    public static String getStoredLanguage(Context context) {
        // Passing set as FALSE makes this a pure read; the result is "" when no language has been
        // forced.
        return PrefsHelper.getOrSetString(context, "forceLanguageRuntime", "", Boolean.FALSE, "");
    }

    public static Context applyStoredLanguage(Context context) {
        // riapplica (e risalva) la lingua memorizzata
        return applyLanguage(context, getStoredLanguage(context));
    }

    public static Context applyLanguage(Context context, String language) {
        // The code is saved before the locale is applied, so the choice persists, and
        // applyStoredLanguage rewrites the same value on each call.
        PrefsHelper.getOrSetString(context, "forceLanguageRuntime", "", Boolean.TRUE, language);
        return updateLocale(context, language);
    }

    /**
     * Reverse lookup by display name in which the first matching entry wins; if no name matches,
     * nothing is stored and the given context is returned as is.
     */
    public static Context applyLanguageByName(Context context, String selectedLanguageName) {
        for (Map.Entry<String, String> entry : LANGUAGE_NAMES.entrySet()) {
            if (entry.getValue().equals(selectedLanguageName)) {
                context = applyLanguage(context, entry.getKey());
                break;
            }
        }
        return context;
    }

    private static Context updateLocale(Context context, String languageCode) {
        if (!languageCode.isEmpty()) {
            Locale locale = new Locale(languageCode);
            // Setting the default changes the locale for the whole process, not only for this
            // context.
            Locale.setDefault(locale);

            Resources resources = context.getResources();
            Configuration config = new Configuration(resources.getConfiguration());

            // From API 17 a new context is returned and the original resources are left alone, so
            // callers must use the returned context; older versions change the existing resources
            // in place and return the same context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
                return context.createConfigurationContext(config);
            } else {
                config.locale = locale;
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
        return context;
    }
}
