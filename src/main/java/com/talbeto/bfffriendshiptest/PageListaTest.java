/*
 * Lists saved test results for all profiles or for one chosen profile, with a second spinner
 * choosing the sort order. loadResults turns each stored Test and its two profiles into a
 * TestResult in the shared results list, then displayResults sorts that list in place and binds it
 * to the ListView. Changing the profile spinner reloads the list, changing the order spinner only
 * re-sorts it, and onRestart replays the profile selection so the list is refreshed on return.
 * Tapping a row opens PageRisultatiTest with that result.
 */
package com.talbeto.bfffriendshiptest;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.core.LocalizedActivity;
import app.data.Profile;
import app.data.Test;
import app.data.TestResult;
import app.ui.PollListAdapter;

public class PageListaTest extends LocalizedActivity {
    ListView testListView;
    PollListAdapter resultsAdapter;
    Spinner profileSpinner;
    Spinner orderSpinner;
    ArrayList<Profile> profiles;
    String[] profileNames = new String[]{};
    /**
     * Set from the order spinner's position, so the orders array in onCreate must keep this order.
     */
    int sortOrder = 0; // 0: Date, 1: Test, 2: Score
    /**
     * Shared list: loadResults clears and refills it and sortResults reorders it in place, so the
     * adapter and the row clicks see this same object.
     */
    ArrayList<TestResult> results = new ArrayList<TestResult>();

    /**
     * profileId -1 means no filter; any other value keeps only that profile's tests.
     */
    private void loadResults(int profileId){
        results.clear();
        ArrayList<Test> tests = null;
        tests = Test.getAllTests(getApplicationContext());
        if(profileId!=-1){
            tests = Test.getTestsForProfile(profileId, getApplicationContext());
        }

        // A test whose profile lookup throws, for instance when get(0) runs on an empty result, is
        // skipped by the empty catch below.
        for(Test t:tests){
            try {
                Profile p1 = Profile.getProfileById(t.profile1Id, getApplicationContext()).get(0);
                Profile p2 = Profile.getProfileById(t.profile2Id, getApplicationContext()).get(0);

                TestResult res = new TestResult();
                res.title = t.title;
                res.outcomeTitle = t.outcomeTitle;
                res.profile1Name = p1.name;
                res.profile2Name = p2.name;
                res.type = t.type;
                // The image name follows the type, so type "x" gives "test_x"; the two custom
                // types get their own fixed names instead.
                res.imageName = "test_"+t.type;
                if(res.type.equals("custom 1P"))
                        res.imageName = "exp_test_custom_1p";
                if(res.type.equals("custom 2P"))
                        res.imageName = "exp_test_custom_2p";

                res.profile1Image = p1.imageNumber;
                res.profile2Image = p2.imageNumber;
                res.outcomeDescription = t.outcomeDescription;
                res.score = t.score;
                res.resultId = t.testId;
                res.date = t.date;
                res.dateText = t.dateText;
                results.add(res);

            } catch(Exception ex){

            }
        }
        // Display re-sorts with the current sortOrder, so a profile change keeps the chosen order.
        displayResults(results);
    }

    private void setupProfileFilter(){
        // Imposto il testo della combo visualizza per
        profileNames = new String[profiles.size()+1];

        String tuttiProfili = getString(R.string.risultati_eti_visualizza_tutto);
        profileNames[0] = tuttiProfili;

        for(int i =0; i<profiles.size(); i++){
            profileNames[i+1] = profiles.get(i).name;
        }

        // Specify the layout to use when the list of choices appears
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, profileNames);

        profileSpinner.setAdapter(adapter);


        profileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int selectedProfileId = -1;
                if(i==0){
                    selectedProfileId = -1;
                } else {
                    // Undoes the +1 offset: spinner position 2 maps to profiles.get(1).
                    selectedProfileId = profiles.get(i-1).profileId;
                }


                loadResults(selectedProfileId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onBackPressed(){
        // Back starts MainActivity with a new intent; super is not called, so the default finish
        // does not run.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * Coming back into view (e.g. after a result was deleted) lists the results again for the
     * profile the spinner shows.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Relies on the listener that setupProfileFilter installed in onCreate.
        profileSpinner.getOnItemSelectedListener().onItemSelected(profileSpinner, profileSpinner.getSelectedView(),
                profileSpinner.getSelectedItemPosition(), profileSpinner.getSelectedItemId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_lista_test);


        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));

        String etichetta = "<font color=\"#FFFFFF\">" + getString(R.string.eti_test_risultati_listaTitolo) + "</font>";
        actionBar.setTitle(Html.fromHtml(etichetta));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);

        testListView = findViewById(R.id.lstTest);
        profileSpinner = findViewById(R.id.comboVisualizzaProfilo);
        orderSpinner = findViewById(R.id.comboOrdineTest);

        // Runs after findViewById because displayResults needs testListView; loading does not need
        // the profile list.
        loadResults(-1);


        // Must precede setupProfileFilter, which sizes the spinner's name array from this list.
        profiles = Profile.getOtherProfiles(getApplicationContext());

        setupProfileFilter();

        // The entry order must match the sortOrder values 0, 1 and 2 that sortResults tests.
        String[] orders = {getString(R.string.risultati_eti_ordina_per_data), getString(R.string.risultati_eti_ordina_per_test), getString(R.string.risultati_eti_ordina_per_punteggio)};
        ArrayAdapter<String> orderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, orders);
        orderSpinner.setAdapter(orderAdapter);
        orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only re-sorts the list already loaded; nothing is read from storage.
                sortOrder = i;
                displayResults(results);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void displayResults(ArrayList<TestResult> results){
        TextView testo = findViewById(R.id.lblSpiegazioneTest);
        String descTesto = getString(R.string.risultati_descrizione);
        // An empty list swaps in the empty-state explanation text.
        if(results.size()==0)
            descTesto = getString(R.string.risultati_descrizione_vuota);
        testo.setText(descTesto);
        final ArrayList<TestResult> sorted = sortResults(results);
        // A new adapter is built on every call over the sorted list.
        resultsAdapter = new PollListAdapter(this, 0, sorted);
        try {
            testListView.setAdapter(resultsAdapter);
        } catch(Exception ex){
        }

        testListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i maps to sorted.get(i), the same list the adapter shows.
                TestResult res = sorted.get(i);
                Intent intent = new Intent(getApplicationContext(), PageRisultatiTest.class);
                intent.putExtra("EsitoTest", res);
                // Flag telling PageRisultatiTest that it was opened from this list.
                intent.putExtra("aperturaDaListaRisultati", true);
                startActivity(intent);
            }
        });
    }


    public class ByDateComparator implements Comparator<TestResult> {
        @Override
        public int compare(TestResult s, TestResult s2) {
            int ret = 0;
            // Ascending by lower-cased date string, compared character by character rather than as
            // a parsed date.
            ret = s.date.toLowerCase().compareTo(s2.date.toLowerCase());
            return ret;
        }
    }

    public class ByTestComparator implements Comparator<TestResult> {
        @Override
        public int compare(TestResult s, TestResult s2) {
            int ret = 0;
            // Arguments are swapped, so types sort descending, ignoring case.
            ret = s2.type.toLowerCase().compareTo(s.type.toLowerCase());
            return ret;
        }
    }

    public class ByScoreComparator implements Comparator<TestResult> {
        @Override
        public int compare(TestResult s, TestResult s2) {
            int ret = 0;
            // Scores compare as numbers, descending.
            ret = Integer.compare(s2.score, s.score);
            return ret;
        }
    }

    /**
     * Sorts the passed list in place and returns the same object. Collections.sort is stable, so
     * after the date pass, ties in type or score keep date order; scores 5, 12, 12 become 12, 12,
     * 5 with the two 12s in date order.
     */
    public ArrayList<TestResult> sortResults(ArrayList<TestResult> l){
        // ordino sempre per data, eventualmente dopo ordino in base al parametro scelto

        Collections.sort(l, new ByDateComparator());
        if(sortOrder==1)
            Collections.sort(l, new ByTestComparator());
        if(sortOrder==2)
            Collections.sort(l, new ByScoreComparator());

        return l;
    }
}
