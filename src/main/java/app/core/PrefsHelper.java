/*
 * Combined getter and setter for the private "MyAppSettings" preferences. Each method reloads the
 * preferences into the shared static field; when set is true it first writes val with commit() and
 * then reads it back. For example, getOrSetInt(ctx, "k", 0, false, 9) returns 0 if "k" was never
 * stored, while the same call with set true returns 9.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static SharedPreferences prefs;
    public static final Boolean FALSE_VALUE = false;

    public static final Boolean DEFAULT_VALUE = FALSE_VALUE;
    public static final Boolean FALLBACK_VALUE = DEFAULT_VALUE;

    public static Boolean getOrSetBoolean(Context context, String key, Boolean def, Boolean set, Boolean val) {
        prefs = context.getSharedPreferences("MyAppSettings", Context.MODE_PRIVATE);
        // set is a Boolean that is unboxed here, so passing null throws NullPointerException.
        if(set) {
            // salva il nuovo valore
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, val);
            // commit() writes synchronously, so the read on the next line sees the new value.
            editor.commit();
        }
        return prefs.getBoolean(key, def);
    }
    public static int getOrSetInt(Context context, String key, int def, Boolean set, int val) {
        prefs = context.getSharedPreferences("MyAppSettings", Context.MODE_PRIVATE);
        if(set) {
            // salva il nuovo valore
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, val);
            editor.commit();
        }
        return prefs.getInt(key, def);
    }
    public static String getOrSetString(Context context, String key, String def, Boolean set, String val) {
        prefs = context.getSharedPreferences("MyAppSettings", Context.MODE_PRIVATE);
        if(set) {
            // salva il nuovo valore
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, val);
            editor.commit();
        }
        return prefs.getString(key, def);
    }
}
