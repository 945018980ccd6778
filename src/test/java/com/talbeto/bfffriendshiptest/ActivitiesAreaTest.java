package com.talbeto.bfffriendshiptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.data.Activity2;
import app.data.DatabaseHelper;
import app.data.DiaryEntry;
import app.data.Profile;
import app.data.SuggestionBuilder;
import app.data.SuggestionItem;

/** Area 3: calendar, activity editor and tips, run through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesAreaTest {

    private static final long DAY = 86400000L;
    private Context ctx;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(ctx);
    }

    private int profile(String name, long birth) {
        return (int) db.insertProfile(new Profile(0, name, 3, birth, "", false), ctx);
    }

    private int activity(long when, String dateString) {
        return (int) db.insertActivity(new Activity2(0, "Sport", "", when, dateString, "OPEN", "false", ""));
    }

    private void ageRows(String table, long days) {
        db.getWritableDatabase().execSQL("UPDATE " + table + " SET data_insert = ?", new Object[]{System.currentTimeMillis() - days * DAY});
    }

    private static List<String> tips(SuggestionBuilder sb) {
        List<String> out = new ArrayList<>();
        for (SuggestionItem s : sb.suggestions) out.add(s.priority + ":" + s.description);
        return out;
    }

    private String str(int id, String num) {
        return ctx.getString(id).replace("_NUM_", num);
    }

    @Test
    public void probe() {
        db.insertProfile(new Profile(0, "ME", 1, 1L, "", true), ctx);
        MainActivity home = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        home.bttnAttivita_Click(null);
        android.content.Intent i = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        expPageListaAttivita cal = org.robolectric.Robolectric.buildActivity(expPageListaAttivita.class, i).setup().get();
        cal.findViewById(R.id.button_listacalendar_newAttivita).performClick();
        i = org.robolectric.Shadows.shadowOf(cal).getNextStartedActivity();
        expPageAttivitaModifica ed = org.robolectric.Robolectric.buildActivity(expPageAttivitaModifica.class, i).setup().get();
        android.widget.Spinner sp = ed.findViewById(R.id.comboAttivitaPartecipantiNew);
        final android.widget.AdapterView.OnItemSelectedListener orig = sp.getOnItemSelectedListener();
        sp.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> p, android.view.View v, int pos, long id) { new Throwable("SEL " + pos).printStackTrace(System.out); orig.onItemSelected(p, v, pos, id); }
            public void onNothingSelected(android.widget.AdapterView<?> p) {}
        });
        sp.setSelection(1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        int n = 0; android.content.Intent x, last = null;
        while ((x = org.robolectric.Shadows.shadowOf(ed).getNextStartedActivity()) != null) { n++; last = x; }
        System.out.println("STARTED " + n);
    }

    @Test
    public void tipsOnAnEmptyDatabaseAskForEverythingFirst() {
        SuggestionBuilder sb = new SuggestionBuilder(ctx, true);
        assertEquals(List.of("1:" + str(R.string.exp_suggerimento_P00, ""), "1:" + str(R.string.exp_suggerimento_A00, ""),
                "2:" + str(R.string.exp_suggerimento_A00_2, ""), "1:" + str(R.string.exp_suggerimento_D00, ""),
                "1:" + str(R.string.exp_suggerimento_T00, "")), tips(sb));
        assertEquals(1, sb.profileTips);
        assertEquals(2, sb.accountTips);
        assertEquals(1, sb.dataTips);
        assertEquals(1, sb.trainingTips);
        // each tip points at its own list
        assertEquals(-1, sb.suggestions.get(0).profileId);
        assertEquals(-1, sb.suggestions.get(1).activityId);
        assertEquals(-1, sb.suggestions.get(3).diaryId);
        assertEquals(-1, sb.suggestions.get(4).testId);
    }

    @Test
    public void tipCountThresholds() {
        int a = profile("ANNA", 1L), b = profile("BEA", 1L);
        for (int i = 0; i < 4; i++) activity(System.currentTimeMillis() + DAY, "2099-01-01 10:00");
        for (int i = 0; i < 9; i++) db.insertDiary(new DiaryEntry(0, 1, 0L, "2024-01-01", "t", "n"));
        for (int i = 0; i < 4; i++) db.insertTestResult(new app.data.Test(0, "20240102", "2024-01-02", "X", "T", "OT", "OD", a, b, 50));
        List<String> t = tips(new SuggestionBuilder(ctx, true));
        assertTrue(t.toString(), t.contains("2:" + str(R.string.exp_suggerimento_P00_1, "2")));
        assertTrue(t.contains("2:" + str(R.string.exp_suggerimento_A00_1, "4")));
        assertTrue(t.contains("2:" + str(R.string.exp_suggerimento_A00_3, "4")));
        assertTrue(t.contains("2:" + str(R.string.exp_suggerimento_D00_1, "9")));
        assertTrue(t.contains("2:" + str(R.string.exp_suggerimento_T00_1, "4")));

        profile("CARLA", 1L);
        activity(System.currentTimeMillis() + DAY, "2099-01-01 10:00");
        db.insertDiary(new DiaryEntry(0, 1, 0L, "2024-01-01", "t", "n"));
        db.insertTestResult(new app.data.Test(0, "20240102", "2024-01-02", "X", "T", "OT", "OD", a, b, 50));
        SuggestionBuilder sb = new SuggestionBuilder(ctx, true);
        // at the limits only the per-friend tips are left: no friend has an activity, CARLA no test
        assertEquals(0, sb.profileTips + sb.dataTips);
        assertEquals(3, sb.accountTips);
        assertEquals(1, sb.trainingTips);
    }

    @Test
    public void tipsAboutTimeAndFriendsPointAtTheirTarget() {
        int me = (int) db.insertProfile(new Profile(0, "ME", 1, 0L, "", true), ctx);
        int anna = profile("ANNA", 0L);
        activity(1L, "2020-01-01 10:00");
        db.insertDiary(new DiaryEntry(0, 1, 0L, "2020-01-01", "t", "n"));
        db.insertTestResult(new app.data.Test(0, "20240102", "2024-01-02", "X", "T", "OT", "OD", me, me, 50));
        ageRows("TB_Dati_Profili", 29);
        ageRows("TB_Exp_Attivita", 9);
        ageRows("TB_Exp_Diario", 9);
        ageRows("TB_Dati_Test", 9);
        SuggestionBuilder sb = new SuggestionBuilder(ctx, true);
        for (SuggestionItem s : sb.suggestions) assertTrue(s.description, s.priority < 4);

        ageRows("TB_Dati_Profili", 31);
        ageRows("TB_Exp_Attivita", 11);
        ageRows("TB_Exp_Diario", 11);
        ageRows("TB_Dati_Test", 11);
        sb = new SuggestionBuilder(ctx, true);
        List<String> t = tips(sb);
        for (int id : new int[]{R.string.exp_suggerimento_P01, R.string.exp_suggerimento_A01, R.string.exp_suggerimento_D01, R.string.exp_suggerimento_T01})
            assertTrue(t.toString(), t.contains("4:" + ctx.getString(id)));
        // both birthdays missing (own profile too): they open the profile editor (id + 10000)
        List<Integer> targets = new ArrayList<>();
        for (SuggestionItem s : sb.suggestions) if (s.priority == 3) targets.add(s.profileId);
        assertEquals(List.of(anna + 10000, me + 10000, anna, anna), targets);
        // T01 and T02 count as training tips (T00_1 too), not as diary or activity tips
        assertEquals(3, sb.trainingTips);
        assertEquals(4, sb.accountTips);
        assertEquals(2, sb.dataTips);
    }
}
