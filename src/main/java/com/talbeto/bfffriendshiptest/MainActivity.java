/*
 * Runs the app's main menu screen. onCreate stores static references to the activity and its
 * context, initialises the database helper, styles the action bar, records the screen size and
 * sets up the tips list. It then either opens the main-profile editor after one second when no
 * main profile exists, or shows a password dialog after half a second when password protection is
 * on. Every onResume increments a stored launch counter, may show the rating prompt, and refills
 * the tips list by priority. The back key opens an exit dialog with a native ad, and confirming
 * exit ends the process. The options menu opens help, info, store pages, a promo or the privacy
 * page.
 */
package com.talbeto.bfffriendshiptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.TemplateView;

import app.core.LocaleHelper;
import app.core.LocalizedActivity;
import app.core.PrefsHelper;
import app.core.RemoteConfigManager;
import app.data.AppConfig;
import app.data.AppUtils;
import app.data.DatabaseHelper;
import app.data.Profile;
import app.data.SuggestionBuilder;
import app.data.SuggestionItem;
import dialogs.DialogHelper;
import app.ui.SuggestionAdapter;

import java.util.ArrayList;

/* MASCHERA PRINCIPALE DELL'APP
	COMPETENZA : GUI, tutto va iniziato da qua, soprattutto l'inizializzazione del db
*/

public class MainActivity extends LocalizedActivity implements DialogInterface.OnDismissListener {

    /**
     * Set in onCreate and never cleared, so getInstance returns null before the first onCreate and
     * otherwise the most recently created activity.
     */
    private static MainActivity instance = null;

    /**
     * The screen size is stored in static fields, so other classes see real values only after this
     * activity's onCreate has run.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static Context activityContext;
    private SuggestionAdapter tipsAdapter;

    /**
     * Called from every onResume, so the counter counts resumes of this screen. It reads the
     * counter with a default of 0, adds 1 and writes it back.
     */
    private void checkVoteRequest() {

        // globale applicazione - incremento il numero di volte che l'app è stata aperta...
        int numeroAvvii = PrefsHelper.getOrSetInt(this, "numeroAvviiDataBot", 0, false, 0) + 1;
        PrefsHelper.getOrSetInt(this, "numeroAvviiDataBot", 0, true, numeroAvvii);

        Boolean stopRichiesteVoto = PrefsHelper.getOrSetBoolean(this, "stopRichiesteVoto", PrefsHelper.FALLBACK_VALUE, false, null);
        // The first count never prompts. After that the prompt appears when the count is a
        // multiple of the schema version; with version 3, counts 3, 6 and 9 prompt and counts 2
        // and 4 do not.
        if (!stopRichiesteVoto && numeroAvvii > 1) {
            int numeroVersione = AppConfig.getSchemaVersion();
            if (numeroAvvii % numeroVersione == 0) {
                showVoteDialog();
            }
        }
    }

    public static MainActivity getInstance() {
        return instance;
    }

    // voto da Play Store... se non è stata indicata l'opzione del NON + CHIEDERLO
    public void showVoteDialog() {

        // visualizza il prompt di voto ma solo se non è stata già indicata l'opzione del NON + CHIEDERLO....
        Boolean nonRichiederlo = PrefsHelper.getOrSetBoolean(activityContext, "stopRichiesteVoto", PrefsHelper.FALLBACK_VALUE, false, null);
        // The stop flag is checked here as well, because this public method can be called without
        // going through checkVoteRequest.
        if (!nonRichiederlo) {

            View checkBoxView = View.inflate(this, R.layout.checkbox, null);
            final CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox);
            // Every toggle writes the stop flag at once, so unchecking the box restores future
            // prompts. The choice is saved whichever button is pressed afterwards.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefsHelper.getOrSetBoolean(activityContext, "stopRichiesteVoto", PrefsHelper.FALLBACK_VALUE,  true, checkBox.isChecked());
                }
            });
            checkBox.setText(activityContext.getString(R.string.Messaggio_Store_Votami_NonChiederloPiu));

            String msg = activityContext.getString(R.string.Messaggio_Store_Votami_Testo_1);
            // The placeholder is replaced with the stored user name, or with a default name string
            // when the stored name is blank after trimming.
            if (msg.contains("{NOME_UTENTE}")) {
                String utente_nome = PrefsHelper.getOrSetString(activityContext,"Utente_Nome", "", false, "");
                if (utente_nome.trim().equals(""))
                    utente_nome = activityContext.getString(R.string.Messaggio_Store_Votami_NomeUtente);
                msg = msg.replace("{NOME_UTENTE}", utente_nome);
            }
            String msg2 = msg + "\n" + activityContext.getString(R.string.Messaggio_Store_Votami_Testo_2);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(activityContext.getString(R.string.Messaggio_Store_Votami_Titolo));
            // Not cancelable, so back and outside taps are ignored and only the two buttons close
            // the dialog.
            builder.setMessage(msg2)
                    .setView(checkBoxView)
                    .setCancelable(false)
                    .setPositiveButton(activityContext.getString(R.string.Messaggio_Store_Votami_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // visualizza direttamente la pagina dell'app su Play Store
                            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                            }
                        }
                    })
                    .setNegativeButton(activityContext.getString(R.string.Messaggio_Store_Votami_NO), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Declining only closes the dialog. The stop flag stays unchanged, so
                            // the prompt returns at the next qualifying count.
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }
    // =================================================================================================================================

    // BOTTONI DEL MENU PRINCIPALE
    public void bttnTest_Click(View view) {
        // Each menu handler only starts its target activity, with no extras.
        Intent intent = new Intent(this, expPageTestActivity.class);
        startActivity(intent);
    }

    public void bttnDiario_Click(View view) {
        Intent intent = new Intent(this, expPageDiarioActivity.class);
        startActivity(intent);
    }

    public void bttnAttivita_Click(View view) {
        Intent intent = new Intent(this, expPageListaAttivita.class);
        startActivity(intent);
    }

    public void bttnProfili_Click(View view) {
        Intent intent = new Intent(this, PageProfili.class);
        startActivity(intent);
    }

    public void bttnRisultati_Click(View view) {
        Intent intent = new Intent(this, PageListaTest.class);
        startActivity(intent);
    }

    public void bttnAnalisi_Click(View view) {
        Intent intent = new Intent(this, PageAnalisiAmicizia.class);
        startActivity(intent);
    }


    public void bttnStatistiche_Click(View view) {
        Intent intent = new Intent(this, expPageStatisticheActivity.class);
        startActivity(intent);
    }

    public void bttnCustomize_Click(View view) {
        Intent intent = new Intent(this, expPageConfigurazioneActivity.class);
        startActivity(intent);
    }


    // richiesta di uscire...
    @Override
    public void onBackPressed()
    {
        // dialog di conferma dell'uscita
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back and outside taps cannot close this dialog, so the user must answer Yes or No.
        builder.setCancelable(false);
        final View dialogLayout = getLayoutInflater().inflate(R.layout.contentdialog_exit, null);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        // The dialog is shown before its listeners and ad are attached. This works because all of
        // these calls run on the UI thread before the user can tap anything.
        dialog.show();


        // listener degli eventi del dialog layout
        final Button bttnYes = dialogLayout.findViewById(R.id.bttnExitYes);
        bttnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first keeps the dialog window from outliving the process shutdown
                // below.
                dialog.dismiss();

                MyApplication app = (MyApplication) getApplication();
                app.destroyNativeAds();

                // destroyNativeAds must run first, because System.exit ends the process at once.
                System.exit(0);
            }
        });

        final Button bttnNo = dialogLayout.findViewById(R.id.bttnExitNo);
        bttnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hai deciso di rimanere....
                dialog.dismiss();
            }
        });

        // annuncio nativo nel dialog di uscita
        TemplateView layoutAdmob = dialogLayout.findViewById(R.id.nativeTemplate_exit);
        MyApplication ap = (MyApplication) getApplication();
        // Puts the application's native ad into the template view inside the exit dialog.
        ap.attachNativeAd(layoutAdmob);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both static references are assigned before the PrefsHelper calls below that use
        // activityContext.
        instance = this;
        activityContext = this;

        // Inizializza il database
        new DatabaseHelper(getApplicationContext());

        // titolo dinamico della maschera
        ActionBar actionBar = getSupportActionBar();
        // The action bar is assumed to exist; the title is the stored robot name, with a default,
        // wrapped in a white font tag and rendered as HTML.
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));
        actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + PrefsHelper.getOrSetString(activityContext,"Droide_Nome", "BFF Test", false, "") + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // recupero delle variabili globali dinamiche
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        PrefsHelper.getOrSetInt(this, "privacyConsensoDati", 0, false, 0);
        PrefsHelper.getOrSetBoolean(activityContext, "Utente_13", PrefsHelper.DEFAULT_VALUE, false, false).booleanValue();


        // inizializzazione del TIP OF DAY
        RecyclerView recyclerView = findViewById(R.id.recy_mainSuggestion);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(mLayoutManager);
        tipsAdapter = new SuggestionAdapter(this,  1);
        recyclerView.setAdapter(tipsAdapter);

        // emoji sui bottoni della mainpage
        Button bttnTest = findViewById(R.id.bttnSezioneTest);
        // Each button keeps its layout text and gets one emoji appended. Views are inflated fresh
        // in each onCreate, so the suffix is added only once per view.
        bttnTest.setText(bttnTest.getText().toString() + " \uD83E\uDD70");
        Button bttnDiario = findViewById(R.id.bttnDiario);
        bttnDiario.setText(bttnDiario.getText().toString() + " \uD83E\uDD2B");
        Button bttnAttivita = findViewById(R.id.bttnAttivita);
        bttnAttivita.setText(bttnAttivita.getText().toString() + " \uD83E\uDD73");
        Button bttnAmici = findViewById(R.id.bttnAmici);
        bttnAmici.setText(bttnAmici.getText().toString() + " \uD83E\uDD29");
        Button bttnStatistiche = findViewById(R.id.bttnStatistiche);
        bttnStatistiche.setText(bttnStatistiche.getText().toString() + " \uD83D\uDE0E");
        Button bttnConfigurazione = findViewById(R.id.bttnPersonalizza);
        bttnConfigurazione.setText(bttnConfigurazione.getText().toString() + " \uD83E\uDD13");


        // =========================================================================================
        // inizializzazione PROFILO PRINCIPALE se non esiste ...e password se presente
        // =========================================================================================

        // se il profilo principale non esiste
        // passa alla maschera per il profilo principale dell'utente
        Profile profilo = Profile.getMyProfile(this);
        // With no main profile, the editor opens after 1000 ms to create profile 0, flagged as new
        // and as the user's own.
        if (profilo == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle b = new Bundle();
                    b.putBoolean("isNuovoProfilo", true);
                    b.putInt("idProfilo", 0); // profilo principale è 0 (zero)
                    b.putBoolean("itsme", true);
                    Intent intent = new Intent(MainActivity.this, expPageAmicoModifica.class);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }, 1000); // 1000 millisecondi di attesa
        } else {

            final Profile ilPRofiloPrincipale = Profile.getMyProfile(this);
            // The password is read once here, so the dialog compares against the value stored at
            // creation time.
            Boolean expPassword = PrefsHelper.getOrSetBoolean(this,"expPasswordProtected", false, false, false);
            if (expPassword) {
                final String expPasswordEffettiva = PrefsHelper.getOrSetString(this,"expPassword", "", false, "");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        // Not cancelable, so only a correct password closes the login dialog; back
                        // and outside taps do nothing.
                        builder.setCancelable(false);
                        final View dialogLayout = getLayoutInflater().inflate(R.layout.exp_contentdialog_login, null);
                        builder.setView(dialogLayout);
                        final AlertDialog dialog = builder.create();
                        dialog.show();

                        TextView descriptionLabel = dialogLayout.findViewById(R.id.lblDescrizionePassword);
                        // The _DESC_ marker in the label is replaced with the main profile's name.
                        String testo = getString(R.string.eti_profilo_password).replace("_DESC_", ilPRofiloPrincipale.name);
                        descriptionLabel.setText(testo);
                        ImageView img = dialogLayout.findViewById(R.id.imgProfilo);
                        // The picture is looked up by resource name; for example, imageNumber 3
                        // gives the drawable name profilo_3.
                        String nomeIco = "profilo_" + String.valueOf(ilPRofiloPrincipale.imageNumber);
                        img.setBackgroundResource(AppUtils.getDrawableId(nomeIco, MainActivity.this));

                        // callbacks - listener degli eventi del dialog layout
                        final EditText passwordField = dialogLayout.findViewById(R.id.txtPassword);

                        final Button bttnEntra = dialogLayout.findViewById(R.id.bttnEntra);
                        bttnEntra.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // Input is trimmed before comparing. An empty entry is always
                                // rejected, and a wrong one shows a toast and leaves the dialog
                                // open.
                                String digitata = passwordField.getText().toString().trim();
                                if (!digitata.isEmpty() && digitata.equals(expPasswordEffettiva)) {
                                    dialog.dismiss();
                                } else {
                                    Activity activity = MainActivity.this;
                                    Toast.makeText(activity, activity.getString(R.string.msg_login_error), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }, 500);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each item is checked with its own if and no branch returns early, so the method always
        // returns the superclass result, even for items handled here.
        int id = item.getItemId();

        if (id == R.id.voceAiuto) {
            // Shows the help text in a dialog built by DialogHelper.
            DialogHelper.buildDialog(activityContext, activityContext.getString(R.string.BottomBar_IconaAiuto), activityContext.getString(R.string.exp_aiutonuovo)).show();
        }

        if (id == R.id.voceInfo) {
            Intent intent = new Intent(this, PageInfo.class);
            startActivity(intent);
        }

        if (id == R.id.voceVotoSupporto) {
            // visualizza direttamente la pagina dell'app su Play Store
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }
        }

        if (id == R.id.voceMessaggio) {
            // The stored counter is read without incrementing it and is passed to the promo
            // manager together with the trigger code T0 and the current language.
            int numeroAvviiApp = PrefsHelper.getOrSetInt(activityContext, "numeroAvviiDataBot", 0, false, 0);
            String currentLanguage = LocaleHelper.getCurrentLanguage(this);
            AutoPromoManager.getInstance().showPromoIfTriggered(this,  numeroAvviiApp, "T0", currentLanguage, new PromoDialog.PromoListener() {

                @Override
                public void onDownload(String packageId) {
                    // visualizza direttamente la pagina dell'app promossa su Play Store
                    Uri uri = Uri.parse("market://details?id=" + packageId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageId)));
                    }
                }
                // Closing the promo needs no action here.
                @Override
                public void close() {

                }
            });
        }

        if (id == R.id.voceRoboBot) {
            // visualizza direttamente la pagina dello sviluppatore su Play Store
            Uri uri = Uri.parse("market://dev?id=DEVELOPER_ID");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
            }
        }

        if (id == R.id.vocePolicy) {
            Intent intent = new Intent(this, PagePrivacy.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // richiesta del voto su Play Store
        checkVoteRequest();

        SuggestionBuilder sb = new SuggestionBuilder(this, true);

        ArrayList<SuggestionItem> prescelte = new ArrayList<>();

        // livello 1
        int maxTips = RemoteConfigManager.getInstance().getMaxSuggestions();
        for (SuggestionItem suggestion: sb.suggestions) {
            if (suggestion.priority == 1) {
                if (prescelte.size() < maxTips) prescelte.add(suggestion);
            }
        }

        // livello 2
        if (prescelte.size() < maxTips)
        for (SuggestionItem suggestion: sb.suggestions) {
            if (suggestion.priority == 2) {
                if (prescelte.size() < maxTips) prescelte.add(suggestion);
            }
        }

        // livello 3
        if (prescelte.size() < maxTips)
        for (SuggestionItem suggestion: sb.suggestions) {
            if (suggestion.priority == 3) {
                if (prescelte.size() <maxTips) prescelte.add(suggestion);
            }
        }

        // livello 4 e oltre
        if (prescelte.size() < maxTips)
        for (SuggestionItem suggestion: sb.suggestions) {
            // This pass takes every priority from 4 upward. Priorities below 1 are never selected.
            if (suggestion.priority >= 4) {
                if (prescelte.size() <maxTips) prescelte.add(suggestion);
            }
        }

        // voce finale per visualizzare tutti i suggerimenti
        SuggestionItem suggestionViewAll = new SuggestionItem(0, "000", 1, "View all tips", 0, 0, 0, 0, -1);
        prescelte.add(suggestionViewAll);
        // Replaces the adapter's previous list on every resume.
        tipsAdapter.setSuggestions(prescelte);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface di) {

    }
}
