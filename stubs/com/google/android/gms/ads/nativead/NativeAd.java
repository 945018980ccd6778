// Stand-in for Google Mobile Ads' NativeAd (ads SDK not served): the first time it is shown, it
// reports one impression to the AdListener of the AdLoader that loaded it.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;

public class NativeAd {
    private final AdListener adListener;
    private boolean impressionReported;

    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    /** Called by TemplateView once the ad is on screen. */
    public void reportImpression() {
        if (impressionReported || adListener == null) return;
        impressionReported = true;
        adListener.onAdImpression();
    }

    public void destroy() {
    }
}
