/*
 * Builds a statistics screen with four card lists, for diary entries, friends, activities and
 * tests, each shown in its own RecyclerView through a StatsCardAdapter. onCreate only styles the
 * action bar and wires each RecyclerView to a LinearLayoutManager and an adapter with its own
 * icon; no figures are loaded there. onResume rebuilds all four lists from fresh counts and
 * last-insert times and hands each one to its adapter through setStats, so the numbers are
 * recomputed every time the screen returns to the foreground. The adapters must therefore exist
 * before onResume runs, which the Activity lifecycle gives because onCreate comes first.
 */
package com.talbeto.bfffriendshiptest;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.core.LocalizedActivity;

import app.data.FriendActivity;
import app.data.DatabaseHelper;
import app.data.DiaryEntry;
import app.data.KeyValue;
import app.data.Profile;
import app.data.Test;

import app.ui.StatsCardAdapter;

public class expPageStatisticheActivity extends LocalizedActivity {


    /**
     * Every onResume replaces these lists with new instances before passing them to an adapter, so
     * the empty lists created here are never shown.
     */
    private ArrayList<KeyValue> lstDiaryStatistics = new ArrayList();
    private ArrayList<KeyValue> lstFriendsStatistics = new ArrayList();
    private ArrayList<KeyValue> lstActivityStatistics = new ArrayList();
    private ArrayList<KeyValue> lstTestStatistics = new ArrayList();

    /**
     * Created once in onCreate and reused on every resume; onResume calls setStats on all four, so
     * none may be null by then.
     */
    private StatsCardAdapter adapDiary;
    private StatsCardAdapter adapFriends;
    private StatsCardAdapter adapActivity;
    private StatsCardAdapter adapTest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exp_activity_page_statistiche);


        //Ottengo riferimento al db helper
        new DatabaseHelper(this);



        // Estableciendo el color de fondo
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor( R.color.VerdeChiaro)));
        // Estableciendo el color de letra
        ab.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor( R.color.VerdeScuro)));

        // The title is wrapped in a font tag so that Html.fromHtml renders it in white on the
        // coloured bar.
        String txtForeColor = "<font color=\"#FFFFFF\">";
        String txt = txtForeColor + this.getString(R.string.exp_eti_statistiche)  + "</font>";
        ab.setTitle(Html.fromHtml(txt));
        // Mostro il tasto Home
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);


        // Preaparo il Recycle View per l'elenco relativo al diario
        RecyclerView ryDiary = findViewById(R.id.recy_stat_diario );
        LinearLayoutManager llmRecycleViewDiary = new LinearLayoutManager(this);
        llmRecycleViewDiary.setSmoothScrollbarEnabled(true);
        // To facilitate some elements on Recycle View
        ryDiary.setLayoutManager(llmRecycleViewDiary);
        // I use an adaptef for the control on Recycle view
        adapDiary = new StatsCardAdapter(this, R.drawable.icona_6);
        ryDiary.setAdapter(adapDiary);

        // Preaparo il Recycle View per l'elenco relativo agli amici
        RecyclerView ryFriends = findViewById(R.id.recy_stat_amici );
        LinearLayoutManager llmRecycleViewFriends = new LinearLayoutManager(this);
        llmRecycleViewFriends.setSmoothScrollbarEnabled(true);
        // To facilitate some elements on Recycle View
        ryFriends.setLayoutManager(llmRecycleViewFriends);
        // I use an adaptef for the control on Recycle view
        adapFriends = new StatsCardAdapter(this, R.drawable.icona_8);
        ryFriends.setAdapter(adapFriends);

        // Preaparo il Recycle View per l'elenco relativo alle attività
        RecyclerView ryActivity = findViewById(R.id.recy_stat_attivita );
        LinearLayoutManager llmRecycleViewActivity = new LinearLayoutManager(this);
        llmRecycleViewActivity.setSmoothScrollbarEnabled(true);
        // To facilitate some elements on Recycle View
        ryActivity.setLayoutManager(llmRecycleViewActivity);
        // I use an adaptef for the control on Recycle view
        adapActivity = new StatsCardAdapter(this, R.drawable.icona_1);
        ryActivity.setAdapter(adapActivity);

        // Preaparo il Recycle View per l'elenco relativo ai test
        RecyclerView ryTest = findViewById(R.id.recy_stat_test );
        LinearLayoutManager llmRecycleViewTest = new LinearLayoutManager(this);
        llmRecycleViewTest.setSmoothScrollbarEnabled(true);
        // To facilitate some elements on Recycle View
        ryTest.setLayoutManager(llmRecycleViewTest);
        // I use an adaptef for the control on Recycle view
        adapTest = new StatsCardAdapter(this, R.drawable.icona_9);
        ryTest.setAdapter(adapTest);




    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here, and it closes the screen like Back; any other item
        // falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Gives a two-digit day, the abbreviated month name in the default locale and a two-digit
        // year; format is passed a long of epoch milliseconds, which DateFormat accepts as a
        // Number.
        SimpleDateFormat myDateFormat = new SimpleDateFormat("dd MMM yy");

        String strCaption = "";

        //Statistiche amici
        lstFriendsStatistics = new ArrayList();

        int statVal = 0;
        // The profile list is fetched once and reused by both loops below; each loop runs one
        // count query per profile, so the work grows with the number of profiles.
        ArrayList<Profile> otherProfiles = Profile.getOtherProfiles(this);
        statVal = Profile.countOtherProfiles(this);
        // The first KeyValue argument is the same tag for every entry of one card list, and the
        // value is either an int count or a formatted string.
        lstFriendsStatistics.add(new KeyValue("PN", getString(R.string.exp_stat_1), statVal  ));

        statVal = Profile.countProfilesWithoutBirthDate(this);
        lstFriendsStatistics.add(new KeyValue("PN", getString(R.string.exp_stat_17), statVal  ));


        // statVal is reused for every figure, so it is reset before each counting loop; a profile
        // is counted only when its test count is exactly zero.
        statVal=0;
        for (Profile profile: otherProfiles  ) {
            if (Test.countTestsForProfile(profile.profileId,this) == 0){
                statVal++;
            }
        }
        lstFriendsStatistics.add(new KeyValue("PN", getString(R.string.exp_stat_2), statVal  ));


        statVal=0;
        for (Profile profile: otherProfiles  ) {
            if (FriendActivity.countForProfile(profile.profileId,this) == 0)
            {
                statVal++;
            }
        }
        lstFriendsStatistics.add(new KeyValue("PN", getString(R.string.exp_stat_3), statVal  ));



        // A timestamp of zero or less means nothing was inserted yet, so the "never" caption is
        // used with the literal value "Never" instead of a formatted date; the same pattern
        // repeats for activities, diary and tests.
        long tm = Profile.getLatestInsertTime(this);
        if (tm>0){
            strCaption = myDateFormat.format(tm);
            lstFriendsStatistics.add(new KeyValue("PN", getString(R.string.exp_stat_4), strCaption  ));
        }else{
            lstFriendsStatistics.add(new KeyValue("PN", getString(R.string.exp_stat_5), "Never"  ));
        }


        //Statistiche attività
        lstActivityStatistics = new ArrayList();

        int totReminder=0;
        int futureReminder=0;


        totReminder  = FriendActivity.countAll(this);
        lstActivityStatistics.add(new KeyValue("AN", getString(R.string.exp_stat_6), totReminder  ));
        futureReminder  = FriendActivity.countUpcoming(this);
        // Past reminders are not queried but derived as total minus upcoming: for example 12 in
        // total with 5 upcoming shows 7.
        lstActivityStatistics.add(new KeyValue("AN", getString(R.string.exp_stat_7), totReminder - futureReminder  ));
        lstActivityStatistics.add(new KeyValue("AN", getString(R.string.exp_stat_8), futureReminder  ));


        tm = FriendActivity.getLastInsertTime(this);
        if (tm>0){
            strCaption = myDateFormat.format(tm);
            lstActivityStatistics.add(new KeyValue("AN", getString(R.string.exp_stat_9), strCaption  ));
        }else{
            lstActivityStatistics.add(new KeyValue("AN", getString(R.string.exp_stat_10), "Never"  ));

        }


        //Statistiche diario
        lstDiaryStatistics = new ArrayList();

        statVal = DiaryEntry.countAll(this);
        lstDiaryStatistics.add(new KeyValue("DN", getString(R.string.exp_stat_11), statVal  ));

        tm = DiaryEntry.getLastInsertTime(this);
        if (tm>0){
            strCaption = myDateFormat.format(tm);
            lstDiaryStatistics.add(new KeyValue("DN", getString(R.string.exp_stat_12), strCaption  ));
        }else{
            lstDiaryStatistics.add(new KeyValue("DN", getString(R.string.exp_stat_13), "Never"  ));

        }


        //Statistiche test
        lstTestStatistics = new ArrayList();

        statVal = Test.countTests(this);
        lstTestStatistics.add(new KeyValue("TN", getString(R.string.exp_stat_14), statVal  ));

        tm = Test.getLatestTestInsertTime(this);
        if (tm>0){
            strCaption = myDateFormat.format(tm);
            lstTestStatistics.add(new KeyValue("TN", getString(R.string.exp_stat_15), strCaption  ));
        }else{
            lstTestStatistics.add(new KeyValue("TN", getString(R.string.exp_stat_16), "Never"  ));

        }

        //Imposto al cta principale Recycle View
        adapDiary.setStats(lstDiaryStatistics);
        adapFriends.setStats(lstFriendsStatistics);
        adapActivity.setStats(lstActivityStatistics);
        adapTest.setStats(lstTestStatistics);

    }
}
