/*
 * Robolectric tests of the start path: the splash routes to privacy or home by stored consent and
 * time, the privacy page stores consent, the home screen handles first run, buttons, menu, exit,
 * vote prompt, login and tips, and the info page has tabs and feedback mails. All state passes
 * through the "MyAppSettings" SharedPreferences, which tests seed and read directly. next() takes
 * started intents off the application queue in launch order. idle(ms) moves the main-looper clock
 * forward so delayed posts come due, which is how the splash timings are pinned to the
 * millisecond.
 */
package com.talbeto.bfffriendshiptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.RemoteConfigManager;
import app.data.AppConfig;
import app.data.DatabaseHelper;
import app.data.Profile;
import app.data.SuggestionBuilder;
import app.data.SuggestionItem;

/** The start path (splash, privacy, home, info) as the manifest joins it, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The preferences file the app keeps its settings in; keys such as numeroAvviiDataBot and
     * privacyConsensoRaccolto are seeded and checked here.
     */
    private SharedPreferences prefs() { return app.getSharedPreferences("MyAppSettings", Context.MODE_PRIVATE); }

    /**
     * Advances the looper clock by ms and runs whatever comes due; idle(0) runs only tasks already
     * due.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS); }

    private String next() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
    }

    private static void click(View v) { v.performClick(); idle(0); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Idles once after setup so work posted during start has run; delayed posts still need idle
     * with a time.
     */
    private MainActivity home() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return m;
    }

    /**
     * An own profile with no birth date (0 millis and empty text), which gives the tips test one
     * more suggestion.
     */
    private void ownProfile() { new DatabaseHelper(app).insertProfile(new Profile(0, "Anna", 3, 0L, "", true), app); }

    /**
     * With no consent stored, the splash opens privacy at exactly 2000 ms; by then it has counted
     * one launch and finished.
     */
    @Test
    public void splashShowsATipAndTheVersionThenCountsTheLaunchAndOpensPrivacyOnAFirstRun() {
        long t0 = SystemClock.uptimeMillis();
        SplashScreen s = Robolectric.buildActivity(SplashScreen.class).setup().get();
        List<String> tips = new ArrayList<>();
        // The ten tips are looked up by resource name, so the shown tip only has to be one of
        // them.
        for (int i = 1; i <= 10; i++) tips.add(app.getString(app.getResources().getIdentifier("tip_" + i, "string", app.getPackageName())));
        assertTrue(tips.contains(text(s, R.id.txtTip)));
        assertEquals("Version: 2.0.4", text(s, R.id.txtVersione));
        // Moves the clock to 1999 ms after t0, one millisecond before the switch.
        idle(t0 + 1999 - SystemClock.uptimeMillis());
        assertNull(next());
        idle(1);
        assertEquals(PagePrivacy.class.getName(), next());
        assertEquals(1, prefs().getInt("numeroAvviiDataBot", 0));
        assertTrue(s.isFinishing());
    }

    /**
     * With consent and no ads set up, home opens only when polling gives up. With ads set up, the
     * app-open ad is shown and closed, then home opens.
     */
    @Test
    public void splashWithConsentOpensHomeAfterTheAppOpenAdOrWhenThePollingTimesOut() {
        prefs().edit().putInt("VersionePrivacy", 1).putInt("privacyConsensoRaccolto", 1).commit();
        long t0 = SystemClock.uptimeMillis();
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The 24th check falls at 2000 + 100 + 23 × 250 = 7850 ms, so nothing has started at 7849
        // ms and home starts one millisecond later.
        idle(t0 + 7849 - SystemClock.uptimeMillis());    // 2 s, then 24 checks 250 ms apart from 100 ms
        assertNull(next());
        idle(1);
        assertEquals(MainActivity.class.getName(), next());

        ((MyApplication) app).setupAds();
        idle(0);
        Robolectric.buildActivity(SplashScreen.class).setup();
        idle(2200);
        Dialog ad = ShadowDialog.getLatestDialog();      // shown, then closed by the ads stand-in
        assertTrue(ad != null && !ad.isShowing());
        assertEquals(MainActivity.class.getName(), next());
    }

    /**
     * A privacy version other than 1, or consent not collected, sends the splash to privacy at
     * 2000 ms. next() takes each intent, so the second case starts clean.
     */
    @Test
    public void splashSendsAnOtherPrivacyVersionOrMissingConsentToThePrivacyPage() {
        int[][] cases = {{2, 1}, {1, 0}};              // VersionePrivacy, privacyConsensoRaccolto
        for (int[] c : cases) {
            prefs().edit().putInt("VersionePrivacy", c[0]).putInt("privacyConsensoRaccolto", c[1]).commit();
            Robolectric.buildActivity(SplashScreen.class).setup();
            idle(2000);
            assertEquals(PagePrivacy.class.getName(), next());
        }
    }

    /**
     * First run: accept shows the data section, and the save stores consent and version 1, opens
     * the splash, finishes and lets the banner show. Reopened later, the page keeps the stored ads
     * choice, labels the button Save and only finishes.
     */
    @Test
    public void privacyAcceptChooseSaveStoresTheConsentStartsAdsAndGoesOnToTheSplash() {
        PagePrivacy p = Robolectric.buildActivity(PagePrivacy.class).setup().get();
        idle(0);
        assertEquals("Continue", text(p, R.id.bttnTrattDatiSalva));
        click(p.findViewById(R.id.bttnAccettazioneCondizioni));
        assertTrue(prefs().getBoolean("AccettazionePrivacy", false));
        assertEquals(View.VISIBLE, p.findViewById(R.id.stackTrattamentoDati).getVisibility());
        ((Spinner) p.findViewById(R.id.comboTrattDatiAnalisi)).setSelection(1);
        idle(0);
        click(p.findViewById(R.id.bttnVisualizzaCondizioni));
        // The view-conditions button opens the policy URL from AppConfig as a VIEW intent.
        assertEquals("android.intent.action.VIEW " + AppConfig.getPrivacyPolicyUrl(), next());

        click(p.findViewById(R.id.bttnTrattDatiSalva));   // the consent form runs first, then the save
        assertEquals(1, prefs().getInt("privacyConsensoRaccolto", 0));
        assertEquals(1, prefs().getInt("privacyConsensoDati", 0));
        assertEquals(0, prefs().getInt("privacyConsensoAds", -1));
        assertEquals(1, prefs().getInt("VersionePrivacy", 0));
        assertEquals(SplashScreen.class.getName(), next());
        assertTrue(p.isFinishing());
        LinearLayout banner = new LinearLayout(app);
        ((MyApplication) app).showBanner(banner);
        // After the save, the banner is not hidden, since ads were started.
        assertNotEquals(View.GONE, banner.getVisibility());

        prefs().edit().putInt("privacyConsensoAds", 1).commit();                          // ads refused earlier
        PagePrivacy again = Robolectric.buildActivity(PagePrivacy.class).setup().get();   // from the home menu
        idle(0);
        assertEquals(1, ((Spinner) again.findViewById(R.id.comboTrattDatiAnalisi)).getSelectedItemPosition());
        assertEquals("Save", text(again, R.id.bttnTrattDatiSalva));
        click(again.findViewById(R.id.bttnTrattDatiSalva));
        assertEquals(1, prefs().getInt("privacyConsensoAds", 0));
        // A save from a reopened page starts no screen.
        assertNull(next());
        assertTrue(again.isFinishing());
    }

    /**
     * The consent button shows the consent form; status goes from 2 to 3 and the page stays open.
     */
    @Test
    public void privacyConsentButtonShowsTheConsentForm() {
        PagePrivacy p = Robolectric.buildActivity(PagePrivacy.class).setup().get();
        idle(0);
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(app);
        assertEquals(2, consent.getConsentStatus());      // required
        click(p.findViewById(R.id.bttnUPM));
        assertEquals(3, consent.getConsentStatus());      // obtained: the form was shown and closed
        assertFalse(p.isFinishing());
    }

    /**
     * With no own profile, home starts the new own-profile editor within a second. Each of the
     * eight buttons then opens the screen at the same index in screens, so the two arrays must
     * stay in step.
     */
    @Test
    public void homeOnAFirstRunOpensTheOwnProfileEditorAndItsButtonsOpenTheirScreens() {
        MainActivity m = home();
        idle(1000);
        // This takes the editor intent off the queue, so the first button check sees only its own
        // screen.
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(expPageAmicoModifica.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("isNuovoProfilo", false) && editor.getBooleanExtra("itsme", false));
        int[] buttons = {R.id.bttnSezioneTest, R.id.bttnDiario, R.id.bttnAttivita, R.id.bttnAmici, R.id.bttnRisultati,
                R.id.bttnAnalisi, R.id.bttnStatistiche, R.id.bttnPersonalizza};
        Class<?>[] screens = {expPageTestActivity.class, expPageDiarioActivity.class, expPageListaAttivita.class, PageProfili.class,
                PageListaTest.class, PageAnalisiAmicizia.class, expPageStatisticheActivity.class, expPageConfigurazioneActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(m.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), next());
        }
    }

    /**
     * Each menu entry leads somewhere checkable: help shows its message, info and policy open
     * pages, vote and developer open store links, and the promo dialog closes when its download
     * button opens the store.
     */
    @Test
    public void homeMenuOpensHelpInfoStorePromoDeveloperAndPrivacy() {
        MainActivity m = home();
        shadowOf(m).clickMenuItem(R.id.voceAiuto);
        assertEquals(app.getString(R.string.exp_aiutonuovo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(m).clickMenuItem(R.id.voceInfo);
        assertEquals(PageInfo.class.getName(), next());
        shadowOf(m).clickMenuItem(R.id.voceVotoSupporto);
        assertEquals("android.intent.action.VIEW market://details?id=" + app.getPackageName(), next());
        shadowOf(m).clickMenuItem(R.id.voceMessaggio);
        Dialog promo = ShadowDialog.getLatestDialog();
        click(promo.findViewById(R.id.bttnDownload));
        assertFalse(promo.isShowing());
        assertEquals("android.intent.action.VIEW market://details?id=com.example.medievaldynasty", next());
        // The promo manager still reports a triggered promo for these arguments, checked by its
        // returned flag.
        assertTrue(AutoPromoManager.getInstance().showPromoIfTriggered(m, 0, "T1", "en", null));   // a counted rule
        shadowOf(m).clickMenuItem(R.id.voceRoboBot);
        assertEquals("android.intent.action.VIEW market://dev?id=DEVELOPER_ID", next());
        shadowOf(m).clickMenuItem(R.id.vocePolicy);
        assertEquals(PagePrivacy.class.getName(), next());
    }

    /**
     * With ads set up, back opens an exit dialog whose native ad template has been filled, and
     * pressing No closes it and leaves home running.
     */
    @Test
    public void backOpensTheExitDialogWithTheNativeAdAndNoStays() {
        ((MyApplication) app).setupAds();
        idle(0);
        MainActivity m = home();
        m.onBackPressed();
        idle(0);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(((TemplateView) exit.findViewById(R.id.nativeTemplate_exit)).getChildCount() > 0);
        click(exit.findViewById(R.id.bttnExitNo));
        assertFalse(exit.isShowing());
        assertFalse(m.isFinishing());
    }

    /**
     * Each resume adds one launch. The vote prompt appears on a multiple of nine, and once its
     * checkbox sets stopRichiesteVoto, 18 brings no new dialog.
     */
    @Test
    public void votePromptComesWhenTheLaunchCountIsAMultipleOfNineUntilItsCheckboxStopsIt() {
        prefs().edit().putInt("numeroAvviiDataBot", 7).commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();   // count 8
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        c.pause().resume();                                                                          // count 9
        AlertDialog vote = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog object proves the prompt was created on this resume.
        assertNotSame(before, vote);
        assertEquals(app.getString(R.string.Messaggio_Store_Votami_Titolo), shadowOf(vote).getTitle().toString());
        click(vote.findViewById(R.id.checkbox));
        assertTrue(prefs().getBoolean("stopRichiesteVoto", false));
        vote.dismiss();
        prefs().edit().putInt("numeroAvviiDataBot", 17).commit();
        c.pause().resume();                                                                          // count 18
        assertSame(vote, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * With an own profile and a stored password, home shows a login dialog within 500 ms. An empty
     * entry, one extra character and the remote dummy password each keep it open with one error
     * toast. The stored password with spaces around it is accepted, so input is trimmed.
     */
    @Test
    public void loginAcceptsTheStoredPasswordAndRejectsAWrongEmptyOrRemoteOne() {
        ownProfile();
        prefs().edit().putBoolean("expPasswordProtected", true).putString("expPassword", "secret").commit();
        home();
        idle(500);
        Dialog login = ShadowDialog.getLatestDialog();
        EditText field = login.findViewById(R.id.txtPassword);
        Button enter = login.findViewById(R.id.bttnEntra);
        for (String wrong : new String[]{"", "secrets", RemoteConfigManager.getInstance().getDummyPassword()}) {
            field.setText(wrong);
            int toasts = ShadowToast.shownToastCount();
            click(enter);
            assertTrue(login.isShowing());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.msg_login_error), ShadowToast.getTextOfLatestToast());
        }
        field.setText(" secret ");
        click(enter);
        assertFalse(login.isShowing());
    }

    /**
     * Tips show at most the remote maximum, taken priority by priority with anything above 4
     * counted as 4, in list order, then a "View all tips" card. For example, with a maximum of 3
     * and priorities 2, 1, 5, 1, the second and fourth come first, then the first.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void tipsShowTheRemoteMaximumTakenByPriorityThenViewAll() {
        ownProfile();                                  // no birth date: one more tip, priority 3
        MainActivity m = home();
        int max = RemoteConfigManager.getInstance().getMaxSuggestions();
        // Built the same way home builds its list, so expected and shown come from the same
        // suggestions.
        List<SuggestionItem> all = new SuggestionBuilder(m, true).suggestions;
        assertTrue(all.size() > max);
        List<String> expected = new ArrayList<>();
        for (int p = 1; p <= 4; p++)
            for (SuggestionItem s : all)
                if (Math.min(s.priority, 4) == p && expected.size() < max) expected.add(s.description);
        expected.add("View all tips");
        RecyclerView list = m.findViewById(R.id.recy_mainSuggestion);
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> shown = new ArrayList<>();
        // Each position is bound into a fresh holder, so every card is read whether or not it is
        // on screen.
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            shown.add(((TextView) h.itemView.findViewById(R.id.textView_cardsugg_desc)).getText().toString());
        }
        assertEquals(expected, shown);
    }

    /**
     * Info has four tabs kept in step with the pager both ways. The feedback buttons build SENDTO
     * mails to the support address with version-tagged subjects, and the menu entry opens
     * SplashScreen.facebookUrl.
     */
    @Test
    public void infoTabsFollowThePagerAndTheFeedbackButtonsBuildTheirEmails() {
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        // Registers an activity that accepts mailto SENDTO intents, so the feedback buttons find a
        // mail handler.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, sendTo);
        MainActivity m = home();
        shadowOf(m).clickMenuItem(R.id.voceInfo);
        PageInfo p = Robolectric.buildActivity(PageInfo.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(0);
        ActionBar bar = p.getSupportActionBar();
        assertEquals(4, bar.getTabCount());
        assertEquals("2.0.4", text(p, R.id.lblVersione));
        ViewPager pager = p.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        idle(0);
        assertEquals(3, bar.getSelectedNavigationIndex());
        assertEquals("FEEDBACK", bar.getTabAt(3).getText().toString());
        // Selecting a tab moves the pager, the reverse of the check just made.
        bar.selectTab(bar.getTabAt(1));
        idle(0);
        assertEquals(1, pager.getCurrentItem());
        // Back on the feedback tab so its buttons are the ones clicked.
        pager.setCurrentItem(3);
        idle(0);
        click(p.findViewById(R.id.bttnBug));
        Intent bug = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, bug.getAction());
        assertEquals(SplashScreen.supportEmail, bug.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Report a bug BFF Test - 2.0.4", bug.getStringExtra(Intent.EXTRA_SUBJECT));
        click(p.findViewById(R.id.bttnSupporto));
        assertEquals("Help Request BFF Test - 2.0.4", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(p).clickMenuItem(R.id.action_facebook);
        assertEquals("android.intent.action.VIEW " + Uri.parse(SplashScreen.facebookUrl), next());
    }
}
