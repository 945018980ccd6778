/*
 * Builds one affinity test between two profiles. The constructor stores the type, the people and
 * an optional custom test, then loadQuestions fills questions and sets title and twoPlayer for
 * that type. For two-player types the same statements appear twice, first flagged true and then
 * false, so answer i and answer i plus half the list refer to the same statement. buildResult
 * reads answers by position, counts matching or enabled answers, adds 1 or 2 random points for the
 * built-in types, caps and scales the count to a percentage, and copies both profiles into a
 * TestResult.
 */
package app.data;

import android.content.Context;

import com.talbeto.bfffriendshiptest.MainActivity;
import com.talbeto.bfffriendshiptest.R;

import java.util.ArrayList;

/**Contiene una sessione di un test - Può essere bff, caratteriale, cognitivo, emotivo, psicologico o custom (con impostazioni)*/
public class TestSession {

    /**
     * Read only for the custom type; loadQuestions accepts null, but buildResult reads its title.
     */
    private CustomTest customTest;
    //type e customTest determinano questi campi
    public String title;
    /**
     * Set by loadQuestions: false for bff, true for the other built-in types, and taken from
     * customTest.type for custom; buildResult uses it to split the custom answers in half.
     */
    public boolean twoPlayer;
    /**
     * Used for every string lookup in loadQuestions and buildResult.
     */
    Context context;

    public TestType type;
    /**
     * Replaced with a new list on each loadQuestions call.
     */
    public ArrayList<Question> questions;
    /**
     * Starts empty; buildResult reads entries by index, so the list must line up with questions
     * and hold at least as many entries as the chosen type reads.
     */
    public ArrayList<Toggle> answers;
    /**
     * Both profiles must be non-null: buildResult copies id, image number and name from each, and
     * the bff questions insert secondPerson's name.
     */
    public Profile firstPerson;
    public Profile secondPerson;

    public TestSession(TestType testType, Profile firstPerson, Profile secondPerson, CustomTest customTest, Context context){
        this.context = context;
        this.type = testType;
        this.firstPerson = firstPerson;
        this.secondPerson = secondPerson;
        this.answers = new ArrayList<>();
        this.customTest = customTest;
        // Runs last because it reads type, secondPerson, customTest and context, which must
        // already be assigned.
        loadQuestions();
    }

    /**Costruisce l'oggetto TestResult che rappresenta l'esito del test*/
    public TestResult buildResult(){
        TestResult result = new TestResult();
        int points = 0;
        int questionNum = 0;
        String description, title;

        switch(type){

            case bff:
                //il punteggio lo do in base al numero di risposte vere
                result.imageName = "test_bff";
                result.title = context.getString(R.string.affinita_completa_titolo);
                // The first ten answers are read, and each enabled one scores a point.
                if (answers.get(0).enabled) points++;
                if (answers.get(1).enabled) points++;
                if (answers.get(2).enabled) points++;
                if (answers.get(3).enabled) points++;
                if (answers.get(4).enabled) points++;
                if (answers.get(5).enabled) points++;
                if (answers.get(6).enabled) points++;
                if (answers.get(7).enabled) points++;
                if (answers.get(8).enabled) points++;
                if (answers.get(9).enabled) points++;
                // randomInt(1,3) adds 1 or 2, then the total is capped at 10; for example, 6
                // enabled answers plus 2 gives 8, which falls in the fourth band and is stored as
                // 80.
                points += AppUtils.randomInt(1,3);
                if (points>10){
                    points = 10;
                }
                // The bands are below 3, 3 to 4, 5 to 6 and 7 or more; the random bonus keeps
                // points at 1 or above.
                if (points<3){
                    description = context.getString(R.string.bff_esito_1_descrizione);
                    title = context.getString(R.string.bff_esito_1_titolo);
                } else if (points>=3 && points<5){
                    description = context.getString(R.string.bff_esito_2_descrizione);
                    title = context.getString(R.string.bff_esito_2_titolo);
                } else if (points>=5 && points<7){
                    description = context.getString(R.string.bff_esito_3_descrizione);
                    title = context.getString(R.string.bff_esito_3_titolo);
                } else{
                    description = context.getString(R.string.bff_esito_4_descrizione);
                    title = context.getString(R.string.bff_esito_4_titolo);
                }
                // Scaling comes after the band is chosen, so the bands work on the raw 0 to 10
                // count.
                points = points * 10;
                break;

            case carattere:
                result.imageName = "test_carattere";
                result.title = context.getString(R.string.affinita_caratteriale_titolo);
                // Answer i is paired with answer i+10, which refers to the same statement in the
                // second block; each agreement is a point, so 7 matches plus 1 random point is
                // shown as 80%.
                if (answers.get(0).enabled == answers.get(10).enabled) points++;
                if (answers.get(1).enabled == answers.get(11).enabled) points++;
                if (answers.get(2).enabled == answers.get(12).enabled) points++;
                if (answers.get(3).enabled == answers.get(13).enabled) points++;
                if (answers.get(4).enabled == answers.get(14).enabled) points++;
                if (answers.get(5).enabled == answers.get(15).enabled) points++;
                if (answers.get(6).enabled == answers.get(16).enabled) points++;
                if (answers.get(7).enabled == answers.get(17).enabled) points++;
                if (answers.get(8).enabled == answers.get(18).enabled) points++;
                if (answers.get(9).enabled == answers.get(19).enabled) points++;
                points += AppUtils.randomInt(1,3);
                if (points>10){
                    points = 10;
                }
                points  = points * 10;
                // The template's _XXX_ is replaced by the percentage text, such as "80%".
                description = context.getString(R.string.eti_test_completato).replace("_XXX_", String.valueOf(points) + "%" );
                title = context.getString(R.string.affinita_caratteriale_titolo);
                break;

            case cognitivo:
                //4 gruppi da 10 domande
                result.imageName = "test_cognitivo";
                result.title = context.getString(R.string.affinita_conoscitiva_titolo);
                // The four blocks of ten repeat the same statements: block two (10 to 19) is
                // compared with block three (20 to 29), and block one (0 to 9) with block four (30
                // to 39), for up to 20 matches.
                if (answers.get(10).enabled == answers.get(20).enabled) points++;
                if (answers.get(11).enabled == answers.get(21).enabled) points++;
                if (answers.get(12).enabled == answers.get(22).enabled) points++;
                if (answers.get(13).enabled == answers.get(23).enabled) points++;
                if (answers.get(14).enabled == answers.get(24).enabled) points++;
                if (answers.get(15).enabled == answers.get(25).enabled) points++;
                if (answers.get(16).enabled == answers.get(26).enabled) points++;
                if (answers.get(17).enabled == answers.get(27).enabled) points++;
                if (answers.get(18).enabled == answers.get(28).enabled) points++;
                if (answers.get(19).enabled == answers.get(29).enabled) points++;

                if (answers.get(0).enabled == answers.get(30).enabled) points++;
                if (answers.get(1).enabled == answers.get(31).enabled) points++;
                if (answers.get(2).enabled == answers.get(32).enabled) points++;
                if (answers.get(3).enabled == answers.get(33).enabled) points++;
                if (answers.get(4).enabled == answers.get(34).enabled) points++;
                if (answers.get(5).enabled == answers.get(35).enabled) points++;
                if (answers.get(6).enabled == answers.get(36).enabled) points++;
                if (answers.get(7).enabled == answers.get(37).enabled) points++;
                if (answers.get(8).enabled == answers.get(38).enabled) points++;
                if (answers.get(9).enabled == answers.get(39).enabled) points++;

                points += AppUtils.randomInt(1,3);
                // The count is capped at 20 and then scaled to a percentage, multiplying first so
                // the integer division stays exact: 15 matches plus 2 gives 17, and 17*100/20 is
                // 85.
                if (points>20){
                    points = 20;
                }
                points  = (points * 100) / 20 ;
                description = context.getString(R.string.eti_test_completato).replace("_XXX_", String.valueOf(points) + "%" );
                title = context.getString(R.string.affinita_conoscitiva_titolo);
                break;

            case psicologico:
                result.imageName = "test_psicologico";
                result.title = context.getString(R.string.affinita_psicologica_titolo);
                // Scored like carattere: ten pairs i and i+10, plus 1 or 2 random points, capped
                // at 10, then times 10.
                if (answers.get(0).enabled == answers.get(10).enabled) points++;
                if (answers.get(1).enabled == answers.get(11).enabled) points++;
                if (answers.get(2).enabled == answers.get(12).enabled) points++;
                if (answers.get(3).enabled == answers.get(13).enabled) points++;
                if (answers.get(4).enabled == answers.get(14).enabled) points++;
                if (answers.get(5).enabled == answers.get(15).enabled) points++;
                if (answers.get(6).enabled == answers.get(16).enabled) points++;
                if (answers.get(7).enabled == answers.get(17).enabled) points++;
                if (answers.get(8).enabled == answers.get(18).enabled) points++;
                if (answers.get(9).enabled == answers.get(19).enabled) points++;
                points += AppUtils.randomInt(1,3);
                if (points>10){
                    points = 10;
                }
                points  = points * 10;
                description = context.getString(R.string.eti_test_completato).replace("_XXX_", String.valueOf(points) + "%" );
                title = context.getString(R.string.affinita_psicologica_titolo);
                break;

            case emotivo:
                result.imageName = "test_emotivo";
                result.title = context.getString(R.string.affinita_emotiva_titolo);
                // Same pairing, bonus, cap and scaling as carattere and psicologico.
                if (answers.get(0).enabled == answers.get(10).enabled) points++;
                if (answers.get(1).enabled == answers.get(11).enabled) points++;
                if (answers.get(2).enabled == answers.get(12).enabled) points++;
                if (answers.get(3).enabled == answers.get(13).enabled) points++;
                if (answers.get(4).enabled == answers.get(14).enabled) points++;
                if (answers.get(5).enabled == answers.get(15).enabled) points++;
                if (answers.get(6).enabled == answers.get(16).enabled) points++;
                if (answers.get(7).enabled == answers.get(17).enabled) points++;
                if (answers.get(8).enabled == answers.get(18).enabled) points++;
                if (answers.get(9).enabled == answers.get(19).enabled) points++;
                points += AppUtils.randomInt(1,3);
                if (points>10){
                    points = 10;
                }
                points  = points * 10;
                description = context.getString(R.string.eti_test_completato).replace("_XXX_", String.valueOf(points) + "%" );
                title = context.getString(R.string.affinita_emotiva_titolo);
                break;

            case custom:
                // customTest must be non-null here, because its title is read.
                result.imageName = twoPlayer ? "exp_test_custom_2p" : "exp_test_custom_1p";
                result.title = customTest.title;
                if (twoPlayer){
                    //se è a due contare le uguaglianze nelle risposte e fare media
                    questionNum = answers.size() / 2;
                    for (int i=0; i<questionNum; i++){
                        if (answers.get(i).enabled == answers.get(i + questionNum).enabled){
                            points++;
                        }
                    }
                } else{
                    //se a una contare True (enabled)
                    questionNum = answers.size();
                    for (Toggle toggle: answers){
                        if (toggle.enabled){
                            points++;
                        }
                    }
                }
                // Float division followed by truncation: 2 of 3 gives 66.66…, stored as 66. With
                // questionNum 0 the division is 0/0, which gives NaN, and the int cast turns it
                // into 0. No random bonus is added for custom tests.
                points = (int)((float)points / (float)questionNum * 100);
                description = context.getString(R.string.eti_test_completato).replace("_XXX_", String.valueOf(points) + "%" );
                title = customTest.title;
                break;
            // Any other type leaves score 0 and empty texts, and sets no image or result title.
            default:
                description = "";
                title = "";
                break;
        }
        // This tail is shared by all types and copies the score, the texts and both profiles.
        result.score = points;
        result.outcomeDescription = description;
        result.outcomeTitle = title;
        result.profile1Id = firstPerson.profileId;
        result.profile2Id = secondPerson.profileId;
        result.profile1Image = firstPerson.imageNumber;
        result.profile2Image = secondPerson.imageNumber;
        result.profile1Name = firstPerson.name;
        result.profile2Name = secondPerson.name;
        result.type = type.toString();
        // The stored type is the type's text; for custom it becomes "custom 2P" or "custom 1P" so
        // the two modes can be told apart.
        if (result.type.equals("custom")){
            result.type = twoPlayer ? "custom 2P" : "custom 1P";
        }
        return result;
    }

    /**
     * Returns number distinct ints from rangeA to rangeB, both inclusive, in draw order; the +1 is
     * needed because randomInt excludes its upper bound. Duplicates are drawn again until the list
     * is full, so number must not exceed rangeB - rangeA + 1 or the loop does not end;
     * pickDistinct(10, 1, 27), for example, draws from 27 values.
     */
    public ArrayList<Integer> pickDistinct(int number, int rangeA, int rangeB){
        ArrayList<Integer> results = new ArrayList<>();
        int random = 0;
        while (results.size() < number){
            random = AppUtils.randomInt(rangeA, rangeB + 1);
            if (!results.contains(random)){
                results.add(random);
            }
        }
        return results;
    }

    public void loadQuestions(){

        // title and twoPlayer are set inside each case below.
        questions = new ArrayList<>();
        String key; //per i nomi delle immagini
        String desc;
        Question question;
        ArrayList<Integer> numbers;
        ArrayList<Integer> extraNumbers;

        switch(type){

            case bff:
                title = context.getString(R.string.affinita_completa_titolo);
                twoPlayer = false;
                // i runs from 1 to 10 and fetches bft_frase_1 to bft_frase_10, with _XXX_ replaced
                // by the second person's name.
                for (int i=1; i<11; i++){
                    desc = AppUtils.getStringByName("bft_frase_" + String.valueOf(i), context).replace("_XXX_", secondPerson.name);
                    question = new Question(desc, "test_bff", true);
                    questions.add(question);
                }
                break;

            case carattere:
                //10 True e 10 False
                twoPlayer = true;
                // Ten distinct statement numbers are drawn from 1 to 180, and the same ten are
                // added twice, first flagged true and then false, so questions i and i+10 show the
                // same statement.
                numbers = pickDistinct(10, 1, 180);
                title = context.getString(R.string.affinita_caratteriale_titolo);
                for (int i=0; i<10; i++){
                    key = "frase_quiz_" + String.valueOf(numbers.get(i));
                    desc = AppUtils.getStringByName(key, context);
                    question = new Question(desc, "test_carattere", true);
                    questions.add(question);
                }
                for (int i=0; i<10; i++){
                    key = "frase_quiz_" + String.valueOf(numbers.get(i));
                    desc = AppUtils.getStringByName(key, context);
                    question = new Question(desc, "test_carattere", false);
                    questions.add(question);
                }
                break;

            case cognitivo:
                //stessa storia ma 4 volte
                twoPlayer = true;
                // The same ten statements fill four blocks flagged true, false, true, false,
                // giving the 40 answers that buildResult reads.
                numbers = pickDistinct(10, 1, 180);
                title = context.getString(R.string.affinita_conoscitiva_titolo);

                for (int i=0; i<10; i++){
                    key = "frase_quiz_" + String.valueOf(numbers.get(i));
                    desc = AppUtils.getStringByName(key, context);
                    question = new Question(desc, "test_cognitivo", true);
                    questions.add(question);
                }
                for (int i=0; i<10; i++){
                    key = "frase_quiz_" + String.valueOf(numbers.get(i));
                    desc = AppUtils.getStringByName(key, context);
                    question = new Question(desc, "test_cognitivo", false);
                    questions.add(question);
                }
                for (int i=0; i<10; i++){
                    key = "frase_quiz_" + String.valueOf(numbers.get(i));
                    desc = AppUtils.getStringByName(key, context);
                    question = new Question(desc, "test_cognitivo", true);
                    questions.add(question);
                }
                for (int i=0; i<10; i++){
                    key = "frase_quiz_" + String.valueOf(numbers.get(i));
                    desc = AppUtils.getStringByName(key, context);
                    question = new Question(desc, "test_cognitivo", false);
                    questions.add(question);
                }
                break;

            case psicologico:
                title = context.getString(R.string.affinita_psicologica_titolo);
                //vanno pescate dieci forme dal numero 1 al 27 e dieci domande dal numero 1 al 19
                numbers = pickDistinct(10, 1, 27);
                extraNumbers = pickDistinct(10, 1, 19);
                twoPlayer = true;
                for (int i=0; i<10; i++){
                    key = "forma_" + String.valueOf(numbers.get(i));
                    // The text is the fixed prompt, a space and the phrase test_inchiostro_risp_N;
                    // the image key is forma_N.
                    desc = context.getString(R.string.test_inchiostro_domanda) + " " + AppUtils.getStringByName("test_inchiostro_risp_" + extraNumbers.get(i), context);
                    question = new Question(desc, key, true);
                    questions.add(question);
                }
                for (int i=0; i<10; i++){
                    key = "forma_" + String.valueOf(numbers.get(i));
                    desc = context.getString(R.string.test_inchiostro_domanda) + " " + AppUtils.getStringByName("test_inchiostro_risp_" + extraNumbers.get(i), context);
                    question = new Question(desc, key, false);
                    questions.add(question);
                }
                break;


            case emotivo:
                title = context.getString(R.string.affinita_emotiva_titolo);
                //vanno pescate dieci immagini tra 1 e 80 e dieci emozioni tra 1 e 27
                numbers = pickDistinct(10, 1, 80);
                extraNumbers = pickDistinct(10, 1, 27);
                twoPlayer = true;
                for (int i=0; i<10; i++){
                    key = "emozione_" + String.valueOf(numbers.get(i));
                    desc = context.getString(R.string.test_emozione_domanda).replace("_EMOZIONE_", AppUtils.getStringByName("emozione_" + extraNumbers.get(i), context).toUpperCase());
                    question = new Question(desc, key, true);
                    questions.add(question);
                }
                for (int i=0; i<10; i++){
                    key = "emozione_" + String.valueOf(numbers.get(i));
                    desc = context.getString(R.string.test_emozione_domanda).replace("_EMOZIONE_", AppUtils.getStringByName("emozione_" + extraNumbers.get(i), context).toUpperCase());
                    question = new Question(desc, key, false);
                    questions.add(question);
                }
                break;


            case custom:
                // With a null customTest nothing is loaded: questions stays empty, and title and
                // twoPlayer keep their current values.
                if (customTest!=null){
                    title = customTest.title;
                    // Only the exact text "2P" selects two-player mode; any other value gives one
                    // player.
                    twoPlayer = customTest.type.equals("2P") ? true : false;
                    String imageKey = twoPlayer ? "exp_test_custom_2p" : "exp_test_custom_1p";
                    // The statements are looked up through MainActivity.getInstance() rather than
                    // the session's context.
                    ArrayList<CostQuestion> statements = CostQuestion.findByTestId(customTest.testId, MainActivity.getInstance());
                    for (CostQuestion statement : statements){
                        question = new Question(statement.description, imageKey, true);
                        questions.add(question);
                    }
                    // Two-player tests repeat every statement with the false flag, which lets
                    // buildResult pair answer i with answer i plus half the list.
                    if (twoPlayer){
                        for (CostQuestion statement : statements){
                            question = new Question(statement.description, imageKey, false);
                            questions.add(question);
                        }
                    }
                }
                break;
        }
    }
}
