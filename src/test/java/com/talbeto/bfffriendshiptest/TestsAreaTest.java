/*
 * Robolectric tests that drive the friendship-test screens from start to finish. Each test seeds
 * profiles, and sometimes results or custom tests, through DatabaseHelper. It then builds
 * activities, clicks their views and follows each intent the app starts by taking it from the
 * shadow application's queue of started activities. The helpers chain together: hub() opens the
 * test hub from MainActivity, setup(item) opens the setup screen for one hub row, and
 * runCharacterTest() plays a whole two-player run. The main looper is idled after every UI action
 * so that posted work has run before anything is asserted.
 */
package com.talbeto.bfffriendshiptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.PrefsHelper;
import app.data.AppConfig;
import app.data.CostQuestion;
import app.data.CustomTest;
import app.data.DatabaseHelper;
import app.data.Profile;
import app.data.TestResult;

/** Area 1: the friendship tests, run through the screens as the ctx joins them. */
@RunWith(RobolectricTestRunner.class)
public class TestsAreaTest {
    /**
     * The Robolectric application; besides being the context, its shadow holds the queue of
     * intents the app started, which started() pops.
     */
    private Application ctx;
    private DatabaseHelper db;
    /**
     * Database ids of the three profiles inserted before each test; only me is inserted with the
     * isMe flag set.
     */
    private int me, ann, bob;

    /**
     * Runs before every test, so each test starts with exactly these three profiles and no
     * results.
     */
    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(ctx);
        me = profile("ME", true);
        ann = profile("ANN", false);
        bob = profile("BOB", false);
        ((MyApplication) ctx).setupAds();
        // Runs whatever setupAds posted to the main looper before any test builds an activity.
        idle();
    }

    /**
     * Inserts with id 0 and narrows the long row id returned by the insert to int, as the tests
     * compare it with int intent extras.
     */
    private int profile(String name, boolean isMe) {
        return (int) db.insertProfile(new Profile(0, name, 3, 0L, "", isMe), ctx);
    }

    /**
     * Stores a result whose second date is cut from the first, so "20240101" gives "2024-01-01"
     * (substrings 0-4, 4-6, 6-end), and whose title is the type plus " test"; returns the new row
     * id.
     */
    private int result(String date, String type, int p1, int p2, int score) {
        return (int) db.insertTestResult(new app.data.Test(0, date, date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6),
                type, type + " test", "T", "D", p1, p2, score));
    }

    /**
     * Runs every task that is already due on the main looper, without moving the clock past
     * pending delayed tasks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the ctx asked for last, started with its intent. */
    private <T extends Activity> T next(Class<T> cls) {
        // Fails when the last started activity is of another class; otherwise builds that activity
        // from its own intent and takes it through create, start and resume.
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /**
     * Idles first so that a startActivity posted by a click is already queued; popping consumes
     * the intent, so each one can be checked only once, and an empty queue makes getComponent
     * throw and the test fail.
     */
    private Intent started(Class<?> cls) {
        idle();
        Intent i = shadowOf(ctx).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition has no holder for a position that is
     * not laid out, which would make the itemView access throw.
     */
    private static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        idle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Selects the entry whose label equals the given text; with no match nothing changes and no
     * error is raised, and with duplicates the last match wins.
     */
    private static void pick(Activity a, int spinnerId, String label) {
        Spinner s = a.findViewById(spinnerId);
        for (int k = 0; k < s.getCount(); k++) if (label.equals(s.getItemAtPosition(k))) s.setSelection(k);
        idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Drops whatever MainActivity started while being created, so next() finds the hub's intent at
     * the head of the queue.
     */
    private expPageTestActivity hub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(ctx).clearNextStartedActivities();
        click(main, R.id.bttnSezioneTest);
        return next(expPageTestActivity.class);
    }

    /**
     * item is the hub row position; the tests use row 0 for the bff test and row 1 for the
     * character test.
     */
    private PageAvviaTest setup(int item) {
        row((RecyclerView) hub().findViewById(R.id.recy_test), item).performClick();
        return next(PageAvviaTest.class);
    }

    /** Character test ANN (all true) against BOB (all false): the intent that opens the result. */
    private Intent runCharacterTest() {
        // Before the first tap, the question label holds the turn prompt naming ANN and the false
        // button is hidden; the first tap on true only hands the device over.
        PageAvviaTest s = setup(1);
        pick(s, R.id.comboProfilo1, "ANN");
        pick(s, R.id.comboProfilo2, "BOB");
        click(s, R.id.bttnStart);
        PageTest t = next(PageTest.class);
        assertEquals(ctx.getString(R.string.eti_test_turno).replace("_XXX_", "ANN"), text(t, R.id.lblDomanda));
        assertEquals(View.INVISIBLE, t.findViewById(R.id.bttnFalso).getVisibility());
        // The GridAD container must have at least one child once the test page is set up.
        assertTrue(((LinearLayout) t.findViewById(R.id.GridAD)).getChildCount() > 0);
        click(t, R.id.bttnVero);
        assertEquals("ANN", text(t, R.id.txtPlayer));
        assertEquals("1/20", text(t, R.id.txtNumDomanda));
        assertEquals(R.drawable.test_carattere, shadowOf(t.findViewById(R.id.imgTest).getBackground()).getCreatedFromResId());
        // After ANN's tap on true opens question 1/20, ten more answers cover questions 1 to 10,
        // after which the label prompts BOB's turn.
        for (int k = 0; k < 10; k++) click(t, R.id.bttnVero);
        assertEquals(ctx.getString(R.string.eti_test_turno).replace("_XXX_", "BOB"), text(t, R.id.lblDomanda));
        click(t, R.id.bttnVero);
        assertEquals("BOB", text(t, R.id.txtPlayer));
        assertEquals("11/20", text(t, R.id.txtNumDomanda));
        // BOB's first tap opens 11/20, so ten false answers finish question 20 and the run starts
        // the result screen.
        for (int k = 0; k < 10; k++) click(t, R.id.bttnFalso);
        return started(PageRisultatiTest.class);
    }

    @Test
    public void hubListsEveryTestAndOpensSetupEditorAndResults() {
        // A saved custom test with type "2P" and title "Trip" adds a seventh row, which the hub
        // shows at position 6 with the 2P icon.
        int trip = (int) db.insertCustomTest(new CustomTest(0, "2P", "Trip", "Travel", 0));
        expPageTestActivity hub = hub();
        RecyclerView rv = hub.findViewById(R.id.recy_test);
        assertEquals(7, rv.getAdapter().getItemCount());
        View custom = row(rv, 6);
        assertEquals(R.drawable.exp_test_custom_2p, shadowOf(((android.widget.ImageView) custom.findViewById(R.id.imageView_cardtipotest)).getDrawable()).getCreatedFromResId());
        custom.performClick();
        // Consumes the intent without building the activity, so the hub stays in front for the
        // clicks that follow.
        Intent i = started(PageAvviaTest.class);
        assertEquals("Trip", i.getStringExtra("tipoTestScelto"));
        assertEquals(trip, i.getIntExtra("testCustomId", 0));
        row(rv, 5).performClick();
        // Row 5 opens the custom-test editor, whose intent carries an idTest extra.
        assertTrue(started(expPageTestCustomActivity.class).hasExtra("idTest"));
        click(hub, R.id.button_test_testEseguiti);
        started(PageListaTest.class);
    }

    @Test
    public void setupRunsTheBffTestWithTheChosenFriendAgainstMyProfile() {
        // The bff test hides the second profile spinner, because the second player is always the
        // user's own profile.
        PageAvviaTest s = setup(0);
        assertEquals(View.GONE, s.findViewById(R.id.comboProfilo2).getVisibility());
        click(s, R.id.bttnStart);
        // Starting with no friend picked shows the incomplete-data message and queues nothing.
        assertEquals(ctx.getString(R.string.exp_errormessage_incomplete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(ctx).getNextStartedActivity());
        pick(s, R.id.comboProfilo1, "BOB");
        click(s, R.id.bttnStart);
        Intent i = started(PageTest.class);
        // The picked friend becomes player 1 and the isMe profile becomes player 2.
        assertEquals(bob, i.getIntExtra("id_profilo1", 0));
        assertEquals(me, i.getIntExtra("id_profilo2", 0));
        assertEquals("bff", i.getStringExtra("tipoTest"));
        PageTest t = Robolectric.buildActivity(PageTest.class, i).setup().get();
        assertEquals("BOB", text(t, R.id.txtPlayer));
        assertEquals("1/10", text(t, R.id.txtNumDomanda));
        // The bff test has 10 questions, and its first question names the second player ("ME") in
        // place of _XXX_.
        assertEquals(ctx.getString(R.string.bft_frase_1).replace("_XXX_", "ME"), text(t, R.id.lblDomanda));
    }

    @Test
    public void setupRefusesMissingOrRepeatedProfiles() {
        // Two attempts: one with only the first profile picked, one with ANN in both slots;
        // neither may queue an activity.
        PageAvviaTest s = setup(1);
        pick(s, R.id.comboProfilo1, "ANN");
        click(s, R.id.bttnStart);
        pick(s, R.id.comboProfilo2, "ANN");
        click(s, R.id.bttnStart);
        assertNull(shadowOf(ctx).getNextStartedActivity());
        assertEquals(ctx.getString(R.string.exp_errordialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void newProfileAtTheLimitNeedsTheRewardThenComesBackSelected() {
        PageAvviaTest s = setup(1);
        pick(s, R.id.comboProfilo1, "BOB");
        ((Spinner) s.findViewById(R.id.comboProfilo2)).setSelection(1);
        idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.strumento_video_titolo), shadowOf(offer).getTitle());
        assertNull(shadowOf(ctx).getNextStartedActivity());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Reads the allowance without writing it (flag false); accepting the offer leaves it one
        // above AppConfig.getMinProfiles().
        assertEquals(1 + AppConfig.getMinProfiles(), PrefsHelper.getOrSetInt(ctx, "numeroProfiliDisponibili", 1, false, 0));
        org.robolectric.shadows.ShadowActivity.IntentForResult editor = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(expPageAmicoModifica.class.getName(), editor.intent.getComponent().getClassName());
        // The editor is started for a result with request code 105; the result sent back below
        // carries the new profile's id under profiloId.
        assertEquals(105, editor.requestCode);
        // the new friend sorts before BOB: both slots keep what the user sees
        int abe = profile("ABE", false);
        // Delivers RESULT_OK as the editor would. ABE sorts before BOB, which moves BOB's position
        // in the list, yet both spinners must still show the names picked before.
        shadowOf(s).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("profiloId", abe));
        idle();
        assertEquals("BOB", ((Spinner) s.findViewById(R.id.comboProfilo1)).getSelectedItem());
        assertEquals("ABE", ((Spinner) s.findViewById(R.id.comboProfilo2)).getSelectedItem());
        click(s, R.id.bttnStart);
        Intent i = started(PageTest.class);
        assertEquals(bob, i.getIntExtra("id_profilo1", 0));
        assertEquals(abe, i.getIntExtra("id_profilo2", 0));
    }

    @Test
    public void newProfileUnderTheLimitOpensTheEditorAtOnce() {
        // Writes 3 as the allowance (flag true) before the screen opens, so asking for a new
        // profile goes straight to the editor with isNuovoProfilo set and no dialog.
        PrefsHelper.getOrSetInt(ctx, "numeroProfiliDisponibili", 1, true, 3);
        PageAvviaTest s = setup(1);
        ((Spinner) s.findViewById(R.id.comboProfilo1)).setSelection(1);
        idle();
        assertTrue(started(expPageAmicoModifica.class).getBooleanExtra("isNuovoProfilo", false));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void twoPlayerRunHandsOverAndScoresTheResult() {
        // The result screen gets the whole outcome as a serializable TestResult under EsitoTest.
        TestResult r = (TestResult) runCharacterTest().getSerializableExtra("EsitoTest");
        assertEquals("carattere", r.type);
        assertEquals("test_carattere", r.imageName);
        // The assertion accepts either of two scores for ANN answering all true and BOB all false.
        assertTrue(r.score == 10 || r.score == 20);
        assertEquals(ann, r.profile1Id);
        assertEquals("BOB", r.profile2Name);
    }

    @Test
    public void resultIsShownAndSavedOnceThenDeletedFromTheList() {
        Intent i = runCharacterTest();
        // recreate() rebuilds the result screen; exactly one row must still be saved afterwards,
        // so recreating does not store the result again.
        PageRisultatiTest r = Robolectric.buildActivity(PageRisultatiTest.class, i).setup().recreate().get();   // e.g. rotated
        TestResult res = (TestResult) i.getSerializableExtra("EsitoTest");
        assertEquals("ANN", text(r, R.id.lblProfilo1_Eti));
        assertEquals(res.outcomeTitle + ": " + res.score + "%", text(r, R.id.lblRisultato_Eti));
        // The delete button stays hidden when the result comes straight from a run.
        assertEquals(View.INVISIBLE, r.findViewById(R.id.bttnCancella).getVisibility());
        List<app.data.Test> saved = app.data.Test.getAllTests(ctx);
        assertEquals(1, saved.size());
        assertEquals(res.score, saved.get(0).score);
        click(r, R.id.bttnEsci);
        started(expPageTestActivity.class);

        // Kept as a controller so the list screen can later be taken through stop and restart.
        org.robolectric.android.controller.ActivityController<PageListaTest> list = Robolectric.buildActivity(PageListaTest.class).setup();
        idle();
        ListView lv = list.get().findViewById(R.id.lstTest);
        // Clicks row 0 with a null view and id 0; the list's item-click handler opens the result
        // screen.
        lv.performItemClick(null, 0, 0);
        PageRisultatiTest fromList = next(PageRisultatiTest.class);
        assertEquals(1, app.data.Test.getAllTests(ctx).size());
        // Deleting from the list asks for confirmation; after the positive button, the row is gone
        // and the result screen finishes.
        click(fromList, R.id.bttnCancella);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, app.data.Test.getAllTests(ctx).size());
        assertTrue(fromList.isFinishing());
        // Going through stop and restart and back to resume is what makes the list reload, and the
        // reload must show no rows.
        list.pause().stop().restart().start().resume();
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void resultBackGoesToTheFriendItCameFrom() {
        // A hand-built result with aperturaDaListaRisultati false and a starting profile id, so
        // back must lead to that friend's summary.
        TestResult res = new TestResult();
        res.title = "T";
        res.type = "bff";
        res.imageName = "test_bff";
        res.profile1Name = "ANN";
        res.profile2Name = "ME";
        Intent i = new Intent(ctx, PageRisultatiTest.class).putExtra("EsitoTest", res)
                .putExtra("aperturaDaListaRisultati", false).putExtra("idProfiloStart", ann);
        Robolectric.buildActivity(PageRisultatiTest.class, i).setup().get().onBackPressed();
        assertEquals(ann, started(expPageAmicoSummary.class).getIntExtra("idProfilo", 0));
    }

    private List<Integer> scores(PageListaTest l) {
        ListView lv = l.findViewById(R.id.lstTest);
        List<Integer> out = new ArrayList<>();
        // Reads the TestResult at each adapter position, in display order.
        for (int k = 0; k < lv.getAdapter().getCount(); k++) out.add(((TestResult) lv.getAdapter().getItem(k)).score);
        return out;
    }

    @Test
    public void resultListFiltersByFriendAndOrdersByDateTestOrScore() {
        // Dates January, March and February with scores 100, 20 and 90, so the three orders below
        // give different sequences.
        result("20240101", "bff", ann, me, 100);
        result("20240301", "carattere", ann, bob, 20);
        int emo = result("20240201", "emotivo", bob, me, 90);
        PageListaTest l = Robolectric.buildActivity(PageListaTest.class).setup().get();
        idle();
        assertEquals(List.of(100, 90, 20), scores(l));
        pick(l, R.id.comboOrdineTest, ctx.getString(R.string.risultati_eti_ordina_per_test));
        assertEquals(List.of(90, 20, 100), scores(l));
        pick(l, R.id.comboOrdineTest, ctx.getString(R.string.risultati_eti_ordina_per_punteggio));
        assertEquals(List.of(100, 90, 20), scores(l));
        // Filtering by BOB keeps the two results where BOB is either player.
        pick(l, R.id.comboVisualizzaProfilo, "BOB");
        assertEquals(List.of(90, 20), scores(l));
        ((ListView) l.findViewById(R.id.lstTest)).performItemClick(null, 0, 0);
        Intent i = started(PageRisultatiTest.class);
        assertTrue(i.getBooleanExtra("aperturaDaListaRisultati", false));
        // The first filtered row is the emotivo result; it opens with the from-list flag set and
        // its own database id.
        assertEquals(emo, ((TestResult) i.getSerializableExtra("EsitoTest")).resultId);
    }

    @Test
    public void analysisShowsTheBestPartnerPerTestOrAQuestionMark() {
        // ANN is player 1 in one bff result and player 2 in the other; both count, so ME at 80
        // beats BOB at 40.
        result("20240101", "bff", ann, bob, 40);
        result("20240102", "bff", me, ann, 80);
        result("20240103", "carattere", ann, bob, 30);
        PageAnalisiAmicizia a = Robolectric.buildActivity(PageAnalisiAmicizia.class).setup().get();
        pick(a, R.id.comboProfilo, "ANN");
        assertEquals("ME 80%", text(a, R.id.lblBFF));
        assertEquals("BOB 30%", text(a, R.id.lblCarattere));
        // With no emotivo result for ANN, the label shows "?" and the picture falls back to the
        // portrait drawable.
        assertEquals("?", text(a, R.id.lblEmotiva));
        assertEquals(R.drawable.portrait, shadowOf(a.findViewById(R.id.imgProfiloEmotiva).getBackground()).getCreatedFromResId());
    }

    @Test
    public void customTestEditorListsMissingFieldsSavesAndTheTestRuns() {
        row((RecyclerView) hub().findViewById(R.id.recy_test), 5).performClick();
        expPageTestCustomActivity e = next(expPageTestCustomActivity.class);
        // Saving an empty form lists every missing field, one per line, under the error heading.
        click(e, R.id.bttnAggiorna);
        assertEquals(ctx.getString(R.string.exp_checkerrors_title) + "\n" + ctx.getString(R.string.exp_testcusto_titolo) + "\n"
                        + ctx.getString(R.string.exp_testcusto_descrizione) + "\n" + ctx.getString(R.string.exp_testcusto_questions),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((EditText) e.findViewById(R.id.txtTestCustoTitolo)).setText("Trip");
        ((EditText) e.findViewById(R.id.txtTestCustoDescrizione)).setText("Travel");
        click(e, R.id.radio_custotest_2p);
        // Each question is added through a dialog whose own update button stores the typed text.
        for (String q : new String[]{"I like trains.", "I pack light."}) {
            click(e, R.id.bttnInserisci);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.txtDescrizioneEstesa)).setText(q);
            d.findViewById(R.id.bttnAggiorna).performClick();
            idle();
        }
        assertEquals(2, ((RecyclerView) e.findViewById(R.id.recyDomande)).getAdapter().getItemCount());
        // A valid save stores the test with its two questions and opens the hub again.
        click(e, R.id.bttnAggiorna);
        CustomTest saved = CustomTest.loadAll(ctx).get(0);
        assertEquals("2P", saved.type);
        assertEquals(2, CostQuestion.findByTestId(saved.testId, ctx).size());
        RecyclerView rv = next(expPageTestActivity.class).findViewById(R.id.recy_test);
        row(rv, 6).performClick();
        PageAvviaTest s = next(PageAvviaTest.class);
        pick(s, R.id.comboProfilo1, "ANN");
        pick(s, R.id.comboProfilo2, "BOB");
        click(s, R.id.bttnStart);
        PageTest t = next(PageTest.class);
        // A 2P custom test with two questions gives four session entries, each question once per
        // player.
        assertEquals(4, t.session.questions.size());
        click(t, R.id.bttnVero);
        assertEquals("I like trains.", text(t, R.id.lblDomanda));
        // The third entry belongs to the second turn, so its firstTurn is false.
        assertFalse(t.session.questions.get(2).firstTurn);
    }

    @Test
    public void friendSummaryRowsShowOnlyTheirOwnTestIcon() {
        // A bff result titled with the built-in title, so its row shows the bff icon.
        int bff = (int) db.insertTestResult(new app.data.Test(0, "20240101", "2024-01-01", "bff",
                ctx.getString(R.string.affinita_completa_titolo), "T", "D", ann, me, 80));
        result("20240102", "custom 2P", ann, bob, 50);
        org.robolectric.android.controller.ActivityController<expPageAmicoSummary> summary = Robolectric.buildActivity(
                expPageAmicoSummary.class, new Intent(ctx, expPageAmicoSummary.class).putExtra("idProfilo", ann)).setup();
        RecyclerView rv = summary.get().findViewById(R.id.recy_amicoSummary_test);
        assertEquals(R.drawable.test_bff, shadowOf(row(rv, 0).findViewById(R.id.imageView_cardtest).getBackground()).getCreatedFromResId());
        // the built-in result is deleted: the custom one moves into the first row, which keeps no type icon
        db.deleteTestResult(bff);
        // Pausing and resuming makes the summary reload; the custom result then fills row 0, and
        // the row must not keep the bff background.
        summary.pause().resume();
        assertNull(row(rv, 0).findViewById(R.id.imageView_cardtest).getBackground());
    }
}
