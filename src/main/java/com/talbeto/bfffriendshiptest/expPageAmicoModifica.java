/*
 * Lets the user create or edit a profile, either their own (isMe) or a friend's, and stores it.
 * onCreate reads the intent extras, loads any existing profile, shapes the form for the four cases
 * (new or existing, own or friend's) and wires the buttons. The update button calls submit, which
 * checks name, picture, password and birth date; it may then show an interstitial before
 * saveProfile writes to the database and preferences and closes the screen. The fields
 * isNewProfile, isMe, profileId, profile and imageNumber are set in onCreate and read by the later
 * steps. The delete button removes the profile together with its gifts and test results.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import app.core.LocalizedActivity;
import app.core.PrefsHelper;
import app.core.RemoteConfigManager;

import app.data.AppConfig;
import app.data.AppUtils;
import app.data.DatabaseHelper;
import app.data.Profile;
import app.data.Test;

import androidx.appcompat.app.ActionBar;

public class expPageAmicoModifica extends LocalizedActivity {

	private DatabaseHelper	dbHelper;
	/**
	 * Index of the chosen profile picture. It stays 0 until the user presses the change-photo
	 * button or an existing profile is loaded, and submit rejects 0.
	 */
	private int				imageNumber		= 0;
	/**
	 * Stays true when the intent carries no extras, so such a launch creates a new friend profile.
	 */
	private boolean			isNewProfile	= true;
	private int				profileId		= 0;
	private boolean			isMe			= false;
	/**
	 * Left null for a new profile, or when a friend's id is not positive; saveProfile and the
	 * delete handler skip their database work in that case.
	 */
	private Profile			profile			= null;

	/**
	 * Collects every failed check, shows them together in one dialog, and saves only when all
	 * checks pass.
	 */
	private void submit(EditText txtPassword, EditText txtPasswordRetype, RadioButton radio_password_no, EditText txtNome, RadioButton radio_birthdate_yes, DatePicker dtDataNascita, RadioButton radio_password_yes) {
		boolean passwordOk = true;
		String password = txtPassword.getText().toString().trim();
		String passwordRetype = txtPasswordRetype.getText().toString().trim();
		// A password is required only for the user's own profile with the "no" option unchecked.
		// It needs at least 4 trimmed characters and an exact match with the retyped value.
		if ((isMe) && (!radio_password_no.isChecked())) {
			if ((password.length() < 4) || (!password.equals(passwordRetype))) {
				passwordOk = false;
			}
		}
		boolean nomeProfiloOk = true;
		String profileName = txtNome.getText().toString().toUpperCase();
		// Needs at least 2 non-blank characters. The uniqueness lookup is skipped for edits, so
		// keeping an existing name does not collide with the profile itself.
		nomeProfiloOk = txtNome.getText().toString().trim().length() > 1;
		if (nomeProfiloOk) {
			if (isNewProfile) {
				nomeProfiloOk = Profile.isProfileNameFree(profileName, getApplicationContext());
			}
		}

		boolean immagineProfiloOk = true;
		immagineProfiloOk = imageNumber > 0;

		boolean dataNascitaOk = true;
		String birthDateText = "";
		// Stays 0 when no birth date is given; for the user's own profile the yes option is always
		// checked by onCreate, so a real date is read.
		Long birthDateTimeMillis = (long) 0;
		if (radio_birthdate_yes.isChecked()) {
			int year = dtDataNascita.getYear();
			// DatePicker months are 0-based. For example, index 2 becomes 3 here and gives
			// "2009-03-07", then it is turned back into index 2 for Calendar.
			int month = dtDataNascita.getMonth() + 1;
			int day = dtDataNascita.getDayOfMonth();
			birthDateText = "" + String.format("%04d", year) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
			// Calendar starts from the current moment, so only day, month and year are replaced
			// and the time of day stays as it is now.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.YEAR, year);
			birthDateTimeMillis = cal.getTimeInMillis();
		}
		// Two age limits are used. The 13-year result is only stored and passed on to ad consent,
		// while the 5-year limit decides whether the form is valid. For example, someone born 10
		// years ago has Utente_13 set to false but still passes validation.
		if (isMe) {
			// è me?
			Calendar cal13 = Calendar.getInstance();
			cal13.add(Calendar.YEAR, -13);
			long millis13YearsAgo = cal13.getTimeInMillis();
			Calendar cal5 = Calendar.getInstance();
			cal5.add(Calendar.YEAR, -5);
			long millis5YearsAgo = cal5.getTimeInMillis();
			boolean atLeast5Years = birthDateTimeMillis <= millis5YearsAgo;
			// A birth date later than exactly 13 years ago means the user is younger than 13.
			if (birthDateTimeMillis > millis13YearsAgo)
				dataNascitaOk = false;
			// indico se l'utente ha almeno 13 anni
			PrefsHelper.getOrSetBoolean(MainActivity.activityContext, "Utente_13", PrefsHelper.DEFAULT_VALUE, true, dataNascitaOk);
			PrefsHelper.getOrSetInt(this, "privacyConsensoDati", 0, false, 0);
			int consenso = PrefsHelper.getOrSetInt(this, "privacyConsensoDati", 0, false, 0);
			((MyApplication) getApplication()).updateAdsConsent(consenso, dataNascitaOk);
			// la data di nascita è valida se l'utente ha almeno 5 anni
			dataNascitaOk = atLeast5Years;
		}

		if ((!passwordOk) || (!nomeProfiloOk) || (!immagineProfiloOk) || (!dataNascitaOk)) {
			String msgBtn = getString(R.string.exp_checkerrors_title);
			if (!passwordOk)
				msgBtn = msgBtn + "\n" + getString(R.string.exp_checkerrors_password);
			if (!immagineProfiloOk)
				msgBtn = msgBtn + "\n" + getString(R.string.exp_checkerrors_immagineprofilo);
			if (!nomeProfiloOk)
				msgBtn = msgBtn + "\n" + getString(R.string.exp_checkerrors_nomeprofilo);
			if (!dataNascitaOk)
				msgBtn = msgBtn + "\n" + getString(R.string.exp_checkerrors_datanascita);
			// setCancelable(false) leaves the OK button as the only way to close the error dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(MainActivity.activityContext.getString(R.string.exp_errordialog));
			builder.setMessage(msgBtn).setCancelable(false).setNegativeButton(MainActivity.activityContext.getString(R.string.eti_ok), new DialogInterface.OnClickListener() { //eti_ok
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			builder.show();
		} else {

			findViewById(R.id.relativelayout_progress).setVisibility(View.VISIBLE);
			findViewById(R.id.relativelayout_progress).setVisibility(View.VISIBLE);

			// Draws 0 to 99. With an interstitial frequency of 30, about 30 saves in 100 show an
			// ad first.
			int chanceOnAdOnSave = (new Random()).nextInt(100);
			if (chanceOnAdOnSave < RemoteConfigManager.getInstance().getInterstitialFrequency()) {
				// The local birth date variables are reassigned above, so the anonymous listener
				// needs these final copies. Both the failure callback and the dismiss callback
				// save, so the profile is stored whether or not the ad shows.
				final Long savedBirthDateTimeMillis = birthDateTimeMillis;
				final String savedBirthDateText = birthDateText;
				((MyApplication) getApplication()).showInterstitial(this, new AdManager.InterstitialListener() {
					@Override
					public void onFailed() {
						saveProfile(txtNome, radio_password_yes, password, savedBirthDateTimeMillis, savedBirthDateText);
					}

					@Override
					public void onDismissed() {
						saveProfile(txtNome, radio_password_yes, password, savedBirthDateTimeMillis, savedBirthDateText);
					}

				});
			} else
				saveProfile(txtNome, radio_password_yes, password, birthDateTimeMillis, birthDateText);
		}

	}

	/**
	 * A new profile is inserted and its generated id is returned to the caller under "profiloId"
	 * with RESULT_OK. An edit updates the row under the same profileId.
	 */
	private void saveProfile(EditText txtNome, RadioButton radio_password_yes, String password, Long birthDateTimeMillis, String birthDateText) {
		if (isNewProfile) {
			Profile p = new Profile(0, txtNome.getText().toString().toUpperCase(), imageNumber, birthDateTimeMillis, birthDateText, isMe);
			int id = (int) dbHelper.insertProfile(p, getApplicationContext());
			Intent returnIntent = new Intent();
			returnIntent.putExtra("profiloId", id);
			setResult(RESULT_OK, returnIntent);
		} else {
			if (profile != null) {
				Profile p = new Profile(profileId, txtNome.getText().toString().toUpperCase(), imageNumber, birthDateTimeMillis, birthDateText, isMe);
				dbHelper.updateProfile(p);
				Toast.makeText(this, getString(R.string.msg_profili_aggiornati), Toast.LENGTH_SHORT).show();
			}
		}
		// Password preferences are written only for the user's own profile. Choosing no password
		// clears the stored password and turns the protection flag off.
		if (isMe) {
			if (radio_password_yes.isChecked()) {
				PrefsHelper.getOrSetBoolean(MainActivity.activityContext, "stocazzo", false, true, true);
				PrefsHelper.getOrSetBoolean(MainActivity.activityContext, "expPasswordProtected", false, true, true);
				PrefsHelper.getOrSetString(MainActivity.activityContext, "expPassword", "", true, password);
			} else {
				PrefsHelper.getOrSetBoolean(MainActivity.activityContext, "expPasswordProtected", false, true, false);
				PrefsHelper.getOrSetString(MainActivity.activityContext, "expPassword", "", true, "");
			}
		}

		// Closes the screen after every save path.
		finish();
	}

	@Override
	public void onBackPressed() {
		// The user's first own-profile setup cannot be left with back, so the only way out is a
		// successful save.
		if ((isMe) && (isNewProfile)) {
			;
			// tasto back disabilitato
		} else
		{
			// esco
			finish();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exp_activity_page_amicomodifica);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Reads the extras "isNuovoProfilo", "idProfilo" and "itsme"; missing keys give false
			// or 0.
			isNewProfile = extras.getBoolean("isNuovoProfilo");
			profileId = extras.getInt("idProfilo");
			isMe = extras.getBoolean("itsme");
		}
		dbHelper = new DatabaseHelper(this);
		if (!isMe) {
			// A friend profile is fetched by id and the first match is used. The user's own
			// existing profile comes from getMyProfile, and profileId is taken from it so later
			// updates and deletes point at that row.
			if (profileId > 0)
				profile = Profile.getProfileById(profileId, getApplicationContext()).get(0);
		} else {
			if (!isNewProfile) {
				profile = Profile.getMyProfile(this);
				profileId = profile.profileId;
			}
		}

		ActionBar actionBar = getSupportActionBar();
		final ImageView imgProfilo = findViewById(R.id.imgProfilo);
		final TextView lblDescrizioneImgProfilo = findViewById(R.id.lblDescrizioneImgProfilo);
		final EditText txtNome = findViewById(R.id.txtNome);

		final Button bttnCambiaFoto = findViewById(R.id.bttnCambiaFoto);
		final Button bttnAggiorna = findViewById(R.id.bttnAggiorna);
		final Button bttnCancella = findViewById(R.id.bttnCancella);
		final Button bttnEsci = findViewById(R.id.bttnEsci);

		final RadioButton radio_birthdate_yes = findViewById(R.id.radio_birthdate_yes);
		final RadioButton radio_birthdate_no = findViewById(R.id.radio_birthdate_no);
		final DatePicker dtDataNascita = findViewById(R.id.dtDataNascita);

		final RadioButton radio_password_yes = findViewById(R.id.radio_password_yes);
		final RadioButton radio_password_no = findViewById(R.id.radio_password_no);
		final EditText txtPassword = findViewById(R.id.txtPassword);
		final EditText txtPasswordRetype = findViewById(R.id.txtPasswordRetype);
		final LinearLayout layoutPassword = findViewById(R.id.layoutPassword);

		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));
		actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + ((isMe) ? getString(R.string.exp_eti_mioprofilo) : getString(R.string.exp_eti_amici)) + "</font>"));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);

		// Delete is hidden for new profiles, and further down for the user's own profile as well.
		// The exit button is hidden only during the first own-profile setup.
		if (isNewProfile) {
			bttnCancella.setVisibility(View.GONE);
		}
		if (isMe && isNewProfile) {
			// primo passaggio!!!
			bttnEsci.setVisibility(View.GONE);
		}

		if (isNewProfile) {
			txtNome.setText("");
			// The user's own profile always has a birth date, so the yes and no choice is hidden
			// and the picker stays enabled.
			if (isMe) {
				radio_birthdate_yes.setChecked(true);
				radio_birthdate_no.setVisibility(View.GONE);
				radio_birthdate_yes.setVisibility(View.GONE);
				dtDataNascita.setEnabled(true);
				findViewById(R.id.lblDescrizioneNascita).setVisibility(View.GONE);
			} else {
				radio_birthdate_no.setChecked(true);
				dtDataNascita.setEnabled(false);
				findViewById(R.id.lblWelcome).setVisibility(View.GONE);
			}
			// The password section is shown only when the user edits an existing own profile, in
			// the isMe branch below.
			findViewById(R.id.layoutPassword).setVisibility(View.GONE);
		} else {
			if (profile != null) {
				txtNome.setText(profile.name.toUpperCase());
				imageNumber = profile.imageNumber;
				// Shows the picture position, for example "3/20" when the threshold is 20.
				lblDescrizioneImgProfilo.setText("" + String.valueOf(imageNumber) + "/" + String.valueOf(AppConfig.getScoreThreshold()));
				imgProfilo.setBackgroundResource(AppUtils.getDrawableId("profilo_" + String.valueOf(imageNumber), this));
				findViewById(R.id.lblWelcome).setVisibility(View.GONE);
				findViewById(R.id.layoutPassword).setVisibility(View.GONE);
				if (isMe) {
					bttnCancella.setVisibility(View.GONE);
					radio_birthdate_yes.setChecked(true);
					radio_birthdate_no.setVisibility(View.GONE);
					radio_birthdate_yes.setVisibility(View.GONE);
					dtDataNascita.setEnabled(true);
					findViewById(R.id.lblDescrizioneNascita).setVisibility(View.GONE);
					findViewById(R.id.layoutPassword).setVisibility(View.VISIBLE);
				} else {
					if ((profile.birthDateText == null) || (profile.birthDateText.isEmpty())) {
						radio_birthdate_no.setChecked(true);
						dtDataNascita.setEnabled(false);
					}
				}
				// Expects birthDateText in the yyyy-MM-dd form that submit writes. Characters 5 to
				// 7 hold the month, and it is reduced by 1 for the 0-based DatePicker.
				if ((profile.birthDateText != null) && (!profile.birthDateText.isEmpty())) {
					radio_birthdate_yes.setChecked(true);
					dtDataNascita.setEnabled(true);
					int dataNascitaMese = Integer.parseInt(profile.birthDateText.substring(5, 7));
					dataNascitaMese = dataNascitaMese - 1;
					int dataNascitaGiorno = Integer.parseInt(profile.birthDateText.substring(8, 10));
					dtDataNascita.updateDate(Integer.parseInt(profile.birthDateText.substring(0, 4)), dataNascitaMese, dataNascitaGiorno);
				}
			}
		}

		bttnCambiaFoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cambia foto profilo
				imageNumber++;
				// Cycles through pictures 1 to the threshold. With a threshold of 20, picture 20
				// wraps back to 1, so 0 is never chosen again.
				if (imageNumber > AppConfig.getScoreThreshold())
					imageNumber = 1;
				lblDescrizioneImgProfilo.setText("" + String.valueOf(imageNumber) + "/" + String.valueOf(AppConfig.getScoreThreshold()));
				imgProfilo.setBackgroundResource(AppUtils.getDrawableId("profilo_" + String.valueOf(imageNumber), expPageAmicoModifica.this));
			}
		});

		bttnAggiorna.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(txtPassword, txtPasswordRetype, radio_password_no, txtNome, radio_birthdate_yes, dtDataNascita, radio_password_yes);
			}
		});

		bttnCancella.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String msgBtn = MainActivity.activityContext.getString(R.string.eti_profilo_cancella_conferma);
				AlertDialog.Builder builder = new AlertDialog.Builder(expPageAmicoModifica.this);
				builder.setTitle(MainActivity.activityContext.getString(R.string.eti_profilo_cancella));
				builder.setMessage(msgBtn).setCancelable(false).setPositiveButton(MainActivity.activityContext.getString(R.string.eti_si), new DialogInterface.OnClickListener() { //eti_si
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						// Removes the profile row, its gifts and the result of each of its tests.
						// The toast and finish still run when profile is null.
						if (profile != null) {
							dbHelper.deleteProfile(profile.profileId);
							dbHelper.deleteGiftsByProfile(profile.profileId);
							List<Test> tests = Test.getTestsForProfile(profile.profileId, getApplicationContext());
							for (Test t : tests) {
								dbHelper.deleteTestResult(t.testId);
							}
						}
						Toast.makeText(expPageAmicoModifica.this, getString(R.string.msg_profili_aggiornati), Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton(MainActivity.activityContext.getString(R.string.eti_no), new DialogInterface.OnClickListener() { //eti_no
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});

		bttnEsci.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		radio_birthdate_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dtDataNascita.setEnabled(false);
			}
		});

		radio_birthdate_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dtDataNascita.setEnabled(true);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The action-bar home button follows the same rule as back: it is ignored during
				// the first own-profile setup but still consumed by returning true.
				if ((isMe) && (isNewProfile)) {
					;
					// tasto back disabilitato
				} else
					finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
