package app.data;

import android.content.Context;

import com.talbeto.bfffriendshiptest.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SuggestionBuilder {

    public ArrayList<SuggestionItem> suggestions = new ArrayList<>();
    ArrayList<Profile> profilesWithoutBirthDate = new ArrayList<>();
    ArrayList<Profile> otherProfiles = new ArrayList<>();
    public int profileTips = 0, activityTips = 0, diaryTips = 0, trainingTips = 0;

    private Context context;

    private int profileLimit = 3;
    private int profileDays = 30;
    private int activityLimit = 5;
    private int dayWindow = 10;

    private int diaryLimit = 10;
    private int diaryDays = 10;

    private int trainingLimit = 5;


    /**
     * With refreshCheck false, the suggestion list and counters stay empty until refresh is
     * called.
     */
    public SuggestionBuilder(Context context, boolean refreshCheck) {
        this.context = context;
        if (refreshCheck){
            refresh();
        }
    }

    public boolean refresh(){
        return refreshAll();
    }

    /**
     * The lists are reloaded and the suggestions and counters start again from empty on each
     * call.
     */
    public boolean refreshAll() {

        suggestions.clear();
        profileTips = activityTips = diaryTips = trainingTips = 0;
        profilesWithoutBirthDate = Profile.getProfilesWithoutBirthDate(context);
        otherProfiles = Profile.getOtherProfiles(context);

        // The non-short-circuit | makes every check run and add its suggestions. The result is
        // true if any check added at least one.
        return checkProfileTips() |
                checkProfileTime() |
                checkProfileRecords() |
                checkActivityTips() |
                checkActivityTime() |
                checkActivityRecords() |
                checkDiaryTips() |
                checkDiaryTime() |
                checkTrainingTips() |
                checkTrainingTime() |
                checkTrainingRecords();

    }

    /**Conta tutte le attività registrate
     * --> se non ne hai nessuna ti dico di creare attività (su nuovo o vecchio profilo)
     * --> se ne hai meno di 5 ti consiglio di crearne piu' spesso
     * se ne hai 5 o piu' non dico nulla*/
    public boolean checkActivityTips() {
        // The total-count tips and the upcoming-count tips are independent, so up to two
        // suggestions can come from one call.
        int total = FriendActivity.countAll(context);
        int next = FriendActivity.countUpcoming(context);

        boolean result = false;

        // Both ranges are mutually exclusive: 0, then 1 to activityLimit-1. Counts of activityLimit
        // or more, or negative counts, add nothing.
        if (total==0){
            suggestions.add(new SuggestionItem(0, "A00", 1, context.getString(R.string.exp_suggerimento_A00), 0, -1, 0, 0, 0));
            activityTips++;
            result = true;

        }

        if (total >=1 && total <activityLimit){
            suggestions.add(new SuggestionItem(0, "A00", 2, context.getString(R.string.exp_suggerimento_A00_1).replace("_NUM_", String.valueOf(total)), 0, -1, 0, 0, 0));
            activityTips++;
            result = true;
        }

        if (next==0){
            suggestions.add(new SuggestionItem(0, "A00", 2, context.getString(R.string.exp_suggerimento_A00_2), 0, -1, 0, 0, 0));
            activityTips++;
            result = true;
        }

        if (next >=1 && next <activityLimit){
            suggestions.add(new SuggestionItem(0, "A00", 2, context.getString(R.string.exp_suggerimento_A00_3).replace("_NUM_", String.valueOf(next)), 0, -1, 0, 0, 0));
            activityTips++;
            result = true;
        }

        return result;

    }

    /**Controlla la differenza tra l'ultima attività registrata e la data odierna. Se è maggiore di una certa soglia, offre suggerimento*/
    public boolean checkActivityTime(){
        long last = FriendActivity.getLastInsertTime(context);
        long now = System.currentTimeMillis();
        long diff = now - last;
        // dayWindow of 10 days is 864,000,000 ms. Exactly at the limit gives no tip, because the
        // comparison is strict.
        long limit = TimeUnit.DAYS.toMillis(dayWindow);
        boolean result = false;
        // A last time of 0 or less never produces a tip, so having no recorded time is not treated
        // as overdue.
        if ( diff > limit && last>0 ){
            suggestions.add(new SuggestionItem(0, "A01", 4, context.getString(R.string.exp_suggerimento_A01), 0, -1, 0, 0, 0));
            activityTips++;
            result = true;
        }
        return result;
    }

    /**Controlla se ci sono profili senza attività registrate a proprio nome*/
    public boolean checkActivityRecords(){
        String desc;
        boolean result = false;
        // Runs once per profile in otherProfiles, adding one A02 tip for each profile with no
        // activity. It can add several suggestions.
        for (Profile p: otherProfiles){
            int t = FriendActivity.countForProfile(p.profileId, context);
            if (t==0){
                desc = context.getString(R.string.exp_suggerimento_A02).replace("_DESC_", p.name);
                suggestions.add(new SuggestionItem(0, "A02", 3, desc, p.profileId, 0, 0, 0, 0));
                activityTips++;
                result = true;
            }
        }
        return result;
    }

    /**Conta le sessioni nel diario registrate --> se non ne hai nessuna (o solo poche) ti dico di compilare sessioni in diario*/
    public boolean checkDiaryTips() {
        int total = DiaryEntry.countAll(context);
        boolean result = false;
        if (total==0){
            suggestions.add(new SuggestionItem(0, "D00", 1, context.getString(R.string.exp_suggerimento_D00), 0, 0, 0, 0, -1));
            diaryTips++;
            result = true;
        }
        // With diaryLimit 10, totals from 1 to 9 add the reminder with the count substituted for
        // _NUM_.
        if (total >=1 && total <diaryLimit){
            suggestions.add(new SuggestionItem(0, "D00", 2, context.getString(R.string.exp_suggerimento_D00_1).replace("_NUM_", String.valueOf(total)), 0, 0, 0, 0, -1));
            diaryTips++;
            result = true;
        }
        return result;
    }

    /**Controlla la differenza tra l'ultima sessione di diario e la data odierna. Se è maggiore di una certa soglia, offre suggerimento*/
    public boolean checkDiaryTime(){
        long last = DiaryEntry.getLastInsertTime(context);
        long now = System.currentTimeMillis();
        long diff = now - last;
        long limit = TimeUnit.DAYS.toMillis(diaryDays);
        boolean result = false;
        if ( diff > limit && last>0 ){
            suggestions.add(new SuggestionItem(0, "D01", 4, context.getString(R.string.exp_suggerimento_D01), 0, 0, 0, 0, -1));
            diaryTips++;
            result = true;
        }
        return result;
    }

    /**Conta i profili a propio nome --> se non hai abbastanza profili ti consiglio di aggiungerne*/
    public boolean checkProfileTips() {
        int total = Profile.countOtherProfiles(context);
        boolean result = false;
        if (total==0){
            suggestions.add(new SuggestionItem(0, "P00", 1, context.getString(R.string.exp_suggerimento_P00), -1, 0, 0, 0, 0));
            profileTips++;
            result = true;
        }
        if (total >=1 && total <profileLimit){
            suggestions.add(new SuggestionItem(0, "P00", 2, context.getString(R.string.exp_suggerimento_P00_1).replace("_NUM_", String.valueOf(total)), -1, 0, 0, 0, 0));
            profileTips++;
            result = true;
        }
        return result;
    }

    /**Controlla la differenza tra l'ultimo profilo aggiunto e la data odierna. Se è maggiore di una certa soglia, offre suggerimento*/
    public boolean checkProfileTime(){
        long last = Profile.getLatestInsertTime(context);
        long now = System.currentTimeMillis();
        long diff = now - last;
        // profileDays is 30, so the tip appears only when the newest profile is more than 30 days
        // old.
        long limit = TimeUnit.DAYS.toMillis(profileDays);
        boolean result = false;
        if ( diff > limit && last>0 ){
            suggestions.add(new SuggestionItem(0, "P01", 4, context.getString(R.string.exp_suggerimento_P01), -1, 0, 0, 0, 0));
            profileTips++;
            result = true;
        }
        return result;
    }

    /**Controlla se hai profili senza dati di nascita impostati*/
    public boolean checkProfileRecords(){
        String desc;
        boolean result = false;
        // Every profile in profilesWithoutBirthDate adds an unconditional tip. An empty list
        // returns false.
        for (Profile p: profilesWithoutBirthDate){
            desc = context.getString(R.string.exp_suggerimento_P02).replace("_DESC_", p.name);
            // The 10000 offset sets these ids apart from the plain profileId passed by the A02 and
            // T02 tips.
            suggestions.add(new SuggestionItem(0, "P02", 3, desc, p.profileId + 10000, 0, 0, 0, 0));
            profileTips++;
            result = true;
        }
        return result;
    }

    /**Conta tutte le sessioni di training registrate - se non ne hai nessuna ti dico di svolgere training */
    public boolean checkTrainingTips() {
        int total = Test.countTests(context);
        boolean result = false;
        if (total==0){
            suggestions.add(new SuggestionItem(0, "T00", 1, context.getString(R.string.exp_suggerimento_T00), 0, 0, 0, -1, 0));
            trainingTips++;
            result = true;
        }
        if (total >=1 && total <trainingLimit){
            suggestions.add(new SuggestionItem(0, "T00", 2, context.getString(R.string.exp_suggerimento_T00_1).replace("_NUM_", String.valueOf(total)), 0, 0, 0, -1, 0));
            trainingTips++;
            result = true;
        }
        return result;
    }

    /**Controlla la differenza tra l'ultimo test registrato e la data odierna. Se è maggiore di una certa soglia, offre suggerimento*/
    public boolean checkTrainingTime(){
        long last = Test.getLatestTestInsertTime(context);
        long now = System.currentTimeMillis();
        long diff = now - last;
        // This threshold reuses diaryDays, which is 10 days.
        long limit = TimeUnit.DAYS.toMillis(diaryDays);
        boolean result = false;
        if ( diff > limit && last>0 ){
            suggestions.add(new SuggestionItem(0, "T01", 4, context.getString(R.string.exp_suggerimento_T01), 0, 0, 0, -1, 0));
            trainingTips++;
            result = true;
        }
        return result;
    }

    /**Controlla se ci sono profili senza test registrati a proprio nome*/
    public boolean checkTrainingRecords(){
        String desc;
        boolean result = false;
        // Like checkActivityRecords, this adds one T02 tip per profile in otherProfiles that has no
        // tests.
        for (Profile p: otherProfiles){
            int t = Test.countTestsForProfile(p.profileId, context);
            if (t==0){
                desc = context.getString(R.string.exp_suggerimento_T02).replace("_DESC_", p.name);
                suggestions.add(new SuggestionItem(0, "T02", 3, desc, p.profileId, 0, 0, 0, 0));
                trainingTips++;
                result = true;
            }
        }
        return result;
    }
}
