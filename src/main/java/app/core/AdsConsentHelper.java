package app.core;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talbeto.bfffriendshiptest.GMessaging;

/**
 * Turns analytics collection and notifications on or off from the consent value. The
 * personalizedAds flag makes repeated calls with the same state do nothing.
 */
public class AdsConsentHelper {

    private final FirebaseAnalytics analytics;
    private final Context context;
    private final GMessaging messaging;
    private boolean personalizedAds = false;

    public AdsConsentHelper(Context ctx, int adsConsent, boolean requiresConsent) {

        this.context = ctx;
        // FIREBASE ANALYTICS SETTINGS
        // Obtain the FirebaseAnalytics instance.
        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);

        // gestione NOTIFICHE
        messaging = GMessaging.getInstance();

        // personalizedAds starts false, so an initial non-consent makes no Firebase or messaging
        // calls.
        updateAdsConsent(adsConsent, requiresConsent);
    }

    public void updateAdsConsent(int adsConsent, boolean requiresConsent) {

        // yes to ads personalization
        if ((adsConsent == 0) && requiresConsent) {
            if (!personalizedAds ) {
                //call firebase to enable the ads /analytics blocked
                analytics.setUserProperty("allow_personalized_ads", "true");
                analytics.setAnalyticsCollectionEnabled(true);
                //save the status for session lifecycle
                personalizedAds = true;

                // notifiche
                if (messaging != null) {
                    messaging.initNotifications(context, adsConsent);
                }
            }
        } else {
            // Disabling runs only after this instance has enabled.
            if (personalizedAds) {
                // not required or explicitly disabled, no consent
                //call firebase to disable ads /analytics
                analytics.setAnalyticsCollectionEnabled(false);
                //save the status for session lifecycle
                personalizedAds = false;
                // disattiva notifiche
                if (messaging != null) {
                    messaging.disableNotifications(context);
                }
            }
        }
    }
}
