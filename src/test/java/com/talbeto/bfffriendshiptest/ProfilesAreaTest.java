/*
 * Robolectric tests that drive the friends area through real screens: the friends list and its
 * cap, the friend and own-profile editor, the friend summary, the gift editor, the diary,
 * settings, statistics and the codification screen. Each test first seeds rows through a
 * DatabaseHelper made in setUp, then builds MainActivity with home() and walks screen to screen
 * with follow(), which builds the activity from the intent the previous screen started. Dialog
 * text is read from the latest AlertDialog, and confirmations go through answerYes(). Preferences
 * are read back through PrefsHelper with the write flag off, so checks do not change what the app
 * stored.
 */
package com.talbeto.bfffriendshiptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LocaleHelper;
import app.core.PrefsHelper;
import app.data.FriendActivity;
import app.data.Codification;
import app.data.DatabaseHelper;
import app.data.DiaryEntry;
import app.data.Gift;
import app.data.KeyValue;
import app.data.Participation;
import app.data.Profile;
import app.data.Test;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** Friends, friend summary, gifts, diary, settings and statistics, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesAreaTest {
    /**
     * Cast to MyApplication so tests can call setupAds() and make the rewarded video ready before
     * the friends cap is hit.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * The same yyyy-MM-dd pattern the app keeps in birthDateText and dateString, so text built
     * here compares directly with stored values.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Replaced in setUp before each test; the seeding helpers and the activities share the same
     * database through the application context.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() {
        db = new DatabaseHelper(app);
    }

    /**
     * Runs every task already queued on the main looper, so posted work such as dialogs and list
     * refreshes has happened before a test asserts on it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With withMe, an own profile (last flag true, born 1990-01-01) is stored first; without it,
     * the home screen opens the own-profile editor after a delay, which the first-run test relies
     * on. setup() takes the activity through create, start and resume.
     */
    private MainActivity home(boolean withMe) {
        if (withMe) db.insertProfile(new Profile(0, "ME", 1, millis("1990-01-01"), "1990-01-01", true), app);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Stores a non-own profile with image 3 and returns its new row id as an int; an empty birth
     * string becomes 0 millis through millis().
     */
    private int friend(String name, String birth) {
        return (int) db.insertProfile(new Profile(0, name, 3, millis(birth), birth, false), app);
    }

    /** As the editor stores it: 0 when no birth date is given. */
    private long millis(String ymd) {
        // An empty string gives 0 and skips parsing; any other text must match yyyy-MM-dd or the
        // test fails with an AssertionError.
        try {
            return ymd.isEmpty() ? 0L : day.parse(ymd).getTime();
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that {@code from} asked for, as Android would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Each call takes one intent off the queue, so follow() calls must come in the order the
        // screens were started. The class check fails early when a button opens the wrong screen.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // The activity is built from the recorded intent, so extras such as idProfilo or itsme
        // reach it as they would on a device.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Idles after the click so a dialog or a finish caused by the click can be asserted at once.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Reads the message of the most recently created AlertDialog, which is where the editors list
     * their failed checks.
     */
    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getMessage().toString();
    }

    /**
     * Presses the positive button of the latest dialog; the delete and video-offer tests need this
     * before anything happens.
     */
    private static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Years are added before days. For example (-20, 0) gives today's date twenty years back, and
     * (0, 10) gives the date ten days ahead.
     */
    private String daysFromNow(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        c.add(Calendar.DAY_OF_MONTH, days);
        return day.format(c.getTime());
    }

    /**
     * Cuts the year, month and day out of yyyy-MM-dd. The month is lowered by one because
     * DatePicker months start at 0, so "2004-03-31" sets 2004, 2, 31.
     */
    private static void setDate(Activity a, int id, String ymd) {
        ((DatePicker) a.findViewById(id)).updateDate(Integer.parseInt(ymd.substring(0, 4)),
                Integer.parseInt(ymd.substring(5, 7)) - 1, Integer.parseInt(ymd.substring(8, 10)));
    }

    /**
     * Reads the friends cap with default 1 and the write flag off. The calls that pass true and 5
     * are the ones that write a cap of 5.
     */
    private int cap() {
        return PrefsHelper.getOrSetInt(app, "numeroProfiliDisponibili", 1, false, 0);
    }

    /**
     * Stores one activity with the given date text and millis, then adds one participation row per
     * profile id. With no ids the activity has no participants.
     */
    private int activityWith(String when, long millis, int... profiles) {
        int id = (int) db.insertActivity(new FriendActivity(0, "T", "S", millis, when, "", "false", ""));
        for (int p : profiles) db.insertParticipant(new Participation(0, id, p));
        return id;
    }

    /**
     * Cap 1 with one friend: Add offers a video instead of opening the editor, and only the
     * video's reward raises the cap and opens the editor.
     */
    @org.junit.Test
    public void friendsList_capOffersVideoWhoseRewardRaisesCapAndOpensEditor() {
        int anna = friend("ANNA", "");
        MainActivity home = home(true);
        home.bttnProfili_Click(null);
        PageProfili list = follow(home, PageProfili.class);

        ListView rows = list.findViewById(R.id.lstProfili);
        // Only ANNA is listed, so the own profile made by home(true) is not a row here.
        assertEquals(1, rows.getAdapter().getCount());
        // One friend shown against a cap of 1.
        assertTrue(((TextView) list.findViewById(R.id.lblSpiegazioneProfili)).getText().toString().endsWith("[1 of 1 friends]"));
        rows.performItemClick(null, 0, 0);
        assertEquals(anna, follow(list, expPageAmicoSummary.class).getIntent().getIntExtra("idProfilo", 0));

        // at the cap: no editor, but the video offer; its reward adds getMinProfiles and opens the editor
        app.setupAds();
        idle();
        list.AddButton_Click(null);
        // Nothing is started at the cap; the dialog carries the count instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(dialogText().contains("1 of 1"));
        answerYes();
        assertEquals(2, cap());
        expPageAmicoModifica editor = follow(list, expPageAmicoModifica.class);
        assertTrue(editor.getIntent().getBooleanExtra("isNuovoProfilo", false));

        // under the cap Add opens the editor at once
        list.AddButton_Click(null);
        assertNotNull(follow(list, expPageAmicoModifica.class));
        assertEquals(2, cap());
    }

    /**
     * A failed save lists every failed check in one dialog and keeps the editor open; a valid save
     * finishes with RESULT_OK and the new id.
     */
    @org.junit.Test
    public void profileEditor_listsFailedChecksThenCreatesFriendForCaller() {
        friend("ANNA", "");
        // Writes a cap of 5 so Add opens the editor instead of the video offer.
        PrefsHelper.getOrSetInt(app, "numeroProfiliDisponibili", 1, true, 5);
        MainActivity home = home(true);
        home.bttnProfili_Click(null);
        PageProfili list = follow(home, PageProfili.class);
        list.AddButton_Click(null);
        expPageAmicoModifica editor = follow(list, expPageAmicoModifica.class);

        // "anna" clashes with the stored ANNA even in another case, and no photo has been picked,
        // so both the name and the image checks fail.
        text(editor, R.id.txtNome, "anna");
        click(editor, R.id.bttnAggiorna);
        String errors = dialogText();
        assertTrue(errors.contains(editor.getString(R.string.exp_checkerrors_nomeprofilo)));
        assertTrue(errors.contains(editor.getString(R.string.exp_checkerrors_immagineprofilo)));
        assertFalse(editor.isFinishing());

        text(editor, R.id.txtNome, "Bea");
        // The photo button steps through 80 images and wraps. Clicks 1 to 80 show 1/80 to 80/80,
        // and click 81 comes back to 1/80. The next click then gives image 2.
        for (int i = 0; i < 81; i++) editor.findViewById(R.id.bttnCambiaFoto).performClick();
        assertEquals("1/80", ((TextView) editor.findViewById(R.id.lblDescrizioneImgProfilo)).getText().toString());
        editor.findViewById(R.id.bttnCambiaFoto).performClick();
        click(editor, R.id.bttnAggiorna);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The new id comes back in the profiloId extra of the result intent.
        Profile bea = Profile.getProfileById(shadowOf(editor).getResultIntent().getIntExtra("profiloId", 0), app).get(0);
        // The name is stored upper-cased, and no birth date was set, so its text is empty.
        assertEquals("BEA", bea.name);
        assertEquals(2, bea.imageNumber);
        assertEquals("", bea.birthDateText);
    }

    /**
     * First run: the editor opens for the own profile and cannot be left. A birth date three years
     * back fails, twenty years back passes and sets Utente_13, and a later password must have four
     * characters.
     */
    @org.junit.Test
    public void ownProfile_firstRunNeedsFiveYearsAndSetsUser13_passwordNeedsFourChars() {
        MainActivity home = home(false);
        // The home screen starts the own-profile editor only after a delay, so the clock is moved
        // past one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        expPageAmicoModifica editor = follow(home, expPageAmicoModifica.class);
        assertTrue(editor.getIntent().getBooleanExtra("itsme", false));
        assertEquals(View.GONE, editor.findViewById(R.id.bttnEsci).getVisibility());

        text(editor, R.id.txtNome, "Me");
        editor.findViewById(R.id.bttnCambiaFoto).performClick();
        setDate(editor, R.id.dtDataNascita, daysFromNow(-3, 0));
        click(editor, R.id.bttnAggiorna);
        assertTrue(dialogText().contains(editor.getString(R.string.exp_checkerrors_datanascita)));
        // Read with a true default and still false, so the flag is stored as false after the
        // rejected save.
        assertFalse(PrefsHelper.getOrSetBoolean(app, "Utente_13", true, false, false));

        setDate(editor, R.id.dtDataNascita, daysFromNow(-20, 0));
        click(editor, R.id.bttnAggiorna);
        assertTrue(editor.isFinishing());
        assertTrue(PrefsHelper.getOrSetBoolean(app, "Utente_13", false, false, false));
        Profile me = Profile.getMyProfile(app);
        assertEquals("ME", me.name);
        assertEquals(daysFromNow(-20, 0), me.birthDateText);

        // the own profile opened again: the password block is shown and checked
        Intent edit = new Intent(app, expPageAmicoModifica.class).putExtra("itsme", true).putExtra("isNuovoProfilo", false);
        editor = Robolectric.buildActivity(expPageAmicoModifica.class, edit).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutPassword).getVisibility());
        editor.findViewById(R.id.radio_password_yes).performClick();
        text(editor, R.id.txtPassword, "abc");
        text(editor, R.id.txtPasswordRetype, "abc");
        click(editor, R.id.bttnAggiorna);
        // Three characters fail the password check even when both fields match.
        assertTrue(dialogText().contains(editor.getString(R.string.exp_checkerrors_password)));
        text(editor, R.id.txtPassword, "abcd");
        // The retype has a trailing space, yet the save passes and "abcd" is stored, so the fields
        // are compared after trimming.
        text(editor, R.id.txtPasswordRetype, "abcd ");
        click(editor, R.id.bttnAggiorna);
        assertTrue(editor.isFinishing());
        assertTrue(PrefsHelper.getOrSetBoolean(app, "expPasswordProtected", false, false, false));
        assertEquals("abcd", PrefsHelper.getOrSetString(app, "expPassword", "", false, ""));
    }

    /**
     * The summary counts one friend's completed activities, tests and best score. Deleting the
     * friend also removes every activity they share, their gifts and their tests, but not other
     * friends' tests.
     */
    @org.junit.Test
    public void friendSummary_showsCountsAndDeleteRemovesFriendsActivitiesGiftsAndTests() {
        int anna = friend("ANNA", "");
        int bob = friend("BOB", "");
        // 86400000 ms is one day, so this is three days ago; an activity dated in the past counts
        // as completed on the summary.
        long past = System.currentTimeMillis() - 86400000L * 3;
        int shared = activityWith(day.format(past) + " 10:00", past, anna, bob);
        db.insertGift(new Gift(0, anna, "Book", "A book", past, day.format(past), "false"));
        db.insertTestResult(new Test(0, "2024-01-02", "2024-01-02", "T1", "t", "o", "d", anna, 0, 70));
        db.insertTestResult(new Test(0, "2024-01-02", "2024-01-02", "T1", "t", "o", "d", bob, 0, 40));
        MainActivity home = home(true);
        home.bttnProfili_Click(null);
        PageProfili list = follow(home, PageProfili.class);
        // Row 0 is ANNA here, so the click opens her summary.
        list.profileList.performItemClick(null, 0, 0);
        expPageAmicoSummary summary = follow(list, expPageAmicoSummary.class);

        assertEquals("ANNA", ((TextView) summary.findViewById(R.id.textView_includeprofile_name)).getText().toString());
        assertTrue(((TextView) summary.findViewById(R.id.textView_includeprofile_line1)).getText().toString()
                .contains(day.format(past).substring(8, 10) + " "));
        assertEquals("Completed activities: 1", ((TextView) summary.findViewById(R.id.textView_includeprofile_line2)).getText().toString());
        assertEquals("Tests: 1, best score: 70", ((TextView) summary.findViewById(R.id.textView_includeprofile_line3)).getText().toString());
        // ANNA has a gift, so the empty-gifts text is hidden.
        assertEquals(View.GONE, summary.findViewById(R.id.textview_amicoSummary_regaloVuoto).getVisibility());

        click(summary, R.id.button_includeprofile_delete);
        answerYes();
        assertTrue(summary.isFinishing());
        assertTrue(Profile.getProfileById(anna, app).isEmpty());
        assertTrue(Gift.findByProfile(anna, app).isEmpty());
        // The shared activity is gone entirely, so BOB, its other participant, has no activity
        // left either.
        assertTrue(FriendActivity.findById(shared, app).isEmpty());
        assertTrue(FriendActivity.findByProfile(bob, app).isEmpty());
        assertTrue(Test.getTestsForProfile(anna, app).isEmpty());
        // BOB's own test result is kept.
        assertEquals(1, Test.getTestsForProfile(bob, app).size());

        // deleting from the editor opened by the summary: profile, gifts and tests go, the summary closes
        db.insertGift(new Gift(0, bob, "Book", "B book", past, day.format(past), "false"));
        // Kept as a controller so the summary can be paused and resumed after the editor deletes
        // the profile.
        Intent open = new Intent(app, expPageAmicoSummary.class).putExtra("idProfilo", bob);
        org.robolectric.android.controller.ActivityController<expPageAmicoSummary> ctl =
                Robolectric.buildActivity(expPageAmicoSummary.class, open).setup();
        click(ctl.get(), R.id.button_includeprofile_edit);
        expPageAmicoModifica editor = follow(ctl.get(), expPageAmicoModifica.class);
        click(editor, R.id.bttnCancella);
        answerYes();
        assertTrue(editor.isFinishing());
        // The summary only notices the deletion when it resumes, and then finishes.
        ctl.pause().resume();
        assertTrue(ctl.get().isFinishing());
        assertTrue(Profile.getProfileById(bob, app).isEmpty());
        assertTrue(Test.getTestsForProfile(bob, app).isEmpty());
        assertTrue(Gift.findByProfile(bob, app).isEmpty());
    }

    /**
     * A gift needs a type and a note. A valid save stores the type's display text and the chosen
     * date and schedules one reminder alarm. The recipient list's new-friend entry returns the
     * created friend selected.
     */
    @org.junit.Test
    public void giftEditor_checksTypeSavesWithReminderAndTakesNewFriendBack() {
        int anna = friend("ANNA", "1990-03-31");
        // A cap of 5 lets the editor reached from the gift's recipient list create CARL without
        // hitting the cap.
        PrefsHelper.getOrSetInt(app, "numeroProfiliDisponibili", 1, true, 5);
        MainActivity home = home(true);
        Intent open = new Intent(app, expPageAmicoSummary.class).putExtra("idProfilo", anna);
        expPageAmicoSummary summary = Robolectric.buildActivity(expPageAmicoSummary.class, open).setup().get();
        click(summary, R.id.button_amicoSummary_newRegalo);
        expPageRegaloModifica gift = follow(summary, expPageRegaloModifica.class);

        Spinner type = gift.findViewById(R.id.comboRegaloTipo);
        Spinner who = gift.findViewById(R.id.comboRegaloPer);
        // Opened from ANNA's summary, so ANNA is preselected as recipient.
        assertEquals("ANNA", who.getSelectedItem());
        // Position 1 of the type list holds the first gift type, which is the entry chosen below.
        assertEquals(gift.getString(R.string.exp_spinneritem_regalotipo_0), type.getAdapter().getItem(1));
        click(gift, R.id.bttnAggiorna);
        String errors = dialogText();
        assertTrue(errors.contains(gift.getString(R.string.exp_modRegalo_tipo)));
        assertTrue(errors.contains(gift.getString(R.string.exp_modRegalo_note)));
        // Only gift checks run here; the profile password check is not among the listed errors.
        assertFalse(errors.contains(gift.getString(R.string.exp_checkerrors_password)));

        type.setSelection(1);
        text(gift, R.id.txtNote, "A book");
        setDate(gift, R.id.dtRegaloData, daysFromNow(0, 10));
        click(gift, R.id.bttnAggiorna);
        assertTrue(gift.isFinishing());
        ArrayList<Gift> saved = Gift.findByProfile(anna, app);
        assertEquals(1, saved.size());
        // The stored type is the display text of the chosen entry, not its position.
        assertEquals(gift.getString(R.string.exp_spinneritem_regalotipo_0), saved.get(0).type);
        assertEquals(daysFromNow(0, 10), saved.get(0).dateString);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm is scheduled for this gift's reminder date.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // "new friend" in the recipient list: the editor's new friend comes back selected
        gift = Robolectric.buildActivity(expPageRegaloModifica.class, new Intent(app, expPageRegaloModifica.class)).setup().get();
        who = gift.findViewById(R.id.comboRegaloPer);
        // Position 1 of the recipient list is the new-friend entry; choosing it starts the profile
        // editor for a result rather than selecting someone.
        who.getOnItemSelectedListener().onItemSelected(who, null, 1, 1);
        Intent asked = shadowOf(gift).getNextStartedActivityForResult().intent;
        expPageAmicoModifica editor = Robolectric.buildActivity(expPageAmicoModifica.class, asked).setup().get();
        text(editor, R.id.txtNome, "Carl");
        editor.findViewById(R.id.bttnCambiaFoto).performClick();
        click(editor, R.id.bttnAggiorna);
        // The editor's result is handed back by hand, because in this test the two activities are
        // not joined as they would be on a device.
        shadowOf(gift).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("CARL", who.getSelectedItem());
    }

    /**
     * Each gift saved with its reminder ticked holds one alarm. Unticking and saving cancels that
     * gift's alarm, and deleting a gift cancels its alarm too.
     */
    @org.junit.Test
    public void giftEditor_untickedOrDeletedGiftDropsItsReminder() {
        int anna = friend("ANNA", "");
        home(true);
        String type = app.getString(R.string.exp_spinneritem_regalotipo_0), when = daysFromNow(0, 10);
        int[] gifts = new int[2];
        for (int k = 0; k < 2; k++) {
            // Gifts are stored with the reminder flag "true"; opening each one and saving it is
            // what schedules its alarm.
            gifts[k] = (int) db.insertGift(new Gift(0, anna, type, "A book", millis(when), when, "true"));
            click(giftEditor(gifts[k]), R.id.bttnAggiorna);
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        expPageRegaloModifica editor = giftEditor(gifts[0]);
        ((android.widget.CheckBox) editor.findViewById(R.id.chkbxRegaloNotifica)).setChecked(false);
        click(editor, R.id.bttnAggiorna);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // No confirmation is answered here, yet the second alarm is gone after the delete click.
        click(giftEditor(gifts[1]), R.id.bttnCancella);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    /**
     * Opens the gift editor on a stored gift through its idRegalo extra.
     */
    private expPageRegaloModifica giftEditor(int giftId) {
        Intent open = new Intent(app, expPageRegaloModifica.class).putExtra("idRegalo", giftId);
        return Robolectric.buildActivity(expPageRegaloModifica.class, open).setup().get();
    }

    /**
     * Friends with a birth date appear ordered by how soon their next birthday comes; a friend
     * with no date is left out; a card opens that friend's summary.
     */
    @org.junit.Test
    public void diary_birthdaysComeInOrderOfNextOccurrenceAndOpenTheSummary() {
        // Next birthdays fall in 10, 2, never, about 360 (five days ago) and 0 days, so the
        // expected order is VERA, YARA, XAVI, WALT, with ZENO left out.
        friend("XAVI", daysFromNow(-30, 10));
        int yara = friend("YARA", daysFromNow(-20, 2));
        friend("ZENO", "");
        friend("WALT", daysFromNow(-25, -5));
        friend("VERA", daysFromNow(-18, 0));
        MainActivity home = home(true);
        home.bttnDiario_Click(null);
        expPageDiarioActivity diary = follow(home, expPageDiarioActivity.class);
        // The birthday list fills after posted work, so it is idled before children are read.
        idle();

        RecyclerView birthdays = diary.findViewById(R.id.recy_diario_compleanni);
        assertEquals(4, birthdays.getAdapter().getItemCount());
        String[] order = {"VERA", "YARA", "XAVI", "WALT"};
        for (int i = 0; i < 4; i++) {
            String card = ((TextView) birthdays.getChildAt(i).findViewById(R.id.textView_cardprofilo_nome)).getText().toString();
            assertTrue(card, card.startsWith(order[i] + " ("));
        }
        assertEquals(View.GONE, diary.findViewById(R.id.textview_diario_compleannoVuoto).getVisibility());
        // No diary pages exist yet, so the notes-empty text shows.
        assertEquals(View.VISIBLE, diary.findViewById(R.id.textview_diario_noteVuoto).getVisibility());
        // Child 1 is YARA by the order checked above.
        birthdays.getChildAt(1).performClick();
        assertEquals(yara, follow(diary, expPageAmicoSummary.class).getIntent().getIntExtra("idProfilo", 0));

        click(diary, R.id.button_diario_listaAmici);
        assertNotNull(follow(diary, PageProfili.class));
        click(diary, R.id.button_diario_newRegalo);
        assertNotNull(follow(diary, expPageRegaloModifica.class));
    }

    /**
     * A new page for today saves its title, mood and date. After the dashboard resumes, the page
     * is listed and reopens with the same title, the same mood highlighted and its second line
     * shown.
     */
    @org.junit.Test
    public void diaryPage_savesMoodAndDateAndReopensWithThem() throws Exception {
        MainActivity home = home(true);
        home.bttnDiario_Click(null);
        org.robolectric.android.controller.ActivityController<expPageDiarioActivity> dash =
                Robolectric.buildActivity(expPageDiarioActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        click(dash.get(), R.id.button_diario_newNotaOggi);
        expPagePaginaModificaActivity page = follow(dash.get(), expPagePaginaModificaActivity.class);

        // The second line of the page is hidden until "more" is pressed.
        assertEquals(View.GONE, page.findViewById(R.id.layout_diario_line2).getVisibility());
        click(page, R.id.button_diariomod_more);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_diario_line2).getVisibility());
        text(page, R.id.txtDiarioTitolo, "A day");
        click(page, R.id.layout_umore_7);
        click(page, R.id.button_diariomod_salva);
        assertTrue(page.isFinishing());

        String today = day.format(Calendar.getInstance().getTime());
        ArrayList<DiaryEntry> notes = DiaryEntry.findRecentBefore(today, 5, app);
        assertEquals(1, notes.size());
        assertEquals(Integer.valueOf(7), notes.get(0).mood);
        assertEquals(today, notes.get(0).dateString);
        // The stored millis are midnight of today in local time, the same value the day formatter
        // parses.
        assertEquals(day.parse(today).getTime(), notes.get(0).date.longValue());

        // The dashboard reloads its pages only on resume, so it is paused and resumed before its
        // list is counted.
        dash.pause().resume();
        idle();
        RecyclerView pages = dash.get().findViewById(R.id.recy_diario_pages);
        assertEquals(1, pages.getAdapter().getItemCount());
        pages.getChildAt(0).performClick();
        page = follow(dash.get(), expPagePaginaModificaActivity.class);
        assertEquals("A day", ((EditText) page.findViewById(R.id.txtDiarioTitolo)).getText().toString());
        // The chosen mood is marked by a background, and unchosen moods have none.
        assertNotNull(page.findViewById(R.id.layout_umore_7).getBackground());
        assertNull(page.findViewById(R.id.layout_umore_1).getBackground());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_diario_line2).getVisibility());
    }

    /**
     * Settings show the own name. The reset button clears custom gift types, and a short password
     * is refused. A save with no password stores the upper-cased name, the chosen language and the
     * notification choice.
     */
    @org.junit.Test
    public void settings_saveOwnProfileLanguageAndResetCustomGiftTypes() {
        // A custom gift type row, so the reset has something to remove.
        db.insertCoding(new Codification(0, "TIPO_REGALO", "Flowers", "", ""));
        MainActivity home = home(true);
        home.bttnCustomize_Click(null);
        expPageConfigurazioneActivity settings = follow(home, expPageConfigurazioneActivity.class);
        assertEquals("ME", ((EditText) settings.findViewById(R.id.txtNome)).getText().toString());

        click(settings, R.id.bttnResRegalo);
        assertTrue(Codification.findByType("TIPO_REGALO", app).isEmpty());

        settings.findViewById(R.id.radio_password_yes).performClick();
        text(settings, R.id.txtPassword, "ab");
        click(settings, R.id.bttnAggiorna);
        assertTrue(dialogText().contains(settings.getString(R.string.exp_checkerrors_password)));

        settings.findViewById(R.id.radio_password_no).performClick();
        text(settings, R.id.txtNome, "Myself");
        ((android.widget.CheckBox) settings.findViewById(R.id.chkbxNotifiche)).setChecked(false);
        Spinner language = settings.findViewById(R.id.comboLingua);
        // The language is picked by its display name taken from LocaleHelper.LANGUAGE_NAMES, so
        // the test does not depend on the spinner's order.
        language.setSelection(((android.widget.ArrayAdapter<String>) language.getAdapter()).getPosition(LocaleHelper.LANGUAGE_NAMES.get("it")));
        click(settings, R.id.bttnAggiorna);
        assertTrue(settings.isFinishing());
        assertEquals("it", LocaleHelper.getStoredLanguage(app));
        assertEquals("MYSELF", Profile.getMyProfile(app).name);
        // Read with a true default and still false, so the unticked box was stored.
        assertFalse(PrefsHelper.getOrSetBoolean(app, "receiveNotifications", true, false, true));
    }

    /**
     * A save refused for mismatched passwords leaves Utente_13 untouched. A later valid save with
     * no own profile creates one, and its birth date eight years back clears the flag.
     */
    @org.junit.Test
    public void settings_rejectedSaveKeepsTheAgeAndASaveWithoutOwnProfileCreatesIt() {
        MainActivity home = home(false);
        // The write flag is on here, so Utente_13 is stored as true before settings open.
        PrefsHelper.getOrSetBoolean(app, "Utente_13", true, true, true);
        home.bttnCustomize_Click(null);
        expPageConfigurazioneActivity settings = follow(home, expPageConfigurazioneActivity.class);
        text(settings, R.id.txtNome, "Me");
        click(settings, R.id.bttnCambiaFoto);
        setDate(settings, R.id.dtDataNascita, daysFromNow(-8, 0));
        settings.findViewById(R.id.radio_password_yes).performClick();
        text(settings, R.id.txtPassword, "abcd");
        text(settings, R.id.txtPasswordRetype, "abce");
        click(settings, R.id.bttnAggiorna);
        assertTrue(dialogText().contains(settings.getString(R.string.exp_checkerrors_password)));
        assertTrue(PrefsHelper.getOrSetBoolean(app, "Utente_13", false, false, false));

        settings.findViewById(R.id.radio_password_no).performClick();
        click(settings, R.id.bttnAggiorna);
        assertTrue(settings.isFinishing());
        assertEquals("ME", Profile.getMyProfile(app).name);
        // Read with a true default, false means the valid save stored false.
        assertFalse(PrefsHelper.getOrSetBoolean(app, "Utente_13", true, false, true));
    }

    /**
     * The statistics lists are built from the seeded rows: two friends, a past and a future
     * activity, one test and one diary page.
     */
    @org.junit.Test
    public void statistics_countFriendsActivitiesDiaryAndTestsFromTheDatabase() {
        int anna = friend("ANNA", "1990-05-05");
        int bob = friend("BOB", "");
        // One day back and two days ahead, so one activity lies on each side of now.
        long past = System.currentTimeMillis() - 86400000L;
        long future = System.currentTimeMillis() + 86400000L * 2;
        activityWith(day.format(past) + " 09:00", past, bob);
        activityWith(day.format(future) + " 09:00", future, bob);
        db.insertTestResult(new Test(0, "2024-01-02", "2024-01-02", "T1", "t", "o", "d", anna, 0, 70));
        db.insertDiary(new DiaryEntry(0, 1, past, day.format(past), "t", "n"));
        MainActivity home = home(true);
        home.bttnStatistiche_Click(null);
        expPageStatisticheActivity stats = follow(home, expPageStatisticheActivity.class);

        // Only the first entries of each list are compared, as strings made by values().
        assertEquals("[2, 1, 1, 1]", values(stats, "lstFriendsStatistics", 4));
        assertEquals("[2, 1, 1]", values(stats, "lstActivityStatistics", 3));
        assertEquals("[1]", values(stats, "lstDiaryStatistics", 1));
        assertEquals("[1]", values(stats, "lstTestStatistics", 1));
        ArrayList<KeyValue> friends = ReflectionHelpers.getField(stats, "lstFriendsStatistics");
        // Entry 4 of the friends list must hold a real value rather than "Never".
        assertNotEquals("Never", friends.get(4).value);
    }

    /**
     * Reads a private ArrayList of KeyValue from the activity by reflection and joins the first n
     * values with ArrayList.toString, giving for example "[2, 1, 1, 1]". Fewer than n entries
     * throws.
     */
    private static String values(Activity a, String field, int n) {
        ArrayList<KeyValue> list = ReflectionHelpers.getField(a, field);
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(list.get(i).value);
        return out.toString();
    }

    /**
     * The screen's first view inside its root layout shows the prof_codifica string.
     */
    @org.junit.Test
    public void codificaScreen_showsItsLayout() {
        expPageCodificaActivity a = Robolectric.buildActivity(expPageCodificaActivity.class).setup().get();
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(a.getString(R.string.prof_codifica), ((TextView) root.getChildAt(0)).getText().toString());
    }
}
