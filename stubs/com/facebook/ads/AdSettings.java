// Stand-in for Meta Audience Network's AdSettings (ads SDK not served): test devices need no setup here.
package com.facebook.ads;

public class AdSettings {
    private AdSettings() {
    }

    public static void addTestDevice(String deviceId) {
    }
}
