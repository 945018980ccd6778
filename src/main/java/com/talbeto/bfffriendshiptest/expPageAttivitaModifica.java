/*
 * Screen that creates or edits one friend activity: its type and optional subtype, date and time
 * or all-day, reminder flag, notes, and the list of participating profiles. onCreate reads the
 * profile, activity and date from the intent extras, loads an existing record and its participants
 * or seeds the list with the given profile, then fills the spinners and pickers from the record.
 * Pressing update runs validateAndSave, which builds the date text and timestamp, rejects a
 * missing type or an empty participant list, may show an interstitial, and then calls saveActivity
 * to write the record and participations, reset the reminder and close the screen. Participants
 * are added through the profile spinner and selectProfile; its "new profile" entry is limited by a
 * stored quota that a rewarded ad can raise, and a profile created on the screen opened with
 * request 105 is added by id in onActivityResult. The fields participants, activityRecord and
 * activityId are shared by all these paths.
 */
package com.talbeto.bfffriendshiptest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import app.core.LocalizedActivity;
import app.core.PrefsHelper;
import app.core.RemoteConfigManager;

import app.data.FriendActivity;
import app.data.AppConfig;
import app.data.Codification;
import app.data.DatabaseHelper;
import app.data.Participation;
import app.data.Profile;

import app.ui.ProfileCardAdapter;

import androidx.appcompat.app.ActionBar;

public class expPageAttivitaModifica extends LocalizedActivity {

    /**
     * Used for every insert, update and delete this screen does on activities, participations and
     * codifications.
     */
    private DatabaseHelper dbHelper;

    /**
     * Backs the participant spinner, whose first two entries are fixed, so spinner position p maps
     * to profiles.get(p - 2).
     */
    private ArrayList<Profile> profiles;

    /**
     * Taken from the "idProfilo" extra; when above 0 and no activity is being edited, that profile
     * becomes the first participant.
     */
    private int profileId = 0;
    /**
     * Stays 0 for a new activity until saveActivity stores the inserted row id here; it keys the
     * participations and the reminder.
     */
    private int activityId = 0;
    private Profile profile = null;
    /**
     * Null for a new activity until the first save; whether it is null decides insert or update in
     * saveActivity and hides the delete button.
     */
    private FriendActivity activityRecord = null;
    /**
     * The participants being edited; selectProfile keeps profile ids unique in it, and the adapter
     * is given this list again after each change.
     */
    private ArrayList<Profile> participants = new ArrayList<>();

    private ProfileCardAdapter participantAdapter;
    /**
     * From the "selectedDateString" extra; only its first ten characters, read as yyyy-MM-dd, are
     * used.
     */
    private String selectedDate = "";

    /**
     * Set only by the rewarded ad's onRewarded callback and cleared on dismissal, so extra profile
     * slots are added only when a reward was earned before the ad closed.
     */
    private boolean rewardGranted = false;

    /**
     * Reads every control, derives the stored date text, timestamp, seconds-until and status, and
     * either shows the list of missing fields or hands the values to saveActivity, possibly after
     * an interstitial.
     */
    private void validateAndSave(final CheckBox chkbxAttivitaAllday, final Spinner comboAttivitaTipo, final Spinner comboAttivitaSottoTipo, final DatePicker dtAttivitaData, final TimePicker dtAttivitaOra, final CheckBox chkbxAttivitaNotifica, final EditText txtNote) {
        final boolean allday = chkbxAttivitaAllday.isChecked();
        final String type = comboAttivitaTipo.getSelectedItem().toString();
        // When the subtype spinner has no adapter or no selection, the "no selection" label is
        // stored as the subtype.
        String subtype = getString(R.string.exp_eti_attivitatipo_nessunaselezione);
        if (comboAttivitaSottoTipo.getSelectedItem() != null)
            subtype = comboAttivitaSottoTipo.getSelectedItem().toString();
        final String subtype_final = subtype;
        final int year = dtAttivitaData.getYear();
        // DatePicker months run 0 to 11, so one is added for the text form and subtracted again
        // when setting the Calendar.
        final int month = (dtAttivitaData.getMonth() + 1);
        final int day = dtAttivitaData.getDayOfMonth();
        // Zero-padded yyyy-MM-dd, for example month 3 and day 9 become "03" and "09".
        String dateString = String.format("%04d", year).concat("-").concat(String.format("%02d", month)).concat("-").concat(String.format("%02d", day));
        int hour = 0;
        int minute = 0;
        // An all-day activity keeps hour and minute 0, and onCreate treats a stored "00:00" as
        // all-day, so a timed activity at midnight reloads as all-day.
        if (!allday) {
            hour = dtAttivitaOra.getCurrentHour();
            minute = dtAttivitaOra.getCurrentMinute();
            // On API 23 and later the newer getters replace the values read by the older ones just
            // above.
            if (Build.VERSION.SDK_INT >= 23) {
                hour = dtAttivitaOra.getHour();
                minute = dtAttivitaOra.getMinute();
            }
        }
        // Completes the 16-character "yyyy-MM-dd HH:mm" text whose fixed offsets onCreate parses
        // when the activity is reopened.
        dateString = dateString.concat(" ").concat(String.format("%02d", hour).concat(":").concat(String.format("%02d", minute)));
        final String dateTime = dateString;
        Calendar calCurrent = Calendar.getInstance();
        // Starts from the current instant and only day, month, year, hour and minute are replaced,
        // so the result is compared with the same clock below.
        Calendar calSelected = Calendar.getInstance();
        calSelected.set(Calendar.DAY_OF_MONTH, day);
        calSelected.set(Calendar.MONTH, month - 1);
        calSelected.set(Calendar.YEAR, year);
        calSelected.set(Calendar.HOUR_OF_DAY, hour);
        calSelected.set(Calendar.MINUTE, minute);
        final long timestamp = calSelected.getTimeInMillis();
        final long timestampCurrent = calCurrent.getTimeInMillis();
        // Seconds from now until the activity, negative for the past; for example an activity 90
        // minutes ahead gives 5400.
        final int diff = (int) ((timestamp - timestampCurrent) / 1000);
        String status = "OPEN";
        // An activity at or before the current time is saved as CLOSED, otherwise as OPEN.
        if (timestamp <= timestampCurrent) {
            status = "CLOSED";
        }
        final String status_final = status;
        // Stored as the text "true" or "false"; saveActivity and onCreate compare it ignoring
        // case.
        final String notification = String.valueOf(chkbxAttivitaNotifica.isChecked());
        final String notes = txtNote.getText().toString();
        // Saving needs a real type, not the "no selection" entry, and at least one participant.
        if (type.equals(getString(R.string.exp_eti_attivitatipo_nessunaselezione)) || participants.size() == 0) {
            // Hides the progress overlay so the error dialog is not covered.
            findViewById(R.id.relativelayout_progress).setVisibility(View.GONE);
            // The message starts with a title and adds one line per missing item, so both problems
            // can be reported at once.
            String resume = getString(R.string.exp_checkerrors_title);
            if (type.equals(getString(R.string.exp_eti_attivitatipo_nessunaselezione)))
                resume = resume.concat("\n").concat(getString(R.string.exp_modattivita_tipo));
            if (participants.size() == 0)
                resume = resume.concat("\n").concat(getString(R.string.exp_modattivita_partecipanti));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(MainActivity.activityContext.getString(R.string.exp_errordialog));
            builder.setMessage(resume)
                    .setCancelable(false)
                    .setNegativeButton(MainActivity.activityContext.getString(R.string.eti_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
        } else {
            Random rand = new Random();
            // The value is 0..99, so the frequency works as a percentage. For example, 30 shows
            // the ad on 30 of 100 draws, 0 never shows it, and 100 or more always shows it.
            int random = rand.nextInt(100);
            // Both interstitial callbacks, failure and dismissal, run the same save, so the
            // activity is still stored when no ad can be shown.
            if (random < RemoteConfigManager.getInstance().getInterstitialFrequency()) {
                ((MyApplication) getApplication()).showInterstitial(expPageAttivitaModifica.this, new AdManager.InterstitialListener() {
                    @Override
                    public void onFailed() {
                        saveActivity(type, subtype_final, timestamp, diff, dateTime, status_final, notification, notes);
                    }

                    @Override
                    public void onDismissed() {
                        saveActivity(type, subtype_final, timestamp, diff, dateTime, status_final, notification, notes);
                    }
                });
            } else {
                saveActivity(type, subtype_final, timestamp, diff, dateTime, status_final, notification, notes);
            }
        }
    }

    /**
     * Writes the activity and its participations, then resets and reschedules the reminder, and
     * always finishes the screen at the end.
     */
    private void saveActivity(String type, String subtype, long timestamp, int diff, String dateTime, String status, String notification, String notes) {
        // Shows the progress overlay while the database work and scheduling run.
        findViewById(R.id.relativelayout_progress).setVisibility(View.VISIBLE);
        if (activityRecord == null) {
            // New activity: inserted with id 0, the returned row id becomes activityId, and one
            // Participation row is written per participant.
            activityRecord = new FriendActivity(0, type, subtype, timestamp, dateTime, status, notification, notes);
            activityId = (int) dbHelper.insertActivity(activityRecord);
            for (int i = 0; i < participants.size(); i++) {
                Participation participant = new Participation(0, activityId, participants.get(i).profileId);
                dbHelper.insertParticipant(participant);
            }
        } else {
            // Existing activity: fields are updated in place and saved, then all participations
            // for the id are deleted and rewritten from the current list, so removals made on
            // screen are persisted.
            activityRecord.update(type, subtype, timestamp, dateTime, status, notification, notes);
            dbHelper.updateActivity(activityRecord);
            dbHelper.deleteParticipants(activityId);
            for (int i = 0; i < participants.size(); i++) {
                Participation particip = new Participation(0, activityId, participants.get(i).profileId);
                dbHelper.insertParticipant(particip);
            }
        }
        // Any earlier reminder with the same ID is cancelled first, so a re-save does not leave a
        // duplicate, and an activity saved unticked or in the past keeps none.
        GMessaging.getInstance().cancelNotification(this, activityId);
        // Matches the text form written by validateAndSave.
        if (notification.equalsIgnoreCase("true")) {
            // Only future activities get a reminder.
            if (diff > 0) {
                // The body is the type, then ": " before the first name and ", " between names,
                // for example "Cinema: A, B".
                String title = getString(R.string.exp_eti_amici);
                String text = type;
                for (int i = 0; i < participants.size(); i++) {
                    if (i == 0)
                        text = text.concat(": ");
                    else
                        text = text.concat(", ");
                    text = text.concat(participants.get(i).name);
                }
                long delay = diff;
                GMessaging instance = GMessaging.getInstance();
                if (instance != null) {
                    if (delay > 0) {
                        // Removes the configured number of days before the activity, in seconds;
                        // with diff 259200 and a setting of 1 the delay becomes 172800.
                        delay = delay - (RemoteConfigManager.getInstance().getNotifyBeforeActivity() * 24 * 60 * 60); // remove days before message!
                        // Floor of 120 seconds, for example an activity ten hours ahead with a
                        // one-day setting gives a negative delay that becomes 120.
                        if (delay < (60 * 2)) // if delay is less than 2 minutes, use 2 minutes
                            delay = 60 * 2;
                        // The notification id is the activity id, which lets later saves and the
                        // delete button cancel this reminder.
                        instance.scheduleNotification(MainActivity.getInstance(), delay, activityId, title, text);
                    }
                }
            }
        }
        // Runs after either branch, so the screen closes whether the record was inserted or
        // updated.
        finish();
    }

    /**
     * pos is a spinner position (1 the "new profile" entry, profiles from 2) or, when useId is
     * true, a profileId.
     */
    private void selectProfile(int pos, boolean useId) {
        Profile prof = null;
        // The "new profile" entry: a new profile may be created only while the count of other
        // profiles is below the stored quota.
        if (pos == 1 && !useId) {
            // The stored quota for key "numeroProfiliDisponibili", with 1 given as its default.
            int numProfili = PrefsHelper.getOrSetInt(expPageAttivitaModifica.this, "numeroProfiliDisponibili", 1, Boolean.FALSE, 0);
            int actualNumProfili = Profile.getOtherProfiles(getApplicationContext()).size();
            // For example a quota of 1 with one other profile already saved opens the ad offer
            // instead of the profile editor.
            if (actualNumProfili >= numProfili) {
                rewardGranted = false;
                String resume = getString(R.string.strumento_video_profiliesauriti);
                // The message placeholders take the current profile count and the quota.
                resume = resume.replace("_NUM1_", String.valueOf(actualNumProfili));
                resume = resume.replace("_NUM2_", String.valueOf(numProfili));

                AlertDialog.Builder builder = new AlertDialog.Builder(expPageAttivitaModifica.this);
                builder.setTitle(getString(R.string.strumento_video_titolo));
                builder.setMessage(resume).setCancelable(false)
                        .setPositiveButton(getString(R.string.eti_si), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                ((MyApplication) getApplication()).showRewarded(expPageAttivitaModifica.this, new AdManager.RewardedListener() {
                                    @Override
                                    public void onRewarded() {
                                        rewardGranted = true;
                                    }

                                    @Override
                                    public void onDismissed() {
                                        if (rewardGranted) {
                                            addExtraProfileSlots();
                                        }
                                        rewardGranted = false;
                                    }

                                    @Override
                                    public void onFailed() {
                                        // When no ad can be shown a toast is the only result, so
                                        // the quota stays unchanged.
                                        Toast.makeText(expPageAttivitaModifica.this, getString(R.string.exp_msg_noads), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(getString(R.string.eti_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            } else {
                openNewProfile();
            }
        } else if (pos > 1 || useId) {
            if (useId) {
                // By id: a linear search over profiles; when no id matches, prof stays null and
                // nothing is added.
                for (int i = 0; i < profiles.size(); i++) {
                    if (profiles.get(i).profileId == pos) {
                        prof = profiles.get(i);
                        break;
                    }
                }
            } else {
                // By position: the two fixed spinner entries are skipped, so position 2 is
                // profiles.get(0).
                prof = profiles.get(pos - 2);
            }
            if (prof != null) {
                // Compares profile ids, so choosing a person already listed leaves the list
                // unchanged.
                boolean found = false;
                for (int i = 0; i < participants.size(); i++) {
                    if (participants.get(i).profileId == prof.profileId) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    participants.add(prof);
                    // The adapter is given the list again so the new card appears.
                    participantAdapter.setProfiles(participants);
                }
            }
        }
    }

    /**
     * Opens expPageAmicoModifica in new-profile mode with id 0; request code 105 is what
     * onActivityResult matches to add the created profile.
     */
    private void openNewProfile() {
        Intent intent;
        Bundle extras = new Bundle();
        extras.putBoolean("isNuovoProfilo", true);
        extras.putInt("idProfilo", 0);
        intent = new Intent(this, expPageAmicoModifica.class);
        intent.putExtras(extras);
        startActivityForResult(intent, 105);
    }

    /**
     * Rebuilds the participant spinner from the current other profiles: entry 0 is "no selection",
     * entry 1 "new profile", names follow from entry 2.
     */
    private void loadProfileSpinner() {
        final Spinner comboAttivitaPartecipantiNew = findViewById(R.id.comboAttivitaPartecipantiNew);
        profiles = Profile.getOtherProfiles(getApplicationContext());
        String[] options = new String[profiles.size() + 2];
        options[0] = getString(R.string.eti_profilo_nessunaselezione);
        options[1] = getString(R.string.eti_profilo_nuovo);
        for (int i = 0; i < profiles.size(); i++)
            options[i + 2] = profiles.get(i).name;
        ArrayAdapter adapter = new ArrayAdapter<String>(expPageAttivitaModifica.this, android.R.layout.simple_spinner_dropdown_item, options);
        comboAttivitaPartecipantiNew.setAdapter(adapter);
        comboAttivitaPartecipantiNew.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is ignored; after any other pick the spinner is set back to 0, which
                // fires this listener again with 0 and lets the same entry be picked again.
                if (pos > 0) {
                    selectProfile(pos, false);
                    comboAttivitaPartecipantiNew.setSelection(0, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * pos is the type spinner position; only positions 8 and 12 have subtypes, built from string
     * resources with "no selection" at index 0, and every other position hides the subtype
     * spinner.
     */
    private void loadSubTypeSpinner(final int pos, final Spinner comboAttivitaSottoTipo) {
        if (pos == 8) {
            // Twenty-one subtypes, resources exp_spinneritem_attivitasottotipo_0 to _20, placed at
            // indexes 1 to 21.
            String[] deSubtypes = new String[21 + 1];
            deSubtypes[0] = getString(R.string.exp_eti_attivitatipo_nessunaselezione);
            for (int j = 0; j < 21; j++) {
                String sSubtype = "exp_spinneritem_attivitasottotipo_".concat(String.valueOf(j));
                // The resource id is looked up by name at run time, so the loop bound must match
                // the number of defined strings.
                int nId = getResources().getIdentifier(sSubtype, "string", getPackageName());
                deSubtypes[j + 1] = getString(nId);
            }
            ArrayAdapter adapterSubtypes = new ArrayAdapter<String>(expPageAttivitaModifica.this, android.R.layout.simple_spinner_dropdown_item, deSubtypes);
            comboAttivitaSottoTipo.setAdapter(adapterSubtypes);
            comboAttivitaSottoTipo.setVisibility(View.VISIBLE);
            // When editing, the first entry whose text contains the stored subtype is selected.
            if (activityRecord != null) {
                for (int p = 0; p < comboAttivitaSottoTipo.getAdapter().getCount(); p++) {
                    if (comboAttivitaSottoTipo.getAdapter().getItem(p).toString().contains(activityRecord.subtype)) {
                        comboAttivitaSottoTipo.setSelection(p);
                        break;
                    }
                }
            }
        } else if (pos == 12) {
            // Three subtypes from the exp_spinneritem_attivitasottotipo2_ resources, at indexes 1
            // to 3.
            String[] deSubtypes = new String[3 + 1];
            deSubtypes[0] = getString(R.string.exp_eti_attivitatipo_nessunaselezione);
            for (int j = 0; j < 3; j++) {
                String sSubtype = "exp_spinneritem_attivitasottotipo2_".concat(String.valueOf(j));
                int nId = getResources().getIdentifier(sSubtype, "string", getPackageName());
                deSubtypes[j + 1] = getString(nId);
            }
            ArrayAdapter adapterSubtypes = new ArrayAdapter<String>(expPageAttivitaModifica.this, android.R.layout.simple_spinner_dropdown_item, deSubtypes);
            comboAttivitaSottoTipo.setAdapter(adapterSubtypes);
            comboAttivitaSottoTipo.setVisibility(View.VISIBLE);
            if (activityRecord != null) {
                for (int p = 0; p < comboAttivitaSottoTipo.getAdapter().getCount(); p++) {
                    if (comboAttivitaSottoTipo.getAdapter().getItem(p).toString().contains(activityRecord.subtype)) {
                        comboAttivitaSottoTipo.setSelection(p);
                        break;
                    }
                }
            }
        } else {
            comboAttivitaSottoTipo.setVisibility(View.GONE);
        }
    }

    // strNew used to load a new item name/value in choices
    // if strNew is null, the choice will be the default one: Nessuna selezione

    private void loadTypeSpinner(final String strNew) {
        //get saved types and fill options vector
        ArrayList<Codification> codTypes = Codification.findByType("TIPO_ATTIVITA", this);
        // Layout: 0 "no selection", 1 to 13 built-in types, then the saved TIPO_ATTIVITA codes
        // from 14, and the "new type" entry last; with two saved codes the array has 17 entries
        // and "new" is at 16.
        String[] options = new String[13 + codTypes.size() + 1 + 1];
        options[0] = getString(R.string.exp_eti_attivitatipo_nessunaselezione);
        // Resources exp_spinneritem_attivitatipo_0 to _12 fill positions 1 to 13, so type position
        // 8 is resource _7 and 12 is _11.
        for (int j = 0; j < 13; j++) { // 1...13
            String sItem = "exp_spinneritem_attivitatipo_".concat(String.valueOf(j));
            int nId = getResources().getIdentifier(sItem, "string", getPackageName());
            options[j + 1] = getString(nId);
        }
        for (int i = 0; i < codTypes.size(); i++)
            options[14 + i] = codTypes.get(i).code;   // 14...
        options[14 + codTypes.size()] = getString(R.string.exp_eti_attivitatipo_newselezione); // 14 + codTypes.size()
        ArrayAdapter adapter = new ArrayAdapter<String>(expPageAttivitaModifica.this, android.R.layout.simple_spinner_dropdown_item, options);
        final Spinner comboAttivitaTipo = findViewById(R.id.comboAttivitaTipo);
        final Spinner comboAttivitaSottoTipo = findViewById(R.id.comboAttivitaSottoTipo);
        // Hidden until a type with subtypes is selected.
        comboAttivitaSottoTipo.setVisibility(View.GONE);
        comboAttivitaTipo.setAdapter(adapter);
        comboAttivitaTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                loadSubTypeSpinner(pos, comboAttivitaSottoTipo);
                // The last entry is always "new type", so choosing it opens the dialog to create a
                // codification.
                if (pos == comboAttivitaTipo.getAdapter().getCount() - 1) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(expPageAttivitaModifica.this);
                    dialogBuilder.setCancelable(false);
                    LayoutInflater inflater = getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.exp_contentdialog_codifica, null);
                    dialogBuilder.setView(dialogView);
                    final AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                    final EditText txtDescrizione = dialogView.findViewById(R.id.txtDescrizione);
                    final EditText txtDescrizioneEstesa = dialogView.findViewById(R.id.txtDescrizioneEstesa);
                    // Only the short description is used here, and deletion is not offered.
                    txtDescrizioneEstesa.setVisibility(View.GONE);
                    final Button btnUpdate = dialogView.findViewById(R.id.bttnAggiorna);
                    btnUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty description is ignored and the dialog stays open.
                            if (!txtDescrizione.getText().toString().isEmpty()) {
                                dialog.dismiss();
                                // The text is saved as a TIPO_ATTIVITA codification, then the
                                // spinner is rebuilt with that text selected.
                                Codification codification = new Codification(0, "TIPO_ATTIVITA", txtDescrizione.getText().toString(), "", "");
                                dbHelper.insertCoding(codification);
                                loadTypeSpinner(txtDescrizione.getText().toString());
                            }
                        }
                    });
                    final Button btnDelete = dialogView.findViewById(R.id.bttnCancella);
                    btnDelete.setVisibility(View.GONE);
                    final Button btnExit = dialogView.findViewById(R.id.bttnEsci);
                    btnExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rebuilding with null moves the selection back to "no selection", off
                            // the "new type" entry.
                            dialog.dismiss();
                            loadTypeSpinner(null);
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                comboAttivitaSottoTipo.setVisibility(View.GONE);
            }
        });
        // Selects the first entry whose text contains strNew and loads its subtypes directly.
        if (strNew != null && !strNew.isEmpty()) {
            for (int i = 0; i < comboAttivitaTipo.getAdapter().getCount(); i++) {
                if (comboAttivitaTipo.getAdapter().getItem(i).toString().contains(strNew)) {
                    comboAttivitaTipo.setSelection(i);
                    loadSubTypeSpinner(i, comboAttivitaSottoTipo);
                    break;
                }
            }
        } else {
            comboAttivitaTipo.setSelection(0, true);
        }
    }

    /**
     * Raises the quota by AppConfig.getMinProfiles() and passes the sum back for the same key, for
     * example 1 plus 3 gives 4, then opens the new-profile screen.
     */
    public void addExtraProfileSlots() {
        int numProfili = PrefsHelper.getOrSetInt(expPageAttivitaModifica.this, "numeroProfiliDisponibili", 1, Boolean.FALSE, 0);
        numProfili = numProfili + AppConfig.getMinProfiles();
        PrefsHelper.getOrSetInt(expPageAttivitaModifica.this, "numeroProfiliDisponibili", 1, Boolean.TRUE, numProfili);
        openNewProfile();
    }

    /**
     * Only request 105 with RESULT_OK and data is handled: the spinner is rebuilt so the new
     * profile is listed, then it is added by the returned "profiloId".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 105) && (data != null)) {
            if (resultCode == RESULT_OK) {
                loadProfileSpinner();
                int profileId = data.getIntExtra("profiloId", 0);
                selectProfile(profileId, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exp_activity_page_attivita_modifica);
        // Missing int extras read as 0, which means no profile and a new activity.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            profileId = extras.getInt("idProfilo");
            activityId = extras.getInt("idAttivita");
            selectedDate = extras.getString("selectedDateString");

        }
        dbHelper = new DatabaseHelper(this);
        if (profileId > 0) {
            // The first profile returned for the id is used.
            profile = Profile.getProfileById(profileId, getApplicationContext()).get(0);
        }
        // Editing loads the record and its stored participants; a new activity instead starts with
        // the given profile, if any.
        if (activityId > 0) {
            activityRecord = FriendActivity.findById(activityId, getApplicationContext()).get(0);
            participants = Participation.loadProfiles(activityId, this);
        } else if (profile != null) {
            participants.add(profile);
        }
        final Button btnBack = findViewById(R.id.bttnEsci); // annulla e torna indietro
        final Button btnAdd = findViewById(R.id.bttnAggiorna);
        final Button btnClean = findViewById(R.id.bttnCancella);
        final Spinner comboAttivitaTipo = findViewById(R.id.comboAttivitaTipo);
        final Spinner comboAttivitaSottoTipo = findViewById(R.id.comboAttivitaSottoTipo);
        final DatePicker dtAttivitaData = findViewById(R.id.dtAttivitaData);
        final TimePicker dtAttivitaOra = findViewById(R.id.dtAttivitaOra);
        final CheckBox chkbxAttivitaNotifica = findViewById(R.id.chkbxAttivitaNotifica);
        final CheckBox chkbxAttivitaAllday = findViewById(R.id.chkbxAttivitaAllday);
        final EditText txtNote = findViewById(R.id.txtNote);
        final RecyclerView recyclerView = findViewById(R.id.recyAttivitaPartecipanti);
        // change action bar's color and title
        ActionBar actionBar = getSupportActionBar();
        // Colors the action bar and shows the title in white through an HTML font tag.
        Drawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.VerdeChiaro));
        actionBar.setBackgroundDrawable(colorDrawable);
        colorDrawable = new ColorDrawable(getResources().getColor(R.color.VerdeScuro));
        actionBar.setStackedBackgroundDrawable(colorDrawable);
        String coloredTitle = "<font color=\"#FFFFFF\">";
        coloredTitle = coloredTitle.concat(getString(R.string.exp_eti_amici)).concat("</font>");
        Spanned coloredTitleSpanned = Html.fromHtml(coloredTitle);
        actionBar.setTitle(coloredTitleSpanned);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);
        // Reminders default to on for a new activity; editing replaces this with the stored value
        // below.
        chkbxAttivitaNotifica.setChecked(true);
        // buttons' behaviour
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave(chkbxAttivitaAllday, comboAttivitaTipo, comboAttivitaSottoTipo, dtAttivitaData, dtAttivitaOra, chkbxAttivitaNotifica, txtNote);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Delete is only visible when editing, since it is hidden below for a new activity; it
        // removes the activity, its participations and its reminder by id.
        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbHelper.deleteActivity(activityRecord.activityId);
                dbHelper.deleteParticipants(activityRecord.activityId);
                GMessaging.getInstance().cancelNotification(expPageAttivitaModifica.this, activityRecord.activityId);
                finish();
            }
        });

        // The type and profile spinners must be filled before the record's values are matched
        // against them below.
        loadTypeSpinner(null);

        loadProfileSpinner();

        // Restores the type and subtype by finding the first entry containing the stored text,
        // loading subtypes for the matched type first.
        if (activityRecord != null) {
            if (comboAttivitaTipo.getAdapter() != null)
                for (int i = 0; i < comboAttivitaTipo.getAdapter().getCount(); i++) {
                    if (comboAttivitaTipo.getAdapter().getItem(i).toString().contains(activityRecord.type)) {
                        comboAttivitaTipo.setSelection(i);
                        loadSubTypeSpinner(i, comboAttivitaSottoTipo);
                        break;
                    }
                }
            if (comboAttivitaSottoTipo.getAdapter() != null)
                for (int i = 0; i < comboAttivitaSottoTipo.getAdapter().getCount(); i++) {
                    if (comboAttivitaSottoTipo.getAdapter().getItem(i).toString().contains(activityRecord.subtype)) {
                        comboAttivitaSottoTipo.setSelection(i);
                        break;
                    }
                }
            // Reads the stored "yyyy-MM-dd HH:mm" text by fixed offsets, turning the month back to
            // 0-based for the DatePicker.
            int month = Integer.parseInt(activityRecord.dateString.substring(5, 7)) - 1;
            int day = Integer.parseInt(activityRecord.dateString.substring(8, 10));
            int year = Integer.parseInt(activityRecord.dateString.substring(0, 4));
            dtAttivitaData.updateDate(year, month, day);
            String time = activityRecord.dateString.substring(11, 16);
            // "00:00" is taken as all-day, which disables the time picker; otherwise the stored
            // hour and minute are shown.
            boolean isAllDay = time.equals("00:00");
            chkbxAttivitaAllday.setChecked(isAllDay);
            if (isAllDay) {
                dtAttivitaOra.setEnabled(false);
            } else {
                dtAttivitaOra.setEnabled(true);
                dtAttivitaOra.setCurrentHour(Integer.parseInt(time.substring(0, 2)));
                dtAttivitaOra.setCurrentMinute(Integer.parseInt(time.substring(3, 5)));
            }
            txtNote.setText(activityRecord.notes);
            // Matches the stored "true" regardless of case.
            chkbxAttivitaNotifica.setChecked(activityRecord.notification.equalsIgnoreCase("True"));
        } else {
            btnClean.setVisibility(View.GONE);
        }
        //RecyclerView PARTECIPANTI
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(llm);
        // Tapping a participant card asks for confirmation, with the name in place of _DESC_, then
        // removes that position and refreshes the list.
        participantAdapter = new ProfileCardAdapter(expPageAttivitaModifica.this, new ProfileCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, int resourceId) {
                String message = getString(R.string.exp_modattivita_partecipanti_cancella).replace("_DESC_", participants.get(position).name);
                AlertDialog alertDialog = new AlertDialog.Builder(expPageAttivitaModifica.this)
                        .setTitle(getString(R.string.exp_modattivita_partecipanti))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                participants.remove(position);
                                participantAdapter.setProfiles(participants);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
            }
        }, false);
        recyclerView.setAdapter(participantAdapter);
        // Shows the starting participants from the record or the extras.
        participantAdapter.setProfiles(participants);

        // Applied after the record's date, so a date passed in the extras wins when both exist.
        if (selectedDate != null && !selectedDate.isEmpty()) {
            int month = Integer.parseInt(selectedDate.substring(5, 7)) - 1;
            int day = Integer.parseInt(selectedDate.substring(8, 10));
            int year = Integer.parseInt(selectedDate.substring(0, 4));
            dtAttivitaData.updateDate(year, month, day);
        }

    }

    /**
     * The up arrow closes the screen like the back button, without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
