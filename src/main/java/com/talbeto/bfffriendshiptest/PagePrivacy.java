/*
 * Collects privacy consent through Google's User Messaging Platform and local preferences, then
 * stores the choices and passes them to MyApplication. onCreate works out whether the current
 * conditions were accepted and starts a consent-information request. Both the success and the
 * failure callback of that request end in populateViews, which binds the views, restores saved
 * choices and picks the save button's label. Pressing save runs saveConsent, which may first show
 * the consent form and then resume from the form's dismiss callback through the saveRequested
 * flag. formRequired, formLoaded, adsConsent and dataConsent are shared across these callbacks, so
 * populateViews has to run before save is pressed.
 */
package com.talbeto.bfffriendshiptest;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.core.LocalizedActivity;
import app.core.PrefsHelper;
import app.data.AppConfig;

public class PagePrivacy extends LocalizedActivity {

    TextView conditionsLabel;
    TextView dataTreatmentLabel;
    TextView loadingLabel;
    TextView conditionsDescription;
    TextView conditionsConfirmLabel;
    Button acceptButton;
    Button saveButton;
    LinearLayout conditionsStack;
    LinearLayout acceptanceStack;
    LinearLayout dataTreatmentStack;
    LinearLayout questionsStack;
    Spinner dataAnalysisSpinner;
    Context activityContext;
    /**
     * Either 0 or 1: the position chosen in the agree/disagree spinner. It is set only by the
     * spinner's listener, or zeroed when no form is required.
     */
    int dataConsent;
    /**
     * 0 when the consent information allows ads, 1 otherwise. It starts from the stored
     * privacyConsensoAds value and is recomputed after the form closes.
     */
    int adsConsent;

    /**
     * True only when AccettazionePrivacy is stored and the stored policy version is either unset
     * or equal to AppConfig.getStartIndex(). It decides whether the up arrow shows.
     */
    Boolean accepted = false;

    private ConsentInformation consentInfo = null;
    private boolean formLoaded = false;
    private boolean saveRequested = false; // true quando l'utente ha cliccato Salva prima che il form fosse completato
    private boolean formRequired = false;  // true se il form di consenso va mostrato

    private void saveConsent() {

        // Read without writing, with a default of 0. It becomes 1 once a save has completed.
        int alreadyCollected = PrefsHelper.getOrSetInt(this, "privacyConsensoRaccolto", 0, false, 0);
        // If consent was not collected yet and the form is required but not completed, show the
        // form first. When it is dismissed without error this method runs again.
        if (!formLoaded && alreadyCollected != 1 && formRequired) {
            saveRequested = true;
            loadConsentForm();
            return;
        }

        // Segna il consenso come raccolto
        PrefsHelper.getOrSetInt(activityContext, "privacyConsensoRaccolto", 0, true, 1);

        // Passa i consensi scelti a MyApplication
        MyApplication appCtx = (MyApplication) getApplication();

        boolean isUtente13 = PrefsHelper.getOrSetBoolean(getApplicationContext(), "Utente_13", PrefsHelper.DEFAULT_VALUE, false, false);
        // The data choice goes to MyApplication together with the stored Utente_13 flag, which
        // defaults to false.
        appCtx.updateAdsConsent(dataConsent, isUtente13);

        // Salva le preferenze di consenso
        PrefsHelper.getOrSetInt(activityContext, "privacyConsensoAds", 0, true, adsConsent);
        PrefsHelper.getOrSetInt(activityContext, "privacyConsensoDati", 0, true, dataConsent);
        // onCreate later compares this stored start index to decide whether the conditions count
        // as accepted.
        PrefsHelper.getOrSetInt(activityContext, "VersionePrivacy", 0, true, AppConfig.getStartIndex());

        // setupAds runs only when ads may be requested; with adsConsent 1 it is skipped.
        if (adsConsent == 0) {
            appCtx.setupAds();
        }

        // Only a save made while the stored flag was still 0 opens SplashScreen; later saves just
        // close this screen.
        if (alreadyCollected == 0) {
            Intent s = new Intent(activityContext, SplashScreen.class);
            startActivity(s);
        }
        finish();
    }

    public void bttnAccettazioneCondizioni_Click(View v) {
        // Accepting records the acceptance and the policy version, then swaps the acceptance panel
        // for the data-treatment panel.
        PrefsHelper.getOrSetBoolean(activityContext, "AccettazionePrivacy", PrefsHelper.FALSE_VALUE, true, true);
        PrefsHelper.getOrSetInt(activityContext, "VersionePrivacy", 0, true, AppConfig.getStartIndex());

        acceptanceStack.setVisibility(View.GONE);
        dataTreatmentStack.setVisibility(View.VISIBLE);
    }

    public void bttnTrattDatiSalva_Click(View v) {
        saveConsent();
    }

    /**
     * Lets the user reopen the consent form at any time. Without a pending save, closing the form
     * only updates formLoaded and adsConsent.
     */
    public void bttnUPM_Click(View v) {
        loadConsentForm();
    }

    /**
     * formLoaded, adsConsent and the pending save change only when the form reports no error, or
     * when it cannot be loaded: then a pending save goes on with what the consent information allows.
     */
    private void loadConsentForm() {
        // Loading and showing happen in one step: a successful load shows the form straight away,
        // with this activity as its host.
        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                // Mostra il form automaticamente
                consentForm.show(PagePrivacy.this, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (formError == null) {
                            formLoaded = true;

                            // Example: if canRequestAds() is true after the form closes,
                            // adsConsent becomes 0, and the resumed saveConsent then calls
                            // setupAds.
                            adsConsent = consentInfo.canRequestAds() ? 0 : 1;

                            if (saveRequested) {
                                saveConsent();
                            }
                        }
                    }
                });
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                Log.e("com.talbeto.agebot.fund", "FUND errore: " + formError.getMessage());
                // Setting formLoaded here also stops the next saveConsent run from trying to load
                // the form again, so it goes on to store the choices.
                formLoaded = true;
                adsConsent = consentInfo.canRequestAds() ? 0 : 1;
                if (saveRequested) {
                    saveConsent();
                }
            }
        });
    }

    private void initConsentSdk() {
        new ConsentDebugSettings.Builder(this)
                .setDebugGeography(2)
                .setForceTesting(true)
                .build();

        // Requests the consent status without tagging the user as under the age of consent.
        ConsentRequestParameters request = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(getApplicationContext());
        // The answer arrives asynchronously. The views are bound only when one of the callbacks
        // below calls populateViews, which also hides the loading label.
        consentInfo.requestConsentInfoUpdate(
                this,
                request,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Il form va mostrato per gli stati 2, 0 e 3
                        formRequired = consentInfo.getConsentStatus() == 2
                                    || consentInfo.getConsentStatus() == 0
                                    || consentInfo.getConsentStatus() == 3;
                        populateViews();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e("com.talbeto.agebot.fund", "FUND errore: " + formError.getMessage());
                        // On failure formRequired stays false, so populateViews zeroes both
                        // consents and saving never waits for the form.
                        populateViews();
                    }
                }
        );
    }

    private void populateViews() {
        conditionsLabel = findViewById(R.id.lblEtiCondizioni);
        conditionsLabel.setText(this.activityContext.getString(R.string.gdpr_accettazione_titolo).toUpperCase());

        dataTreatmentLabel = findViewById(R.id.lblEtiTrattDati);
        dataTreatmentLabel.setText(this.activityContext.getString(R.string.gdpr_trattamentodati_titolo).toUpperCase());

        loadingLabel = findViewById(R.id.lblLoading);
        loadingLabel.setVisibility(View.GONE);

        conditionsDescription = findViewById(R.id.lblSpiegazioneCondizioni);
        conditionsConfirmLabel = findViewById(R.id.lblSpiegazioneCondizioniConferma);
        acceptButton = findViewById(R.id.bttnAccettazione);

        acceptanceStack = findViewById(R.id.stackAccettazione);
        dataTreatmentStack = findViewById(R.id.stackTrattamentoDati);
        conditionsStack = findViewById(R.id.stackCondizioni);
        conditionsStack.setVisibility(View.VISIBLE);
        questionsStack = findViewById(R.id.stackDomande);
        dataAnalysisSpinner = findViewById(R.id.comboTrattDatiAnalisi);
        saveButton = findViewById(R.id.bttnTrattDatiSalva);

        // Restores the stored choices: adsConsent directly, and the data choice through the
        // spinner selection.
        adsConsent = PrefsHelper.getOrSetInt(activityContext, "privacyConsensoAds", 0, false, 0);
        int savedDataConsent = PrefsHelper.getOrSetInt(activityContext, "privacyConsensoDati", 0, false, 0);

        // Index 0 holds the agree item and index 1 the disagree item, so the spinner position is
        // kept as-is: 0 for agreement, 1 for refusal.
        String[] yesNoValues = new String[2];
        yesNoValues[0] = activityContext.getString(R.string.gdpr_voce_accordo);
        yesNoValues[1] = (activityContext.getString(R.string.gdpr_voce_disaccordo));
        ArrayAdapter<String> adaptersino = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, yesNoValues);

        dataAnalysisSpinner.setAdapter(adaptersino);
        dataAnalysisSpinner.setSelection(savedDataConsent);
        dataAnalysisSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saving stores this as privacyConsensoDati and hands it to
                // MyApplication.updateAdsConsent.
                dataConsent = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        acceptanceStack.setVisibility(View.VISIBLE);
        conditionsDescription.setText(this.activityContext.getString(R.string.gdpr_accettazione_desc_breve));
        conditionsConfirmLabel.setVisibility(View.GONE);
        acceptButton.setVisibility(View.GONE);

        // Se l'utente non ha ancora dato il consenso mostra sempre "Continua".
        boolean consentAlreadyCollected = PrefsHelper.getOrSetInt(this, "privacyConsensoRaccolto", 0, false, 0) != 0;
        if (!consentAlreadyCollected) {
            saveButton.setText(this.activityContext.getString(R.string.config_account_pulsante_continua));
        } else {
            // Once consent exists, the button reads save when the form applies and exit otherwise.
            saveButton.setText(formRequired ? this.activityContext.getString(R.string.gdpr_pulsante_salva)
                                            : this.activityContext.getString(R.string.pulsante_esci));
        }

        // The data-treatment and question panels are made visible only when the form applies;
        // otherwise they are left as the layout sets them.
        if (formRequired) {
            dataTreatmentStack.setVisibility(View.VISIBLE);
            questionsStack.setVisibility(View.VISIBLE);
        } else {
            // Nessun form richiesto: consensi azzerati
            dataConsent = 0;
            adsConsent  = 0;
        }
    }

    public void bttnVisualizzaCondizioni_Click(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppConfig.getPrivacyPolicyUrl())));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_page_privacy);

        activityContext = this;

        int version = PrefsHelper.getOrSetInt(this, "VersionePrivacy", 0, false, 0);
        accepted = PrefsHelper.getOrSetBoolean(activityContext, "AccettazionePrivacy", PrefsHelper.FALSE_VALUE, false, false);
        // Example: a stored version of 3 with a start index of 4 marks the conditions as not
        // accepted. A version of 0 means none was stored, so the stored acceptance is kept.
        if (version != 0 && version != AppConfig.getStartIndex())
            accepted = false;

        ActionBar actionBar = getSupportActionBar();

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.VerdeChiaro));
        actionBar.setBackgroundDrawable(colorDrawable);

        colorDrawable = new ColorDrawable(getResources().getColor(R.color.VerdeScuro));
        actionBar.setStackedBackgroundDrawable(colorDrawable);

        String titolo = "<font color=\"#FFFFFF\">" + this.activityContext.getString(R.string.gdpr_accettazione_titolo) + "</font>";
        actionBar.setTitle(Html.fromHtml(titolo));

        // The up arrow appears only for users who have already accepted the current conditions.
        getSupportActionBar().setDisplayHomeAsUpEnabled(accepted);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra);

        // Runs last, so the consent callbacks find the content view and activityContext already
        // set.
        initConsentSdk();
    }

}
