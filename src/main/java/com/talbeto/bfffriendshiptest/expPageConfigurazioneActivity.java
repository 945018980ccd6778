/*
 * Lets the user edit their own profile (name, picture number and birth date), an optional
 * password, the interface language and the notification choice, and wipes two stored coding lists
 * on request. onCreate loads the profile and the stored preferences into the widgets and wires the
 * click listeners, which share the imageNumber field and the final view references. Pressing
 * update runs four checks. Only when all of them pass does it write the profile to the database,
 * store the password, age, language and notification settings, recreate MainActivity if an
 * instance exists, and close. Otherwise it shows a dialog naming each failed check.
 */
package com.talbeto.bfffriendshiptest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import app.core.LocaleHelper;
import app.core.LocalizedActivity;
import app.core.PrefsHelper;
import app.data.AppConfig;
import app.data.AppUtils;
import app.data.DatabaseHelper;
import app.data.Profile;
import androidx.appcompat.app.ActionBar;

public class expPageConfigurazioneActivity extends LocalizedActivity  {

	/**
	 * Serves the profile insert or update on save and the two reset buttons.
	 */
	private DatabaseHelper dbHelper;
	
	/**
	 * Null when no own profile exists. This decides between insert and update on save and supplies
	 * the profileId that is kept.
	 */
	private Profile profile; 
	/**
	 * Index of the chosen profile picture, cycled from 1 up to AppConfig.getScoreThreshold(); 0
	 * means none has been chosen.
	 */
	private int imageNumber;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exp_activity_page_configurazione);
		
		dbHelper = new DatabaseHelper(this);
		profile = Profile.getMyProfile(this);
		 
		final ActionBar abHelper = getSupportActionBar();
		abHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
		abHelper.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));
		abHelper.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.exp_eti_personalizza) + "</font>"));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);
		
		
		//Datediting 
		ImageView profImg = findViewById(R.id.imgProfilo);
		EditText profName = findViewById(R.id.txtNome);
		TextView profDesc = findViewById(R.id.lblDescrizioneImgProfilo); 
		DatePicker profBirthDate = findViewById(R.id.dtDataNascita);
		final EditText profPassword = findViewById(R.id.txtPassword);
		final EditText profPasswordRetype = findViewById(R.id.txtPasswordRetype);
		boolean savedPwd;
		String savedPwdVal;
		final RadioButton radioPwdYes = findViewById(R.id.radio_password_yes);
		final RadioButton radioPwdNo = findViewById(R.id.radio_password_no);
		Button btnClose = findViewById(R.id.bttnEsci);
		Button btnAggiorna = findViewById(R.id.bttnAggiorna);
		Button btnCambiaFoto = findViewById(R.id.bttnCambiaFoto);

		Button btnResetAttivita = findViewById(R.id.bttnResAttivita);
		btnResetAttivita.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs as soon as the button is pressed, with no confirmation dialog; the same
				// holds for the gift-type reset below.
				dbHelper.deleteCoding("TIPO_ATTIVITA");
			}
		});

		Button btnResetRegalo = findViewById(R.id.bttnResRegalo);
		btnResetRegalo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dbHelper.deleteCoding("TIPO_REGALO");
			}
		});

		// With no own profile, the name, picture and date keep their layout defaults and
		// imageNumber stays 0.
		if (profile != null) {
			 profName.setText(profile.name.toUpperCase());
			 imageNumber = profile.imageNumber;
			 // Shows the picture position over the total, so picture 3 with a threshold of 10
			 // reads "3/10".
			 profDesc.setText(String.valueOf(imageNumber).concat("/").concat(String.valueOf(AppConfig.getScoreThreshold()))); 
			 // The drawable is looked up by the built name, for example "profilo_3" for picture 3.
			 profImg.setBackgroundResource(AppUtils.getDrawableId("profilo_" + String.valueOf(imageNumber), this));
			 
			 // The stored text must follow yyyy-MM-dd, because fixed substring offsets pick out
			 // the year (0-4), month (5-7) and day (8-10).
			 if (profile.birthDateText != null && !profile.birthDateText.isEmpty()) {
				 	Integer iYear = Integer.parseInt(profile.birthDateText.substring(0, 4));
					// DatePicker months start at 0, so a month field of "04" becomes 3.
					Integer iMonth = Integer.parseInt(profile.birthDateText.substring(5, 7)) - 1;
					Integer iDay = Integer.parseInt(profile.birthDateText.substring(8, 10));
					
					profBirthDate.updateDate(iYear, iMonth, iDay);
			 }
		}
		 
		// Password handling 
		savedPwd = PrefsHelper.getOrSetBoolean(this, "expPasswordProtected", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
		savedPwdVal =  PrefsHelper.getOrSetString(this, "expPassword", "", Boolean.FALSE, "");
		// With protection on, the stored password is pre-filled. The retype field always starts
		// empty, so saving with protection on needs the password typed again.
		if (savedPwd) {
			radioPwdYes.setChecked(true);
			profPassword.setEnabled(true);
			profPassword.setText(savedPwdVal);
		} else {
			radioPwdNo.setChecked(true);
			profPassword.setEnabled(false);
			profPassword.setText("");
		}
		profPasswordRetype.setEnabled(savedPwd);
		profPasswordRetype.setText("");
		
		radioPwdYes.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	profPassword.setEnabled(true);
		    	// Choosing Yes again restores the stored password rather than any text typed
		    	// earlier.
		    	profPassword.setText(savedPwdVal);
		    	profPasswordRetype.setEnabled(true);
		    	profPasswordRetype.setText("");
		    }
		});
		
		radioPwdNo.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	profPassword.setEnabled(false);
		    	profPassword.setText("");	
		    	profPasswordRetype.setEnabled(false);
		    	profPasswordRetype.setText("");	    			    	
		    }
		});
		
		// Lingua
		final Spinner spnLingua = findViewById(R.id.comboLingua);
		// Spinner entries follow the iteration order of LocaleHelper.LANGUAGE_NAMES values. If no
		// entry matches the current language name, case-insensitively, the spinner stays on its
		// first entry, and saving then applies that entry.
		ArrayAdapter<String> adpLingua =
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, LocaleHelper.LANGUAGE_NAMES.values().toArray(new String[LocaleHelper.LANGUAGE_NAMES.values().toArray().length]));
		spnLingua.setAdapter(adpLingua);

		String currentLanguageName = LocaleHelper.getCurrentLanguageName(this);
		for (int i=0; i< adpLingua.getCount(); i++) {
			if (adpLingua.getItem(i) != null && adpLingua.getItem(i).equalsIgnoreCase(currentLanguageName)) {
				spnLingua.setSelection(i);
				break;
			}
		}
		
		//Notifiche
		final CheckBox chkNotif = findViewById(R.id.chkbxNotifiche);
		// The checkbox can be changed only while privacyConsensoDati is 0. Any other value forces
		// it unchecked and disabled, and the save handler then stores false.
		if (PrefsHelper.getOrSetInt(MainActivity.activityContext, "privacyConsensoDati", 0, Boolean.FALSE, 0) == 0) {
			Boolean chkNotiValue = PrefsHelper.getOrSetBoolean(MainActivity.activityContext, "receiveNotifications", Boolean.TRUE, Boolean.FALSE, Boolean.TRUE);
			chkNotif.setChecked(chkNotiValue);
			chkNotif.setEnabled(true);
		} else {
			chkNotif.setChecked(false);
			chkNotif.setEnabled(false);
		}
		
		// Cambia foto
		btnCambiaFoto.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Wraps after the threshold: with a threshold of 10, picture 10 goes to 1.
		    	// Starting from 0, when no profile exists, the first press gives 1.
		    	imageNumber++;
		    	if (imageNumber > AppConfig.getScoreThreshold()) imageNumber = 1;
 
		    	profDesc.setText(String.valueOf(imageNumber).concat("/").concat(String.valueOf(AppConfig.getScoreThreshold())));
		    	profImg.setBackgroundResource(AppUtils.getDrawableId("profilo_" + String.valueOf(imageNumber), expPageConfigurazioneActivity.this));
		    }
		});
				
		btnClose.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // Closes without writing anything, so all edits on the screen are discarded.
		        finish();
		    }
		});
		btnAggiorna.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	boolean validForm = true;
		    	
		    	// Passes when No is chosen, or when the trimmed password has at least 4 characters
		    	// and equals the trimmed retype. So " abcd" and "abcd" match.
		    	boolean passwordOK = radioPwdNo.isChecked() || (profPassword.getText().toString().trim().length() >= 4 && profPassword.getText().toString().trim().equals(profPasswordRetype.getText().toString().trim()));
		    	// The trimmed name needs at least 2 characters.
		    	boolean nameOK = profName.getText().toString().trim().toUpperCase().length() > 1;
		    	// This fails only while imageNumber is still 0: no profile was loaded and the
		    	// picture button was never pressed.
		    	boolean imageOK = imageNumber > 0;
		    	
		    	//datepicker
				int iYear = profBirthDate.getYear();
				// Converts the 0-based picker month to 1-based for the yyyy-MM-dd text; the
				// Calendar below subtracts 1 again.
				int iMonth = profBirthDate.getMonth() + 1;
				int iDay = profBirthDate.getDayOfMonth();
				String sBirthDateText = String.format("%04d", iYear)
						.concat("-").concat(String.format("%02d", iMonth))
						.concat("-").concat(String.format("%02d", iDay));
				
				// The Calendar starts at the current instant and only its date fields are
				// replaced, so the timestamp carries the current time of day.
				Calendar dtBirthDate = Calendar.getInstance();
				dtBirthDate.set(Calendar.DAY_OF_MONTH, iDay);
				dtBirthDate.set(Calendar.MONTH, iMonth-1);
				dtBirthDate.set(Calendar.YEAR, iYear);
				
				// birthTimestamp is the value saved in the profile; the identical
				// timestampDataNascita is the one compared below.
				Long birthTimestamp = dtBirthDate.getTimeInMillis();
				
				Long timestampDataNascita = dtBirthDate.getTimeInMillis();
				
				// Check Eta'
				Calendar dataNascita13 = Calendar.getInstance();
				// The cutoff is now minus 13 years; a birth at or before it counts as age 13 or
				// over.
				dataNascita13.add(Calendar.YEAR, -13);
				Long timestampDataNascita13 = dataNascita13.getTimeInMillis();

				Calendar dataNascita5 = Calendar.getInstance();
				dataNascita5.add(Calendar.YEAR, -5);
				Long timestampDataNascita5 = dataNascita5.getTimeInMillis();
							
				//Check data nascita > 5 anni
				boolean dataNascitaOK = timestampDataNascita <= timestampDataNascita5; 
				// utente13 never blocks saving. It is stored under "Utente_13" and passed to
				// updateAdsConsent.
				boolean utente13 = timestampDataNascita <= timestampDataNascita13;

				// A birth date less than 5 years before now fails the form.
				if (!passwordOK || !nameOK || !imageOK || !dataNascitaOK) validForm = false;
		    	
		    	if (validForm) {
                    // Shows the progress overlay while saving; the activity finishes afterwards.
                    findViewById(R.id.relativelayout_progress).setVisibility(View.VISIBLE);

		    		// Imposta var utente_13
		    		PrefsHelper.getOrSetBoolean(MainActivity.activityContext, "Utente_13", PrefsHelper.DEFAULT_VALUE, Boolean.TRUE, utente13);

		    		// The stored consent level, passed with utente13 to updateAdsConsent.
		    		int iCheckPrivacy = PrefsHelper.getOrSetInt(MainActivity.activityContext, "privacyConsensoDati", 0, Boolean.FALSE, 0);
		    		iCheckPrivacy = PrefsHelper.getOrSetInt(MainActivity.activityContext, "privacyConsensoDati", 0, Boolean.FALSE, 0);

		    		((MyApplication)getApplication()).updateAdsConsent(iCheckPrivacy, utente13);

		    		// The name is stored upper-cased but untrimmed, although validation measured
		    		// the trimmed text.
		    		// With no own profile yet, the profile is created here.
		    		Profile pMe = new Profile(profile != null ? profile.profileId : 0, profName.getText().toString().toUpperCase(), imageNumber, birthTimestamp, sBirthDateText, Boolean.TRUE);
		    		// With no profile loaded, pMe carries id 0 into insertProfile.
		    		if (profile != null) dbHelper.updateProfile(pMe);
		    		else dbHelper.insertProfile(pMe, expPageConfigurazioneActivity.this);
		    			    		
		    		// The password is stored trimmed. Choosing No clears both the flag and the
		    		// stored value.
		    		if (radioPwdYes.isChecked()) {
		    			PrefsHelper.getOrSetBoolean(MainActivity.activityContext, "expPasswordProtected", Boolean.FALSE, Boolean.TRUE, Boolean.TRUE);
		    			PrefsHelper.getOrSetString(MainActivity.activityContext, "expPassword", "", Boolean.TRUE, profPassword.getText().toString().trim());		    			
		    		} else {
		    			PrefsHelper.getOrSetBoolean(MainActivity.activityContext, "expPasswordProtected", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE);
		    			PrefsHelper.getOrSetString(MainActivity.activityContext, "expPassword", "", Boolean.TRUE, "");
		    		}
		    		// The selected spinner name is applied as the app language. MainActivity is
		    		// recreated so that it redraws in that language.
		    		String currentLanguageName = ((Spinner)findViewById(R.id.comboLingua)).getSelectedItem().toString();
		    		LocaleHelper.applyLanguageByName(MainActivity.activityContext, currentLanguageName);
		    		if (MainActivity.getInstance() != null) {
			    		MainActivity.getInstance().recreate();
		    		}
		    		
		    		// Notifiche
					CheckBox chkNotif = findViewById(R.id.chkbxNotifiche);
					// Stores the checkbox state even when the box was disabled, which then stores
					// false.
					PrefsHelper.getOrSetBoolean(MainActivity.activityContext, "receiveNotifications", Boolean.TRUE, Boolean.TRUE, chkNotif.isChecked());
					
					int iConsensoDati = PrefsHelper.getOrSetInt(MainActivity.activityContext, "privacyConsensoDati", 0, Boolean.FALSE, 0);
					// When no GMessaging instance exists, only the preference above changes.
					GMessaging gmsg = GMessaging.getInstance();
					if (gmsg != null) {
						if (chkNotif.isChecked()) {
							gmsg.initNotifications(MainActivity.activityContext, iConsensoDati);
						} else {
							gmsg.disableNotifications(MainActivity.activityContext);
						}
					}	    		
					finish();
		    	} else {
		    		// Error lines follow the title in a fixed order: password, picture, name,
		    		// birth date.
		    		String sMessaggiErrori = getString(R.string.exp_checkerrors_title);
		    		if (!passwordOK) sMessaggiErrori = sMessaggiErrori.concat("\n").concat(getString(R.string.exp_checkerrors_password));
		    		if (!imageOK) sMessaggiErrori = sMessaggiErrori.concat("\n").concat(getString(R.string.exp_checkerrors_immagineprofilo));
		    		if (!nameOK) sMessaggiErrori = sMessaggiErrori.concat("\n").concat(getString(R.string.eti_profilo_nome));
		    		if (!dataNascitaOK) sMessaggiErrori = sMessaggiErrori.concat("\n").concat(getString(R.string.exp_eti_profilo_nascita));
		    		
					AlertDialog.Builder builder = new AlertDialog.Builder(expPageConfigurazioneActivity.this);
					builder.setTitle(MainActivity.activityContext.getString(R.string.exp_errordialog));
					// The dialog cannot be cancelled by touching outside it; OK only dismisses it.
					// The form stays open with its entries intact.
					builder.setMessage(sMessaggiErrori).setCancelable(false)
							.setNegativeButton(MainActivity.activityContext.getString(R.string.eti_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
		    		 
		    	}
		    	
		    }
		});

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving, like the Close button.
        switch(item.getItemId()) {
            case android.R.id.home:
				finish();
				return(true);
        }

        return(super.onOptionsItemSelected(item));
    }

}
