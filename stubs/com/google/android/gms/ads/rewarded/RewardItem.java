// Stand-in for Google Mobile Ads' RewardItem (ads SDK not served).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
