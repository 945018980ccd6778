/*
 * Lets the user pick another stored profile from a spinner and shows, for five test types, the
 * partner from the first test of that type along with its score and picture. onCreate binds all
 * views, sizes them from MainActivity.screenWidth, loads the profiles and fills the spinner. From
 * then on each spinner selection drives loadAnalysis, which queries Test by type and Profile by
 * id. Spinner entry 0 is a placeholder, so entry i maps to profiles[i - 1]. Both the back key and
 * the exit button start MainActivity instead of finishing this screen.
 */
package com.talbeto.bfffriendshiptest;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.LocalizedActivity;
import app.data.AppUtils;
import app.data.Profile;
import app.data.Test;

public class PageAnalisiAmicizia extends LocalizedActivity {

    /**
     * Feeds the spinner in the same order, shifted by one because of the placeholder entry.
     */
    ArrayList<Profile> profiles;
    /**
     * Stays empty until setupSpinner rebuilds it with the placeholder plus one name per profile.
     */
    String profileNames[] = new String[0];
    ImageView imgProfilo;
    Spinner comboProfilo;

    TextView lblBFF;
    ImageView imgProfiloBFF;
    TextView lbletiBFF;
    ImageView imgBFF;

    TextView lblCarattere;
    ImageView imgProfiloCarattere;
    TextView lbletiCarattere;
    ImageView imgCarattere;

    TextView lblPsicologica;
    ImageView imgProfiloPsicologica;
    TextView lbletiPsicologica;
    ImageView imgPsicologica;

    TextView lblCognitiva;
    ImageView imgProfiloCognitiva;
    TextView lbletiCognitiva;
    ImageView imgCognitiva;

    TextView lblEmotiva;
    ImageView imgProfiloEmotiva;
    TextView lbletiEmotiva;
    ImageView imgEmotiva;

    /**
     * Sizes are in pixels from integer division. For example, screenWidth 1080 gives a sixth of
     * 180 and a font size of 90: the main picture is 270, each partner picture is 180, each label
     * is 108 high, and each icon is 90. With screenWidth 1000 the sixth truncates to 166, and 166
     * × 1.5 casts to 249. If screenWidth is still 0, every size becomes 0.
     */
    private void resizeViews() {
        int screenWidthSixth = MainActivity.screenWidth / 6;
        int fontSize = MainActivity.screenWidth / 12;
        imgProfilo.getLayoutParams().width = (int) (screenWidthSixth * 1.5);
        imgProfilo.getLayoutParams().height = (int) (screenWidthSixth * 1.5);
        imgProfiloBFF.getLayoutParams().width = screenWidthSixth;
        imgProfiloBFF.getLayoutParams().height = screenWidthSixth;
        lbletiBFF.getLayoutParams().height = (int) (fontSize * 1.2);
        imgProfiloCarattere.getLayoutParams().width = screenWidthSixth;
        imgProfiloCarattere.getLayoutParams().height = screenWidthSixth;
        lbletiCarattere.getLayoutParams().height = (int) (fontSize * 1.2);
        imgProfiloPsicologica.getLayoutParams().width = screenWidthSixth;
        imgProfiloPsicologica.getLayoutParams().height = screenWidthSixth;
        lbletiPsicologica.getLayoutParams().height = (int) (fontSize * 1.2);
        imgProfiloCognitiva.getLayoutParams().width = screenWidthSixth;
        imgProfiloCognitiva.getLayoutParams().height = screenWidthSixth;
        lbletiCognitiva.getLayoutParams().height = (int) (fontSize * 1.2);
        imgProfiloEmotiva.getLayoutParams().width = screenWidthSixth;
        imgProfiloEmotiva.getLayoutParams().height = screenWidthSixth;
        lbletiEmotiva.getLayoutParams().height = (int) (fontSize * 1.2);
        imgBFF.getLayoutParams().width = fontSize;
        imgBFF.getLayoutParams().height = fontSize;
        imgCarattere.getLayoutParams().width = fontSize;
        imgCarattere.getLayoutParams().height = fontSize;
        imgPsicologica.getLayoutParams().width = fontSize;
        imgPsicologica.getLayoutParams().height = fontSize;
        imgCognitiva.getLayoutParams().width = fontSize;
        imgCognitiva.getLayoutParams().height = fontSize;
        imgEmotiva.getLayoutParams().width = fontSize;
        imgEmotiva.getLayoutParams().height = fontSize;
    }

    /**
     * For each type, only the first test in the returned list is used, so which test wins depends
     * on the order Test.getTestsForProfileByType returns. Each Profile.getProfileById lookup is
     * expected to return at least one profile, because get(0) is called on it directly.
     */
    private void loadAnalysis(int id) {
        ArrayList<Test> bff = Test.getTestsForProfileByType(id, "bff", getApplicationContext());
        ArrayList<Test> carattere = Test.getTestsForProfileByType(id, "carattere", getApplicationContext());
        ArrayList<Test> cognitivo = Test.getTestsForProfileByType(id, "cognitivo", getApplicationContext());
        ArrayList<Test> psicologico = Test.getTestsForProfileByType(id, "psicologico", getApplicationContext());
        ArrayList<Test> emotivo = Test.getTestsForProfileByType(id, "emotivo", getApplicationContext());
        Profile profilo = (Profile.getProfileById(id, getApplicationContext())).get(0);
        // The drawable is found by name, so imageNumber 3 resolves to "profilo_3".
        imgProfilo.setBackgroundResource(AppUtils.getDrawableId("profilo_" + String.valueOf(profilo.imageNumber), getApplicationContext()));
        if (bff.size() > 0) {
            // The partner is whichever of the test's two ids differs from the selected one. A test
            // with ids 4 and 7 gives partner 4 when 7 is selected and partner 7 when 4 is
            // selected. If both ids equal the selected id, profile2Id is used.
            Profile profiloBFF = (Profile.getProfileById(bff.get(0).profile1Id != id ? bff.get(0).profile1Id : bff.get(0).profile2Id, getApplicationContext())).get(0);
            // The label reads the partner's name, a space, then the score with a percent sign, for
            // example a score of 85 ends in " 85%".
            lblBFF.setText(profiloBFF.name + " " + String.valueOf(bff.get(0).score) + "%");
            imgProfiloBFF.setBackgroundResource(AppUtils.getDrawableId("profilo_" + String.valueOf(profiloBFF.imageNumber), getApplicationContext()));
        } else {
            // With no test of this type, the row shows "?" and the generic "portrait" drawable,
            // replacing what an earlier selection had set.
            lblBFF.setText("?");
            imgProfiloBFF.setBackgroundResource(AppUtils.getDrawableId("portrait", getApplicationContext()));
        }
        if (carattere.size() > 0) {
            Profile profiloCAR = (Profile.getProfileById(carattere.get(0).profile1Id != id ? carattere.get(0).profile1Id : carattere.get(0).profile2Id, getApplicationContext())).get(0);
            lblCarattere.setText(profiloCAR.name + " " + String.valueOf(carattere.get(0).score) + "%");
            imgProfiloCarattere.setBackgroundResource(AppUtils.getDrawableId("profilo_" + String.valueOf(profiloCAR.imageNumber), getApplicationContext()));
        } else {
            lblCarattere.setText("?");
            imgProfiloCarattere.setBackgroundResource(AppUtils.getDrawableId("portrait", getApplicationContext()));
        }
        if (cognitivo.size() > 0) {
            Profile profiloCOG = (Profile.getProfileById(cognitivo.get(0).profile1Id != id ? cognitivo.get(0).profile1Id : cognitivo.get(0).profile2Id, getApplicationContext())).get(0);
            lblCognitiva.setText(profiloCOG.name + " " + String.valueOf(cognitivo.get(0).score) + "%");
            imgProfiloCognitiva.setBackgroundResource(AppUtils.getDrawableId("profilo_" + String.valueOf(profiloCOG.imageNumber), getApplicationContext()));
        } else {
            lblCognitiva.setText("?");
            imgProfiloCognitiva.setBackgroundResource(AppUtils.getDrawableId("portrait", getApplicationContext()));
        }
        if (psicologico.size() > 0) {
            Profile profiloPSI = (Profile.getProfileById(psicologico.get(0).profile1Id != id ? psicologico.get(0).profile1Id : psicologico.get(0).profile2Id, getApplicationContext())).get(0);
            lblPsicologica.setText(profiloPSI.name + " " + String.valueOf(psicologico.get(0).score) + "%");
            imgProfiloPsicologica.setBackgroundResource(AppUtils.getDrawableId("profilo_" + String.valueOf(profiloPSI.imageNumber), getApplicationContext()));
        } else {
            lblPsicologica.setText("?");
            imgProfiloPsicologica.setBackgroundResource(AppUtils.getDrawableId("portrait", getApplicationContext()));
        }
        if (emotivo.size() > 0) {
            Profile profiloEMO = (Profile.getProfileById(emotivo.get(0).profile1Id != id ? emotivo.get(0).profile1Id : emotivo.get(0).profile2Id, getApplicationContext())).get(0);
            lblEmotiva.setText(profiloEMO.name + " " + String.valueOf(emotivo.get(0).score) + "%");
            imgProfiloEmotiva.setBackgroundResource(AppUtils.getDrawableId("profilo_" + String.valueOf(profiloEMO.imageNumber), getApplicationContext()));
        } else {
            lblEmotiva.setText("?");
            imgProfiloEmotiva.setBackgroundResource(AppUtils.getDrawableId("portrait", getApplicationContext()));
        }
    }

    private void setupSpinner() {
        // One extra slot holds the placeholder, so three profiles give four entries.
        profileNames = new String[profiles.size() + 1];
        profileNames[0] = getString(R.string.eti_profilo_nessunaselezione);
        for (int i = 0; i < profiles.size(); i++) {
            profileNames[i + 1] = profiles.get(i).name;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, profileNames);
        comboProfilo.setAdapter(adapter);
        // The listener is set after the adapter. Spinner reports the initial position 0 through
        // onItemSelected, and index 0 is skipped, so the rows keep their layout defaults until a
        // real profile is chosen. Picking the placeholder again leaves the previous analysis on
        // screen.
        comboProfilo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                if (index != 0) {
                    loadAnalysis(profiles.get(index - 1).profileId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void goToMain() {
        // No flags are set and finish is not called, so this activity stays on the back stack
        // under the new MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void bttnEsci_Click(View v) {
        goToMain();
    }

    /**
     * super is not called, so the back key never finishes this activity and always opens
     * MainActivity.
     */
    @Override
    public void onBackPressed() {
        goToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_analisi_amicizia);

        // Action bar: background, stacked background, title and home-as-up
        androidx.appcompat.app.ActionBar actionBartitle = getSupportActionBar();
        actionBartitle.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
        actionBartitle.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));
        // Html.fromHtml renders the font tag, so the title text shows in white over the coloured
        // bar.
        actionBartitle.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.eti_analisi) + "</font>"));
        // The theme must supply an action bar; getSupportActionBar is dereferenced here without a
        // null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imgProfilo = findViewById(R.id.imgProfilo);
        comboProfilo = findViewById(R.id.comboProfilo);

        lbletiBFF = findViewById(R.id.lbletiBFF);
        imgProfiloBFF = findViewById(R.id.imgProfiloBFF);
        lblBFF = findViewById(R.id.lblBFF);
        imgBFF = findViewById(R.id.imgBFF);

        lbletiCarattere = findViewById(R.id.lbletiCarattere);
        imgProfiloCarattere = findViewById(R.id.imgProfiloCarattere);
        lblCarattere = findViewById(R.id.lblCarattere);
        imgCarattere = findViewById(R.id.imgCarattere);

        lbletiPsicologica = findViewById(R.id.lbletiPsicologica);
        imgProfiloPsicologica = findViewById(R.id.imgProfiloPsicologica);
        lblPsicologica = findViewById(R.id.lblPsicologica);
        imgPsicologica = findViewById(R.id.imgPsicologica);

        lbletiCognitiva = findViewById(R.id.lbletiCognitiva);
        imgProfiloCognitiva = findViewById(R.id.imgProfiloCognitiva);
        lblCognitiva = findViewById(R.id.lblCognitiva);
        imgCognitiva = findViewById(R.id.imgCognitiva);

        lbletiEmotiva = findViewById(R.id.lbletiEmotiva);
        imgProfiloEmotiva = findViewById(R.id.imgProfiloEmotiva);
        lblEmotiva = findViewById(R.id.lblEmotiva);
        imgEmotiva = findViewById(R.id.imgEmotiva);

        // This must follow every findViewById above, because resizeViews reads the layout params
        // of each bound view.
        resizeViews();
        profiles = Profile.getOtherProfiles(getApplicationContext());
        // profiles must be loaded first, because setupSpinner sizes its array from
        // profiles.size().
        setupSpinner();
    }
}
