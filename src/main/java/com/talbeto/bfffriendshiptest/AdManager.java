package com.talbeto.bfffriendshiptest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.core.PrefsHelper;
import app.core.RemoteConfigManager;

import com.facebook.ads.AdSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/**
 * Holds at most one cached ad per full-screen format, plus a list of native ads. A format is
 * enabled only when its unit id is non-empty. Listener callbacks read and write these fields
 * without any locking.
 */
public class AdManager {

  // Variabili interne //
  private AdView bannerAd = null;
  /**
   * These two fields remember a showBanner call made before any banner existed. The listener's onAdLoaded
   * attaches the banner to localBannerLayout and then clears the flag.
   */
  private boolean bannerPending = false;
  private LinearLayout localBannerLayout = null;
  private InterstitialAd localInterstitialAd = null;
  private RewardedAd localRewardedAd = null;
  private RewardedInterstitialAd localRewardedInterstitialAd = null;
  private AppOpenAd localAppOpenAd = null;
  private final List<NativeHolder> localNativeAds = new ArrayList<>();
  private final Context mainContext;
  private final boolean adaptiveBanner;
  private final boolean bannerActivated;
  private final boolean interstitialActivated;
  private final boolean rewardedActivated;
  private final boolean rewardedInterActivated;
  private final boolean nativeActivated;
  private final boolean openAdActivated;
  /**
   * When true, attachNativeAd calls destroy() on the ad already bound to a template with the same view
   * id and drops it, so that template gets a different one.
   */
  private boolean nativeReuse = true;
  private String logTag = "";
  private boolean loadingNativeAd = false;
  /**
   * Set while an app open request is in flight. loadOpenAd, isOpenAdLoaded and showOpenAd all
   * treat this state as "not ready".
   */
  private boolean loadingOpenAd = false;
  private boolean openAdShowing = false;
  /**
   * Epoch milliseconds of the last successful app open load. isOpenAdvAvailable rejects the cached
   * ad once this is four hours or more in the past.
   */
  private long openAdLoadTime = 0;
  // Id degli Ad //
  private String bannerID = "";
  private String interstitialID = "";
  private String rewardedID = "";
  private String rewardedInterstitialID = "";
  private String nativeID = "";
  private String openAdID = "";

  private static class NativeHolder {
    NativeAd nativeAd;
    TemplateView nativeView;

    public NativeHolder(NativeAd nativeAd, TemplateView nativeView) {
      this.nativeAd = nativeAd;
      this.nativeView = nativeView;
    }
  }

  /**
   * An empty unit id disables that format, and a null one throws at isEmpty. init() runs before
   * the constructor returns, so building the manager starts the loads.
   */
  public AdManager(Context context, String LogTag, boolean adaptiveBannerToUse,
                   String bannerUnitId, String interstitialUnitId, String rewardedUnitId,
                   String rewardedInterstitialUnitId, String nativeUnitId, String appOpenUnitId) {

    mainContext = context;
    logTag = LogTag;
    adaptiveBanner = adaptiveBannerToUse;
    // Calcola le variabili in base ai parametri ricevuti //
    bannerActivated = !bannerUnitId.isEmpty();
    interstitialActivated = !interstitialUnitId.isEmpty();
    rewardedActivated = !rewardedUnitId.isEmpty();
    rewardedInterActivated = !rewardedInterstitialUnitId.isEmpty();
    nativeActivated = !nativeUnitId.isEmpty();
    openAdActivated = !appOpenUnitId.isEmpty();

    // Memorizza i parametri in ingresso //
    bannerID = bannerUnitId;
    interstitialID = interstitialUnitId;
    rewardedID = rewardedUnitId;
    rewardedInterstitialID = rewardedInterstitialUnitId;
    nativeID = nativeUnitId;
    openAdID = appOpenUnitId;
    nativeReuse = true;
    init();
  }

  /**
   * Calling this again repeats the test-device registration and issues the enabled loads once
   * more.
   */
  public void init () {

    // La aggiunge come device di test //
    List<String> testDeviceIds = new ArrayList<>();
    testDeviceIds.add("2B18C5D3584C717214FECE3D382BFFB1");
    MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(testDeviceIds).build());
    AdSettings.addTestDevice("92ffbbc8-8e7e-4d9f-8c5a-f20b9563bd84");

    // Inizializza i banner //
    MobileAds.initialize(mainContext, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
        // Preloads happen only inside this callback. Each uses showOnLoad false and no listener,
        // so nothing is displayed and load failures are only logged.
        Log.i(logTag, "AdMob: initialized");
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (String adapterClass : statusMap.keySet()) {
          AdapterStatus status = statusMap.get(adapterClass);
          Log.i(logTag, String.format(
            "AdMob Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(),
            status.getLatency()));
        }
        if (bannerActivated) {
          loadBanner();
        }
        if (interstitialActivated) {
          loadInterstitial(false, null, null, null);
        }
        if (rewardedInterActivated) {
          loadRewardedInterstitial(false, null, null);
        }
        if (rewardedActivated) {
          loadRewarded(false, null, null, null);
        }
        if (nativeActivated) {
          loadNativeAd(null);
        }
      }
    });
    // Carica un app open ad //
    if (openAdActivated) {
      // This load is issued outside the callback above, so it can start before the status arrives.
      loadOpenAd();
    }
  }

  /**
   * Reuses the existing banner view if there is one. After a load failure bannerAd is null, so the
   * next call builds a new view.
   */
  private void loadBanner() {
    // Crea il banner se non esiste //
    if (bannerAd == null) {
      bannerAd = new AdView(mainContext);
    }

    // Imposta il listener per gli eventi //
    bannerAd.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad (final LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // After a failure the view is released and bannerAd stays null until loadBanner runs
        // again; the next showBanner records its layout and asks for a new banner.
        if (bannerAd != null) {
          bannerAd.destroy();
        }
        bannerAd = null;
        Log.e(logTag, "AdMob Banner AdFailedToLoad " + loadAdError.toString());
      }
      @Override
      public void onAdClicked() {
        super.onAdClicked();
      }
      @Override
      public void onAdClosed () {
        super.onAdClosed();
        // Richiede un nuovo banner //
        bannerAd.loadAd(buildAdRequest());
      }
      @Override
      public void onAdLoaded () {
        super.onAdLoaded();
        // Aggiunge il banner al layout in attesa //
        if (bannerPending) {
          // If no layout was recorded, bannerPending stays true.
          if (localBannerLayout != null) {
            localBannerLayout.addView(bannerAd);
            bannerPending = false;
          }
        }
      }
      @Override
      public void onAdImpression () {
        super.onAdImpression();
      }
      @Override
      public void onAdOpened () {
        super.onAdOpened();
      }
    });

    // Id del blocco //
    bannerAd.setAdUnitId(bannerID);

    // Richiede un nuovo banner //
    AdRequest nextRequest = buildAdRequest();
    // The size is set before the request is issued.
    bannerAd.setBackgroundColor(Color.TRANSPARENT);
    if (adaptiveBanner) {
      bannerAd.setAdSize(getAdaptiveBannerSize());
    } else {
      bannerAd.setAdSize(AdSize.BANNER);
    }
    bannerAd.loadAd(nextRequest);
  }

  /**
   * The request is personalized only when the stored consent value is 0 and Utente_13 is true.
   * Both are read on every call, so a change applies to the next load.
   */
  private AdRequest buildAdRequest() {
    int privacyAds = PrefsHelper.getOrSetInt(mainContext, "privacyConsensoAds", 0, Boolean.FALSE, 0);
    boolean utente13 = PrefsHelper.getOrSetBoolean(mainContext, "Utente_13", PrefsHelper.DEFAULT_VALUE, Boolean.FALSE, Boolean.FALSE);
    AdRequest.Builder adRequest;

    if ((privacyAds == 0) && (utente13)) {
      adRequest = new AdRequest.Builder();

    } else {
      // Richiede annunci non personalizzati //
      Bundle extras = new Bundle();
      extras.putString("npa", "1");
      adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
    }
    return adRequest.build();
  }

  /**
   * The width in dp is pixels / density, truncated. For example, 1080 px at density 2.625 gives
   * 411 dp. It uses the whole display width, not the container's.
   */
  private AdSize getAdaptiveBannerSize() {
    WindowManager windowManager = (WindowManager) mainContext.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    int adWidth = (int) (widthPixels / density);
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mainContext, adWidth);
  }

  /**
   * A view can have only one parent, so the banner is detached first. Calling again with another
   * layout moves it there.
   */
  public void showBanner(LinearLayout currentLayout) {
    if (bannerAd != null) {
      // Se esiste già una ad la toglie da quello che la detiene //
      final ViewGroup parentViewGroup = (ViewGroup) bannerAd.getParent();
      if (parentViewGroup != null) {
        parentViewGroup.removeView(bannerAd);
      }
      // Mostra il nuovo banner //
      currentLayout.addView(bannerAd);
    } else {
      Log.w(logTag, "AdMob Banner show request but is not cached, will be shown as soon as loaded");
      // L'evento sarà catturato dall'Adlistener //
      bannerPending = true;
      // Later calls overwrite this, so only the most recent layout receives the banner.
      localBannerLayout = currentLayout;
      // Richiede un nuovo banner //
      if (bannerActivated) {
        loadBanner();
      }
    }
  }

  public interface InterstitialListener {
    void onDismissed();
    void onFailed();
  }
  public void showInterstitial(Activity activity, final InterstitialListener listener) {
    // Every handler here clears localInterstitialAd. Only the dismissal also preloads a replacement and
    // reports onDismissed.
    FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        public void onAdShowedFullScreenContent() {
          localInterstitialAd = null;
        }
        // Evento chiamato quando l'annuncio viene chiuso
        public void onAdDismissedFullScreenContent() {
          localInterstitialAd = null;
          loadInterstitial(false, null, null, null);
          if (listener != null)
            listener.onDismissed();
        }
        // Evento richiamato quando c'è un errore nel mostrare l'add
        public void onAdFailedToShowFullScreenContent(AdError adError) {
          Log.e(logTag, "AdMob Interstitial AdFailedToShow " + adError.toString());
          localInterstitialAd = null;
          if (listener != null)
            listener.onFailed();
        }
      };

    if (localInterstitialAd != null) {
      localInterstitialAd.setFullScreenContentCallback(fullScreenCallback);
      localInterstitialAd.show(activity);
    } else {
      Log.w(logTag, "AdMob Interstitial show request but is not cached, will be loaded now");
      // When nothing is cached, the callback and listener travel with the load, so the ad is shown
      // once it arrives. A load failure reports onFailed.
      loadInterstitial(true, activity, fullScreenCallback, listener);
    }
  }

  /**
   * A cached ad is never reloaded; it only gets the callback and is optionally shown. showOnLoad
   * without an activity never shows anything.
   */
  private void loadInterstitial(final boolean showOnLoad,
                                final Activity activity, final FullScreenContentCallback fullScreenContentCallback,
                                final InterstitialListener listener) {
    // Controlla se un interstitial è già caricato //
    if (localInterstitialAd != null) {
      // Interstitial già caricato //
      // Se presente collega il call back di chiusura //
      if (fullScreenContentCallback != null) {
        localInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
      }
      // Controlla se lo deve mostrare subito //
      if (showOnLoad) {
        if (activity != null) {
          localInterstitialAd.show(activity);
        }
      }
      // Si conclude
    } else {
      // Richiede Una richiesta di Interstitial //
      AdRequest adRequest = buildAdRequest();
      InterstitialAd.load(
          mainContext, interstitialID, adRequest,
          new InterstitialAdLoadCallback() {
            // The listener hears of a failure only when a caller was waiting to show. Background
            // preloads just log, and no retry is scheduled.
            public void onAdFailedToLoad(LoadAdError adError) {
              localInterstitialAd = null;
              Log.e(
                logTag, "AdMob Interstitial AdFailedToLoad " + adError.toString());
              if (showOnLoad) {
                if (listener != null)
                  listener.onFailed();
              }
            }
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
              localInterstitialAd = interstitialAd;
              if (fullScreenContentCallback != null) {
                localInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
              }
              if (showOnLoad) {
                if (activity != null) {
                  localInterstitialAd.show(activity);
                }
              }
            }
          });
    }
  }

  /**
   * Works in two passes. The first looks for a holder bound to a template with the same view id.
   * The second takes the first loaded ad with no view. If neither matches, a new load is aimed at
   * this template. Templates are matched by getId, so views sharing an id count as the same.
   */
  public void attachNativeAd(TemplateView currentTemplate) {
    NativeHolder localNative = null;
    for (NativeHolder itemHolder : localNativeAds) {
      // Se l'Ad è mancante la cerca un'altra //
      if (itemHolder.nativeAd == null)
        continue;

      // Se l'Ad è stata assegnata ad una view con lo stesso id //
      if ((itemHolder.nativeView != null) && (itemHolder.nativeView.getId() == currentTemplate.getId())) {
        if (nativeReuse) {
          itemHolder.nativeAd.destroy();
          itemHolder.nativeAd = null;
          itemHolder.nativeView = null;
          // Removing during the for-each loop works only because the loop exits right after.
          localNativeAds.remove(itemHolder);
          break;
        } else {
          // The holder is rebound to this template instance, which may be a new view with the same
          // id.
          itemHolder.nativeView = currentTemplate;
          currentTemplate.setVisibility(View.VISIBLE);
          localNative = itemHolder;
          break;
        }
      }
    }

    if (localNative == null) {
      for (NativeHolder itemHolder : localNativeAds) {
        // Se l'Ad è mancante la cerca un'altra //
        if (itemHolder.nativeAd == null)
          continue;
        // Se non è stata legata a nessuna View //
        if (itemHolder.nativeView == null) {
          currentTemplate.setVisibility(View.VISIBLE);
          itemHolder.nativeView = currentTemplate;
          localNative = itemHolder;
          break;
        }
      }

      // Se nessuna NativeAds disponibile le crea //
      // in loadNativeAd aggiunge l'Ad alla lista se disponibile //
      if (localNative == null) {
        // The template is filled asynchronously in loadNativeAd's callback. Its visibility is
        // unchanged until then.
        loadNativeAd(currentTemplate);
        return;
      }
    }

    // Se la trova stabilisce il legame //
    currentTemplate.setNativeAd(localNative.nativeAd);
  }

  /**
   * Calls destroy() on each native ad and on the banner, then drops the holders and bannerAd, so
   * a later attachNativeAd loads a new ad.
   */
  public void destroyNativeAds () {
    for (NativeHolder itemHolder : localNativeAds) {
      if (itemHolder.nativeAd != null) {
        itemHolder.nativeAd.destroy();
      }
    }
    localNativeAds.clear();
    if (bannerAd != null) {
      bannerAd.destroy();
      bannerAd = null;
    }
  }

  /**
   * Each loaded ad is appended to localNativeAds, bound to currentTemplate. A null template means
   * a preload, which attachNativeAd can later claim. On failure the requested template is hidden.
   * No entry is ever removed here.
   */
  private void loadNativeAd(final TemplateView currentTemplate) {
    AdLoader.Builder builder = new AdLoader.Builder(mainContext, nativeID);
    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
        // Aggiunge il native ad pronto al gruppo
        @Override
        public void onNativeAdLoaded(NativeAd loadedNativeAd) {
          // Assegna la nativeAd
          localNativeAds.add(new NativeHolder(loadedNativeAd, currentTemplate));
          // Assegna la nativeAd al template se è stata richiesta
          if (currentTemplate != null) {
            currentTemplate.setNativeAd(loadedNativeAd);
            currentTemplate.setVisibility(View.VISIBLE);
          }
        }
      });
    builder.withAdListener(new AdListener() {
            // Il cb dice che l'Ad non è stata caricata
            @Override
            public void onAdFailedToLoad(final LoadAdError adError) {
              // Mostra un messaggio di Errore
              Log.e(
                logTag, "AdMob native AdFailedToLoad " + adError.toString());

              // Nasconde il Template se era stato richiesto
              if (currentTemplate != null)
                currentTemplate.setVisibility(View.GONE);
            }

            @Override
            public void onAdImpression() {
              super.onAdImpression();
              // Carica una nuova native ad //
              loadNativeAd(null);
            }
          })
        .withNativeAdOptions(
          new NativeAdOptions.Builder().build())
        .build()
        .loadAd(buildAdRequest());
  }

  public interface RewardedListener {
    void onRewarded();
    void onDismissed();
    void onFailed();
  }

  /**
   * The only call site passes a non-null listener, and the reward handler below relies on that.
   */
  private void showRewardedInterstitial(Activity activity, final RewardedListener listener) {
    if (localRewardedInterstitialAd != null) {
      localRewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(final RewardItem rewardItem) {
          // Utente meritevole della ricompensa //
          listener.onRewarded();
        }
      });
    } else {
      Log.w(logTag, "AdMob RewardedInterstitial show request but is not cached, will be loaded now");
      loadRewardedInterstitial(true, activity, listener);
    }
  }

  /**
   * Same pattern as loadInterstitial. It is public, so callers can preload or show with their own
   * callback.
   */
  public void loadRewarded (final boolean showOnLoad, final Activity activity, final FullScreenContentCallback fullScreenContentCallback, final RewardedListener listener) {

    // Controlla se un Rewarded è già caricato //
    if (localRewardedAd != null) {
      // Rewarded già caricato //
      // Se presente collega il call back di chiusura //
      if (fullScreenContentCallback != null) {
        localRewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
      }
      // Controlla se lo deve mostrare subito //
      if (showOnLoad) {
        if (activity != null) {
          // Chiede di visualizzare il rewarded //
          localRewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(final RewardItem rewardItem) {
              // Utente meritevole della ricompensa //
              if (listener != null)
                listener.onRewarded();
            }
          });
        }
      }
      // Si conclude
    } else {
      // Richiede Una richiesta di rewarded //
      AdRequest adRequest = buildAdRequest();
      // Richiede il nuovo rewarded //
      RewardedAd.load(mainContext, rewardedID, adRequest, new RewardedAdLoadCallback() {
        public void onAdFailedToLoad(LoadAdError adError) {
          localRewardedAd = null;
          Log.e(logTag, "AdMob Rewarded FailedToLoad " + adError.toString());
          // In caso di errore mostra l'errore
          if (showOnLoad) {
            if (listener != null)
              listener.onFailed();
          }
        }
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
          localRewardedAd = rewardedAd;
          // Esegue la gestione delle callback se specificate //
          if (fullScreenContentCallback != null) {
            localRewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
          }
          // Mostra il rewarded solo se richiesto //
          if (showOnLoad) {
            if (activity != null) {
              localRewardedAd.show(activity,
                new OnUserEarnedRewardListener() {
                  @Override
                  public void onUserEarnedReward(final RewardItem rewardItem) {
                    // Utente meritevole della ricompensa //
                    if (listener != null)
                      listener.onRewarded();
                  }
                });
            }
          }
        }
      });
    }
  }

  /**
   * Every handler clears localRewardedAd. Dismissal preloads the next ad and reports onDismissed.
   * The reward itself arrives separately through onRewarded.
   */
  public void showRewarded(Activity activity, final RewardedListener listener) {
    FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        // Evento chiamato quando l'annuncio viene chiuso
        public void onAdDismissedFullScreenContent() {
          localRewardedAd = null;
          loadRewarded(false, null, null, null);
          if (listener != null)
            listener.onDismissed();
        }
        // Evento richiamato quando c'è un errore nel mostrare l'add
        public void onAdFailedToShowFullScreenContent(AdError adError) {
          Log.e(logTag, "AdMob Rewarded FailedToShow " + adError.toString());
          localRewardedAd = null;
          if (listener != null)
            listener.onFailed();
        }
        public void onAdShowedFullScreenContent() {
          localRewardedAd = null;
        }
      };

    if (localRewardedAd != null) {
      localRewardedAd.setFullScreenContentCallback(fullScreenCallback);
      localRewardedAd.show(activity, new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(final RewardItem rewardItem) {
          // Utente meritevole della ricompensa //
          if (listener != null)
            listener.onRewarded();
        }
      });
    } else {
      Log.w(logTag, "AdMob Rewarded show request but is not cached, will be loaded now");
      loadRewarded(true, activity, fullScreenCallback, listener);
    }
  }

  /**
   * A cached ad is shown only when showOnLoad is true and the listener is non-null. A load failure
   * reports onFailed only when a caller was waiting to show.
   */
  public void loadRewardedInterstitial (final boolean showOnLoad, final Activity activity, final RewardedListener listener) {

    // Controlla se un Rewarded è già caricato //
    if (localRewardedInterstitialAd != null) {
      // Rewarded già caricato //
      // Controlla se lo deve mostrare subito //
      if (showOnLoad) {
        if (listener != null) {
          localRewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(final RewardItem rewardItem) {
              // Utente meritevole della ricompensa //
              listener.onRewarded();
            }
          });
        }
      }
      // Si conclude
    } else {
      // Richiede Una richiesta di rewarded //
      AdRequest adRequest = buildAdRequest();
      RewardedInterstitialAd.load(
          mainContext,
          rewardedInterstitialID,
          adRequest,
          new RewardedInterstitialAdLoadCallback() {
            public void onAdFailedToLoad(LoadAdError loadAdError) {
              localRewardedInterstitialAd = null;
              Log.e(
                logTag,
                "AdMob RewardedInterstitial FailedToLoad " + loadAdError.toString());
              if (showOnLoad) {
                if (listener != null)
                  listener.onFailed();
              }
            }
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
              localRewardedInterstitialAd = rewardedInterstitialAd;
              // Se richiede di mostrare subito //
              if (listener!=null) {
                // After a fresh load, showing depends only on the listener being non-null, not on
                // showOnLoad.
                showRewardedInterstitial(activity, listener);
              }
              // Imposta la callback per gli eventi successivi //
              // L'ad Successiva viene caricata //
              localRewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                  @Override
                  public void onAdDismissedFullScreenContent () {
                    // Annuncio intero scomparso //
                    // Ricarica il successivo rewarded  //
                    loadRewardedInterstitial(false, null, null);
                  }
                  @Override
                  public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Errore //
                    Log.e(logTag,
                        "AdMob RewardedInterstitial FailedToShow " + adError.toString());
                  }
                  @Override
                  public void onAdShowedFullScreenContent () {
                    localRewardedInterstitialAd = null;
                  }
                });
            }
          });
    }
  }

  /**
   * Skips the load while one is in flight or while a cached ad is under four hours old. Both
   * outcomes clear loadingOpenAd.
   */
  private void loadOpenAd() {
    // Carica l'ad open app se non già in carico //
    if (!loadingOpenAd && !isOpenAdvAvailable()) {
      // Indica la richiesta di carico //
      loadingOpenAd = true;
      AppOpenAd.load(
        mainContext,openAdID, buildAdRequest(), 1, new AppOpenAd.AppOpenAdLoadCallback() {

          // Memorizza l'open ad che è stata caricata //
          @Override
          public void onAdLoaded(AppOpenAd appOpenAd) {
            localAppOpenAd = appOpenAd;
            loadingOpenAd = false;
            // This timestamp starts the four-hour window checked by isOpenAdvAvailable.
            openAdLoadTime = new Date().getTime();
          }
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            localAppOpenAd = null;
            loadingOpenAd = false;
            Log.e(
              logTag,
              "AdMob Starter AdFailedToLoad " + loadAdError.toString());
          }
        });
    }
  }


  public boolean isOpenAdvAvailable() {
    return localAppOpenAd != null && wasLoadedWithinHours(4L);
  }

  /**
   * True while fewer than numHours have passed. With 4, the limit is 3,600,000 × 4 = 14,400,000
   * ms, so an ad loaded at 10:00 expires at 14:00 exactly.
   */
  private boolean wasLoadedWithinHours(long numHours) {
    long dateDifference = (new Date()).getTime() - openAdLoadTime;
    long numMilliSecondsPerHour = 3600000L;
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }

  public interface OpenAdListener {
    void onDismissed();
    void onFailed();
  }

  /**
   * Unlike isOpenAdvAvailable, this ignores expiry.
   */
  public boolean isOpenAdLoaded() {
    return !loadingOpenAd && localAppOpenAd != null;
  }

  /**
   * Every early return except the already-showing one reports onDismissed. Example: with
   * minLaunches 3, calls made while the stored count is 0, 1 or 2 show nothing; the fourth call
   * may show.
   */
  public void showOpenAd(Activity activity, final OpenAdListener listener) {
    // Conta gli avvii e mostra l'open ad solo dopo il numero minimo //
    int launchCount = PrefsHelper.getOrSetInt(activity.getApplicationContext(), "numeroAvviiStarterAd", 0, Boolean.FALSE, 0);
    int minLaunches = RemoteConfigManager.getInstance().getStarterAdShows();
    // The counter is written before the threshold check, so every call counts as a launch, even
    // one that shows no ad.
    PrefsHelper.getOrSetInt(activity.getApplicationContext(), "numeroAvviiStarterAd", 0, Boolean.TRUE, launchCount + 1);
    if (launchCount < minLaunches) {
      if (listener != null) {
        listener.onDismissed();
      }
      return;
    }

    // Se l'annuncio è visibile non fa nulla //
    if (openAdShowing) return;

    // Se l'id è in carico si interrompe per evitare problemi //
    if (loadingOpenAd) {
      if (listener != null) {
        listener.onDismissed();
      }
      return;
    }

    // Se l'annuncio non è pronto //
    if (!isOpenAdvAvailable()) {
      Log.d(logTag, "AdMob Starter is not ready or expired");
      if (listener != null) {
        listener.onDismissed();
      }
      // A missing or expired ad triggers a reload for a later call; this call does not wait for
      // it.
      loadOpenAd();
      return;
    }

    // Prepara la callback dell'annuncio //
    FullScreenContentCallback fullScreenContentCallback =
      new FullScreenContentCallback() {
        @Override
        public void onAdImpression() {
          super.onAdImpression();
        }
        // L'annuncio è stato chiuso //
        @Override
        public void onAdDismissedFullScreenContent() {
          super.onAdDismissedFullScreenContent();
          // Dismissal and show failure clear openAdShowing so later calls are not blocked; the
          // shown and clicked events leave it as is.
          openAdShowing = false;
          localAppOpenAd = null;
          loadOpenAd();
          if (listener != null) {
            listener.onDismissed();
          }
        }

        // Chiamato se lancia un errore //
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
          super.onAdFailedToShowFullScreenContent(adError);
          Log.e(logTag,
            "AdMob Starter AdFailedToShow " + adError.toString());
          localAppOpenAd = null;
          openAdShowing = false;
          loadOpenAd();
          if (listener != null)
            listener.onFailed();
        }

        @Override
        public void onAdShowedFullScreenContent() {
          super.onAdShowedFullScreenContent();
        }
        @Override
        public void onAdClicked() {
          super.onAdClicked();
        }
      };

    // Controlla se un Ad è già caricato //
    if (localAppOpenAd != null) {
      // Openad già caricato //
      // Collega il call back di chiusura //
      localAppOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
      // Chiede di visualizzare l'open ad //
      localAppOpenAd.show(activity);
      // Set after the show call; only dismissal and show failure reset it.
      openAdShowing = true;
    }
  }

}
