// Stand-in for Google Mobile Ads' RewardedInterstitialAd (ads SDK not served): a load succeeds on
// the main looper, or fails when the device is offline; show displays a placeholder, reports the
// reward, then reports it dismissed.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import standin.FullScreenPlaceholder;

public class RewardedInterstitialAd {
    private FullScreenContentCallback callback;

    private RewardedInterstitialAd() {
    }

    /**
     * Unlike the real SDK, no ad is requested for the ad unit ID or request, which are both
     * ignored; only connectivity decides the outcome.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final RewardedInterstitialAdLoadCallback loadCallback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean offline = network == null || !network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (offline) {
                    loadCallback.onAdFailedToLoad(new LoadAdError(2, "The device is offline"));
                    return;
                }
                loadCallback.onAdLoaded(new RewardedInterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        FullScreenPlaceholder.show(activity, callback, new Runnable() {
            @Override
            public void run() {
                // The reward is granted on every show, whereas the real SDK grants it only once
                // the user earns it.
                rewardListener.onUserEarnedReward(new RewardItem());
            }
        });
    }
}
