/*
 * Round-trip tests of the SQLite layer under Robolectric: each test writes rows through a
 * DatabaseHelper and reads them back through the model classes' static queries, which take the
 * application context rather than the helper. A new helper is opened before every test and closed
 * after it, and the count assertions assume every test starts from empty tables. The profile and
 * result helpers fill every field but the few a test varies, so the assertions can name fixed
 * values such as image 7 or outcome title "OT".
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The SQLite data layer: rows written by DatabaseHelper come back through the models' own queries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerTest {

    /**
     * Application context shared by the helper and every static model query.
     */
    private Context ctx;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(ctx);
    }

    @After
    public void tearDown() {
        // Closed after every test, so each setUp works on its own open helper.
        db.close();
    }

    /**
     * Inserts a profile with image 7, a fixed birth timestamp and matching date text; me marks the
     * owner profile, and the returned row id is narrowed to int.
     */
    private int profile(String name, boolean me) {
        return (int) db.insertProfile(new Profile(0, name, 7, 946684800000L, "2000-01-01", me), ctx);
    }

    /**
     * Inserts a result dated 2024-01-02 with title "T", outcome title "OT" and outcome description
     * "OD"; p1 and p2 are the two profile ids.
     */
    private void result(String type, int p1, int p2, int score) {
        db.insertTestResult(new app.data.Test(0, "20240102", "2024-01-02", type, "T", "OT", "OD", p1, p2, score));
    }

    @Test
    public void profileSavedIsReadBackAndUpdated() {
        // The owner is saved first, so its id differs from ANNA's and the owner lookup below
        // cannot pass by accident.
        int me = profile("ME", true);
        int id = profile("ANNA", false);
        Profile p = Profile.getProfileById(id, ctx).get(0);
        assertEquals("ANNA", p.name);
        assertEquals(7, p.imageNumber);
        assertEquals(946684800000L, (long) p.birthTimestamp);
        assertEquals("2000-01-01", p.birthDateText);
        assertFalse(p.isMe);
        assertEquals(me, Profile.getMyProfile(ctx).profileId);
        // Only ANNA counts: the owner profile is left out of the count of others.
        assertEquals(1, Profile.countOtherProfiles(ctx));
        // The name check ignores case: lowercase anna collides with the stored ANNA.
        assertFalse(Profile.isProfileNameFree("anna", ctx));
        assertTrue(Profile.isProfileNameFree("BEA", ctx));

        // The update is keyed by id; a zero timestamp and empty date text make BEA the one profile
        // without a birth date, since ME keeps hers.
        db.updateProfile(new Profile(id, "BEA", 3, 0L, "", false));
        p = Profile.getProfileById(id, ctx).get(0);
        assertEquals("BEA", p.name);
        assertEquals(3, p.imageNumber);
        assertEquals(1, Profile.getProfilesWithoutBirthDate(ctx).size());
    }

    @Test
    public void participantLinksActivityAndProfile() {
        int anna = profile("ANNA", false);
        profile("ZOE", false);
        int bea = profile("BEA", false); // ids differ from the activity ids, so a swap shows
        // Two activities, so a participation filed under the wrong activity would leak into the
        // other's list.
        int other = (int) db.insertActivity(new FriendActivity(0, "x", "", 1L, "2000-01-01 10:00", "", "", ""));
        int act = (int) db.insertActivity(new FriendActivity(0, "Cinema", "", 2L, "2000-01-02 20:30", "", "N", "n"));
        // the screens build it as (0, activityId, profileId)
        db.insertParticipant(new Participation(0, act, bea));
        db.insertParticipant(new Participation(0, other, anna));

        // loadProfiles joins participations to profiles for one activity: only BEA is linked to
        // act, ANNA only to other.
        ArrayList<Profile> people = Participation.loadProfiles(act, ctx);
        assertEquals(1, people.size());
        assertEquals(bea, people.get(0).profileId);
        assertEquals("BEA", people.get(0).name);
        ArrayList<FriendActivity> acts = FriendActivity.findByProfile(bea, ctx);
        assertEquals(1, acts.size());
        assertEquals("Cinema", acts.get(0).type);
        // The 2000 date lies in the past, so it counts once; the last date comes back as the
        // stored text.
        assertEquals(1, FriendActivity.countPastForProfile(bea, ctx));
        assertEquals("2000-01-02 20:30", FriendActivity.getLastDateForProfile(bea, ctx));

        // Deletion by activity id leaves the other activity's participant in place.
        db.deleteParticipants(act);
        assertTrue(Participation.loadProfiles(act, ctx).isEmpty());
        assertEquals(1, Participation.loadProfiles(other, ctx).size());
    }

    @Test
    public void activityGiftAndDiaryRoundTrip() {
        // The update overwrites every column, and findByDate finds "2024-03-05 12:00" from the day
        // alone, so matching is on the date part of the text.
        int act = (int) db.insertActivity(new FriendActivity(0, "Cena", "s", 5L, "2024-03-04 19:00", "ok", "Y", "note"));
        db.updateActivity(new FriendActivity(act, "Pranzo", "s2", 6L, "2024-03-05 12:00", "done", "N", "n2"));
        FriendActivity a = FriendActivity.findByDate("2024-03-05", ctx).get(0);
        assertEquals(act, a.activityId);
        assertEquals("Pranzo", a.type);
        assertEquals("s2", a.subtype);
        assertEquals(6L, (long) a.timestamp);
        assertEquals("done", a.status);
        assertEquals("N", a.notification);
        assertEquals("n2", a.notes);

        // Profile id 4 has no profile row; the gift queries here do not need one.
        int gift = (int) db.insertGift(new Gift(0, 4, "Libro", "giallo", 9L, "2024-03-04", "1"));
        Gift g = Gift.findById(gift, ctx).get(0);
        assertEquals(4, g.profileId);
        assertEquals("Libro", g.type);
        assertEquals("giallo", g.description);
        assertEquals(9L, (long) g.timestamp);
        assertEquals("1", g.notice);
        db.updateGift(new Gift(gift, 4, "Fiori", "rose", 9L, "2024-03-06", "0"));
        assertEquals("Fiori", Gift.findByDate("2024-03-06", ctx).get(0).type);
        // The per-date count reflects the date set by the update, not the inserted one.
        assertEquals("2024-03-06", Gift.countByDate(ctx).get(0).date);
        assertEquals(1, Gift.findByProfile(4, ctx).size());

        // The arguments are id, mood, timestamp, date text, title and notes, as the field checks
        // below confirm.
        int page = (int) db.insertDiary(new DiaryEntry(0, 12, 8L, "2024-03-04", "Titolo", "Testo"));
        DiaryEntry d = DiaryEntry.findById(page, ctx).get(0);
        assertEquals(12, (int) d.mood);
        assertEquals(8L, (long) d.date);
        assertEquals("2024-03-04", d.dateString);
        assertEquals("Titolo", d.title);
        assertEquals("Testo", d.notes);
        db.updateDiary(new DiaryEntry(page, 3, 8L, "2024-03-09", "T2", "N2"));
        assertEquals(3, (int) DiaryEntry.findByDate("2024-03-09", ctx).get(0).mood);
        // With a limit of 5, the one entry dated before 2024-12-31 comes back.
        assertEquals(1, DiaryEntry.findRecentBefore("2024-12-31", 5, ctx).size());
    }

    @Test
    public void testResultsQueriesFilterAndOrder() {
        // Profile 1 is in three of the four rows: bff with scores 40 and 90 (in the 90 row as
        // second profile) and carattere with 100.
        result("bff", 1, 2, 40);
        result("bff", 3, 1, 90);
        result("carattere", 1, 2, 100);
        result("bff", 2, 3, 70);

        // Both slots are matched for profile 1, and the 90 row, inserted after the 40 one, is
        // returned first.
        ArrayList<app.data.Test> bff = app.data.Test.getTestsForProfileByType(1, "bff", ctx);
        assertEquals(2, bff.size());
        assertEquals(90, bff.get(0).score);
        assertEquals(3, bff.get(0).profile1Id);
        assertEquals("OT", bff.get(0).outcomeTitle);
        assertEquals(40, bff.get(1).score);
        assertEquals(3, app.data.Test.countTestsForProfile(1, ctx));
        // The maximum spans every type, so carattere's 100 wins; countTests counts all four rows,
        // including the one without profile 1.
        assertEquals(100, app.data.Test.getMaxScoreForProfile(1, ctx));
        assertEquals(4, app.data.Test.countTests(ctx));
    }

    @Test
    public void customTestQuestionsAndCodesRoundTrip() {
        // One question is filed under t and one under t + 1, so the lookup by t must return
        // exactly the first.
        int t = (int) db.insertCustomTest(new CustomTest(0, "2P", "Titolo", "Desc", 0));
        db.insertTestQuestion(new CostQuestion(0, t, "Ti piace il mare?"));
        db.insertTestQuestion(new CostQuestion(0, t + 1, "altro"));
        // Type, title, description and image id are all changed in place under the same id.
        db.updateCustomTest(new CustomTest(t, "1P", "Nuovo", "D2", 2));
        CustomTest c = CustomTest.findById(t, ctx);
        assertEquals("1P", c.type);
        assertEquals("Nuovo", c.title);
        assertEquals("D2", c.description);
        assertEquals(2, (int) c.imageId);
        ArrayList<CostQuestion> qs = CostQuestion.findByTestId(t, ctx);
        assertEquals(1, qs.size());
        assertEquals("Ti piace il mare?", qs.get(0).description);

        // Two code types, so deleting by type can be shown to leave the other type's rows alone.
        db.insertCoding(new Codification(0, "TIPO_REGALO", "Viaggio", "d", "s"));
        db.insertCoding(new Codification(0, "TIPO_ATTIVITA", "Sport", "", ""));
        Codification cod = Codification.findByType("TIPO_REGALO", ctx).get(0);
        assertEquals("Viaggio", cod.code);
        assertEquals("d", cod.defaultCode);
        assertEquals("s", cod.subCode);
        db.deleteCoding("TIPO_REGALO");
        assertTrue(Codification.findByType("TIPO_REGALO", ctx).isEmpty());
        assertEquals(1, Codification.findByType("TIPO_ATTIVITA", ctx).size());
    }
}
