/*
 * Robolectric tests that drive the application's ad entry points (banner, interstitial, rewarded,
 * native template and app-open) against a live PageInfo activity. They check what ends up in
 * container views, dialogs and an ordered list of listener events. Most tests open the screen,
 * call setupAds, then idle the main looper so that queued ad callbacks run before any assertion.
 * offline swaps the active network so that a load fails. closeScreen tears the activity down after
 * each test and advances the looper clock so that delayed work can run.
 */
package com.talbeto.bfffriendshiptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import app.core.PrefsHelper;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks are appended in arrival order, so a test can assert an exact sequence
     * such as a reward coming before the dismissal.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set by openScreen and read by closeScreen; it stays null in a test that never opens a
     * screen, and closeScreen checks for that.
     */
    private ActivityController<PageInfo> screen;

    /**
     * Runs every task already queued on the main looper without moving the clock, so delayed tasks
     * stay pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the device offline, or back online with the network it had. */
    private NetworkInfo network;
    private void offline(boolean off) {
        ConnectivityManager c = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved only on the way offline; a second offline(true) in a row would save null and lose
        // the original network.
        if (off) network = c.getActiveNetworkInfo();
        shadowOf(c).setActiveNetworkInfo(off ? null : network);
    }

    private PageInfo openScreen() {
        // setup() takes the activity through create, start, resume and visible, so it can host
        // views and dialogs at once.
        screen = Robolectric.buildActivity(PageInfo.class).setup();
        return screen.get();
    }

    @After
    public void closeScreen() {
        // Steps back through the lifecycle in order, so the activity is destroyed the way the
        // framework would do it.
        if (screen != null) screen.pause().stop().destroy();
        // Advances the clock by 700 ms, which runs delayed tasks posted during the test or
        // teardown that fall inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /**
     * Each call gives a fresh listener; each one writes into the shared events list.
     */
    private AdManager.InterstitialListener interstitialListener() {
        return new AdManager.InterstitialListener() {
            public void onDismissed() { events.add("dismissed"); }
            public void onFailed() { events.add("failed"); }
        };
    }

    @Test
    public void bannerIsShownInItsContainer() {
        PageInfo activity = openScreen();
        app.setupAds();
        // Lets the setup callbacks finish, so that showBanner finds a loaded banner.
        idle();
        LinearLayout container = new LinearLayout(activity);
        app.showBanner(container);
        assertEquals(1, container.getChildCount());
        AdView banner = (AdView) container.getChildAt(0);
        // The banner sits as the single AdView child and holds one child view of its own.
        assertEquals(1, banner.getChildCount());

        offline(true);                  // a new manager whose first banner fails
        app.setupAds();
        idle();
        // The network comes back before the second banner is requested, and after idling the test
        // expects that container to be filled as well.
        offline(false);
        LinearLayout later = new LinearLayout(activity);
        app.showBanner(later);
        idle();
        assertEquals(1, later.getChildCount());
    }

    @Test
    public void interstitialIsShownThenCallerContinues() {
        PageInfo activity = openScreen();
        app.showInterstitial(activity, interstitialListener());
        assertEquals(List.of("dismissed"), events); // no ads set up: the caller goes on at once
        // No dialog was opened for that call.
        assertNull(ShadowDialog.getLatestDialog());
        events.clear();
        app.setupAds();
        idle();
        app.showInterstitial(activity, interstitialListener());
        // The interstitial shows as the latest dialog; idling then runs its dismissal, which
        // reports to the listener and closes the dialog.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        idle();
        assertEquals(List.of("dismissed"), events);
        assertTrue(!ad.isShowing());
    }

    @Test
    public void rewardedReportsRewardThenCloseAndAFailedLoadToAWaitingCaller() {
        PageInfo activity = openScreen();
        app.setupAds();
        idle();
        AdManager.RewardedListener listener = new AdManager.RewardedListener() {
            public void onRewarded() { events.add("rewarded"); }
            public void onDismissed() { events.add("dismissed"); }
            public void onFailed() { events.add("failed"); }
        };
        app.showRewarded(activity, listener);
        idle();
        // The reward has to be reported before the dismissal.
        assertEquals(List.of("rewarded", "dismissed"), events);

        offline(true);
        // A standalone manager with only the rewarded-interstitial id set, created while offline;
        // the test expects its load to fail and add "failed" after the earlier events.
        new AdManager(app, "test", false, "", "", "", "rewarded-interstitial", "", "")
                .loadRewardedInterstitial(true, activity, listener);
        idle();
        assertEquals(List.of("rewarded", "dismissed", "failed"), events);
    }

    @Test
    public void nativeAdIsBoundToTemplateAndItsImpressionLoadsTheNext() {
        PageInfo activity = openScreen();
        app.setupAds();
        idle();
        TemplateView template = new TemplateView(activity, null);
        // The template starts hidden and attached to the content view, so becoming VISIBLE shows
        // that binding an ad reveals it.
        template.setVisibility(View.GONE);
        ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).addView(template);
        app.attachNativeAd(template);
        idle();
        assertEquals(View.VISIBLE, template.getVisibility());
        assertEquals(1, template.getChildCount());
        TemplateView next = new TemplateView(activity, null);
        next.setId(View.generateViewId());
        app.attachNativeAd(next);
        // Checked without idling, so an ad must already be waiting, in line with the test's
        // premise that the first ad's impression loads the next one.
        assertEquals(1, next.getChildCount());
        app.setupAds();                 // a fresh manager preloads one ad, then releases it
        idle();
        app.destroyNativeAds();
        TemplateView third = new TemplateView(activity, null);
        app.attachNativeAd(third);
        // After destroyNativeAds there is no cached ad, so the template stays empty until idling
        // delivers a new load.
        assertEquals(0, third.getChildCount());   // it waits for a new ad
        idle();
        assertEquals(1, third.getChildCount());
    }

    @Test
    public void appOpenAdShownWhenProcessComesToForeground() {
        // Registers the process lifecycle provider so that starting the activity counts as the
        // process coming to the foreground.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        app.setupAds();
        idle();
        // The app-open ad has to be loaded before the screen opens, or nothing could be shown on
        // foregrounding.
        assertTrue(app.isStarterLoaded());
        openScreen();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(ad);
        // The stored launch counter under that key reads 1 after the single show.
        assertEquals(1, PrefsHelper.getOrSetInt(app, "numeroAvviiStarterAd", 0, false, 0));
    }
}
