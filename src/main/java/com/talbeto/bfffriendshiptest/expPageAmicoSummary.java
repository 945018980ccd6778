/*
 * Shows one friend's profile summary. The header shows the name, the avatar, the date of the last
 * event, the number of past activities and test statistics, and three scrolling lists show that
 * profile's activities, gifts and tests. The profile id comes from the "idProfilo" intent extra.
 * onCreate sets up the action bar, the buttons and the empty adapters, and onResume reloads the
 * lists and the profile from the database and rebinds the header, so changes made in the pages
 * opened from here appear on return. A confirmation dialog deletes the profile along with its
 * loaded activities, participants, gifts and test results, then closes the page.
 */
package com.talbeto.bfffriendshiptest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.core.LocalizedActivity;
import androidx.appcompat.app.ActionBar;
import app.ui.AttivitaAdapter;
import app.ui.GiftCardAdapter;
import app.ui.TestCardAdapter;
import app.data.DatabaseHelper;
import app.data.AppUtils;
import app.data.FriendActivity;
import app.data.Gift;
import app.data.Profile;
import app.data.Test;

public class expPageAmicoSummary extends LocalizedActivity {
    /**
     * Stays 0 when the intent has no extras, and every load and bind step checks for a positive
     * value, so with 0 the header and lists are left as the layout defines them.
     */
    private int profileId = 0;
    private Profile profile = null;
    private DatabaseHelper dbHelper;

    /**
     * These four header figures are reset before each bind and then filled by bindProfileHeader.
     */
    private int completedActivities;
    private String lastEventDate;
    private int testCount;
    private int maxScore;

    /**
     * Filled by loadSummaryData on each resume; the delete dialog walks the activities and tests
     * lists to remove their rows, so it deletes only what was loaded last.
     */
    ArrayList<FriendActivity> activities = new ArrayList<>();
    ArrayList<Gift> gifts = new ArrayList<>();
    ArrayList<Test> tests = new ArrayList<>();

    /**
     * Created once in onCreate and refilled in loadSummaryData, which runs from onResume after
     * onCreate has built them.
     */
    private AttivitaAdapter activityAdapter;
    private GiftCardAdapter giftAdapter;
    private TestCardAdapter testAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exp_activity_page_amicosummary);

        ActionBar actionBarHelper;
        Button btnModifica, btnCancella, btnEsci, btnAddActivity, btnAddGift, btnAddTest;
        RecyclerView rcActivityList, rcGiftList, rcTestList;

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is missing, which keeps the page in its empty state.
            this.profileId = extras.getInt("idProfilo");
        }

        // recupero dati del profilo richiesto
        this.dbHelper = new DatabaseHelper(this);

        if (this.profileId > 0) {
            // The same lookup runs again in onResume, which also handles an empty result.
            this.profile = Profile.getProfileById(this.profileId, getApplicationContext()).get(0);

            // azzera le informazioni riassuntive sul profilo
            this.completedActivities = 0;
            this.testCount = 0;
            this.maxScore = 0;
            this.lastEventDate = "-";
        }

        // recupera riferimenti agli elementi di UI
        actionBarHelper = getSupportActionBar();
        btnModifica = findViewById(R.id.button_includeprofile_edit);
        btnCancella = findViewById(R.id.button_includeprofile_delete);
        btnEsci = findViewById(R.id.button_includeprofile_exit);
        btnAddActivity = findViewById(R.id.button_amicoSummary_newAttivita);
        btnAddGift = findViewById(R.id.button_amicoSummary_newRegalo);
        btnAddTest = findViewById(R.id.button_amicoSummary_newTest);
        rcActivityList = findViewById(R.id.recy_amicoSummary_attivita);
        rcGiftList = findViewById(R.id.recy_amicoSummary_regalo);
        rcTestList = findViewById(R.id.recy_amicoSummary_test);

        // Light green for the bar and dark green for the stacked area, with the title wrapped in a
        // white font tag that Html.fromHtml turns into styled text.
        actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
        actionBarHelper.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));
        actionBarHelper.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"
                + getString(R.string.exp_eti_amici) + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);

        // imposto le etichette del profilo
        bindProfileHeader();

        // imposta eventi click dei pulsanti
        btnModifica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle profileBundle = new Bundle();
                Intent i = null;
                // Opens the editor in edit mode for this profile, or with id 0 when there is no
                // profile.
                profileBundle.putBoolean("isNuovoProfilo", false);
                if (profile != null)
                    profileBundle.putInt("idProfilo", profile.profileId);
                else
                    profileBundle.putInt("idProfilo", 0);
                i = new Intent(expPageAmicoSummary.this, expPageAmicoModifica.class);
                i.putExtras(profileBundle);
                startActivity(i);
            }
        });

        btnCancella.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog per confermare la cancellazione
                String msgConferma = MainActivity.activityContext.getString(R.string.eti_profilo_cancella_conferma);
                final AlertDialog.Builder builder = new AlertDialog.Builder(expPageAmicoSummary.this);
                builder.setTitle(MainActivity.activityContext.getString(R.string.eti_profilo_cancella));
                // With setCancelable(false), back or an outside tap does not close the dialog, so
                // the user must choose yes or no.
                builder.setMessage(msgConferma).setCancelable(false).setPositiveButton(MainActivity.activityContext.getString(R.string.eti_si),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // rimuovi il profilo dal database
                        if (profile != null) {
                            // Deletes the profile row first, then for each loaded activity both
                            // the activity and its participant rows, then all gifts of the profile
                            // in one call, then the result of each loaded test.
                            dbHelper.deleteProfile(profile.profileId);

                            // rimuovi anche le eventuali attività associate al profilo
                            for (int i = 0; i < activities.size(); i++) {
                                dbHelper.deleteActivity(activities.get(i).activityId);
                                dbHelper.deleteParticipants(activities.get(i).activityId);
                            }

                            // rimuovi anche i regali associati al profilo
                            dbHelper.deleteGiftsByProfile(profile.profileId);

                            // rimuovi anche i test associati al profilo
                            for (int i = 0; i < tests.size(); i++) {
                                dbHelper.deleteTestResult(tests.get(i).testId);
                            }

                        }
                        // mostra messaggio informativo di avvenuto aggiornamento
                        Toast toast = Toast.makeText(expPageAmicoSummary.this,
                                getString(R.string.msg_profili_aggiornati),
                                Toast.LENGTH_SHORT);
                        // The toast and the closing of the page happen even when there was no
                        // profile to delete.
                        toast.show();
                        dialog.dismiss();
                        // Finishing returns to the previous page, because the summary would now
                        // point at a deleted profile.
                        expPageAmicoSummary.this.finish();
                    }
                }).setNegativeButton(MainActivity.activityContext.getString(R.string.eti_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
            }
        });

        btnEsci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chiude la pagina
                finish();
            }
        });

        btnAddActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle todoBundle = new Bundle();
                Intent i = null;
                todoBundle.putInt("idProfilo", 0);
                todoBundle.putInt("idAttivita", 0);
                // A Bundle keeps one value per key, so this put replaces the 0 written two lines
                // above.
                todoBundle.putInt("idProfilo", (profile != null) ? profile.profileId : 0);
                i = new Intent(expPageAmicoSummary.this, expPageAttivitaModifica.class);
                i.putExtras(todoBundle);
                startActivity(i);
            }
        });

        btnAddGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle giftBundle = new Bundle();
                Intent i = null;
                giftBundle.putInt("idProfilo", 0);
                giftBundle.putInt("idRegalo", 0);
                // Same pattern as the activity button: the earlier 0 for "idProfilo" is replaced
                // here, and "idRegalo" 0 asks the gift editor for a new gift.
                giftBundle.putInt("idProfilo", (profile != null) ? profile.profileId : 0);
                i = new Intent(expPageAmicoSummary.this, expPageRegaloModifica.class);
                i.putExtras(giftBundle);
                startActivity(i);
            }
        });

        btnAddTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                Intent i;
                // apre la pagina di avvio test senza un tipo di test già scelto
                b.putString("tipoTestScelto", "");
                // Uses the id read from the intent rather than the loaded profile's field.
                b.putInt("idProfilo", profileId);
                i = new Intent(expPageAmicoSummary.this, PageAvviaTest.class);
                i.putExtras(b);
                startActivity(i);
            }
        });

        // imposta le liste riassuntive di attività, regali e test
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Each list gets its own layout manager, because a RecyclerView takes ownership of the one
        // it is given.
        layoutManager.setSmoothScrollbarEnabled(true);
        rcActivityList.setLayoutManager(layoutManager);
        // crea e imposta l'adapter della lista attività
        activityAdapter = new AttivitaAdapter(this);
        rcActivityList.setAdapter(activityAdapter);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setSmoothScrollbarEnabled(true);
        rcGiftList.setLayoutManager(layoutManager2);
        // crea e imposta l'adapter della lista regali
        giftAdapter = new GiftCardAdapter(this);
        rcGiftList.setAdapter(giftAdapter);


        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);
        layoutManager3.setSmoothScrollbarEnabled(true);
        rcTestList.setLayoutManager(layoutManager3);
        // crea e imposta l'adapter della lista test
        testAdapter = new TestCardAdapter(this);
        rcTestList.setAdapter(testAdapter);
    }

    /**
     * Fills the profile header from the database each time it is called; callers reset the summary
     * fields first, so a value not found here falls back to 0 or "-".
     */
    private void bindProfileHeader() {
        ImageView imgAvatar;
        TextView txtProfileName, txtLine1, txtLine2, txtLine3, txtLine4;

        if (this.profile != null) {
            imgAvatar = findViewById(R.id.imageView_includeprofile_avatar);
            txtProfileName = findViewById(R.id.textView_includeprofile_name);
            txtLine1 = findViewById(R.id.textView_includeprofile_line1);
            txtLine2 = findViewById(R.id.textView_includeprofile_line2);
            txtLine3 = findViewById(R.id.textView_includeprofile_line3);
            txtLine4 = findViewById(R.id.textView_includeprofile_line4);

            // INVISIBLE keeps the fourth line's space in the layout, while GONE would not.
            txtLine4.setVisibility(View.INVISIBLE);

            // imposta le etichette con i dettagli del profilo (anche per la pagina "include - profile"
            this.completedActivities = FriendActivity.countPastForProfile(this.profile.profileId, this);

            String lastEvent = FriendActivity.getLastDateForProfile(this.profile.profileId, this);
            if (lastEvent != null) {
                // Keeps only the first 11 characters, then reads characters 5-6 as the month, 8-9
                // as the day and 2-3 as the short year. The header shows day, short month name and
                // year, in that order.
                String eventDate = lastEvent.substring(0,11);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat month_date = new SimpleDateFormat("MMM");

                // Day 1 first, so today's day (29-31) cannot roll a shorter month over; the month
                // is converted from 1-based to Calendar's 0-based value.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                // For example, month text "04" gives 4 - 1 = 3, Calendar's April, which the "MMM"
                // format prints as the short month name in the default locale.
                cal.set(Calendar.MONTH, Integer.parseInt(eventDate.substring(5,7))-1);
                String monthName = month_date.format(cal.getTime());
                // If no last event exists, lastEventDate keeps the "-" set by the caller.
                this.lastEventDate = eventDate.substring(8,10) + " " + monthName + " " + eventDate.substring(2,4);
            }

            this.testCount = Test.countTestsForProfile(this.profile.profileId, this);
            this.maxScore = Test.getMaxScoreForProfile(this.profile.profileId, this);

            txtProfileName.setText(this.profile.name.toUpperCase());
            // The drawable is looked up by a built name; for example, imageNumber 3 gives
            // "profilo_3".
            imgAvatar.setBackgroundResource(AppUtils.getDrawableId("profilo_" + String.valueOf(this.profile.imageNumber), this));

            // Each label string holds placeholders that are swapped for live values. For example,
            // 2 tests with a best score of 80 turn _NUM1_ into "2" and _NUM2_ into "80".
            txtLine1.setText(getString(R.string.exp_eti_lastevent).replace("_DES_", lastEventDate));
            txtLine2.setText(getString(R.string.exp_eti_completedactvities).replace("_NUM_", String.valueOf(this.completedActivities)));
            txtLine3.setText(getString(R.string.exp_eti_friendshiptests).replace("_NUM1_", String.valueOf(this.testCount)).replace("_NUM2_", String.valueOf(this.maxScore)));
        }
    }

    /**
     * Loads the three lists of the current profile and switches each list's empty-state text; the
     * adapters must already exist, which onCreate ensures.
     */
    private void loadSummaryData() {
        // Clears the old list objects before the new lists from the database replace the fields;
        // with no profile they stay empty, so the delete dialog removes no activities or tests.
        this.activities.clear();
        this.gifts.clear();
        this.tests.clear();

        if (this.profileId > 0) {
            // imposta le liste riassuntive di attività, regali e test del profilo

            // recupera elenco attività del profilo e imposta la lista
            this.activities = FriendActivity.findByProfile(this.profileId, getApplicationContext());
            // The activity adapter also receives the profile id, unlike the gift and test
            // adapters.
            activityAdapter.setItems(this.activities, this.profileId);
            // nasconde il messagio che indica la lista vuota
            findViewById(R.id.textview_amicoSummary_attivitaVuoto).setVisibility(this.activities.size() > 0 ? View.GONE : View.VISIBLE);

            // recupera elenco regali del profilo e imposta la lista
            this.gifts = Gift.findByProfile(this.profileId, getApplicationContext());
            giftAdapter.setGifts(this.gifts);

            // nasconde il messagio che indica la lista vuota
            findViewById(R.id.textview_amicoSummary_regaloVuoto).setVisibility(this.gifts.size() > 0 ? View.GONE : View.VISIBLE);

            // recupera elenco test del profilo e imposta la lista
            this.tests = Test.getTestsForProfile(this.profileId, getApplicationContext());
            testAdapter.setTests(this.tests);

            // nasconde il messagio che indica la lista vuota
            findViewById(R.id.textview_amicoSummary_testVuoto).setVisibility(this.tests.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The lists load before the profile check below, so their rows are read even when finish()
        // follows.
        loadSummaryData();

        if (this.profileId > 0) {
            ArrayList<Profile> found = Profile.getProfileById(this.profileId, getApplicationContext());
            // The profile was deleted in the editor opened from here: nothing left to show.
            if (found.isEmpty()) {
                finish();
                return;
            }
            // Re-reading the profile picks up changes made in the editor, such as a new name or
            // avatar.
            this.profile = found.get(0);

            // azzera le informazioni riassuntive sul profilo
            this.completedActivities = 0;
            this.testCount = 0;
            this.maxScore = 0;
            this.lastEventDate = "-";
        }

        // On first start the header is bound twice, once in onCreate and again here; the second
        // pass shows the same data.
        bindProfileHeader();
    }
}
