/*
 * Runs one question-by-question test between two profiles and hands the outcome to the results
 * screen. onCreate reads the intent extras into a TestSession, binds and sizes the views, then
 * calls nextQuestion, which either shows a turn-change screen or advances to the next question.
 * Both buttons feed back into that loop: the true button answers or dismisses the turn screen
 * depending on whether the false button is visible, and each answer is appended to session.answers
 * before moving on. After the last question an interstitial is shown, and openResults runs whether
 * the ad is dismissed or fails.
 */
package com.talbeto.bfffriendshiptest;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.core.LocalizedActivity;
import app.data.AppConfig;
import app.data.AppUtils;
import app.data.CustomTest;
import app.data.Profile;
import app.data.Question;
import app.data.TestResult;
import app.data.TestSession;
import app.data.TestType;
import app.data.Toggle;

public class PageTest extends LocalizedActivity {

    LinearLayout parametersGrid, imageGrid, questionGrid, buttonsGrid;
    TextView questionLabel, playerText, questionNumberText;
    ImageView testImage;
    Button trueButton, falseButton;

    /**
     * Index into session.questions of the question on screen; -1 before the first one, and it
     * reaches questions.size() once the last one has been answered.
     */
    int questionIndex = -1;
    /**
     * Name of the player whose turn screen was last shown; while it is still empty at index -1,
     * nextQuestion shows the opening turn screen.
     */
    String currentPlayerName = "";
    public Context activityContext;
    TestSession session;
    Profile player1;
    Profile player2;
    TestType testType;
    private int startProfileId = 0;
    /**
     * Stays 0, and customTest stays null, unless the intent carries a positive testCustomId;
     * Bundle.getInt yields 0 for a missing key.
     */
    int customTestId = 0;
    CustomTest customTest = null;

    private void bindViews() {
        parametersGrid = findViewById(R.id.gridParametri);
        imageGrid = findViewById(R.id.gridImmagine);
        questionGrid = findViewById(R.id.gridDomanda);
        buttonsGrid = findViewById(R.id.gridPulsanti);

        questionLabel = findViewById(R.id.lblDomanda);
        testImage = findViewById(R.id.imgTest);
        playerText = findViewById(R.id.txtPlayer);
        questionNumberText = findViewById(R.id.txtNumDomanda);

        trueButton = findViewById(R.id.bttnVero);
        falseButton = findViewById(R.id.bttnFalso);
    }

    /**
     * Both ad callbacks lead to openResults, so the results screen opens whether the interstitial
     * is closed or never shows.
     */
    private void showAdThenOpenResults() {
        ((MyApplication) getApplication()).showInterstitial(PageTest.this, new AdManager.InterstitialListener() {
            @Override
            public void onFailed() {
                openResults();
            }

            @Override
            public void onDismissed() {
                openResults();
            }
        });
    }

    /**
     * In two-player mode it looks one question ahead: if the upcoming question belongs to a player
     * other than currentPlayerName, it shows that player's turn screen and returns without
     * advancing, and the next call, from the continue button, finds the names matching and
     * advances. For example, at index 4 with question 5 marked firstTurn false while
     * currentPlayerName holds the first player, the second player's turn screen appears, and only
     * the following tap moves to index 5.
     */
    private void nextQuestion() {
        // Mostra il passaggio di turno al primo giocatore (all'inizio o quando torna il suo turno)
        if (session.twoPlayer && questionIndex == -1 && currentPlayerName.equals("") || (session.twoPlayer && questionIndex != -1 && questionIndex+1 < session.questions.size() && session.questions.get(questionIndex + 1).firstTurn
                && session.firstPerson.name != currentPlayerName)){
            showTurnMessage(true);
        } // Se si in modalità 2 giocatori e tocca al secondo al di fuori degli stati iniziali
        else if (session.twoPlayer && questionIndex != -1 && questionIndex+1 < session.questions.size() && !session.questions.get(questionIndex+1).firstTurn && session.secondPerson.name != currentPlayerName) {
            showTurnMessage(false);
        } else {
            // The index is advanced before the end check, so after the last answer it equals
            // questions.size(): with 30 questions, 29 becomes 30 and the ad-then-results path runs
            // instead of reading a question.
            questionIndex++;
            showAnswerControls();
            questionNumberText.setText(String.valueOf(questionIndex + 1) + "/" + String.valueOf(session.questions.size()));
            // Se è stata l'ultima domanda (Attenzione : qui aumentato di 1 rispetto all'indice)
            if (questionIndex >= session.questions.size()) {
                showAdThenOpenResults();
            } else {
                Question currentQuestion = session.questions.get(questionIndex);
                // Se tocca al primo giocatore stampa il suo nome
                if (currentQuestion.firstTurn) {
                    playerText.setText(session.firstPerson.name.toUpperCase());
                } else { // Altrimenti al secondo
                    playerText.setText(session.secondPerson.name.toUpperCase());
                }
                questionLabel.setText(currentQuestion.text);
                int imageId = AppUtils.getDrawableId(currentQuestion.imageName, activityContext);
                testImage.setBackgroundResource(imageId);
            }
        }
    }

    /**
     * Restores the answering layout that showTurnMessage hides; the false button's visibility is
     * what bttnVero_Click reads to tell the two phases apart.
     */
    private void showAnswerControls() {
        parametersGrid.setVisibility(View.VISIBLE);
        trueButton.setText(activityContext.getString(R.string.risposta_vero).toUpperCase());
        falseButton.setVisibility(View.VISIBLE);
    }

    /**
     * currentPlayerName is set first, so the next nextQuestion call sees the names match and
     * advances rather than showing the same turn screen again. The picture comes from the drawable
     * named profilo_ plus the player's imageNumber.
     */
    private void showTurnMessage(boolean isFirstPlayer) {
        int imgProfile = session.firstPerson.imageNumber;
        if (isFirstPlayer) {
            currentPlayerName = session.firstPerson.name;
        } else {
            currentPlayerName = session.secondPerson.name;
            imgProfile = session.secondPerson.imageNumber;
        }
        int imageId = AppUtils.getDrawableId("profilo_" + String.valueOf(imgProfile), activityContext);
        testImage.setBackgroundResource(imageId);
        parametersGrid.setVisibility(View.INVISIBLE);
        falseButton.setVisibility(View.INVISIBLE);
        trueButton.setText(activityContext.getString(R.string.eti_continua).toUpperCase());
        // Below index 19 the plain turn text names the current player; from 19 to 28 the alternate
        // text puts the first player in _XXX_ and the second in _YYY_; from 29 on the two names
        // are swapped.
        if (questionIndex < 19) {
            questionLabel.setText(activityContext.getString(R.string.eti_test_turno).replace("_XXX_", currentPlayerName.toUpperCase()));
        } else if (questionIndex >= 19 && questionIndex < 29) {
            questionLabel.setText(activityContext.getString(R.string.eti_test_turno_rovesciato).replace("_XXX_", session.firstPerson.name.toUpperCase())
                    .replace("_YYY_", session.secondPerson.name.toUpperCase()));
        } else if (questionIndex >= 29) {
            questionLabel.setText(activityContext.getString(R.string.eti_test_turno_rovesciato).replace("_XXX_", session.secondPerson.name.toUpperCase())
                    .replace("_YYY_", session.firstPerson.name.toUpperCase()));
        }
    }

    /**
     * Each profile id is looked up and the first entry of the returned list is used. The tipoTest
     * string is compared with the toString of each TestType constant in turn, and if none matches,
     * testType keeps its previous value. Without any extras it shows an error toast and starts
     * MainActivity instead.
     */
    private void readIntentData() {
        Bundle iParams = getIntent().getExtras();
        String testTypeString;
        if (iParams != null) {
            startProfileId = iParams.getInt("idProfiloStart");
            int idProfile1 = iParams.getInt("id_profilo1");
            int idProfile2 = iParams.getInt("id_profilo2");
            customTestId = iParams.getInt("testCustomId");
            if (customTestId > 0) {
                customTest = CustomTest.findById(customTestId, this);
            }
            player1 = Profile.getProfileById(idProfile1, getApplicationContext()).get(0);
            player2 = Profile.getProfileById(idProfile2, getApplicationContext()).get(0);

            testTypeString = iParams.getString("tipoTest");
            if (testTypeString.equals(TestType.bff.toString())){testType = TestType.bff;}
            if (testTypeString.equals(TestType.carattere.toString())){testType = TestType.carattere;}
            if (testTypeString.equals(TestType.cognitivo.toString())){testType = TestType.cognitivo;}
            if (testTypeString.equals(TestType.emotivo.toString())){testType = TestType.emotivo;}
            if (testTypeString.equals(TestType.psicologico.toString())){testType = TestType.psicologico;}
            if (testTypeString.equals(TestType.custom.toString())){testType = TestType.custom;}
            session = new TestSession(testType, player1,player2,customTest,activityContext);
        } else {
            Toast.makeText(activityContext, activityContext.getString(R.string.eto_test_msg_errore), Toast.LENGTH_SHORT).show();
            Intent buildIntent = new Intent(PageTest.this,MainActivity.class);
            startActivity(buildIntent);
        }
    }
    /**
     * Builds the TestResult from the answers collected in the session; the false flag tells the
     * results screen it was not opened from the results list.
     */
    private void openResults() {
        TestResult esito = session.buildResult();
        Intent previewIntent = new Intent(PageTest.this, PageRisultatiTest.class);
        previewIntent.putExtra("EsitoTest", esito);
        previewIntent.putExtra("aperturaDaListaRisultati", false);
        previewIntent.putExtra("idProfiloStart", startProfileId);
        startActivity(previewIntent);
    }
    /**
     * Stores the response in a Toggle's enabled field, then moves on. The index check ignores taps
     * once questionIndex has passed the last question, for instance while the closing ad is
     * loading.
     */
    private void answer(boolean response){
        Toggle answer = new Toggle();
        if(questionIndex <= session.questions.size() - 1) {
            boolean firstTurn = session.questions.get(questionIndex).firstTurn;
            answer.enabled = response;
            session.answers.add(answer);
            nextQuestion();
        }
    }

    /**
     * Splits the screen height, minus a 70dp top area, among the blocks by fixed fractions. For
     * example, with a screen height of 1920 px and that dimension at 210 px, 1710 px remain: 136
     * for the parameters row, 513 for the image block, 256 for the question, 342 for the buttons,
     * and a 478 by 478 image.
     */
    public void resizeLayouts() {
        // Dimensione dei blocchi comuni per tutti i tipi di domanda
        // Calcolo del valore della dimensione corretta in base all'altezza dello schermo
        double topHeight = getResources().getDimension(R.dimen.dp70)+0d;
        double adjustedHeight = MainActivity.screenHeight-topHeight;
        parametersGrid.getLayoutParams().height = (int) (adjustedHeight * 0.08);
        imageGrid.getLayoutParams().height = (int) (adjustedHeight * 0.3);
        questionGrid.getLayoutParams().height = (int) (adjustedHeight * 0.15);
        buttonsGrid.getLayoutParams().height = (int) (adjustedHeight * 0.2);
        testImage.getLayoutParams().height = (int) (adjustedHeight * 0.28);
        testImage.getLayoutParams().width = (int) (adjustedHeight * 0.28);
        // Richiede di riallocare le griglie in accordo ai nuovi parametri
        parametersGrid.requestLayout();
        imageGrid.requestLayout();
        questionGrid.requestLayout();
        buttonsGrid.requestLayout();
    }

    public void bttnFalso_Click(View view) {
        answer(false);
    }
    public void bttnVero_Click(View view) {
        // Usa la visibilità del pulsante per determinare la fase
        // Da solo falso è visibile solo durante la fase di risposta e invisibile durante il passaggio tra giocatori
        if (falseButton.getVisibility() == View.VISIBLE){
            answer(true);
        } else {
            nextQuestion();
        }
    }

        /**
         * Order matters: readIntentData must create the session before its title is read for the
         * action bar, and bindViews must run before resizeLayouts and nextQuestion touch the
         * views. The banner is loaded only outside debug mode; in debug mode a label is shown in
         * that space instead.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_page_test);
            // Salvataggio contesto Attività Pagina
            activityContext = this;
            readIntentData();
            ActionBar actBar = getSupportActionBar();
            actBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
            actBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));
            actBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + session.title + "</font>"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            bindViews();
            resizeLayouts();
            TextView lblEtichettaSpazioNoAD = findViewById(R.id.lblEtichettaSpazioNoAD);
            if(AppConfig.isDebugMode() ){
                    lblEtichettaSpazioNoAD.setVisibility(View.VISIBLE);
            } else {
                    lblEtichettaSpazioNoAD.setVisibility(View.GONE);
                    // Spazio pubblicità Banner
                    LinearLayout adGrid = findViewById(R.id.GridAD);
                    ((MyApplication) getApplication()).showBanner(adGrid);
            }
            nextQuestion();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The action bar's up arrow just finishes this screen, leaving the test in progress.
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
}
