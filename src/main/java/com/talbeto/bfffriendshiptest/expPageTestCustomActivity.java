/*
 * Creates or edits a custom test made of a title, a description, a 1P or 2P type and a list of
 * free-text questions. If the intent carries a positive "idTest", the test and its questions are
 * loaded from storage; otherwise the screen starts a new test. Question edits change only the
 * in-memory questions list, through showQuestionDialog, and reach the database only when the
 * update button passes validation. Then the test row is inserted or updated, its stored questions
 * are deleted, and every question in the list is inserted again under the test's id. Saving or
 * deleting finishes the activity and starts a new expPageTestActivity.
 */
package com.talbeto.bfffriendshiptest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.core.LocalizedActivity;
import app.data.CostQuestion;
import app.data.CustomTest;
import app.data.DatabaseHelper;
import app.ui.DomandaAdapter;
import androidx.appcompat.app.ActionBar;

/***
 * Attività di creazione e modifica di un test
 */
public class expPageTestCustomActivity extends LocalizedActivity {
    /**
     * Created in onCreate and used by the save and delete button handlers.
     */
    private DatabaseHelper db;

    private DomandaAdapter questionAdapter;
    /**
     * 0 means an unsaved test. After the first save it holds the row id returned by
     * insertCustomTest, cast to int.
     */
    private int testId = 0;
    /**
     * Stays null until a test is loaded or first saved; the save handler uses this to choose
     * between insert and update.
     */
    private CustomTest test = null;
    /**
     * Working copy shown by the adapter. It is replaced by the stored questions when an existing
     * test is opened.
     */
    private ArrayList<CostQuestion> questions = new ArrayList<CostQuestion>();

    // Dialogo per l'inserimento o la modifica di una domanda
    private void showQuestionDialog(final CostQuestion question) {
        // Not cancelable, so the dialog closes only through its three buttons.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);

        View promptsView = getLayoutInflater().inflate(R.layout.exp_contentdialog_codifica, null);

        alertDialogBuilder.setView(promptsView);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        final EditText descrizione = promptsView.findViewById(R.id.txtDescrizione);
        // The short description field is hidden; only the extended text is read.
        descrizione.setVisibility(View.GONE);
        final EditText descrizioneEstesa = promptsView.findViewById(R.id.txtDescrizioneEstesa);
        // A null question means a new one is being added, so the field starts empty.
        if (question != null) {
            descrizioneEstesa.setText(question.description);
        }

        Button aggiorna = promptsView.findViewById(R.id.bttnAggiorna);
        aggiorna.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With empty text the click does nothing and the dialog stays open.
                if (!descrizioneEstesa.getText().toString().isEmpty()) {
                    dialog.dismiss();

                    if (question != null) {
                        // An edit removes the old object and appends a new one, so an edited
                        // question moves to the end of the list. The new question has id 0 and the
                        // current testId, which is 0 for an unsaved test and gets set again on
                        // save.
                        questions.remove(question);
                    }
                    CostQuestion newQuestion = new CostQuestion(0, testId, descrizioneEstesa.getText().toString());
                    questions.add(newQuestion);
                    questionAdapter.setQuestions(questions);
                }
            }
        });
        Button cancella = promptsView.findViewById(R.id.bttnCancella);
        // Delete is offered only when an existing question is being edited.
        if (question==null) {
            cancella.setVisibility(View.GONE);
        }
        cancella.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                if (question != null) {
                    questions.remove(question);
                }
                // Passes the same list object each time, so the adapter sees the current working
                // copy.
                questionAdapter.setQuestions(questions);
            }
        });
        Button esci = promptsView.findViewById(R.id.bttnEsci);
        // Closes without touching the list, which discards the typed text.
        esci.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exp_activity_page_test_custom);

        // Database
        db = new DatabaseHelper(this);

        // Recupero l'id del test passato all'attività
        Bundle extras = getIntent().getExtras();
        // Without extras, testId stays 0 and the screen treats the test as new.
        if (extras != null) {
            testId = extras.getInt("idTest");
        }

        // Se ho trovato l'id del test, lo cerco, altrimenti è un nuovo test
        if (testId > 0) {
            // Only a positive id loads anything; both the test and its questions come from
            // storage.
            test = CustomTest.findById(testId, this);

            // carico le domande
            questions = CostQuestion.findByTestId(testId, this);
        }

        ActionBar actionBar = getSupportActionBar();
        // Genero il titolo della schermata
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));
        actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.exp_eti_sezioneTest) + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);

        // Costruisco la recycle view
        RecyclerView recycler_view = this.findViewById(R.id.recyDomande);
        // Creo il layout manager e aggiungo l'adapter
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        recycler_view.setLayoutManager(mLayoutManager);

        // Carico l'elenco delle domande
        this.questionAdapter = new DomandaAdapter(this, new DomandaAdapter.AnswerListener() {
            @Override
            public void onAnswerClick(int questionId, CostQuestion question) {
                // definisco la domanda
                showQuestionDialog(question);
            }
        });
        recycler_view.setAdapter(this.questionAdapter);

        // Aggiunta domanda
        Button btninserisci = findViewById(R.id.bttnInserisci);
        btninserisci.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Inserisce una nuova domanda
                showQuestionDialog(null);
            }
        });

        // Aggiornamento del test
        Button btnAggiorna = findViewById(R.id.bttnAggiorna);
        final TextView titolo = findViewById(R.id.txtTestCustoTitolo);
        final TextView descrizione = findViewById(R.id.txtTestCustoDescrizione);
        final RadioButton checkbox1P = findViewById(R.id.radio_custotest_1p);
        final RadioButton checkbox2P = findViewById(R.id.radio_custotest_2p);

        btnAggiorna.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String titoloText = titolo.getText().toString();
                // The test is saved only if the title and the description are not empty and at
                // least one question exists. The type is not checked: with neither radio button
                // checked, tipo stays an empty string.
                boolean isTitoloValorized = !titoloText.isEmpty();

                // Il tipo rappresenta questioni a 1 persona o a 2 persone
                String tipo = "";
                if (checkbox1P.isChecked()) {
                    tipo = "1P";
                } else if (checkbox2P.isChecked()) {
                    tipo = "2P";
                }

                String descrizioneEstesaText = descrizione.getText().toString();
                boolean isDescrizioneValorized = !descrizioneEstesaText.isEmpty();

                boolean isQuestionValorized = true;
                if (questions.size() < 1) {
                    isQuestionValorized = false;
                }

                if (isTitoloValorized && isDescrizioneValorized && isQuestionValorized) {
                    // Mostro la progress bar
                    findViewById(R.id.relativelayout_progress).setVisibility(View.VISIBLE);

                    // Se non c'è il test creo il test
                    if (test == null) {
                        // A new test starts with id 0. The row id returned by the insert becomes
                        // testId, so the questions saved below point to it.
                        test = new CustomTest(0, tipo, titoloText, descrizioneEstesaText, 0);
                        testId = (int) db.insertCustomTest(test);
                    } else {
                        // For an existing test, all of its stored questions are deleted and the
                        // whole list is inserted again. This replaces the questions rather than
                        // merging them, so questions deleted in the dialog disappear from storage.
                        test.update(tipo, titoloText, descrizioneEstesaText, 0);
                        db.updateCustomTest(test);

                        // Elimino le domande
                        db.deleteTestQuestion(testId);
                    }

                    // Inserisco le domande del test
                    for (CostQuestion question : questions) {
                        // Reassigned for every question, because questions added before the first
                        // save still carry testId 0.
                        question.testId = testId;
                        db.insertTestQuestion(question);
                    }

                    // Chiudo l'attività e ritorno al menù del test
                    finish();
                    // A new instance of the list screen is started, and its onResume rebuilds the
                    // rows including this test.
                    Intent i = new Intent(expPageTestCustomActivity.this, expPageTestActivity.class);
                    startActivity(i);
                } else {
                    // Ritorno l'errore a video
                    String elencoErrori = getString(R.string.exp_checkerrors_title);
                    // Each missing field adds one line under the header. For example, an empty
                    // title and no questions give the header, then the title label, then the
                    // questions label.
                    if (isTitoloValorized == false) {
                        elencoErrori = elencoErrori.concat("\n").concat(getString(R.string.exp_testcusto_titolo));
                    }
                    if (isDescrizioneValorized == false) {
                        elencoErrori = elencoErrori.concat("\n").concat(getString(R.string.exp_testcusto_descrizione));
                    }
                    if (isQuestionValorized == false) {
                        elencoErrori = elencoErrori.concat("\n").concat(getString(R.string.exp_testcusto_questions));
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(expPageTestCustomActivity.this);
                    // The title and button texts are read through MainActivity.activityContext,
                    // which must be set when this runs.
                    alertDialogBuilder.setTitle(MainActivity.activityContext.getString(R.string.exp_errordialog));
                    alertDialogBuilder.setMessage(elencoErrori).setCancelable(false).setNegativeButton(MainActivity.activityContext.getString(R.string.eti_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    // Show the message
                    alertDialogBuilder.show();
                }

            }
        });


        // Definisco il pulsante per la cancellazione del test
        Button btnCancella = findViewById(R.id.bttnCancella);
        btnCancella.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses testId as it is, which is 0 for a test that was never saved.
                db.deleteCustomTest(testId);
                db.deleteTestQuestion(testId);

                // Chiudo l'attività e ritorno al menù del test
                finish();
                Intent i = new Intent(expPageTestCustomActivity.this, expPageTestActivity.class);
                startActivity(i);
            }
        });

        // Definisco il pulsante per uscire dalla maschera
        Button btnEsci = findViewById(R.id.bttnEsci);
        btnEsci.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Definisco i valori dell'oggetto, recuperato in base all'id
        if (test != null) {
            titolo.setText(test.title);
            descrizione.setText(test.description);

            // Controllo se ho un 1P o un 2P
            if (test.type.equals("1P")) {
                checkbox1P.setChecked(true);
            } else {
                checkbox2P.setChecked(true);
            }

            // Carico l'adapter delle domande
            questionAdapter.setQuestions(questions);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar closes the screen like the exit button does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // questionAdapter is already set here, because onCreate runs before onResume.
        questionAdapter.setQuestions(questions);
    }
}
