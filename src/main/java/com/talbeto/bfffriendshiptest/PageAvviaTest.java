/*
 * Lets the user pick one or two profiles and a test type, then opens the test screen after an
 * interstitial ad. Both profile spinners use one label array: slot 0 means no choice, slot 1 means
 * create a new profile, and slots 2 onward mirror profileslist, so spinner position i maps to
 * profileslist index i-2. Choosing a test sets tipoTest, tipoTest_id and singlePropfileTest, and
 * these decide whether a second profile is needed. Picking "new profile" checks a stored profile
 * limit, which a rewarded ad can raise, and opens the editor with request code 105.
 * onActivityResult then rebuilds the spinners and selects the new profile. Start runs
 * IsPronto2Test, shows a progress overlay, and startSelectedTest resolves profile ids by name and
 * passes them to PageTest.
 */
package com.talbeto.bfffriendshiptest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.LocalizedActivity;
import app.core.PrefsHelper;
import app.data.AppConfig;
import app.data.AppUtils;
import app.data.CustomTest;
import app.data.DatabaseHelper;
import app.data.Profile;
import app.data.TestType;

public class PageAvviaTest extends LocalizedActivity implements DialogInterface.OnDismissListener
{
    public Context context;
    /**
     * Set by SelezionaTest, and its toString() is sent to PageTest as the tipoTest extra; it stays
     * bff until a test position other than 0 is chosen.
     */
    TestType tipoTest = TestType.bff; //affinità
    /**
     * Filled from the testCustomId extra and overwritten by SelezionaTest for custom entries;
     * picking a built-in test afterwards does not reset it. It is sent both to PageTest and to the
     * custom test editor.
     */
    int tipoTest_id = 0; // Id del custom test
    /**
     * Reset to 0 once onActivityResult has placed the created profile in its slot.
     */
    private int pendingProfileSlot = 0; // 1 = profilo1, 2 = profilo2 — usato dopo la creazione di un amico
    /**
     * Custom tests in the same order as the test spinner entries from position 6 onward, so
     * position 6 is element 0.
     */
    private java.util.ArrayList<CustomTest> customTestList = new java.util.ArrayList<>();
    /**
     * Spinner label passed in by the caller; when it matches an entry, that test is fixed and its
     * spinner hidden. It also decides which profile list populaComboBox loads.
     */
    private String tipoTestScelto = "";
    /**
     * Profile the screen was opened from; it is preselected in slot 1 and forwarded to PageTest as
     * idProfiloStart.
     */
    private int id_profiloIntent = 0;
    // Impostato a true dopo l'avvio del test: al ritorno nascondo la view di progress
    private boolean closeDialogOnRestore = false;
    Spinner comboProfilo1, comboProfilo2, comboTest;
    ImageView imgTest, imgProfilo1, imgProfilo2;
    /**
     * Profiles behind the spinners; element k is shown at spinner position k+2.
     */
    ArrayList<Profile> profileslist;
    TextView lblTipoTest_Note;
    /**
     * Labels shared by both profile spinners, rebuilt by populaComboBox; its length is the
     * profileslist size plus 2.
     */
    String[] profiliString = new String[0];
    /**
     * Spinner positions, not profile ids; 0 means nothing chosen for all three.
     */
    int IndexProfilo1 = 0, IndexProfilo2 = 0, IndexTest = 0;

    /**
     * Empty body: the interface is implemented, but dismiss events need no handling here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }


    /**
     * Handles only the new-profile editor result (request 105, RESULT_OK, non-null data). The
     * spinners are rebuilt because the profile list has grown, the earlier choices are restored by
     * label, and the new profile goes into the slot that asked for it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        if (requestCode == 105 && resultCode == RESULT_OK && returnedIntent != null)
        {
            // Labels are captured before populaComboBox replaces profiliString, because the new
            // profile can shift the positions.
            String previous1 = profiliString[IndexProfilo1], previous2 = profiliString[IndexProfilo2];
            populaComboBox(0); // Ricarica gli spinner includendo il profilo appena creato
            // The new adapters start at position 0, so the profiles chosen before are selected again
            IndexProfilo1 = java.util.Arrays.asList(profiliString).indexOf(previous1);
            IndexProfilo2 = java.util.Arrays.asList(profiliString).indexOf(previous2);
            comboProfilo1.setSelection(IndexProfilo1);
            comboProfilo2.setSelection(IndexProfilo2);

            // Seleziona automaticamente il profilo appena creato nello spinner corretto
            int idProfiloNuovo = returnedIntent.getIntExtra("profiloId", 0);
            // The editor reports the new id in the profiloId extra, and 0 or a missing extra
            // leaves the selection alone. A match at list index i is spinner position i+2, so
            // index 0 gives position 2.
            if (idProfiloNuovo > 0) {
                for (int i = 0; i < profileslist.size(); i++) {
                    if (profileslist.get(i).profileId == idProfiloNuovo) {
                        if (pendingProfileSlot == 1)
                            SelezionaProfilo1(i + 2);
                        else if (pendingProfileSlot == 2)
                            SelezionaProfilo2(i + 2);
                        pendingProfileSlot = 0;
                        break;
                    }
                }
            }
        }
    }


    /**
     * Reads the caller's extras, styles the action bar, fills the profile spinners, preselects the
     * calling profile and builds the test spinner. populaComboBox must run after the spinners are
     * looked up and before the profile preselection, which reads profileslist.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // carico il LayoutInflater
        setContentView(R.layout.activity_page_avvia_test);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Missing keys give 0 or null, so no profile, test label or custom test is preset.
            id_profiloIntent = bundle.getInt("idProfilo");
            tipoTestScelto = bundle.getString("tipoTestScelto");
            tipoTest_id = bundle.getInt("testCustomId");
        }

        //punto al context attuale
        context = PageAvviaTest.this;

        // apro il database
        new DatabaseHelper(context);

        //imposto la navigation bar
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
        ab.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));
        // The title text is wrapped in a white font tag and rendered through Html.fromHtml.
        ab.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.eti_test_titolo) + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With no custom test id the edit area starts hidden; SelezionaTest later shows it only
        // for custom entries.
        if (tipoTest_id == 0) {
            findViewById(R.id.layoutTestModifica).setVisibility(View.GONE);
        } else {
            CustomTest custom = CustomTest.findById(tipoTest_id, this);
        }

        comboProfilo1 = findViewById(R.id.comboProfilo1);
        comboProfilo2 = findViewById(R.id.comboProfilo2);
        imgTest = findViewById(R.id.imgTest);
        imgProfilo1 = findViewById(R.id.imgProfilo1);
        imgProfilo2 = findViewById(R.id.imgProfilo2);
        lblTipoTest_Note = findViewById(R.id.lblTipoTest_Note);

        // riempio le combo con i nominativi dei profili
        populaComboBox(0);

        // When the screen is opened from a profile, that profile is fixed in slot 1 and its
        // spinner and description are hidden, so the user only picks the partner.
        if(id_profiloIntent > 0)
        {
            for (int i = 0; i < profileslist.size(); i++)
            {
                Profile p = profileslist.get(i);
                if (p.profileId == id_profiloIntent)
                {
                    // i+2 skips the two fixed entries at the top of the spinner.
                    SelezionaProfilo1(i + 2);

                    comboProfilo1.setVisibility(View.GONE);
                    findViewById(R.id.lblProfilo1_Desc).setVisibility(View.GONE);

                    break;
                }
            }

        }

        // inizializzo la combo dei test
        comboTest = findViewById(R.id.comboTest);
        // Positions here must match the switch in SelezionaTest: 0 is the placeholder, 1 to 5 are
        // the built-in tests, and custom titles follow from 6.
        ArrayList<String> comboTestList = new ArrayList<String>();
        comboTestList.add("...");
        comboTestList.add(getString(R.string.affinita_completa_titolo));
        comboTestList.add(getString(R.string.affinita_caratteriale_titolo));
        comboTestList.add(getString(R.string.affinita_psicologica_titolo));
        comboTestList.add(getString(R.string.affinita_conoscitiva_titolo));
        comboTestList.add(getString(R.string.affinita_emotiva_titolo));

        // Kept in the field so that SelezionaTest can map a spinner position back to a CustomTest.
        customTestList = CustomTest.loadAll(this);
        for (CustomTest c : customTestList)
            comboTestList.add(c.title);

        ArrayAdapter<String> comboTestAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                comboTestList
        );

        comboTest.setAdapter(comboTestAdapter);

        // A preset test is matched by exact label; on a match the choice is applied, the spinner
        // is hidden and no listener is attached. If no label matches, nothing is selected and
        // IndexTest stays 0, so IsPronto2Test refuses to start.
        if(tipoTestScelto !=null && !tipoTestScelto.isEmpty()) {
            for (int i = 0; i < comboTestList.size(); i++) {
                String s = comboTestList.get(i);
                if (s.equals(tipoTestScelto.toString())) {
                    SelezionaTest(i);
                    comboTest.setVisibility(View.GONE);
                    findViewById(R.id.lblTipoTest_Desc).setVisibility(View.GONE);
                    break;
                }
            }
        }
        else {
            findViewById(R.id.lblTipoTest_Desc).setVisibility(View.VISIBLE);
            comboTest.setVisibility(View.VISIBLE);
            // The listener is attached only in this branch, and each change goes through
            // SelezionaTest.
            comboTest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    SelezionaTest(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * True when the chosen test needs just one profile (full affinity or a 1P custom test); read
     * by IsPronto2Test and startSelectedTest.
     */
    private boolean singlePropfileTest = false;
    /**
     * Applies test spinner position i. It first makes the profile-2 controls visible and hides the
     * edit area, then the switch sets the test type, the note text and the header image name,
     * hiding profile 2 again for single-profile tests.
     */
    private void SelezionaTest(int i)
    {
        IndexTest = i;
        lblTipoTest_Note.setText("?");

        comboProfilo2.setVisibility(View.VISIBLE);
        imgProfilo2.setVisibility(View.VISIBLE);
        findViewById(R.id.lblProfilo2_Eti).setVisibility(View.VISIBLE);
        findViewById(R.id.lblProfilo2_Desc).setVisibility(View.VISIBLE);
        singlePropfileTest = false;
        findViewById(R.id.layoutTestModifica).setVisibility(View.GONE);

        // Default image name; every case replaces it, and the final name is turned into a drawable
        // id at the end.
        String nomeImgSfondo = "testbff";
        switch (IndexTest){
            // Placeholder entry: tipoTest is not touched, so it keeps its previous value.
            case 0:
                lblTipoTest_Note.setText("");
                nomeImgSfondo = "test_seleziona";
                break;
            // Full affinity needs only one profile, so the second slot is hidden.
            case 1:
                tipoTest = TestType.bff;
                lblTipoTest_Note.setText(context.getString(R.string.affinita_completa_descrizione));
                nomeImgSfondo = "test_bff";

                comboProfilo2.setVisibility(View.GONE);
                imgProfilo2.setVisibility(View.GONE);
                findViewById(R.id.lblProfilo2_Eti).setVisibility(View.GONE);
                findViewById(R.id.lblProfilo2_Desc).setVisibility(View.GONE);
                singlePropfileTest = true;
                break;
            case 2:
                tipoTest = TestType.carattere;
                lblTipoTest_Note.setText(context.getString(R.string.affinita_carattere_descrizione));
                nomeImgSfondo = "test_carattere";
                break;
            case 3:
                tipoTest = TestType.psicologico;
                lblTipoTest_Note.setText(context.getString(R.string.affinita_psicologica_descrizione));
                nomeImgSfondo = "test_psicologico";
                break;
            case 4:
                tipoTest = TestType.cognitivo;
                lblTipoTest_Note.setText(context.getString(R.string.affinita_conoscitiva_descrizione));
                nomeImgSfondo = "test_cognitivo";
                break;
            case 5:
                tipoTest = TestType.emotivo;
                lblTipoTest_Note.setText(context.getString(R.string.affinita_emotiva_descrizione));
                nomeImgSfondo = "test_emotivo";
                break;
            // Any position from 6 up is a custom test at customTestList index position minus 6, so
            // position 7 is element 1.
            case 6:
            default:
                // Custom Tests
                tipoTest = TestType.custom;
                int customIndex = IndexTest - 6;
                if (customIndex >= 0 && customIndex < customTestList.size())
                {
                    CustomTest selected = customTestList.get(customIndex);
                    // Type "1P" marks a single-profile custom test; any other type keeps both
                    // profiles.
                    if(selected.type.equals("1P")) {
                        nomeImgSfondo = "exp_test_custom_1p";
                        comboProfilo2.setVisibility(View.GONE);
                        imgProfilo2.setVisibility(View.GONE);
                        findViewById(R.id.lblProfilo2_Eti).setVisibility(View.GONE);
                        findViewById(R.id.lblProfilo2_Desc).setVisibility(View.GONE);
                        singlePropfileTest = true;
                    }
                    else {
                        nomeImgSfondo = "exp_test_custom_2p";
                    }
                    lblTipoTest_Note.setText(customTestList.get(customIndex).description); // Note
                }
                // Stores the custom test id that the edit button uses and that is sent to
                // PageTest.
                tipoTest_id = customTestList.get(customIndex).testId; // Id test

                // The edit area is shown only for custom tests.
                findViewById(R.id.layoutTestModifica).setVisibility(View.VISIBLE);
                break;
        }

        // getDrawableId turns the chosen name into the resource id for the header image.
        imgTest.setBackgroundResource(AppUtils.getDrawableId(nomeImgSfondo, context));
    }

    /**
     * Handles slot 1 spinner position i. Position 1 starts new-profile creation and marks slot 1
     * as pending; a position above 1 shows that profile's image and stores the position; 0 does
     * nothing and leaves IndexProfilo1 unchanged.
     */
    private void SelezionaProfilo1(int i) {
        if(i == 1)
        {
            pendingProfileSlot = 1;
            controllalimiteProfili();
        }
        else if(i>1)
        {
            // The image resource name is built from the profile's imageNumber, so imageNumber 4
            // gives profilo_4.
            final String profiliFirst = "profilo_" + String.valueOf(this.profileslist.get(i-2).imageNumber);
            imgProfilo1.setBackgroundResource(AppUtils.getDrawableId(profiliFirst, PageAvviaTest.this.context));
            IndexProfilo1 = i;
            // Setting the selection keeps the spinner in step when this is called from code, such
            // as after creating a profile.
            comboProfilo1.setSelection(i);
            comboProfilo1.getSelectedItem().toString();
        }
    }
    /**
     * Same rules as SelezionaProfilo1, applied to slot 2 with pending slot 2.
     */
    private void SelezionaProfilo2(int i) {
        if(i == 1)
        {
            pendingProfileSlot = 2;
            controllalimiteProfili();
        }
        else if(i>1)
        {
            final String profiliSecond = "profilo_" + String.valueOf(this.profileslist.get(i - 2).imageNumber);
            imgProfilo2.setBackgroundResource(AppUtils.getDrawableId(profiliSecond, PageAvviaTest.this.context));
            IndexProfilo2 = i;
            comboProfilo2.setSelection(i);
            comboProfilo1.setSelection(IndexProfilo1);

            comboProfilo2.getSelectedItem().toString();
        }
    }
    /**
     * Opens the profile editor directly while the count of other profiles is below the stored
     * limit; otherwise it asks whether to watch a rewarded ad to raise the limit. With a limit of
     * 2, two other profiles show the dialog, while a limit of 3 opens the editor.
     */
    private void controllalimiteProfili()
    {
        // The limit is read here with the FALSE flag and written in unlockProfileSlot with the
        // TRUE flag under the same key.
        int numeroProfiliDisponibili = PrefsHelper.getOrSetInt(context, "numeroProfiliDisponibili", 1, Boolean.FALSE, 0);

        //controllo se posso creare un nuovo profilo
        int nuoviPreferiti = Profile.getOtherProfiles(getApplicationContext()).size();
        if (nuoviPreferiti >= numeroProfiliDisponibili)
        {
            // Cleared first so that a reward from an earlier ad cannot unlock a slot for this
            // prompt.
            adRewardPending = false;

            // The _NUM1_ and _NUM2_ placeholders in the message become the current count and the
            // limit.
            String alertMsg = context.getString(R.string.strumento_video_profiliesauriti).replace("_NUM1_", String.valueOf(nuoviPreferiti)).replace("_NUM2_", String.valueOf(numeroProfiliDisponibili));
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.strumento_video_titolo));
            // The dialog cannot be cancelled, so the user must answer yes or no.
            builder.setMessage(alertMsg).setCancelable(false).setPositiveButton(context.getString(R.string.eti_si),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((MyApplication) getApplication()).showRewarded(PageAvviaTest.this, new AdManager.RewardedListener() {
                                @Override
                                public void onFailed() {
                                    // No ad is available: only a toast is shown and the limit
                                    // stays as it is.
                                    Toast.makeText(context, context.getString(R.string.exp_msg_noads), Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onRewarded() {
                                    // The reward is only noted here; the slot is unlocked when the
                                    // ad closes, in onDismissed.
                                    adRewardPending = true;
                                }
                                @Override
                                public void onDismissed() {
                                    // Unlocks and opens the editor only when a reward came before
                                    // dismissal, then clears the flag.
                                    if (adRewardPending) unlockProfileSlot();
                                    adRewardPending = false;
                                }
                            });
                        }
                    }).setNegativeButton(context.getString(R.string.eti_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else
        {
            openNewProfileEditor();
        }
    }

    /**
     * Opens the profile editor in new-profile mode with id 0; onActivityResult checks for request
     * code 105.
     */
    private void openNewProfileEditor() {
        Intent i = new Intent(this, expPageAmicoModifica.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNuovoProfilo", true);
        bundle.putInt("idProfilo", 0);
        i.putExtras(bundle);
        startActivityForResult(i, 105);
    }

    /**
     * Set by the rewarded ad callback and consumed when the ad is dismissed.
     */
    private boolean adRewardPending = false;
    /**
     * Raises the stored profile limit by AppConfig.getMinProfiles() and goes straight to the
     * editor. If that step were 1, a limit of 1 would become 2.
     */
    public void unlockProfileSlot() {
        int currentMax = PrefsHelper.getOrSetInt(context, "numeroProfiliDisponibili", 1, Boolean.FALSE, 0);
        int newMax = currentMax + AppConfig.getMinProfiles();
        // Save the new maximum so next check sees it
        PrefsHelper.getOrSetInt(context, "numeroProfiliDisponibili", 1, Boolean.TRUE, newMax);
        openNewProfileEditor();
    }

    /**
     * Opens the custom test editor for tipoTest_id, which is the preset id or the last custom test
     * chosen.
     */
    public void bttnModifica_Click(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("idTest", tipoTest_id);
        Intent i = new Intent(this, expPageTestCustomActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }
    /**
     * With a valid selection it shows the progress overlay and an interstitial, and the test
     * starts after the ad closes or fails to show. Otherwise it shows the incomplete-selection
     * dialog.
     */
    public void bttnStart_Click(View view)
    {
        if(IsPronto2Test())
        {
            //Faccio vedere la view di progress
            findViewById(R.id.relativelayout_progress).setVisibility(View.VISIBLE);

            ((MyApplication) getApplication()).showInterstitial(PageAvviaTest.this, new AdManager.InterstitialListener()
                {
                    // Both callbacks start the test, so a missing ad does not block it.
                    @Override
                    public void onDismissed()
                    {
                        PageAvviaTest.this.startSelectedTest();
                    }
                    @Override
                    public void onFailed()
                    {
                        PageAvviaTest.this.startSelectedTest();
                    }
                });

        }
        else
        {
            // setup the alert builder
            String messageErrore = getString(R.string.exp_errormessage_incomplete);
            // When IsPronto2Test failed at the name lookup it has already shown a toast, so this
            // dialog appears as well.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.exp_errordialog));
            builder.setMessage(messageErrore);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Resolves profile ids by comparing each profile name, case-insensitively, with the label at
     * the chosen spinner positions, and takes the first match. It launches PageTest when the
     * needed ids are found; otherwise it hides the overlay and shows an error toast.
     */
    public void startSelectedTest() {
        int idProf1 = 0, idProf2 = 0; // Prende l'ID dei profili dai nomi salvati in profiliString
        Iterator it = profileslist.iterator();

        while (it.hasNext())
        {
            final Profile profilo = (Profile) it.next();
            if (profilo.name.toLowerCase().equals(profiliString[IndexProfilo1].toLowerCase())) {
                idProf1 = profilo.profileId;
                break;
            }
        }

        Iterator it2 = profileslist.iterator();
        while (it2.hasNext())
        {
            final Profile profilo2 = (Profile) it2.next();
            if (profilo2.name.toLowerCase().equals(profiliString[IndexProfilo2].toLowerCase())) {
                idProf2 = profilo2.profileId;
                break;
            }
        }

        //se sono presenti 2 profili diversi seleziono il test
        if ((!singlePropfileTest && idProf1 != 0 && idProf2 != 0) || (singlePropfileTest && idProf1 != 0)) {
            int finalProf1 = idProf1;
            int finalProf2 = idProf2;
            if (finalProf2 == 0)
                finalProf2 = 1; // Profilo fittizio per test single-profile

            // Chiamo l'attività successiva
            Intent i = new Intent(PageAvviaTest.this, PageTest.class);
            // passo diversi parametri
            i.putExtra("id_profilo1", finalProf1);
            i.putExtra("id_profilo2", finalProf2);
            //passo l'id del profilo da cui è stata aperta la schermata
            i.putExtra("idProfiloStart", id_profiloIntent);
            //passo il test che dovbbiamo fare
            i.putExtra("tipoTest", tipoTest.toString());
            //passo il tipo di testcustom
            i.putExtra("testCustomId", tipoTest_id);
            startActivity(i);
            // This flag makes onResume hide the overlay when the user comes back from the test.
            closeDialogOnRestore = true;
        }
        else {
            findViewById(R.id.relativelayout_progress).setVisibility(View.GONE);
            Toast.makeText(context, context.getString(R.string.eto_test_msg_errore), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the selection, with side effects only when the final name lookup fails: then it hides
     * the overlay and shows an error toast. Two-profile tests need two distinct positions above 1,
     * and single-profile tests need slot 1 at 1 or above. Positions 2 and 2 fail, while 2 and 3
     * pass the index check.
     */
    public boolean IsPronto2Test()
    {
        if(IndexTest == 0)
            return false;

        if(this.singlePropfileTest && IndexProfilo1 < 1)
            return false;

        if(!this.singlePropfileTest && (IndexProfilo1 <=1 || IndexProfilo2 <=1 || IndexProfilo1==IndexProfilo2))
            return false;

        int idProf1 = 0, idProf2 = 0; // Prende l'ID dei profili dai nomi salvati in profiliString
        Iterator it = profileslist.iterator();

        while (it.hasNext())
        {
            final Profile profilo = (Profile) it.next();
            if (profilo.name.toLowerCase().equals(profiliString[IndexProfilo1].toLowerCase())) {
                idProf1 = profilo.profileId;
                break;
            }
        }

        Iterator it2 = profileslist.iterator();
        while (it2.hasNext())
        {
            final Profile profilo2 = (Profile) it2.next();
            if (profilo2.name.toLowerCase().equals(profiliString[IndexProfilo2].toLowerCase())) {
                idProf2 = profilo2.profileId;
                break;
            }
        }

        //controllo quindi se sono presenti 2 profili diversi
        if ((!this.singlePropfileTest && idProf1 != 0 && idProf2 != 0) || (this.singlePropfileTest && idProf1 != 0))
            return true;

        // Reached when a chosen label has no profile with a matching name.
        findViewById(R.id.relativelayout_progress).setVisibility(View.GONE);
        Toast.makeText(context, context.getString(R.string.eto_test_msg_errore), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Reloads the profiles and rebuilds both profile spinners with one shared adapter over
     * profiliString. The full affinity preset uses Profile.getOtherProfiles; any other preset, or
     * none, uses getAllProfiles.
     */
    private void populaComboBox(int modalita)
    {
        String tipoTestCorrente = tipoTestScelto;

        // Controlla se il test è quello di Affinità Completa
        if (tipoTestCorrente != null && tipoTestCorrente.equals(getString(R.string.affinita_completa_titolo))) {
            profileslist = Profile.getOtherProfiles(getApplicationContext());
        } else {
            profileslist = Profile.getAllProfiles(getApplicationContext());
        }

        // Two fixed entries come first, no selection at 0 and new profile at 1, so 3 profiles give
        // an array of 5.
        profiliString = new String[profileslist.size() + 2];
        profiliString[0] = context.getString(R.string.eti_profilo_nessunaselezione);
        profiliString[1] = context.getString(R.string.eti_profilo_nuovo);

        for (int i = 0; i < profileslist.size(); i++) {
            Profile p = profileslist.get(i);
            profiliString[i + 2] = p.name;
        }
        // creo la combo adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, profiliString);

        // Position 0 reaching the listener changes nothing, so replacing the adapter does not
        // start profile creation.
        comboProfilo1.setAdapter(adapter);

        comboProfilo1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SelezionaProfilo1(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        comboProfilo2.setAdapter(adapter);
        comboProfilo2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SelezionaProfilo2(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Hides the progress overlay only when returning after a test was launched, then clears the
     * flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (closeDialogOnRestore) {
            findViewById(R.id.relativelayout_progress).setVisibility(View.GONE);
            closeDialogOnRestore = false;
        }
    }

}
