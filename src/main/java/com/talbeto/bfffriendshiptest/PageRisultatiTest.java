/*
 * Shows the outcome of a friendship test between two profiles and records it as a Test row.
 * onCreate reads from the intent the TestResult and where the screen was opened from, binds the
 * views and calls showResult. showResult fills the texts and images, and inserts the row only for
 * a fresh result. The back key, the up arrow and the exit button all go through goBack, which
 * either closes the screen or opens the test list or the friend's summary. Deleting is offered
 * only when the screen was opened from a results list.
 */
package com.talbeto.bfffriendshiptest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

import app.core.LocalizedActivity;
import app.data.AppUtils;
import app.data.DatabaseHelper;
import app.data.Test;
import app.data.TestResult;

public class PageRisultatiTest extends LocalizedActivity {
    public Context context;
    TextView resultText;
    TextView profile1Name;
    ImageView profile1Image;

    TextView profile2Name;
    ImageView profile2Image;

    TextView testName;
    ImageView testImage;

    TextView resultLabel;
    TextView resultDescription;

    Button cancelButton;

    TestResult testResult;
    DatabaseHelper database;
    boolean fromResultList = false;
    /**
     * True when the activity has been recreated; together with fromResultList it keeps a single
     * result from being inserted twice.
     */
    boolean alreadySaved = false;
    /**
     * The profile the flow started from. A null or 0 value sends goBack to the test list instead
     * of that profile's summary.
     */
    Integer profileId = 0;

    private void showResult() {
        // Mostra il risultato

        profile1Name.setText(testResult.profile1Name);
        profile2Name.setText(testResult.profile2Name);
        testName.setText(testResult.title);
        resultDescription.setText(testResult.outcomeDescription);
        // Example: an outcome title followed by a score of 80 shows as that title, a colon and
        // "80%".
        resultLabel.setText(testResult.outcomeTitle + ": " + String.valueOf(testResult.score) + "%");

        String descrizioneEsito = getString(R.string.eti_test_risultato_descrizione);
        // The template's _ZZZ_, _XXX_ and _YYY_ markers take the test title and the two profile
        // names, all upper-cased.
        resultText.setText(
                descrizioneEsito.replace("_ZZZ_", testResult.title.toUpperCase())
                        .replace("_XXX_", testResult.profile1Name.toUpperCase())
                        .replace("_YYY_", testResult.profile2Name.toUpperCase())
        );

        // Images
        profile1Image.setBackgroundResource(AppUtils.getDrawableId("profilo_" + String.valueOf(testResult.profile1Image), context));
        profile2Image.setBackgroundResource(AppUtils.getDrawableId("profilo_" + String.valueOf(testResult.profile2Image), context));
        testImage.setBackgroundResource(AppUtils.getDrawableId(testResult.imageName, context));

        // Salva l'esito

        // Creiamo un oggetto data che contiene le informazioni sul tempo attuale
        final Date currentTime = new Date();
        // Recuperiamo data e ora con formati diversi
        // Una stringa nel formato [AAAAMMGG]
        final Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(currentTime);
        String dataCalcolo = "";
        int month, day;
        // Calendar months start at 0, hence the +1. Month and day are padded to two digits, so
        // month index 0 with day 5 ends the string in "0105".
        month = currentCal.get(Calendar.MONTH) + 1;
        day = currentCal.get(Calendar.DAY_OF_MONTH);
        dataCalcolo = Integer.toString(currentCal.get(Calendar.YEAR)) + String.format("%02d", month) + String.format("%02d", day);
        // Una stringa nel formato ISO
        final String timestamp = LocalDate.now().toString();

        // Id 0 is passed for the new row; the two date strings, the type, the titles, both profile
        // ids and the score come from the result.
        Test test = new Test(0, dataCalcolo, timestamp, testResult.type, testResult.title, testResult.outcomeTitle,
                testResult.outcomeDescription, testResult.profile1Id, testResult.profile2Id, testResult.score);

        // Salva l'esito nel database (solo se il risultato non è già stato salvato, ovvero
        // non veniamo da una delle liste dei risultati né da una schermata ricreata)
        if (!fromResultList && !alreadySaved) database.insertTestResult(test);
    }

    public void bttnCancella_Click(View v) {
        String msg = getString(R.string.eti_test_cancella_conferma);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.eti_test_cancella_titolo));
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(MainActivity.activityContext.getString(R.string.eti_si), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Deletes by resultId and then leaves through goBack. The button is
                        // visible only for results opened from a list, so goBack here just
                        // finishes.
                        database.deleteTestResult(testResult.resultId);
                        dialog.cancel();
                        goBack();
                    }
                })
                .setNegativeButton(MainActivity.activityContext.getString(R.string.eti_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    private void goBack() {
        // When the screen was opened from a list, that list screen is still underneath, so
        // finishing returns to it.
        if (fromResultList) {
            // Torna indietro
            this.finish();
        } else {
            // Example: idProfiloStart 7 opens the summary with idProfilo 7, while a missing or
            // non-positive id opens the test list.
            if (profileId == null || profileId <= 0) {
                // Apri la lista test
                Intent intent = new Intent(this, expPageTestActivity.class);
                startActivity(intent);
            } else {
                // Apri la schermata dell'amico
                Bundle b = new Bundle();
                b.putInt("idProfilo", profileId);
                Intent intent = new Intent(this, expPageAmicoSummary.class);
                intent.putExtras(b);
                startActivity(intent);
            }
        }
    }

    public void bttnEsci_Click(View v) {
        goBack();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so back behaves like the exit button.
        goBack();
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_page_risultati_test);

        context = this;
        database = new DatabaseHelper(context);

        // Prepara l'Action Bar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.VerdeChiaro));
        actionBar.setBackgroundDrawable(colorDrawable);

        colorDrawable = new ColorDrawable(getResources().getColor(R.color.VerdeScuro));
        actionBar.setStackedBackgroundDrawable(colorDrawable);


        String titolo = "<font color=\"#FFFFFF\">" + getString(R.string.eti_test_risultato) + "</font>";
        actionBar.setTitle(Html.fromHtml(titolo));

        // Mostra freccia "Indietro"
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Carica il risultato dal test
        testResult = (TestResult) getIntent().getSerializableExtra("EsitoTest");
        // The caller supplies these extras: the result, whether the screen was opened from a
        // results list, and the starting profile id.
        fromResultList = (boolean) getIntent().getSerializableExtra("aperturaDaListaRisultati");
        profileId = (Integer) getIntent().getSerializableExtra("idProfiloStart");

        resultText = findViewById(R.id.lblSpiegazione_Desc);

        profile1Name = findViewById(R.id.lblProfilo1_Eti);
        profile1Image = findViewById(R.id.imgProfilo1);

        profile2Name = findViewById(R.id.lblProfilo2_Eti);
        profile2Image = findViewById(R.id.imgProfilo2);

        testName = findViewById(R.id.lblTest_Eti);
        testImage = findViewById(R.id.imgTest);

        resultLabel = findViewById(R.id.lblRisultato_Eti);
        resultDescription = findViewById(R.id.lblRisultato_Desc);

        cancelButton = findViewById(R.id.bttnCancella);

        // Il risultato si può cancellare solo se aperto dalla lista dei risultati
        if (!fromResultList)
            cancelButton.setVisibility(View.INVISIBLE);

        // A screen recreated, e.g. after a rotation, has saved its result already
        alreadySaved = savedInstanceState != null;
        // Mostra il risultato
        showResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow takes the same route as back and exit.
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
