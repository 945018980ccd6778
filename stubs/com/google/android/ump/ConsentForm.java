// Stand-in for Google UMP's ConsentForm (consent SDK not served): showing it records that the
// form was shown and closes it with no error on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {
    ConsentForm() {
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        activity.getApplicationContext().getSharedPreferences(ConsentInformation.PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(ConsentInformation.FORM_SHOWN, true).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
