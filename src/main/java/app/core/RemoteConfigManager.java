/*
 * Lazily created singleton that holds app tuning values with built-in defaults and replaces them
 * with Firebase Remote Config values once a fetch succeeds. initRemoteConfig must run before
 * refresh, because fetchRemoteConfig uses the remoteConfig field that only initRemoteConfig
 * assigns. The getters return whatever the last successful completion stored, so reads made before
 * the asynchronous fetch finishes see the defaults.
 */
package app.core;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talbeto.bfffriendshiptest.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class RemoteConfigManager {
    private static RemoteConfigManager instance = null;

    FirebaseRemoteConfig remoteConfig;

    /**
     * These defaults stay in effect until the first successful fetch overwrites them.
     */
    private int interstitialFrequency = 100;
    private int maxSuggestions = 5;
    private String dummyPassword = "DUMMY_PASSWORD";
    private int notifyBeforeActivity = 1;
    private int notifyBeforeGift = 3;
    private int starterAdShows = 0;

    // Costruttore privato per il singleton
    private RemoteConfigManager() {
        instance = this;
    }

    // Metodo per ottenere l'istanza singleton
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    private void fetchRemoteConfig() {
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // The values are read even when updated is false, which means no new
                        // values were activated; a key missing remotely yields the XML default, or
                        // 0 or "" if it is absent there too.
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.i("com.example.bff.diff", "FCM parametri difficulties in remote config update: " + updated);
                            // getLong returns a long that is narrowed by the cast, so remote
                            // values outside the int range wrap around.
                            interstitialFrequency = (int)remoteConfig.getLong("adsInterstitialRandom");
                            maxSuggestions = (int)remoteConfig.getLong("numMaxSuggerimentiInMain");
                            dummyPassword = remoteConfig.getString("passwordDummy");
                            notifyBeforeActivity = (int)remoteConfig.getLong("notificaBeforeAttivita");
                            notifyBeforeGift = (int)remoteConfig.getLong("notificaBeforeRegalo");
                            int starterAdsLocal = (int)remoteConfig.getLong("starterAdAvvii");
                            // Only a positive count replaces the current value, so a remote 0 or a
                            // negative number keeps the default 0 or the count from an earlier
                            // fetch.
                            starterAdShows = starterAdsLocal > 0 ? starterAdsLocal : starterAdShows;
                        }
                        else {
                            // On failure every field keeps the value it had before.
                            Log.e("com.example.bff.diff", "FCM config fetch in errore");
                        }
                    }
                });
    }

    public void refresh() {
        fetchRemoteConfig();
    }

    public int getInterstitialFrequency() {
        return interstitialFrequency;
    }

    public int getNotifyBeforeActivity() {
        return notifyBeforeActivity;
    }

    public int getNotifyBeforeGift() {
        return notifyBeforeGift;
    }

    public int getMaxSuggestions() {
        return maxSuggestions;
    }

    public String getDummyPassword() {
        return dummyPassword;
    }

    public int getStarterAdShows() { return starterAdShows; }

    /**
     * With a minimum fetch interval of 3600 seconds, refreshes within an hour are served from the
     * cache, and each fetch times out after 2 seconds. The settings and the defaults are applied
     * asynchronously without being awaited.
     */
    public void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L) // un'ora di intervallo
                .setFetchTimeoutInSeconds(2L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Set default Remote Config parameter values.
        remoteConfig.setDefaultsAsync(R.xml.remote_dafault);
    }
}
