package com.talbeto.bfffriendshiptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.PrefsHelper;
import app.core.RemoteConfigManager;
import app.data.Activity2;
import app.data.Codification;
import app.data.DatabaseHelper;
import app.data.DiaryEntry;
import app.data.Gift;
import app.data.Participation;
import app.data.Profile;
import app.data.SuggestionBuilder;
import app.data.SuggestionItem;
import app.ui.SuggestionAdapter;

/** Area 3: calendar, activity editor and tips, run through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesAreaTest {

    private static final long DAY = 86400000L;
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
    private final Locale locale = Locale.getDefault();
    private DatabaseHelper db;

    @Before
    public void setUp() {
        db = new DatabaseHelper(app);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int friend(String name, long birth) {
        return (int) db.insertProfile(new Profile(0, name, 3, birth, "", false), app);
    }

    private int activity(String dateString, long when, int... people) {
        int id = (int) db.insertActivity(new Activity2(0, "Sport", "Tennis", when, dateString, "OPEN", "false", "net"));
        for (int p : people) db.insertParticipant(new Participation(0, id, p));
        return id;
    }

    private MainActivity home() {
        db.insertProfile(new Profile(0, "ME", 1, 1L, "", true), app);
        MainActivity h = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return h;
    }

    private expPageListaAttivita calendar() {
        MainActivity h = home();
        h.bttnAttivita_Click(null);
        return follow(h, expPageListaAttivita.class);
    }

    /** Starts the activity that {@code from} asked for, as Android would. */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static void click(View v) {
        assertTrue(v.isShown());
        v.performClick();
        idle();
    }

    private static void pick(Activity a, int id, int pos) {
        ((Spinner) a.findViewById(id)).setSelection(pos, false);
        idle();
    }

    private static int count(Activity a, int recyclerId) {
        return ((RecyclerView) a.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    private static View byName(Activity a, View in, String name) {
        return in.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    private static List<View> shownRows(Activity a) {
        List<View> rows = new ArrayList<>();
        for (int w = 0; w < 6; w++) {
            View row = byName(a, a.getWindow().getDecorView(), "incl_week_" + w);
            if (row.getVisibility() == View.VISIBLE) rows.add(row);
        }
        return rows;
    }

    private static Date dateOf(Activity a, View row, int day) {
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
        return ((TextView) a.findViewById(R.id.labelCalendarWeekOrMonth)).getText().toString();
    }

    private static Calendar cal(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    private String dayAfter(int days) {
        return ymd.format(new Date(System.currentTimeMillis() + days * DAY));
    }

    private expPageAttivitaModifica newActivityEditor() {
        expPageListaAttivita c = calendar();
        click(c.findViewById(R.id.button_listacalendar_newAttivita));
        return follow(c, expPageAttivitaModifica.class);
    }

    /** Fills date and time as the user does and saves; returns the start that was entered. */
    private Calendar save(expPageAttivitaModifica ed, Calendar start) {
        ((DatePicker) ed.findViewById(R.id.dtAttivitaData)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        TimePicker time = ed.findViewById(R.id.dtAttivitaOra);
        time.setHour(start.get(Calendar.HOUR_OF_DAY));
        time.setMinute(start.get(Calendar.MINUTE));
        click(ed.findViewById(R.id.bttnAggiorna));
        return start;
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static List<String> names(List<Profile> ps) {
        List<String> out = new ArrayList<>();
        for (Profile p : ps) out.add(p.name);
        return out;
    }

    // ------------------------------------------------------------------ job 1: calendar

    @Test
    public void calendarShowsTheDaysActivitiesAndGiftsAndStartsNewOnes() {
        int anna = friend("ANNA", 1L);
        String today = dayAfter(0), tomorrow = dayAfter(1);
        activity(today + " 10:30", System.currentTimeMillis(), anna);
        db.insertGift(new Gift(0, anna, "Book", "a book", System.currentTimeMillis(), today, "false"));
        expPageListaAttivita c = calendar();

        Calendar now = Calendar.getInstance();
        assertEquals("Week " + now.get(Calendar.WEEK_OF_YEAR) + " (" + now.get(Calendar.YEAR) + ")", label(c));
        assertEquals(1, shownRows(c).size());
        View cell = cell(c, today);
        assertEquals(View.VISIBLE, byName(c, cell, "imageView_custocal_attivita").getVisibility());
        assertEquals(View.VISIBLE, byName(c, cell, "imageView_custocal_regalo").getVisibility());
        assertEquals(1, count(c, R.id.recy_listacalendar_attivita));
        assertEquals(1, count(c, R.id.recy_listacalendar_regalo));
        assertEquals(View.GONE, c.findViewById(R.id.textview_listacalendar_attivitaVuoto).getVisibility());
        View card = ((RecyclerView) c.findViewById(R.id.recy_listacalendar_attivita)).getChildAt(0);
        assertEquals("(10:30) Sport", ((TextView) card.findViewById(R.id.textView_cardatt_tipo)).getText().toString());
        assertEquals(new SimpleDateFormat("dd MMM yy").format(new Date()), ((TextView) card.findViewById(R.id.textView_cardatt_data)).getText().toString());

        // another day: no cards of the previous one beside the "empty" labels
        String other = cell(c, tomorrow) != null ? tomorrow : dayAfter(-1);
        click(cell(c, other));
        assertEquals(0, count(c, R.id.recy_listacalendar_attivita));
        assertEquals(View.VISIBLE, c.findViewById(R.id.textview_listacalendar_attivitaVuoto).getVisibility());
        assertEquals(View.VISIBLE, c.findViewById(R.id.textview_listacalendar_regaloVuoto).getVisibility());

        click(c.findViewById(R.id.button_listacalendar_newAttivita));
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(expPageAttivitaModifica.class.getName(), i.getComponent().getClassName());
        assertEquals(other, i.getStringExtra("selectedDateString"));
        click(c.findViewById(R.id.button_listacalendar_newRegalo));
        i = shadowOf(c).getNextStartedActivity();
        assertEquals(expPageRegaloModifica.class.getName(), i.getComponent().getClassName());
        assertEquals(other, i.getStringExtra("selectedDateString"));
        click(c.findViewById(R.id.button_listacalendar_esci));
        assertTrue(c.isFinishing());
    }

    @Test
    public void weeklyGridMovesAWeekAcrossMonthsAndYears() {
        for (Locale l : new Locale[]{Locale.US, Locale.ITALY}) {
            Locale.setDefault(l);
            expPageListaAttivita c = Robolectric.buildActivity(expPageListaAttivita.class).setup().get();
            for (int k = 1; k <= 60; k++) {
                c.nextAction(null);
                checkWeek(c, k);
            }
            for (int k = 59; k >= -5; k--) {
                c.previousAction(null);
                checkWeek(c, k);
            }
        }
    }

    private void checkWeek(Activity c, int weeks) {
        Calendar want = cal(new Date(System.currentTimeMillis() + weeks * 7 * DAY));
        List<View> rows = shownRows(c);
        assertEquals(1, rows.size());
        assertEquals(want.getFirstDayOfWeek(), cal(dateOf(c, rows.get(0), 0)).get(Calendar.DAY_OF_WEEK));
        for (int d = 1; d < 7; d++)
            assertEquals(ymd.format(new Date(dateOf(c, rows.get(0), 0).getTime() + d * DAY + DAY / 4)), ymd.format(dateOf(c, rows.get(0), d)));
        assertNotNull(ymd.format(want.getTime()), cell(c, ymd.format(want.getTime())));
        assertEquals("Week " + want.get(Calendar.WEEK_OF_YEAR) + " (" + want.get(Calendar.YEAR) + ")", label(c));
    }

    @Test
    public void monthlyGridShowsTheRowsOfEachMonth() {
        for (Locale l : new Locale[]{Locale.US, Locale.ITALY}) {
            Locale.setDefault(l);
            expPageListaAttivita c = Robolectric.buildActivity(expPageListaAttivita.class).setup().get();
            c.modeViewAction(null);
            assertEquals(c.getString(R.string.exp_CalendarWeekly), ((TextView) c.findViewById(R.id.bttnCalendarModeView)).getText().toString());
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

    private void checkMonth(Activity c, int months) {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, months);
        int lead = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<View> rows = shownRows(c);
        assertEquals(ymd.format(first.getTime()), (lead + days + 6) / 7, rows.size());
        assertEquals(ymd.format(new Date(first.getTimeInMillis() - lead * DAY + DAY / 4)), ymd.format(dateOf(c, rows.get(0), 0)));
        first.set(Calendar.DAY_OF_MONTH, days);
        assertNotNull(cell(c, ymd.format(first.getTime())));
        assertEquals(android.text.format.DateFormat.format("MMMM", first.getTime()) + " (" + first.get(Calendar.YEAR) + ")", label(c));
    }

    // ------------------------------------------------------------------ job 2: diary calendar

    @Test
    public void diaryCalendarShowsUpToFourMoodsAndStartsANote() {
        String today = dayAfter(0);
        for (int mood = 1; mood <= 5; mood++) db.insertDiary(new DiaryEntry(0, mood, System.currentTimeMillis(), today, "t" + mood, "n"));
        MainActivity h = home();
        h.bttnDiario_Click(null);
        expPageDiarioActivity diary = follow(h, expPageDiarioActivity.class);
        click(diary.findViewById(R.id.button_diario_allNote));
        expPageListaAttivita c = follow(diary, expPageListaAttivita.class);

        View cell = cell(c, today);
        int[] icons = expPageListaAttivita.getEmojiIconIds();
        String[] slots = {"imageView_cardsub_emo11", "imageView_cardsub_emo12", "imageView_cardsub_emo21", "imageView_cardsub_emo22"};
        for (int s = 0; s < 4; s++) {
            ImageView v = (ImageView) byName(c, cell, slots[s]);
            assertEquals(View.VISIBLE, v.getVisibility());
            assertEquals(icons[4 - s], shadowOf(v.getDrawable()).getCreatedFromResId()); // newest note first
        }
        assertEquals(View.GONE, byName(c, cell, "layout_custocal_icons").getVisibility());
        assertEquals(5, count(c, R.id.recy_listacalendar_note));
        assertEquals(View.GONE, c.findViewById(R.id.layout_attivita_container).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.button_listacalendar_newAttivita).getVisibility());
        click(c.findViewById(R.id.button_listacalendar_newNote));
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(expPagePaginaModificaActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(today, i.getStringExtra("selectedDateString"));
        assertEquals(0, i.getIntExtra("idDiario", -1));
    }

    // ------------------------------------------------------------------ job 3: activity editor

    @Test
    public void newActivityIsSavedWithItsParticipantsAndReminder() {
        friend("ANNA", 1L);
        friend("BEA", 1L);
        app.setupAds();
        idle();
        expPageAttivitaModifica ed = newActivityEditor();
        assertEquals(View.GONE, ed.findViewById(R.id.bttnCancella).getVisibility());
        pick(ed, R.id.comboAttivitaTipo, 8);
        Spinner sub = ed.findViewById(R.id.comboAttivitaSottoTipo);
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertEquals(22, sub.getAdapter().getCount());
        pick(ed, R.id.comboAttivitaSottoTipo, 4);
        pick(ed, R.id.comboAttivitaPartecipantiNew, 2);
        pick(ed, R.id.comboAttivitaPartecipantiNew, 3);
        pick(ed, R.id.comboAttivitaPartecipantiNew, 2);
        assertEquals(2, count(ed, R.id.recyAttivitaPartecipanti));
        ((EditText) ed.findViewById(R.id.txtNote)).setText("court 3");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 3);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 30);
        long before = SystemClock.elapsedRealtime();
        long lead = (start.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        save(ed, start);
        assertTrue(ed.isFinishing());

        List<Activity2> saved = Activity2.findByDate(ymd.format(start.getTime()), app);
        assertEquals(1, saved.size());
        Activity2 a = saved.get(0);
        assertEquals("Sport|" + sub.getAdapter().getItem(4) + "|" + ymd.format(start.getTime()) + " 10:30|OPEN|true|court 3",
                a.type + "|" + a.subtype + "|" + a.dateString + "|" + a.status + "|" + a.notification + "|" + a.notes);
        assertEquals(List.of("ANNA", "BEA"), names(Participation.loadProfiles(a.activityId, app)));
        // reminder: "notify before" days ahead of the start, under the activity's id
        List<ScheduledAlarm> al = alarms();
        assertEquals(1, al.size());
        long delay = (al.get(0).getTriggerAtMs() - before) / 1000;
        assertEquals(lead - RemoteConfigManager.getInstance().getNotifyBeforeActivity() * 86400L, delay, 5);
        assertEquals(a.activityId, shadowOf(al.get(0).operation).getSavedIntent().getIntExtra(BroadcastNotifications.notificationIdExtra, -1));
    }

    @Test
    public void reminderDelayRules() {
        int anna = friend("ANNA", 1L);
        home();
        // start closer than the "notify before" days: two minutes
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 2);
        long before = SystemClock.elapsedRealtime();
        saveFor(anna, soon, true);
        assertEquals(1, alarms().size());
        assertEquals(120, (alarms().get(0).getTriggerAtMs() - before) / 1000);
        // past start: CLOSED, no reminder; reminder unticked: no reminder either
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -2);
        saveFor(anna, past, true);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 5);
        saveFor(anna, later, false);
        assertEquals(1, alarms().size());
        assertEquals("CLOSED", Activity2.findByDate(ymd.format(past.getTime()), app).get(0).status);
        assertEquals("false", Activity2.findByDate(ymd.format(later.getTime()), app).get(0).notification);
    }

    private void saveFor(int friendId, Calendar start, boolean reminder) {
        Intent i = new Intent(app, expPageAttivitaModifica.class).putExtra("idProfilo", friendId).putExtra("idAttivita", 0);
        expPageAttivitaModifica ed = Robolectric.buildActivity(expPageAttivitaModifica.class, i).setup().get();
        pick(ed, R.id.comboAttivitaTipo, 1);
        ((CheckBox) ed.findViewById(R.id.chkbxAttivitaNotifica)).setChecked(reminder);
        save(ed, start);
        assertTrue(ed.isFinishing());
    }

    @Test
    public void activityCardOpensTheEditorToChangeAndDeleteIt() {
        int anna = friend("ANNA", 1L), bea = friend("BEA", 1L);
        String today = dayAfter(0);
        int id = activity(today + " 18:45", System.currentTimeMillis(), anna, bea);
        assertEquals(1, Activity2.findByProfile(anna, app).size());
        expPageListaAttivita c = calendar();
        click(((RecyclerView) c.findViewById(R.id.recy_listacalendar_attivita)).getChildAt(0));
        expPageAttivitaModifica ed = follow(c, expPageAttivitaModifica.class);
        assertEquals("Sport", ((Spinner) ed.findViewById(R.id.comboAttivitaTipo)).getSelectedItem());
        assertEquals("Tennis", ((Spinner) ed.findViewById(R.id.comboAttivitaSottoTipo)).getSelectedItem());
        assertEquals(18, (int) ((TimePicker) ed.findViewById(R.id.dtAttivitaOra)).getHour());
        assertFalse(((CheckBox) ed.findViewById(R.id.chkbxAttivitaAllday)).isChecked());
        assertFalse(((CheckBox) ed.findViewById(R.id.chkbxAttivitaNotifica)).isChecked());
        assertEquals("net", ((EditText) ed.findViewById(R.id.txtNote)).getText().toString());
        assertEquals(2, count(ed, R.id.recyAttivitaPartecipanti));

        // removing a participant asks first
        click(((RecyclerView) ed.findViewById(R.id.recyAttivitaPartecipanti)).getChildAt(0));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ed.getString(R.string.exp_modattivita_partecipanti_cancella).replace("_DESC_", "ANNA"), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, count(ed, R.id.recyAttivitaPartecipanti));
        click(ed.findViewById(R.id.bttnAggiorna));
        assertEquals(List.of("BEA"), names(Participation.loadProfiles(id, app)));
        assertEquals(1, Activity2.countAll(app));

        ActivityController<expPageListaAttivita> cc = Robolectric.buildActivity(expPageListaAttivita.class).setup();
        click(((RecyclerView) cc.get().findViewById(R.id.recy_listacalendar_attivita)).getChildAt(0));
        ed = follow(cc.get(), expPageAttivitaModifica.class);
        click(ed.findViewById(R.id.bttnCancella));
        assertTrue(ed.isFinishing());
        assertEquals(0, Activity2.findById(id, app).size());
        assertEquals(0, Participation.loadProfiles(id, app).size());
        // back on the calendar the deleted card is gone
        cc.pause().resume();
        assertEquals(0, count(cc.get(), R.id.recy_listacalendar_attivita));
    }

    @Test
    public void missingTypeOrParticipantsShowsTheErrorsAndANewTypeCanBeAdded() {
        expPageAttivitaModifica ed = newActivityEditor();
        click(ed.findViewById(R.id.bttnAggiorna));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ed.getString(R.string.exp_checkerrors_title) + "\n" + ed.getString(R.string.exp_modattivita_tipo) + "\n"
                + ed.getString(R.string.exp_modattivita_partecipanti), shadowOf(d).getMessage().toString());
        assertFalse(ed.isFinishing());
        assertEquals(View.GONE, ed.findViewById(R.id.relativelayout_progress).getVisibility());
        assertEquals(0, Activity2.countAll(app));

        Spinner type = ed.findViewById(R.id.comboAttivitaTipo);
        pick(ed, R.id.comboAttivitaTipo, type.getAdapter().getCount() - 1);
        AlertDialog typeDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) typeDialog.findViewById(R.id.txtDescrizione)).setText("Picnic");
        click(typeDialog.findViewById(R.id.bttnAggiorna));
        assertEquals("Picnic", Codification.findByType("TIPO_ATTIVITA", app).get(0).code);
        assertEquals("Picnic", type.getSelectedItem());
        assertEquals(16, type.getAdapter().getCount());
    }

    @Test
    public void newFriendFromTheEditorUnderTheCapThenByRewardedAd() {
        app.setupAds();
        idle();
        expPageAttivitaModifica ed = newActivityEditor();
        pick(ed, R.id.comboAttivitaPartecipantiNew, 1);
        Intent toEditor = shadowOf(ed).getNextStartedActivity();
        assertNull(shadowOf(ed).getNextStartedActivity());
        expPageAmicoModifica fe = Robolectric.buildActivity(expPageAmicoModifica.class, toEditor).setup().get();
        ((EditText) fe.findViewById(R.id.txtNome)).setText("Carla");
        click(fe.findViewById(R.id.bttnCambiaFoto));
        click(fe.findViewById(R.id.bttnAggiorna));
        assertTrue(fe.isFinishing());
        shadowOf(ed).receiveResult(toEditor, shadowOf(fe).getResultCode(), shadowOf(fe).getResultIntent());
        idle();
        assertEquals(1, count(ed, R.id.recyAttivitaPartecipanti));
        assertEquals(3, ((Spinner) ed.findViewById(R.id.comboAttivitaPartecipantiNew)).getAdapter().getCount());

        // the cap (one friend) is reached: a rewarded ad adds a slot and opens the friend editor
        pick(ed, R.id.comboAttivitaPartecipantiNew, 1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ed.getString(R.string.strumento_video_profiliesauriti).replace("_NUM1_", "1").replace("_NUM2_", "1"), shadowOf(d).getMessage().toString());
        assertNull(shadowOf(ed).getNextStartedActivity());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, PrefsHelper.getOrSetInt(app, "numeroProfiliDisponibili", 1, false, 0));
        assertEquals(expPageAmicoModifica.class.getName(), shadowOf(ed).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ job 4: tips

    @Test
    public void tipsOnTheHomeAndDiaryScreensOpenWhatTheyPointAt() {
        MainActivity h = home();
        RecyclerView tips = h.findViewById(R.id.recy_mainSuggestion);
        assertEquals(6, tips.getAdapter().getItemCount());
        View first = tips.getChildAt(0);
        assertEquals(app.getString(R.string.exp_suggerimento_P00), ((TextView) first.findViewById(R.id.textView_cardsugg_desc)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.imageView_cardsugg_mainIcon).getVisibility());
        click(first.findViewById(R.id.imageButton_cardsugg));
        assertEquals(PageProfili.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        tips.scrollToPosition(5);
        idle();
        View last = tips.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("View all tips", ((TextView) last.findViewById(R.id.textView_cardsugg_desc)).getText().toString());
        click(last.findViewById(R.id.imageButton_cardsugg));
        expPageDiarioActivity diary = follow(h, expPageDiarioActivity.class);

        RecyclerView dt = diary.findViewById(R.id.recy_diario_suggerimenti);
        assertTrue(dt.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, dt.getChildAt(0).findViewById(R.id.imageView_cardsugg_mainIcon).getVisibility());
        click(dt.getChildAt(0));
        assertNotNull(shadowOf(diary).getNextStartedActivity());
    }

    @Test
    public void tipRouting() {
        MainActivity h = home();
        Object[][] cases = {
                {new int[]{-1, 0, 0, 0, 0}, PageProfili.class, null, 0},
                {new int[]{0, -1, 0, 0, 0}, expPageListaAttivita.class, null, 0},
                {new int[]{0, 0, -1, 0, 0}, expPageListaAttivita.class, null, 0},
                {new int[]{0, 0, 0, -1, 0}, expPageTestActivity.class, null, 0},
                {new int[]{0, 0, 0, 0, -1}, expPageDiarioActivity.class, null, 0},
                {new int[]{5, 0, 0, 0, 0}, expPageAmicoSummary.class, "idProfilo", 5},
                {new int[]{10005, 0, 0, 0, 0}, expPageAmicoModifica.class, "idProfilo", 5},
                {new int[]{0, 7, 0, 0, 0}, expPageAttivitaModifica.class, "idAttivita", 7},
                {new int[]{0, 0, 9, 0, 0}, expPageRegaloModifica.class, "idRegalo", 9}};
        List<SuggestionItem> items = new ArrayList<>();
        for (Object[] c : cases) {
            int[] t = (int[]) c[0];
            items.add(new SuggestionItem(0, "X", 1, "tip", t[0], t[1], t[2], t[3], t[4]));
        }
        SuggestionAdapter adapter = new SuggestionAdapter(h, 2);
        adapter.setSuggestions(items);
        for (int i = 0; i < cases.length; i++) {
            SuggestionAdapter.SuggestionViewHolder vh = adapter.onCreateViewHolder(new FrameLayout(h), 0);
            adapter.onBindViewHolder(vh, i);
            vh.itemView.performClick();
            Intent started = shadowOf(h).getNextStartedActivity();
            assertEquals(((Class<?>) cases[i][1]).getName(), started.getComponent().getClassName());
            if (cases[i][2] != null) assertEquals(cases[i][3], started.getIntExtra((String) cases[i][2], -1));
        }
    }

    private List<String> tips(SuggestionBuilder sb) {
        List<String> out = new ArrayList<>();
        for (SuggestionItem s : sb.suggestions) out.add(s.priority + ":" + s.description);
        return out;
    }

    private String tip(int id, int num) {
        return app.getString(id).replace("_NUM_", String.valueOf(num));
    }

    private void ageRows(String table, long days) {
        db.getWritableDatabase().execSQL("UPDATE " + table + " SET data_insert = ?", new Object[]{System.currentTimeMillis() - days * DAY});
    }

    private void test(int p1, int p2) {
        db.insertTestResult(new app.data.Test(0, "20240102", "2024-01-02", "X", "T", "OT", "OD", p1, p2, 50));
    }

    @Test
    public void tipsOnAnEmptyDatabaseAskForEverythingFirst() {
        SuggestionBuilder sb = new SuggestionBuilder(app, true);
        assertEquals(List.of("1:" + tip(R.string.exp_suggerimento_P00, 0), "1:" + tip(R.string.exp_suggerimento_A00, 0),
                "2:" + tip(R.string.exp_suggerimento_A00_2, 0), "1:" + tip(R.string.exp_suggerimento_D00, 0),
                "1:" + tip(R.string.exp_suggerimento_T00, 0)), tips(sb));
        assertEquals(List.of(1, 2, 1, 1), List.of(sb.profileTips, sb.accountTips, sb.dataTips, sb.trainingTips));
    }

    @Test
    public void tipCountThresholds() {
        int a = friend("ANNA", 1L), b = friend("BEA", 1L);
        for (int i = 0; i < 4; i++) activity("2099-01-01 10:00", System.currentTimeMillis() + DAY);
        for (int i = 0; i < 9; i++) db.insertDiary(new DiaryEntry(0, 1, 0L, "2024-01-01", "t", "n"));
        for (int i = 0; i < 4; i++) test(a, b);
        List<String> t = tips(new SuggestionBuilder(app, true));
        assertTrue(t.toString(), t.containsAll(List.of("2:" + tip(R.string.exp_suggerimento_P00_1, 2), "2:" + tip(R.string.exp_suggerimento_A00_1, 4),
                "2:" + tip(R.string.exp_suggerimento_A00_3, 4), "2:" + tip(R.string.exp_suggerimento_D00_1, 9), "2:" + tip(R.string.exp_suggerimento_T00_1, 4))));

        friend("CARLA", 1L);
        activity("2099-01-01 10:00", System.currentTimeMillis() + DAY);
        db.insertDiary(new DiaryEntry(0, 1, 0L, "2024-01-01", "t", "n"));
        test(a, b);
        SuggestionBuilder sb = new SuggestionBuilder(app, true);
        // at the limits only the per-friend tips are left: no friend has an activity, CARLA no test
        assertEquals(List.of(0, 3, 0, 1), List.of(sb.profileTips, sb.accountTips, sb.dataTips, sb.trainingTips));
    }

    @Test
    public void tipsAboutTimeAndFriendsPointAtTheirTarget() {
        int me = (int) db.insertProfile(new Profile(0, "ME", 1, 0L, "", true), app);
        int anna = friend("ANNA", 0L);
        activity("2020-01-01 10:00", 1L);
        db.insertDiary(new DiaryEntry(0, 1, 0L, "2020-01-01", "t", "n"));
        test(me, me);
        String[] tables = {"TB_Dati_Profili", "TB_Exp_Attivita", "TB_Exp_Diario", "TB_Dati_Test"};
        for (String table : tables) ageRows(table, table.endsWith("Profili") ? 29 : 9);
        for (SuggestionItem s : new SuggestionBuilder(app, true).suggestions) assertTrue(s.description, s.priority < 4);

        for (String table : tables) ageRows(table, table.endsWith("Profili") ? 31 : 11);
        SuggestionBuilder sb = new SuggestionBuilder(app, true);
        List<String> t = tips(sb);
        for (int id : new int[]{R.string.exp_suggerimento_P01, R.string.exp_suggerimento_A01, R.string.exp_suggerimento_D01, R.string.exp_suggerimento_T01})
            assertTrue(t.toString(), t.contains("4:" + app.getString(id)));
        // missing birthdays (own profile too) open the profile editor (id + 10000); A02 and T02 the summary
        List<Integer> targets = new ArrayList<>();
        for (SuggestionItem s : sb.suggestions) if (s.priority == 3) targets.add(s.profileId);
        assertEquals(List.of(anna + 10000, me + 10000, anna, anna), targets);
        // T00_1, T01 and T02 count as training tips, not as diary or activity tips
        assertEquals(List.of(4, 4, 2, 3), List.of(sb.profileTips, sb.accountTips, sb.dataTips, sb.trainingTips));
    }
}
