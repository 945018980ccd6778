// Stand-in for Google Mobile Ads' AdMobAdapter (ads SDK not served): only its class names the
// network extras of a request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
