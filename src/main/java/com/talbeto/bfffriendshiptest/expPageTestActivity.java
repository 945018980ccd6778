/*
 * Builds the test-selection list: six fixed test types taken from string and drawable resources,
 * followed by one row for each custom test returned by CustomTest.loadAll, all handed to
 * TestTypeAdapter. onCreate sets up the action bar, the RecyclerView and the two buttons, then
 * fills the list. onResume fills it again, so custom tests created, changed or deleted in
 * expPageTestCustomActivity show up on return. The adapter field must exist before loadTestList
 * runs, because that method writes into it.
 */
package com.talbeto.bfffriendshiptest;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.core.LocalizedActivity;
import app.data.AppUtils;
import app.data.CustomTest;
import app.data.DatabaseHelper;
import app.data.TestListItem;
import app.data.TestType;
import app.ui.TestTypeAdapter;
import androidx.appcompat.app.ActionBar;

public class expPageTestActivity extends LocalizedActivity {
    /**
     * Created in onCreate; its contents are replaced on each call to loadTestList.
     */
    private TestTypeAdapter adapter;

    /**
     * Builds a fresh ArrayList on every call and swaps it into the adapter, so repeated calls
     * replace the rows instead of adding duplicates.
     */
    private void loadTestList() {

        // Definisco i tipi di test
        String title[] = new String[]{getString(R.string.affinita_completa_titolo),
                getString(R.string.affinita_caratteriale_titolo),
                getString(R.string.affinita_psicologica_titolo),
                getString(R.string.affinita_conoscitiva_titolo),
                getString(R.string.affinita_emotiva_titolo),
                getString(R.string.exp_testcustom_titolo)};
        String desc[] = new String[]{getString(R.string.affinita_completa_descrizione),
                getString(R.string.affinita_carattere_descrizione),
                getString(R.string.affinita_psicologica_descrizione),
                getString(R.string.affinita_conoscitiva_descrizione),
                getString(R.string.affinita_emotiva_descrizione),
                getString(R.string.exp_testcustom_descrizione)};
        Integer image[] = new Integer[]{AppUtils.getDrawableId("test_bff",this),
                AppUtils.getDrawableId("test_carattere", this),
                AppUtils.getDrawableId("test_psicologico", this),
                AppUtils.getDrawableId("test_cognitivo", this),
                AppUtils.getDrawableId("test_emotivo", this),
                AppUtils.getDrawableId("test_seleziona", this)};
        // The four arrays are parallel: index i of title, desc, image and type describes the same
        // row, so their order must match.
        TestType type[] = new TestType[]{TestType.bff, TestType.carattere, TestType.psicologico, TestType.cognitivo, TestType.emotivo, TestType.newcustom};

        ArrayList<TestListItem> listItems = new ArrayList<TestListItem>();
        // The bound of 6 is fixed, so adding a test type means growing all four arrays and this
        // bound together. Fixed rows get 0 as first and last value, and the type name as text.
        for (int i = 0; i < 6; i++) {
            listItems.add(new TestListItem(0, image[i], title[i], desc[i], type[i].toString(), 0));
        }

        // Recupero i test creati dall'utente e li aggiungo alla lista
        ArrayList<CustomTest> customTestList = CustomTest.loadAll(this);

        // Custom rows carry the type name custom and their own testId as last value, which is what
        // separates them from the fixed rows.
        for (final CustomTest singleTest : customTestList) {
            // L'icona dipende dal tipo 1P o 2P del test
            String drawableIcon = "exp_test_custom_2p";
            // Only the exact string "1P" picks the one-person icon; "2P", an empty type or
            // anything else gets the two-person icon. The type must not be null, since equals is
            // called on it.
            if (singleTest.type.equals("1P")) {
                drawableIcon = "exp_test_custom_1p";
            }
            // Test di tipo custom
            Integer iconId = AppUtils.getDrawableId(drawableIcon, this);
            listItems.add(new TestListItem(0, iconId, singleTest.title, singleTest.description, TestType.custom.toString(), singleTest.testId));
        }

        // carico l'array list
        this.adapter.setTypes(listItems);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exp_activity_page_test);

        // Database
        new DatabaseHelper(this);

        // The theme must supply an action bar, because the result is used without a null check.
        ActionBar actionBar = getSupportActionBar();
        // Genero il titolo della schermata
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));
        // The title is wrapped in a font tag so it is drawn white on the green bar.
        actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.exp_eti_sezioneTest) + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);

        RecyclerView recycler_view = this.findViewById(R.id.recy_test);

        // Creo il layout manager, aggiungo l'adapter e la scelta del tipo di test
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        recycler_view.setLayoutManager(mLayoutManager);

        // The adapter is attached before loadTestList fills it.
        this.adapter = new TestTypeAdapter( this);
        recycler_view.setAdapter(adapter);

        // Carico la lista
        loadTestList();

        // Definisco il pulsante per uscire dalla maschera
        Button bttnEsci = findViewById(R.id.button_test_esci);
        bttnEsci.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only closes this screen, returning to whatever activity lies below it.
                finish();
            }
        });

        // Definisco il pulsante per vedere la lista dei test eseguiti
        Button bttnlistaTest = findViewById(R.id.button_test_testEseguiti);
        bttnlistaTest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The list of completed tests opens on top, and this screen stays below it on the
                // stack.
                Intent i = new Intent(expPageTestActivity.this, PageListaTest.class);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so changes saved elsewhere appear without restarting the screen.
        loadTestList();
    }
}
