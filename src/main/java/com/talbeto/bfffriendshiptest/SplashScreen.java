/*
 * Shows a random tip while the splash screen is up, then decides where the app goes next. onCreate
 * stores the device locale in static fields, starts the mobile ads SDK, and after two seconds on
 * splashWaitHandler counts the launch and calls navigateNext. If the stored privacy version and
 * consent allow it, navigateNext polls for a startup ad and opens MainActivity once the ad closes,
 * fails or polling runs out; otherwise it opens PagePrivacy. onDestroy clears the handler, so none
 * of these steps fire after the screen is gone.
 */
package com.talbeto.bfffriendshiptest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;
import java.util.Random;

import app.core.LocalizedActivity;
import app.core.PrefsHelper;
import app.data.AppConfig;

public class SplashScreen extends LocalizedActivity {

    /**
     * Static values filled in onCreate: deviceLocale holds the raw Locale.getDefault() string,
     * language the code chosen by resolveLocale, and appContext this activity.
     */
    public static String deviceLocale = "";
    public static Context appContext;
    public static String language;
    /**
     * Number of tips; showRandomTip looks up keys tip_1 through tip_maxTips, so each of them must
     * exist as a string resource.
     */
    public static int maxTips = 10;
    public static String facebookUrl = "https://www.facebook.com/examplegames/";
    public static String twitterUrl = "https://twitter.com/ExampleGames";
    public static String supportEmail = "support@examplegames.example";
    private Runnable delayedRunnable = null;
    // The 2 s wait and the ad checks run on this handler, so leaving the splash cancels them
    private final Handler splashWaitHandler = new Handler(Looper.getMainLooper());
    /**
     * The first check runs 100 ms after navigateNext posts it and the rest follow every
     * checkDelayMs, so the 24th and last check lands at 100 + 23 × 250 = 5850 ms.
     */
    private int maxChecks = 24;      // 24 * 250ms = 6s
    private int checkDelayMs = 250;

    /**
     * Reads the stored launch count, calls getOrSetInt again with true and the count plus one,
     * then hands over to navigateNext; it runs from the two-second delay in onCreate.
     */
    private void incrementLaunchCount() {
        int launchesCount;
        launchesCount = PrefsHelper.getOrSetInt(appContext,
                "numeroAvviiDataBot", 0,false,0);
        launchesCount++;
        PrefsHelper.getOrSetInt(appContext,
                "numeroAvviiDataBot", 0,true,launchesCount);
                navigateNext();
            }

            private void showRandomTip() {
        Random rd = new Random();
        // nextInt(maxTips) gives 0 to maxTips-1, and adding 1 gives 1 to maxTips; with maxTips 10
        // the key is one of tip_1 to tip_10.
        int tipIndex = rd.nextInt(maxTips - 1 + 1) + 1;
        String tipKey = "tip_" + Integer.toString(tipIndex);
        // The string is found by name at run time; getIdentifier returns 0 when no resource has
        // that name.
        int resourceId = appContext.getResources().getIdentifier(tipKey, "string", appContext.getPackageName());
        String tipText = appContext.getString(resourceId);
        TextView tipView =  findViewById(R.id.txtTip);
        tipView.setText(tipText);
        TextView versionView =  findViewById(R.id.txtVersione);
        versionView.setText("Version: 2.0.4");
    }

    private void navigateNext() {
        int privacyVersion = PrefsHelper.getOrSetInt(appContext, "VersionePrivacy", 0,Boolean.FALSE, 0);
        int consentCollected = PrefsHelper.getOrSetInt(this, "privacyConsensoRaccolto", 0,Boolean.FALSE, 0);
        // The ad polling runs only when the stored privacy version equals
        // AppConfig.getStartIndex() and the stored consent flag is nonzero; in every other case
        // PagePrivacy opens.
        if (privacyVersion == AppConfig.getStartIndex() && consentCollected!=0) {
            // Preparazione del loop di controllo
            final Handler handler = splashWaitHandler;
            final int[] checks = {0}; // array hack per usare dentro runnable (alternativa AtomicInteger)

            Runnable checkRunnable = new Runnable() {
                @Override
                public void run() {
                    // The count goes up before the test, so the check that finds the ad also
                    // counts toward maxChecks.
                    checks[0]++;

                    // Controlla se la pubblicità è pronta
                    MyApplication app=((MyApplication) getApplication());
                    // Both ad outcomes and the timeout below end the same way: MainActivity starts
                    // and the splash finishes, so Back does not return to it.
                    if ( app.isStarterLoaded()) {
                        // Se pronta, la pubblicità viene mostrata
                        app.showStarter(new AdManager.OpenAdListener() {
                            @Override
                            public void onFailed() {
                                Intent homeIntent = new Intent(SplashScreen.this, MainActivity.class);
                                startActivity(homeIntent);
                                finish();
                            }
                            @Override
                            public void onDismissed() {
                                Intent homeIntent = new Intent(SplashScreen.this, MainActivity.class);
                                startActivity(homeIntent);
                                finish();
                            }
                        });
                    } else {
                        // Se non presente, controlla se dobbiamo ripetere
                        if (checks[0] < maxChecks) {
                            // Riprogrammo il controllo dopo checkDelayMs
                            handler.postDelayed(this, checkDelayMs);
                        } else {
                            // Timeout: apre la main activity
                            Intent homeIntent = new Intent(SplashScreen.this, MainActivity.class);
                            startActivity(homeIntent);
                            finish();
                        }
                    }
                }
            };

            // Avvia il primo controllo con un piccolo ritardo
            handler.postDelayed(delayedRunnable=checkRunnable, 100);
        }
        // Caso privacy non accettata o da accettare e aggiornare
        else {
                    Intent privacyIntent = new Intent(this, PagePrivacy.class);
                    startActivity(privacyIntent);
                    finish();
                }
            }

            /**
             * Picks a supported language by searching for each code as a substring of the tag in a
             * fixed order, falling back to English. For example, it_IT gives it, while en_US
             * matches none and gives en; because contains looks anywhere in the tag, the first
             * listed code found wins.
             */
            public Locale resolveLocale(String tag, Context target) {
        Locale locale = new Locale("en");
        if (tag.contains("it")) {
            locale = new Locale("it");
        } else if (tag.contains("es")) {
            locale = new Locale("es");
        } else if (tag.contains("fr")) {
            locale = new Locale("fr");
        } else if (tag.contains("de")) {
            locale = new Locale("de");
        } else if (tag.contains("pt")) {
            locale = new Locale("pt");
        } else if (tag.contains("ru")) {
            locale = new Locale("ru");
        } else if (tag.contains("tr")) {
            locale = new Locale("tr");
        } else if (tag.contains("ja")) {
            locale = new Locale("ja");
        } else if (tag.contains("zh")) {
            locale = new Locale("zh");
        }
        return locale;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        appContext = this;
        // Mantieni lo schermo accesso (solo durante la Splash Screen)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Applicazione salvataggi preferenze
        getSharedPreferences("MyAppSettings", MODE_PRIVATE);
        // Codice lingua
        String languageCode = Locale.getDefault().toString();
        // Mantieni lo schermo accesso (solo durante la Splash Screen)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        deviceLocale = languageCode;
        // Inizializza AdMob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Lingua dell'app
        language = resolveLocale(languageCode, this).getLanguage();
        // Mostra un suggerimento casuale e la versione
        showRandomTip();
        // Dopo 2 secondi conta l'avvio e prosegue verso privacy o home
        splashWaitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                incrementLaunchCount();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback on this handler, both the two-second wait
        // and any queued ad check.
        splashWaitHandler.removeCallbacksAndMessages(null);
    }

}
