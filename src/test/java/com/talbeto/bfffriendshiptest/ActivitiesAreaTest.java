/*
 * Drives the calendar, activity editor and tips as a user would, under Robolectric: rows go in
 * through DatabaseHelper, screens start from MainActivity or from built intents, and follow starts
 * whatever screen another one asked for. After every click or spinner pick the main looper is
 * idled, so posted work has run before the assertions. Reminder checks read the shadow
 * AlarmManager and dialog checks the latest AlertDialog. The grid test changes the default locale,
 * which tearDown restores after every test.
 */
package com.talbeto.bfffriendshiptest;

import static com.talbeto.bfffriendshiptest.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.*;

import app.core.PrefsHelper;
import app.core.RemoteConfigManager;
import app.data.*;
import app.ui.SuggestionAdapter;

/** Area 3: calendar, activity editor and tips, run through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesAreaTest {

    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 86400000L;
    /**
     * Cast to MyApplication so the tests can call setupAds.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Saved so tearDown can undo the locale switches of the grid test.
     */
    private final Locale locale = Locale.getDefault();
    private final DatabaseHelper db = new DatabaseHelper(app);

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int friend(String name, long birth) {
        // A friend with image 3 who is not the owner.
        return (int) db.insertProfile(new Profile(0, name, 3, birth, "", false), app);
    }

    private int activity(String dateString, long when, int... people) {
        // Every helper activity is Sport/Tennis, OPEN, with notification "false" and notes "net";
        // each listed profile gets one participation.
        int id = (int) db.insertActivity(new FriendActivity(0, "Sport", "Tennis", when, dateString, "OPEN", "false", "net"));
        for (int p : people) db.insertParticipant(new Participation(0, id, p));
        return id;
    }

    private MainActivity home() {
        // Inserts the owner profile before launching, so each call adds another owner row.
        db.insertProfile(new Profile(0, "ME", 1, 1L, "", true), app);
        MainActivity h = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return h;
    }

    /**
     * Goes through the home button, so the owner profile is inserted on the way.
     */
    private expPageListaAttivita calendar() {
        MainActivity h = home();
        h.bttnAttivita_Click(null);
        return follow(h, expPageListaAttivita.class);
    }

    /** Starts the activity that {@code from} asked for, as Android would. */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Fails unless the next started intent targets cls, then builds the screen from that
        // intent so its extras arrive.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static void click(View v) {
        // Clicking only what is shown makes a hidden control fail the test instead of firing
        // anyway.
        assertTrue(v.isShown());
        v.performClick();
        idle();
    }

    private static void pick(Activity a, int id, int pos) {
        ((Spinner) a.findViewById(id)).setSelection(pos, false);
        idle();
    }

    private static int count(Activity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    private static View first(Activity a, int id) {
        // The first laid-out row of the list.
        return ((RecyclerView) a.findViewById(id)).getChildAt(0);
    }

    private static String text(View in, int id) {
        return String.valueOf(((TextView) in.findViewById(id)).getText());
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static View byName(Activity a, View in, String name) {
        // Resolves ids by resource name, for the numbered week and day views.
        return in.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    private static List<View> shownRows(Activity a) {
        List<View> rows = new ArrayList<>();
        // The grid has six week rows; only the visible ones count, so weekly mode yields one.
        for (int w = 0; w < 6; w++) {
            View row = byName(a, a.getWindow().getDecorView(), "incl_week_" + w);
            if (row.getVisibility() == View.VISIBLE) rows.add(row);
        }
        return rows;
    }

    private static Date dateOf(Activity a, View row, int day) {
        // Each day cell carries its Date as tag.
        return (Date) byName(a, row, "incl_day_" + day).getTag();
    }

    /** The cell of the shown rows holding the day, or null. */
    private View cell(Activity a, String day) {
        for (View row : shownRows(a))
            for (int d = 0; d < 7; d++)
                if (ymd.format(dateOf(a, row, d)).equals(day)) return byName(a, row, "incl_day_" + d);
        return null;
    }

    private static String label(Activity a) {
        return text(a.getWindow().getDecorView(), labelCalendarWeekOrMonth);
    }

    private static Calendar cal(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    private String dayAfter(int days) {
        // days * DAY is computed in long, so no int overflow.
        return ymd.format(new Date(System.currentTimeMillis() + days * DAY));
    }

    /** Enters the start's date and time as the user does and saves. */
    private void save(expPageAttivitaModifica ed, Calendar start) {
        ((DatePicker) ed.findViewById(dtAttivitaData)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        TimePicker time = ed.findViewById(dtAttivitaOra);
        time.setHour(start.get(Calendar.HOUR_OF_DAY));
        time.setMinute(start.get(Calendar.MINUTE));
        click(ed.findViewById(bttnAggiorna));
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static List<String> names(List<Profile> ps) {
        List<String> out = new ArrayList<>();
        for (Profile p : ps) out.add(p.name);
        return out;
    }

    // job 1: calendar

    @Test
    public void calendarShowsTheDaysActivitiesAndGiftsAndStartsNewOnes() {
        // ANNA gets a 1 ms birth timestamp.
        int anna = friend("ANNA", 1L);
        String today = dayAfter(0), tomorrow = dayAfter(1);
        activity(today + " 10:30", System.currentTimeMillis(), anna);
        db.insertGift(new Gift(0, anna, "Book", "a book", System.currentTimeMillis(), today, "false"));
        expPageListaAttivita c = calendar();

        // The calendar opens in weekly mode, one row, holding today.
        assertEquals(1, shownRows(c).size());
        View cell = cell(c, today);
        assertTrue(byName(c, cell, "imageView_custocal_attivita").isShown() && byName(c, cell, "imageView_custocal_regalo").isShown());
        assertEquals(1, count(c, recy_listacalendar_regalo));
        // The card shows the time in brackets before the type, and the date as dd MMM yy.
        assertEquals("(10:30) Sport|" + new SimpleDateFormat("dd MMM yy").format(new Date()),
                text(first(c, recy_listacalendar_attivita), textView_cardatt_tipo) + "|" + text(first(c, recy_listacalendar_attivita), textView_cardatt_data));

        // another day: no cards of the previous one beside the "empty" labels
        String other = cell(c, tomorrow) != null ? tomorrow : dayAfter(-1);
        click(cell(c, other));
        assertEquals(0, count(c, recy_listacalendar_attivita) + count(c, recy_listacalendar_regalo));
        assertTrue(c.findViewById(textview_listacalendar_attivitaVuoto).isShown() && c.findViewById(textview_listacalendar_regaloVuoto).isShown());

        // Both new buttons pass the picked day as selectedDateString.
        click(c.findViewById(button_listacalendar_newAttivita));
        assertEquals(other, follow(c, expPageAttivitaModifica.class).getIntent().getStringExtra("selectedDateString"));
        click(c.findViewById(button_listacalendar_newRegalo));
        assertEquals(other, follow(c, expPageRegaloModifica.class).getIntent().getStringExtra("selectedDateString"));
        click(c.findViewById(button_listacalendar_esci));
        assertTrue(c.isFinishing());
    }

    @Test
    public void weeklyAndMonthlyGridsMoveAcrossMonthsAndYears() {
        for (Locale l : new Locale[]{Locale.US, Locale.ITALY, new Locale("en", "AE")}) { // weeks from Sunday, Monday, Saturday
            Locale.setDefault(l);
            expPageListaAttivita c = Robolectric.buildActivity(expPageListaAttivita.class).setup().get();
            // Sixty weeks forward then back to five weeks ago crosses month and year ends in both
            // directions.
            for (int k = 1; k <= 60; k++) {
                c.nextAction(null);
                checkWeek(c, k);
            }
            for (int k = 59; k >= -5; k--) {
                c.previousAction(null);
                checkWeek(c, k);
            }
            c = Robolectric.buildActivity(expPageListaAttivita.class).setup().get();
            // Toggling to monthly turns the button's text into the weekly label.
            c.modeViewAction(null);
            assertEquals(c.getString(R.string.exp_CalendarWeekly), text(c.getWindow().getDecorView(), bttnCalendarModeView));
            checkMonth(c, 0);
            for (int k = 1; k <= 14; k++) {
                c.nextAction(null);
                checkMonth(c, k);
            }
            for (int k = 13; k >= -2; k--) {
                c.previousAction(null);
                checkMonth(c, k);
            }
            c.modeViewAction(null);
            assertEquals(1, shownRows(c).size());
        }
    }

    private void checkWeek(Activity c, int weeks) {
        // The day the grid should hold after the given number of week steps from now.
        Calendar want = cal(new Date(System.currentTimeMillis() + weeks * 7 * DAY));
        List<View> rows = shownRows(c);
        assertEquals(1, rows.size());
        // The row starts on the locale's first day of the week.
        assertEquals(want.getFirstDayOfWeek(), cal(dateOf(c, rows.get(0), 0)).get(Calendar.DAY_OF_WEEK));
        for (int d = 1; d < 7; d++)
            assertEquals(ymd.format(new Date(dateOf(c, rows.get(0), 0).getTime() + d * DAY + DAY / 4)), ymd.format(dateOf(c, rows.get(0), d)));
        assertTrue(ymd.format(want.getTime()), cell(c, ymd.format(want.getTime())) != null);
        // The label uses the week-based year, which differs from the calendar year in weeks that
        // straddle a new year.
        assertEquals("Week " + want.get(Calendar.WEEK_OF_YEAR) + " (" + want.getWeekYear() + ")", label(c));
    }

    private void checkMonth(expPageListaAttivita c, int months) {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.add(Calendar.MONTH, months);
        // lead counts the previous month's days shown before the 1st. Example: US weeks start
        // Sunday (1), a month starting Wednesday (4) gives (4 - 1 + 7) % 7 = 3.
        int lead = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        String month = android.text.format.DateFormat.format("MMMM", first.getTime()) + " (" + first.get(Calendar.YEAR) + ")";
        List<View> rows = shownRows(c);
        // Rows needed, rounded up. Example: lead 3 and 31 days give (3 + 31 + 6) / 7 = 5 rows.
        assertEquals(ymd.format(first.getTime()), (lead + days + 6) / 7, rows.size());
        // The first cell is the 1st minus lead days.
        assertEquals(ymd.format(new Date(first.getTimeInMillis() - lead * DAY + DAY / 4)), ymd.format(dateOf(c, rows.get(0), 0)));
        // the last cell picked (next month's days, in December the next year's), weekly and back: still this month and year
        assertEquals(month, label(c));
        click(byName(c, rows.get(rows.size() - 1), "incl_day_6"));
        c.modeViewAction(null);
        c.modeViewAction(null);
        assertEquals(month, label(c));
        // Picks the 1st again, so the selection is back in this month before the next step.
        click(cell(c, ymd.format(first.getTime())));
    }

    // job 2: diary calendar

    @Test
    public void diaryCalendarShowsUpToFourMoodsAndStartsANote() {
        String today = dayAfter(0);
        // Five notes for today, moods 1 to 5 in insertion order.
        for (int mood = 1; mood <= 5; mood++) db.insertDiary(new DiaryEntry(0, mood, System.currentTimeMillis(), today, "t" + mood, "n"));
        MainActivity h = home();
        h.bttnDiario_Click(null);
        expPageDiarioActivity diary = follow(h, expPageDiarioActivity.class);
        click(diary.findViewById(button_diario_allNote));
        expPageListaAttivita c = follow(diary, expPageListaAttivita.class);

        View cell = cell(c, today);
        // Icon ids indexed by mood.
        int[] icons = expPageListaAttivita.getEmojiIconIds();
        for (int s = 0; s < 4; s++) {
            // The four slots emo11, emo12, emo21 and emo22 show moods 5, 4, 3 and 2; the oldest
            // note, mood 1, has no slot.
            ImageView v = (ImageView) byName(c, cell, "imageView_cardsub_emo" + (s / 2 + 1) + (s % 2 + 1));
            assertTrue(v.isShown());
            assertEquals(icons[4 - s], shadowOf(v.getDrawable()).getCreatedFromResId()); // newest note first
        }
        android.view.ViewGroup week = (android.view.ViewGroup) cell.getParent();
        for (int d = 0; d < 7; d++) assertEquals(cell.getHeight(), week.getChildAt(d).getHeight()); // one height a row
        // In diary mode the activity and gift icons and the new activity button are hidden.
        assertTrue(!byName(c, cell, "layout_custocal_icons").isShown() && !c.findViewById(button_listacalendar_newAttivita).isShown());
        assertEquals(5, count(c, recy_listacalendar_note));
        click(c.findViewById(button_listacalendar_newNote));
        Intent i = follow(c, expPagePaginaModificaActivity.class).getIntent();
        // A new note gets today's date and diary id 0, so the joined text is the date followed by
        // 0.
        assertEquals(today + 0, i.getStringExtra("selectedDateString") + i.getIntExtra("idDiario", -1));
    }

    // job 3: activity editor

    @Test
    public void newActivityIsCheckedAndSavedWithItsParticipantsAndReminder() {
        friend("ANNA", 1L);
        friend("BEA", 1L);
        // Ads are set up before the editor opens.
        app.setupAds();
        idle();
        expPageListaAttivita c = calendar();
        click(c.findViewById(button_listacalendar_newAttivita));
        expPageAttivitaModifica ed = follow(c, expPageAttivitaModifica.class);
        // A new activity offers no delete button.
        assertTrue(!ed.findViewById(bttnCancella).isShown());
        // no type and nobody: the errors, nothing saved
        click(ed.findViewById(bttnAggiorna));
        // The message is the title line, then one line for each missing field.
        assertEquals(ed.getString(R.string.exp_checkerrors_title) + "\n" + ed.getString(R.string.exp_modattivita_tipo) + "\n"
                + ed.getString(R.string.exp_modattivita_partecipanti), message());
        assertTrue(!ed.isFinishing() && !ed.findViewById(relativelayout_progress).isShown());
        // a new type through the dialog
        Spinner type = ed.findViewById(comboAttivitaTipo);
        // Position 14 opens the new type dialog; the added type is selected and the list grows to
        // 16 entries.
        pick(ed, comboAttivitaTipo, 14);
        var typeDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) typeDialog.findViewById(txtDescrizione)).setText("Picnic");
        click(typeDialog.findViewById(bttnAggiorna));
        assertEquals("Picnic|16", type.getSelectedItem() + "|" + type.getAdapter().getCount());

        // The type at position 8 has 22 subtypes.
        pick(ed, comboAttivitaTipo, 8);
        Spinner sub = ed.findViewById(comboAttivitaSottoTipo);
        assertEquals(22, sub.getAdapter().getCount());
        pick(ed, comboAttivitaSottoTipo, 4);
        // Position 2 is picked twice, yet only two participants are listed: a participant is not
        // added twice.
        pick(ed, comboAttivitaPartecipantiNew, 2);
        pick(ed, comboAttivitaPartecipantiNew, 3);
        pick(ed, comboAttivitaPartecipantiNew, 2);
        assertEquals(2, count(ed, recyAttivitaPartecipanti));
        ((EditText) ed.findViewById(txtNote)).setText("court 3");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 3);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 30);
        long before = SystemClock.elapsedRealtime();
        // Seconds from now to the start.
        long lead = (start.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        save(ed, start);
        assertTrue(ed.isFinishing());

        FriendActivity a = FriendActivity.findByDate(ymd.format(start.getTime()), app).get(0);
        // A future start is saved OPEN, with the reminder stored as the text "true".
        assertEquals("Sport|" + sub.getAdapter().getItem(4) + "|" + ymd.format(start.getTime()) + " 10:30|OPEN|true|court 3",
                a.type + "|" + a.subtype + "|" + a.dateString + "|" + a.status + "|" + a.notification + "|" + a.notes);
        assertEquals(List.of("ANNA", "BEA"), names(Participation.loadProfiles(a.activityId, app)));
        // reminder: "notify before" days ahead of the start, under the activity's id
        ScheduledAlarm al = alarms().get(0);
        // The alarm fires "notify before" days ahead of the start, measured on elapsed realtime,
        // within 5 seconds.
        assertEquals(lead - RemoteConfigManager.getInstance().getNotifyBeforeActivity() * 86400L, (al.getTriggerAtMs() - before) / 1000, 5);
        // The alarm's intent carries the activity id as its notification id.
        assertEquals(a.activityId, shadowOf(al.operation).getSavedIntent().getIntExtra(BroadcastNotifications.notificationIdExtra, -1));
    }

    @Test
    public void reminderDelayRules() {
        int anna = friend("ANNA", 1L);
        // Launches the home screen, which inserts the owner profile first.
        home();
        // start closer than the "notify before" days: two minutes
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 2);
        long before = SystemClock.elapsedRealtime();
        saveFor(anna, soon, true);
        // Two hours ahead is closer than the "notify before" days, so the reminder fires 120
        // seconds after saving.
        assertEquals(120, (alarms().get(0).getTriggerAtMs() - before) / 1000);
        // past start: CLOSED, no reminder; reminder unticked: no reminder either
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -2);
        saveFor(anna, past, true);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 5);
        saveFor(anna, later, false);
        // Only the first of the three saves scheduled an alarm.
        assertEquals(1, alarms().size());
        assertEquals("CLOSED", FriendActivity.findByDate(ymd.format(past.getTime()), app).get(0).status);
        assertEquals("false", FriendActivity.findByDate(ymd.format(later.getTime()), app).get(0).notification);
    }

    @Test
    public void untickedOrDeletedActivityDropsItsReminder() {
        int anna = friend("ANNA", 1L);
        home();
        // Two activities, five and six days ahead, each with a reminder.
        Calendar[] at = {Calendar.getInstance(), Calendar.getInstance()};
        for (int k = 0; k < 2; k++) {
            at[k].add(Calendar.DAY_OF_MONTH, 5 + k);
            saveFor(anna, at[k], true);
        }
        assertEquals(2, alarms().size());
        expPageAttivitaModifica ed = editor(FriendActivity.findByDate(ymd.format(at[0].getTime()), app).get(0).activityId);
        ((CheckBox) ed.findViewById(chkbxAttivitaNotifica)).setChecked(false);
        save(ed, at[0]);
        assertEquals(1, alarms().size());
        // Deleting the other activity cancels the last alarm.
        click(editor(FriendActivity.findByDate(ymd.format(at[1].getTime()), app).get(0).activityId).findViewById(bttnCancella));
        assertEquals(0, alarms().size());
    }

    private expPageAttivitaModifica editor(int activityId) {
        // An existing activity id loads that activity into the editor.
        Intent i = new Intent(app, expPageAttivitaModifica.class).putExtra("idAttivita", activityId);
        return Robolectric.buildActivity(expPageAttivitaModifica.class, i).setup().get();
    }

    private void saveFor(int friendId, Calendar start, boolean reminder) {
        // The friend id preselects a participant, and activity id 0 makes the editor create a new
        // activity.
        Intent i = new Intent(app, expPageAttivitaModifica.class).putExtra("idProfilo", friendId).putExtra("idAttivita", 0);
        expPageAttivitaModifica ed = Robolectric.buildActivity(expPageAttivitaModifica.class, i).setup().get();
        // Type position 1 is picked, so the save passes the type check.
        pick(ed, comboAttivitaTipo, 1);
        ((CheckBox) ed.findViewById(chkbxAttivitaNotifica)).setChecked(reminder);
        save(ed, start);
        assertTrue(ed.isFinishing());
    }

    @Test
    public void activityCardOpensTheEditorToChangeAndDeleteIt() {
        int anna = friend("ANNA", 1L), bea = friend("BEA", 1L);
        // Today at 18:45 with two participants.
        int id = activity(dayAfter(0) + " 18:45", System.currentTimeMillis(), anna, bea);
        expPageListaAttivita c = calendar();
        click(first(c, recy_listacalendar_attivita));
        expPageAttivitaModifica ed = follow(c, expPageAttivitaModifica.class);
        // The editor loads type, subtype, hour 18, all day off, the reminder off from the stored
        // "false", the notes and both participants.
        assertEquals("Sport|Tennis|18|false|false|net|2", ((Spinner) ed.findViewById(comboAttivitaTipo)).getSelectedItem() + "|"
                + ((Spinner) ed.findViewById(comboAttivitaSottoTipo)).getSelectedItem() + "|" + ((TimePicker) ed.findViewById(dtAttivitaOra)).getHour()
                + "|" + ((CheckBox) ed.findViewById(chkbxAttivitaAllday)).isChecked() + "|" + ((CheckBox) ed.findViewById(chkbxAttivitaNotifica)).isChecked()
                + "|" + text(ed.getWindow().getDecorView(), txtNote) + "|" + count(ed, recyAttivitaPartecipanti));

        // removing a participant asks first
        click(first(ed, recyAttivitaPartecipanti));
        // The confirm text names the participant in place of _DESC_.
        assertEquals(ed.getString(R.string.exp_modattivita_partecipanti_cancella).replace("_DESC_", "ANNA"), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(ed.findViewById(bttnAggiorna));
        // Saving updates the same activity rather than inserting another.
        assertEquals(List.of("BEA"), names(Participation.loadProfiles(id, app)));
        assertEquals(1, FriendActivity.countAll(app));

        // The calendar is started directly, and its controller is kept so it can be paused and
        // resumed.
        ActivityController<expPageListaAttivita> cc = Robolectric.buildActivity(expPageListaAttivita.class).setup();
        click(first(cc.get(), recy_listacalendar_attivita));
        ed = follow(cc.get(), expPageAttivitaModifica.class);
        click(ed.findViewById(bttnCancella));
        assertTrue(ed.isFinishing());
        // Deletion removes the activity and all its participations.
        assertEquals(0, FriendActivity.findById(id, app).size() + Participation.loadProfiles(id, app).size());
        // back on the calendar the deleted card is gone
        cc.pause().resume();
        assertEquals(0, count(cc.get(), recy_listacalendar_attivita));
    }

    @Test
    public void newFriendFromTheEditorUnderTheCapThenByRewardedAd() {
        app.setupAds();
        idle();
        expPageAttivitaModifica ed = Robolectric.buildActivity(expPageAttivitaModifica.class).setup().get();
        // no own profile yet: the new friend gets id 1, which is still added, not taken for "new friend"
        pick(ed, comboAttivitaPartecipantiNew, 1);
        Intent toEditor = shadowOf(ed).getNextStartedActivity();
        expPageAmicoModifica fe = Robolectric.buildActivity(expPageAmicoModifica.class, toEditor).setup().get();
        ((EditText) fe.findViewById(txtNome)).setText("Carla");
        click(fe.findViewById(bttnCambiaFoto));
        click(fe.findViewById(bttnAggiorna));
        // Hands the friend editor's result back to the activity editor, as Android would.
        shadowOf(ed).receiveResult(toEditor, shadowOf(fe).getResultCode(), shadowOf(fe).getResultIntent());
        idle();
        assertEquals(1, count(ed, recyAttivitaPartecipanti));
        // The participant spinner now holds three entries.
        assertEquals(3, ((Spinner) ed.findViewById(comboAttivitaPartecipantiNew)).getAdapter().getCount());

        // the cap (one friend) is reached: a rewarded ad adds a slot and opens the friend editor
        pick(ed, comboAttivitaPartecipantiNew, 1);
        // The message reports the cap as 1 for both numbers.
        assertEquals(ed.getString(R.string.strumento_video_profiliesauriti).replace("_NUM1_", "1").replace("_NUM2_", "1"), message());
        // Nothing starts before the dialog is confirmed.
        assertNull(shadowOf(ed).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming raises the stored number of available profiles to 2.
        assertEquals(2, PrefsHelper.getOrSetInt(app, "numeroProfiliDisponibili", 1, false, 0));
        follow(ed, expPageAmicoModifica.class);
    }

    // job 4: tips

    @Test
    public void tipsOnTheHomeAndDiaryScreensOpenWhatTheyPointAt() {
        MainActivity h = home();
        RecyclerView tips = h.findViewById(recy_mainSuggestion);
        // Six tips on the home screen; the first has no main icon, and its button opens the
        // profile list.
        assertEquals(6, tips.getAdapter().getItemCount());
        View tip = tips.getChildAt(0);
        assertEquals(app.getString(R.string.exp_suggerimento_P00), text(tip, textView_cardsugg_desc));
        assertTrue(!tip.findViewById(imageView_cardsugg_mainIcon).isShown());
        click(tip.findViewById(imageButton_cardsugg));
        follow(h, PageProfili.class);
        tips.scrollToPosition(5);
        idle();
        tip = tips.findViewHolderForAdapterPosition(5).itemView;
        // The last tip leads to the diary screen.
        assertEquals("View all tips", text(tip, textView_cardsugg_desc));
        click(tip.findViewById(imageButton_cardsugg));
        expPageDiarioActivity diary = follow(h, expPageDiarioActivity.class);

        tip = first(diary, recy_diario_suggerimenti);
        // Diary screen tips show their main icon and open on a tap anywhere on the card.
        assertTrue(tip.findViewById(imageView_cardsugg_mainIcon).isShown());
        click(tip);
        follow(diary, PageProfili.class);
    }

    @Test
    public void tipRouting() {
        MainActivity h = home();
        // the one field set (profile, activity, gift, test, diary): -1 opens the list, an id the item (a profile id + 10000 its editor)
        int[] field = {0, 1, 2, 3, 4, 0, 0, 1, 2}, value = {-1, -1, -1, -1, -1, 5, 10005, 7, 9};
        Class<?>[] opens = {PageProfili.class, expPageListaAttivita.class, expPageListaAttivita.class, expPageTestActivity.class,
                expPageDiarioActivity.class, expPageAmicoSummary.class, expPageAmicoModifica.class, expPageAttivitaModifica.class, expPageRegaloModifica.class};
        String[] key = {"", "", "", "", "", "idProfilo", "idProfilo", "idAttivita", "idRegalo"};
        SuggestionAdapter adapter = new SuggestionAdapter(h, 2);
        for (int i = 0; i < 9; i++) {
            int[] t = new int[5];
            t[field[i]] = value[i];
            adapter.setSuggestions(List.of(new SuggestionItem(0, "X", 1, "tip", t[0], t[1], t[2], t[3], t[4])));
            // A view holder created and bound by hand, without a RecyclerView.
            SuggestionAdapter.SuggestionViewHolder vh = adapter.onCreateViewHolder(new FrameLayout(h), 0);
            adapter.onBindViewHolder(vh, 0);
            vh.itemView.performClick();
            Intent started = shadowOf(h).getNextStartedActivity();
            assertEquals(opens[i].getName() + value[i] % 10000, started.getComponent().getClassName() + started.getIntExtra(key[i], -1));
        }
    }

    private List<String> tips(SuggestionBuilder sb) {
        List<String> out = new ArrayList<>();
        // Each tip as priority:description.
        for (SuggestionItem s : sb.suggestions) out.add(s.priority + ":" + s.description);
        return out;
    }

    private static List<Integer> counters(SuggestionBuilder sb) {
        // Per-category tip counts: profile, activity, diary, training.
        return List.of(sb.profileTips, sb.activityTips, sb.diaryTips, sb.trainingTips);
    }

    private String tip(int prio, int id, int num) {
        // Expected text for a tip, with _NUM_ filled in.
        return prio + ":" + app.getString(id).replace("_NUM_", String.valueOf(num));
    }

    private void ageRows(String table, long days) {
        // Sets every row's data_insert to now minus the given days, so age-based tips see old
        // data.
        db.getWritableDatabase().execSQL("UPDATE " + table + " SET data_insert = ?", new Object[]{System.currentTimeMillis() - days * DAY});
    }

    private void test(int p1, int p2) {
        // A result of type X scoring 50 between the two profiles.
        db.insertTestResult(new app.data.Test(0, "20240102", "2024-01-02", "X", "T", "OT", "OD", p1, p2, 50));
    }

    @Test
    public void tipCountThresholds() {
        // On an empty database only the base tips appear, at priorities 1 and 2.
        SuggestionBuilder sb = new SuggestionBuilder(app, true);
        assertEquals(List.of(tip(1, R.string.exp_suggerimento_P00, 0), tip(1, R.string.exp_suggerimento_A00, 0),
                tip(2, R.string.exp_suggerimento_A00_2, 0), tip(1, R.string.exp_suggerimento_D00, 0), tip(1, R.string.exp_suggerimento_T00, 0)), tips(sb));
        assertEquals(List.of(1, 2, 1, 1), counters(sb));

        // Two friends, four future activities, nine notes and four tests: each count appears in
        // its tip.
        int a = friend("ANNA", 1L), b = friend("BEA", 1L);
        for (int i = 0; i < 4; i++) activity("2099-01-01 10:00", System.currentTimeMillis() + DAY);
        for (int i = 0; i < 9; i++) db.insertDiary(new DiaryEntry(0, 1, 0L, "2024-01-01", "t", "n"));
        for (int i = 0; i < 4; i++) test(a, b);
        List<String> t = tips(new SuggestionBuilder(app, true));
        assertTrue(t.toString(), t.containsAll(List.of(tip(2, R.string.exp_suggerimento_P00_1, 2), tip(2, R.string.exp_suggerimento_A00_1, 4),
                tip(2, R.string.exp_suggerimento_A00_3, 4), tip(2, R.string.exp_suggerimento_D00_1, 9), tip(2, R.string.exp_suggerimento_T00_1, 4))));

        // One more of each reaches the limits.
        friend("CARLA", 1L);
        activity("2099-01-01 10:00", System.currentTimeMillis() + DAY);
        db.insertDiary(new DiaryEntry(0, 1, 0L, "2024-01-01", "t", "n"));
        test(a, b);
        // at the limits only the per-friend tips are left: no friend has an activity, CARLA no test
        assertEquals(List.of(0, 3, 0, 1), counters(new SuggestionBuilder(app, true)));

        // a second refresh rebuilds the tips instead of adding them again
        SuggestionBuilder again = new SuggestionBuilder(app, true);
        List<String> once = tips(again);
        again.refresh();
        assertEquals(once, tips(again));
        assertEquals(List.of(0, 3, 0, 1), counters(again));
    }

    @Test
    public void tipsAboutTimeAndFriendsPointAtTheirTarget() {
        // The owner and ANNA both lack a birth date, and every other row is dated long ago.
        int me = (int) db.insertProfile(new Profile(0, "ME", 1, 0L, "", true), app);
        int anna = friend("ANNA", 0L);
        activity("2020-01-01 10:00", 1L);
        db.insertDiary(new DiaryEntry(0, 1, 0L, "2020-01-01", "t", "n"));
        test(me, me);
        String[] tables = {"TB_Dati_Profili", "TB_Exp_Attivita", "TB_Exp_Diario", "TB_Dati_Test"};
        // 29 days for profiles and 9 for the rest stay under the thresholds: no tip has priority
        // 4.
        for (String table : tables) ageRows(table, table.endsWith("Profili") ? 29 : 9);
        for (SuggestionItem s : new SuggestionBuilder(app, true).suggestions) assertTrue(s.description, s.priority < 4);

        // 31 and 11 days pass the thresholds, so every age tip appears at priority 4.
        for (String table : tables) ageRows(table, table.endsWith("Profili") ? 31 : 11);
        SuggestionBuilder sb = new SuggestionBuilder(app, true);
        List<String> t = tips(sb);
        for (int id : new int[]{R.string.exp_suggerimento_P01, R.string.exp_suggerimento_A01, R.string.exp_suggerimento_D01, R.string.exp_suggerimento_T01})
            assertTrue(t.toString(), t.contains(tip(4, id, 0)));
        // missing birthdays (own profile too) open the profile editor (id + 10000); A02 and T02 the summary
        List<Integer> targets = new ArrayList<>();
        for (SuggestionItem s : sb.suggestions) if (s.priority == 3) targets.add(s.profileId);
        // Priority 3 targets in order: ANNA's editor, the owner's editor, then ANNA's summary
        // twice.
        assertEquals(List.of(anna + 10000, me + 10000, anna, anna), targets);
        // T00_1, T01 and T02 count as training tips, not as diary or activity tips
        assertEquals(List.of(4, 4, 2, 3), counters(sb));
    }
}
