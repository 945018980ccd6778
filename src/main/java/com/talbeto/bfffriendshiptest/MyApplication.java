/*
 * Keeps one ad manager and one ad-consent helper for the whole process and gives activities
 * wrapper methods for banners, interstitials, rewarded, native and open ads. onCreate registers a
 * process lifecycle observer, reads stored values to build the consent helper, and creates the ad
 * manager only when the stored consent values allow it, then initialises and refreshes remote
 * config. Every wrapper checks the manager for null first. Until setupAds has run, banners are
 * hidden, interstitial and open-ad callbacks get onDismissed at once, and rewarded and native
 * calls do nothing.
 */
package com.talbeto.bfffriendshiptest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import app.core.AdsConsentHelper;
import app.core.LocaleHelper;
import app.core.PrefsHelper;
import app.core.RemoteConfigManager;

import com.google.android.ads.nativetemplates.TemplateView;

import java.util.Locale;

public class MyApplication extends Application {
    private AppCompatActivity currentActivity;
    private AdsConsentHelper adsConsentHelper = null;
    private AdManager adManager = null;

    /**
     * A repeat call destroys the current manager's native ads before replacing it, so calling it
     * again rebuilds the manager with the same ad unit ids and drops the old instance.
     */
    public void setupAds() {
        if (adManager == null) {
            adManager = new AdManager(this,
                    "com.talbeto.bff.amob", false,
                    getString(R.string.banner_ad_unit_id),
                    getString(R.string.video_ad_unit_id),
                    getString(R.string.video_premio_ad_unit_id),
                    "",
                    getString(R.string.native_ad_unit_id),
                    "ca-app-pub-0000000000000000/0000000000");
        } else {
            adManager.destroyNativeAds();
            adManager = new AdManager(this,
                    "com.talbeto.bff.amob", false,
                    getString(R.string.banner_ad_unit_id),
                    getString(R.string.video_ad_unit_id),
                    getString(R.string.video_premio_ad_unit_id),
                    "",
                    getString(R.string.native_ad_unit_id),
                    "ca-app-pub-0000000000000000/0000000000");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Locale.getDefault().getCountry();
        // The stored language is applied to the base context before super, so resources resolve in
        // that language; MultiDex is installed after super, once the context is attached.
        super.attachBaseContext(LocaleHelper.applyStoredLanguage(base));
        MultiDex.install(this);
    }

    /**
     * GONE removes the banner's space from the layout when no manager exists.
     */
    public void showBanner(LinearLayout bannerLayout) {
        if (adManager != null)
            adManager.showBanner(bannerLayout);
        else
            bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Only the first call creates the helper and later calls are ignored, so changed choices must
     * go through updateAdsConsent.
     */
    public void initAdsConsent(int Privacy_Scelta, boolean extUtente) {
        if (adsConsentHelper == null)
            adsConsentHelper = new AdsConsentHelper(this, Privacy_Scelta, extUtente);
    }


    /**
     * With no manager, onDismissed is called synchronously, so the caller's flow still continues;
     * the callback must not be null in that case.
     */
    public void showInterstitial(Activity activity, AdManager.InterstitialListener callback) {
        if (adManager != null)
            adManager.showInterstitial(activity, callback);
        else  callback.onDismissed();
    }

    public boolean isStarterLoaded() {
        if (adManager != null) return adManager.isOpenAdLoaded();
        return false;
    }

    public void attachNativeAd(TemplateView smallTemplate) {
        if (adManager != null)
            adManager.attachNativeAd(smallTemplate);
    }

    public void destroyNativeAds() {
        if (adManager != null)   adManager.destroyNativeAds();
    }

    /**
     * Unlike showInterstitial, nothing is called back when no manager exists.
     */
    public void showRewarded(Activity activity, AdManager.RewardedListener rewardCallback) {
        if (adManager != null)
            adManager.showRewarded(activity, rewardCallback);
    }

    public void setCurrentActivity(AppCompatActivity activity) {
        this.currentActivity = activity;
    }

    /**
     * onCreate always calls initAdsConsent first, so the helper exists by the time activities call
     * this.
     */
    public void updateAdsConsent(int consentScelta, boolean extUtente) {
        if (adsConsentHelper != null)
            adsConsentHelper.updateAdsConsent(consentScelta, extUtente);
    }

    /**
     * The activity passed on is whatever setCurrentActivity stored last, and it may be null.
     */
    public void showStarter(AdManager.OpenAdListener adVideoCallback) {
        if (adManager != null)
            adManager.showOpenAd(currentActivity, adVideoCallback);
        else  adVideoCallback.onDismissed();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyStoredLanguage(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener(this));
        //Inizializza consenso ads
        int Privacy_Scelta = PrefsHelper.getOrSetInt(getApplicationContext(), "privacyConsensoDati", 0, false, 0);
        boolean extUtente = PrefsHelper.getOrSetBoolean(getApplicationContext(), "Utente_13", PrefsHelper.DEFAULT_VALUE, false, false);
        initAdsConsent(Privacy_Scelta, extUtente);
        // Verifica se sono stati dati i consensi ads e in caso incializza le funzioni del sistema
        int privacyConsensoRaccolto = PrefsHelper.getOrSetInt(getApplicationContext(), "privacyConsensoRaccolto", 0, false, 0);
        int privacyConsensoAds = PrefsHelper.getOrSetInt(getApplicationContext(), "privacyConsensoAds", 0, false, 0);
        // Example: privacyConsensoRaccolto = 1 and privacyConsensoAds = 0 creates the manager, but
        // privacyConsensoAds = 1 leaves it null, so every ad wrapper falls back.
        if ((privacyConsensoRaccolto > 0) & (privacyConsensoAds == 0)) setupAds();
        //Inizializza RemoteConfig
        RemoteConfigManager.getInstance().initRemoteConfig();
        // refresh runs after initRemoteConfig on the same singleton, so it uses the initialised
        // configuration.
        RemoteConfigManager.getInstance().refresh();
    }
}
