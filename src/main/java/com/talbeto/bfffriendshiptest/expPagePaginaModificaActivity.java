/*
 * Lets the user create, edit or delete one diary entry. onCreate reads an optional entry id and
 * date string from the intent extras and loads the stored entry when the id is positive. It then
 * fills the title, notes, date picker and a 15-cell mood grid, and wires button and cell listeners
 * that update selectedMood and moreVisible. Saving may first show an interstitial ad, and every
 * path ends in saveDiary, which builds the date string and millisecond timestamp and then inserts
 * or updates through DatabaseHelper before closing the screen.
 */
package com.talbeto.bfffriendshiptest;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;

import app.core.LocalizedActivity;
import app.core.RemoteConfigManager;

import app.data.DatabaseHelper;
import app.data.DiaryEntry;

public class expPagePaginaModificaActivity extends LocalizedActivity {

    /**
     * Zero means a new entry and a positive value means an existing one; saving, deleting and the
     * delete button's visibility all branch on this.
     */
    private int diaryId = 0;
    private String selectedDate;
    private DiaryEntry diary = null;
    private DatabaseHelper dbHelper;
    private boolean moreVisible;
    /**
     * Holds the 1-based tag of the highlighted mood cell, which is the mood value that gets
     * stored; the grid loop in onCreate always sets it.
     */
    private int selectedMood = 0;

    /**
     * Index i is drawn in imageView_umore_(i+1) and stands for mood value i+1, so reordering this
     * array changes which picture a stored mood shows; its 15 entries match the grid loops' bound.
     */
    public static int[] getEmojiIcons() {
        return new int[]{R.drawable.exp_emoji_01,
                R.drawable.exp_emoji_08,
                R.drawable.exp_emoji_20,
                R.drawable.exp_emoji_19,
                R.drawable.exp_emoji_25,
                R.drawable.exp_emoji_05,
                R.drawable.exp_emoji_17,
                R.drawable.exp_emoji_21,
                R.drawable.exp_emoji_09,
                R.drawable.exp_emoji_12,
                R.drawable.exp_emoji_06,
                R.drawable.exp_emoji_07,
                R.drawable.exp_emoji_11,
                R.drawable.exp_emoji_10,
                R.drawable.exp_emoji_24};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.exp_activity_page_pagina_modifica);

        // raccolgo le informazioni passate
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is absent, so a missing id opens the screen for a new
            // entry.
            diaryId = extras.getInt("idDiario");
            selectedDate = extras.getString("selectedDateString");
        }

        // creo un riferimento al database
        dbHelper = new DatabaseHelper(this);

        if (diaryId > 0) {
            // Takes the first result without checking for an empty list, and the stored date
            // replaces any date passed in the extras.
            diary = DiaryEntry.findById(diaryId, expPagePaginaModificaActivity.this).get(0);
            selectedDate = diary.dateString;
        }

        androidx.appcompat.app.ActionBar bh = getSupportActionBar();
        bh.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
        bh.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));
        bh.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.exp_eti_diario) + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);

        // popolo detagli
        if (diary != null) {
            ((EditText) findViewById(R.id.txtDiarioTitolo)).setText(diary.title);
            ((EditText) findViewById(R.id.txtDiarioNote)).setText(diary.notes);
        }

        // popolo la data
        DatePicker datePicker = findViewById(R.id.dtDiarioData);
        // Expects the form YYYY-MM-DD: characters 0-3 are the year, 5-6 the month and 8-9 the day;
        // the month drops by one because DatePicker months are zero-based, so "03" becomes 2.
        if (!(selectedDate == null || selectedDate.isEmpty())) {
            int pYearPos = Integer.parseInt(selectedDate.substring(0, 4));
            int pMonthPos = Integer.parseInt(selectedDate.substring(5, 7)) - 1;
            int pDayPos = Integer.parseInt(selectedDate.substring(8, 10));
            datePicker.updateDate(pYearPos, pMonthPos, pDayPos);
        }

        // salva
        Button btnSalva = findViewById(R.id.button_diariomod_salva);
        btnSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The progress overlay stays up until saveDiary finishes the activity.
                findViewById(R.id.relativelayout_progress).setVisibility(View.VISIBLE);

                // controllo se visualizzare la pubblicità
                if ((new Random()).nextInt(100) < RemoteConfigManager.getInstance().getInterstitialFrequency()) {
                    MyApplication application = (MyApplication) expPagePaginaModificaActivity.this.getApplication();
                    // Dismissal and failure both save, so the entry is stored whatever happens
                    // with the ad.
                    application.showInterstitial(expPagePaginaModificaActivity.this, new AdManager.InterstitialListener() {
                        @Override
                        public void onDismissed() {
                            saveDiary();
                        }

                        @Override
                        public void onFailed() {
                            saveDiary();
                        }
                    });
                } else {
                    saveDiary();
                }
            }
        });

        // cancella
        Button btnCancella = findViewById(R.id.button_diariomod_cancella);
        // A new entry has nothing in the database to delete.
        if (diaryId == 0) {
            btnCancella.setVisibility(View.GONE);
        }
        btnCancella.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (diaryId > 0) {
                    dbHelper.deleteDiary(diaryId);
                }
                finish();
            }
        });

        // esci
        Button btnEsci = findViewById(R.id.button_diariomod_esci);
        btnEsci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // gestisco la visibilita' di alcuni controlli
        findViewById(R.id.layout_diario_line2).setVisibility(View.GONE); // riga 2
        findViewById(R.id.layout_diario_line3).setVisibility(View.GONE); // riga 3
        // The second and third mood rows start collapsed; the grid loop below may expand them
        // again for an existing entry.
        moreVisible = false;

        Button btnPiu = findViewById(R.id.button_diariomod_more);
        btnPiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility;
                // Each tap flips the flag and applies the same visibility to both extra rows.
                moreVisible = !moreVisible;
                if (moreVisible) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                findViewById(R.id.layout_diario_line2).setVisibility(visibility);
                findViewById(R.id.layout_diario_line3).setVisibility(visibility);
            }
        });

        // popolo stato umore
        int[] imgIds = getEmojiIcons();
        // The cell views are found by name, layout_umore_1 to layout_umore_15, and each is tagged
        // with its 1-based mood value.
        for (int i = 0; i < 15; i++) {
            String paramName = "layout_umore_" + String.valueOf(i + 1);
            int resID = getResources().getIdentifier(paramName, "id", getPackageName());
            View layout = findViewById(resID);
            layout.setTag(i + 1);
            if (diary != null) {
                // Compares the stored mood with the boxed value i+1. A match at i > 4, meaning
                // moods 6-15, expands the hidden rows so the highlighted cell can be seen.
                if (diary.mood.equals(i + 1)) {
                    selectedMood = (Integer) layout.getTag();
                    layout.setBackgroundResource(R.drawable.rectangle_carta); // evidenzio quello corrispondente al diario
                    if (i > 4) {
                        findViewById(R.id.layout_diario_line2).setVisibility(View.VISIBLE); // riga 2
                        findViewById(R.id.layout_diario_line3).setVisibility(View.VISIBLE); // riga 3
                        moreVisible = true;
                    }
                } else {
                    layout.setBackground(null);
                }
            } else {
                // A new entry defaults to mood 1.
                if (i == 0) { // default per le nuove
                    selectedMood = (Integer) layout.getTag();
                    layout.setBackgroundResource(R.drawable.rectangle_carta); // evidenzio il primo
                } else {
                    layout.setBackground(null);
                }
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears all 15 cells before highlighting the tapped one, so only one cell is
                    // ever highlighted.
                    for (int y = 0; y < 15; y++) {
                        String prmName = "layout_umore_" + String.valueOf(y + 1);
                        int resId = getResources().getIdentifier(prmName, "id", getPackageName());
                        View childView = findViewById(resId);
                        childView.setBackground(null);
                    }
                    v.setBackgroundResource(R.drawable.rectangle_carta); // evidenzio quello selezionato
                    selectedMood = (Integer) v.getTag();
                }
            });

            // inizializzo l'immagine
            String imgName = "imageView_umore_" + String.valueOf(i + 1);
            resID = getResources().getIdentifier(imgName, "id", getPackageName());
            ImageView img = findViewById(resID);
            // Sets the cell's picture from the array index that matches its mood value.
            img.setImageDrawable(getResources().getDrawable(imgIds[i]));
        }
    }

    /* private methods */
    private void saveDiary(){

        int diaryMood = selectedMood;

        DatePicker datePicker = findViewById(R.id.dtDiarioData);
        // DatePicker months are zero-based, so one is added before formatting.
        int diaryYPos = datePicker.getYear();
        int diaryMPos = datePicker.getMonth() + 1;
        int diaryDPos = datePicker.getDayOfMonth();
        // Pads the date to the same form onCreate parses; year 987, month index 0 and day 7 give
        // "0987-01-07".
        String diaryDate = String.format("%04d", diaryYPos).concat("-").concat(String.format("%02d", diaryMPos)).concat("-").concat(String.format("%02d", diaryDPos));
        String diaryTitle = ((EditText) findViewById(R.id.txtDiarioTitolo)).getText().toString();
        String diaryNote = ((EditText) findViewById(R.id.txtDiarioNote)).getText().toString();
        // Stays 0 if parsing fails, and the entry is still saved with that timestamp.
        Long diaryDateLong = 0L;
        try {
            // The string is parsed with the same yyyy-MM-dd pattern it was built with.
            diaryDateLong = new SimpleDateFormat("yyyy-MM-dd").parse(diaryDate).getTime(); // millisecondi dal 1 Genn 1970;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A new entry is built with id 0 and inserted, while an existing entry loaded in onCreate
        // is changed in place and then updated.
        if (diaryId == 0) {
            diary = new DiaryEntry(0, diaryMood, diaryDateLong, diaryDate, diaryTitle, diaryNote);
            dbHelper.insertDiary(diary);
        } else {
            diary.update(diaryMood, diaryDateLong, diaryDate, diaryTitle, diaryNote);
            dbHelper.updateDiary(diary);
        }
        // Closing here hides the progress overlay the save click showed and returns to the
        // previous screen.
        finish();
    }

}
