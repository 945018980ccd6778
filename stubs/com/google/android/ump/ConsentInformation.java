// Stand-in for Google UMP's ConsentInformation (consent SDK not served): answers on the main
// looper; consent is REQUIRED (2) until the consent form has been shown, then OBTAINED (3).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    static final String PREFS = "ump_standin";
    static final String FORM_SHOWN = "formShown";

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        // This always reports success and ignores the parameters, while the real SDK asks a server
        // and can report failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                success.onConsentInfoUpdateSuccess();
            }
        });
    }

    public int getConsentStatus() {
        return formShown(context) ? 3 : 2;
    }

    public boolean canRequestAds() {
        return formShown(context);
    }

    static boolean formShown(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(FORM_SHOWN, false);
    }
}
