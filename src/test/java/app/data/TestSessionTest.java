/*
 * Checks, under Robolectric with the app's real strings and drawables, how TestSession builds the
 * question list for each test type and how buildResult scores the answers. Every session pairs Ann
 * (id 4) as first player with Bob (id 5) as second; answers are appended as Toggle objects in
 * question order. Built-in tests may add one or two bonus steps to the raw count, so their scores
 * are checked through assertBonus, while custom tests are checked for exact scores.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talbeto.bfffriendshiptest.MainActivity;
import com.talbeto.bfffriendshiptest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

/** Questions and scoring of every test type (TestSession.loadQuestions and buildResult). */
@RunWith(RobolectricTestRunner.class)
public class TestSessionTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Profile ann = new Profile(4, "Ann", 7, 0L, "", false);
    private final Profile bob = new Profile(5, "Bob", 9, 0L, "", false);

    /**
     * Ann is always the first player and Bob the second; custom is null for every built-in type
     * here.
     */
    private TestSession session(TestType type, CustomTest custom) {
        return new TestSession(type, ann, bob, custom, ctx);
    }

    /** Answers in blocks of n: block k is all true when the k-th flag is set. */
    private static TestResult answer(TestSession s, int n, boolean... blocks) {
        // Example: n = 10 with flags true, false appends ten true toggles, then ten false ones,
        // twenty answers in all.
        for (boolean b : blocks) for (int k = 0; k < n; k++) { Toggle t = new Toggle(); t.enabled = b; s.answers.add(t); }
        return s.buildResult();
    }

    private static void assertBonus(int raw, int cap, int step, int score) {
        // Accepts the raw count plus one or plus two, each capped, times the step. Example: raw 5,
        // cap 10, step 10 accepts 60 or 70; raw 10 clamps both to 100.
        assertTrue("score " + score, score == Math.min(raw + 1, cap) * step || score == Math.min(raw + 2, cap) * step);
    }

    @Test
    public void builtInTestsBuildTheirQuestionBlocks() {
        // Expected question counts, aligned index by index with the types below.
        int[] sizes = {10, 20, 40, 20, 20};
        TestType[] types = {TestType.bff, TestType.carattere, TestType.cognitivo, TestType.psicologico, TestType.emotivo};
        for (int t = 0; t < types.length; t++) {
            TestSession s = session(types[t], null);
            assertEquals(sizes[t], s.questions.size());
            // Every type but bff is a two-player test.
            assertEquals(types[t] != TestType.bff, s.twoPlayer);
            HashSet<String> distinct = new HashSet<>();
            for (int i = 0; i < s.questions.size(); i++) {
                Question q = s.questions.get(i);
                assertNotEquals(q.imageName, 0, AppUtils.getDrawableId(q.imageName, ctx));
                // Two-player turns alternate by blocks of ten: questions 0-9 are first turn, 10-19
                // second, 20-29 first again; bff is first turn throughout.
                assertEquals(types[t] == TestType.bff || (i / 10) % 2 == 0, q.firstTurn);
                // Each block repeats the texts of the block ten places back, and the first ten
                // texts are all different.
                if (i >= 10) assertEquals(s.questions.get(i - 10).text, q.text);
                if (i < 10) distinct.add(q.text);
            }
            assertEquals(10, distinct.size());
        }
        // The bff template's _XXX_ placeholder is filled with the second player's name.
        assertEquals(ctx.getString(R.string.bft_frase_1).replace("_XXX_", "Bob"), session(TestType.bff, null).questions.get(0).text);
        assertTrue(session(TestType.psicologico, null).questions.get(0).imageName.startsWith("forma_"));
        assertTrue(session(TestType.psicologico, null).questions.get(0).text.startsWith(ctx.getString(R.string.test_inchiostro_domanda) + " "));
        assertTrue(session(TestType.emotivo, null).questions.get(0).imageName.startsWith("emozione_"));
    }

    @Test
    public void bffCountsTrueAnswersPlusBonusIntoFourBands() {
        int[] titles = {R.string.bff_esito_1_titolo, R.string.bff_esito_2_titolo, R.string.bff_esito_3_titolo, R.string.bff_esito_4_titolo};
        for (int yes = 0; yes <= 10; yes++) {
            boolean[] a = new boolean[10];
            for (int k = 0; k < yes; k++) a[k] = true;
            TestResult r = answer(session(TestType.bff, null), 1, a);
            assertBonus(yes, 10, 10, r.score);
            // p is the score in tens, picking a band: below 3 title 1, 3-4 title 2, 5-6 title 3, 7
            // and up title 4. Example: 4 yes plus a bonus of 1 scores 50, p is 5, title 3.
            int p = r.score / 10;
            assertEquals(ctx.getString(titles[p < 3 ? 0 : p < 5 ? 1 : p < 7 ? 2 : 3]), r.outcomeTitle);
            assertEquals("bff", r.type);
            assertEquals("test_bff", r.imageName);
            // Player ids and images are copied into the result from the session's profiles.
            assertEquals(bob.profileId, r.profile2Id);
            assertEquals(ann.imageNumber, r.profile1Image);
        }
    }

    @Test
    public void twoBlockTestsCompareEachAnswerWithItsCopy() {
        for (TestType t : new TestType[]{TestType.carattere, TestType.psicologico, TestType.emotivo}) {
            // Matching blocks score every answer, opposite blocks none, before the bonus.
            assertBonus(10, 10, 10, answer(session(t, null), 10, true, true).score);
            assertBonus(0, 10, 10, answer(session(t, null), 10, true, false).score);
            TestSession s = session(t, null);
            // Blocks of five: answers 0-4 true match 10-14 true, answers 5-9 false differ from
            // 15-19 true, so the raw count is 5.
            answer(s, 5, true, false, true, true);
            TestResult r = s.buildResult();
            assertBonus(5, 10, 10, r.score);
            assertEquals(t.toString(), r.type);
            // The description is the completed template with the score followed by a percent sign.
            assertEquals(ctx.getString(R.string.eti_test_completato).replace("_XXX_", r.score + "%"), r.outcomeDescription);
        }
    }

    @Test
    public void cognitivoPairsBlockTwoWithThreeAndOneWithFour() {
        // Four blocks of ten: block 1 is compared with block 4 and block 2 with block 3. True,
        // false, false, true gives 20 matches, at step 5 that caps at 100; true, true, false,
        // false gives 0; true, false, true, true gives 10.
        assertBonus(20, 20, 5, answer(session(TestType.cognitivo, null), 10, true, false, false, true).score);
        assertBonus(0, 20, 5, answer(session(TestType.cognitivo, null), 10, true, true, false, false).score);
        assertBonus(10, 20, 5, answer(session(TestType.cognitivo, null), 10, true, false, true, true).score);
    }

    @Test
    public void customTestsScoreMatchesOrTrueAnswersWithoutBonus() {
        Robolectric.buildActivity(MainActivity.class).setup();
        DatabaseHelper db = new DatabaseHelper(ctx);
        int two = (int) db.insertCustomTest(new CustomTest(0, "2P", "Trip", "d", 0));
        int one = (int) db.insertCustomTest(new CustomTest(0, "1P", "Solo", "d", 0));
        for (String q : new String[]{"a", "b", "c", "d"}) db.insertTestQuestion(new CostQuestion(0, two, q));
        for (String q : new String[]{"x", "y", "z"}) db.insertTestQuestion(new CostQuestion(0, one, q));

        TestSession s = session(TestType.custom, CustomTest.findById(two, ctx));
        // A two-player custom test lists its four questions twice; the second copy starts at index
        // 4 with the two-player image.
        assertEquals(8, s.questions.size());
        assertEquals("a", s.questions.get(4).text);
        assertEquals("exp_test_custom_2p", s.questions.get(4).imageName);
        // Answers 0-3 (true, false, true, true) against 4-7 (true, true, true, false) match at 0
        // and 2: 2 of 4 gives exactly 50, with no bonus.
        TestResult r = answer(s, 1, true, false, true, true, true, true, true, false);
        assertEquals(50, r.score);
        // The type is "custom" followed by the test's own type code.
        assertEquals("custom 2P", r.type);
        assertEquals("Trip", r.title);

        s = session(TestType.custom, CustomTest.findById(one, ctx));
        assertEquals(3, s.questions.size());
        r = answer(s, 1, true, false, true);
        // One-player custom tests count true answers: 2 of 3 gives 66, the fraction truncated.
        assertEquals(66, r.score);
        assertEquals("custom 1P", r.type);
        assertEquals("exp_test_custom_1p", r.imageName);
    }
}
