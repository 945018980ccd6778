/*
 * Lists the user's friend profiles with their activity and test statistics, and lets the user open
 * profiles, create new ones or earn room for more. loadProfiles gathers each profile's figures
 * from FriendActivity and Test. showProfiles then sorts the profiles by name, binds them to the
 * list and opens a profile's summary when its row is tapped. Adding a profile is capped by the
 * stored numeroProfiliDisponibili limit; at the cap, a rewarded ad can raise that limit through
 * grantExtraProfile. The list is rebuilt in onResume, so changes made in the editor or summary
 * screens appear on return.
 */
package com.talbeto.bfffriendshiptest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.core.LocalizedActivity;
import app.core.PrefsHelper;
import app.data.FriendActivity;
import app.data.AppConfig;
import app.data.DatabaseHelper;
import app.data.Profile;
import app.data.ProfileSlot;
import app.data.Test;
import dialogs.DialogHelper;
import app.ui.ExpListAdapter;

public class PageProfili extends LocalizedActivity implements DialogInterface.OnDismissListener {
    public Context context;
    ListView profileList;
    ExpListAdapter profileAdapter;
    /**
     * A placeholder slot with id 0 and an empty name, replaced when a profile is tapped or a new
     * one is started.
     */
    ProfileSlot selectedProfile = new ProfileSlot(0, "", 0);
    boolean creatingNew = false;
    ArrayList<ProfileSlot> profiles = new ArrayList<ProfileSlot>();
    /**
     * Set only by the ad's reward callback and read when the ad closes, so the limit grows only if
     * a reward was earned before the ad was dismissed.
     */
    private boolean pendingAdReward = false;

    private void loadProfiles() {
        // Cleared first, so the calls from onCreate and from each onResume do not duplicate
        // entries.
        profiles.clear();
        for (Profile profile : Profile.getOtherProfiles(getApplicationContext())) {
            final int actCount = FriendActivity.countPastForProfile(profile.profileId, this);
            String lastActivityDate = FriendActivity.getLastDateForProfile(profile.profileId, this);
            // Keeps only the first 11 characters of the last activity date; a profile with no
            // activity keeps null.
            if (lastActivityDate != null)
                lastActivityDate = lastActivityDate.substring(0, 11);
            final int testCount = Test.countTestsForProfile(profile.profileId, this);
            final int bestTestResult = Test.getMaxScoreForProfile(profile.profileId, this);
            profiles.add(new ProfileSlot(profile.profileId, profile.name, profile.imageNumber,
                    actCount, lastActivityDate, "", testCount, bestTestResult));
        }
        showProfiles(profiles);
    }

    public void AddButton_Click(View v) {
        // The limit defaults to 1 when nothing is stored.
        int maxFriends = PrefsHelper.getOrSetInt(context, "numeroProfiliDisponibili", 1, false, 0);
        int currentCount = Profile.getOtherProfiles(getApplicationContext()).size();

        // Example: with 1 profile and the default limit of 1, a dialog offers a rewarded video
        // instead of opening the editor.
        if (currentCount >= maxFriends) {
            // Cleared so that a reward from an earlier ad cannot carry over.
            pendingAdReward = false;
            String msg = context.getString(R.string.strumento_video_profiliesauriti)
                    .replace("_NUM1_", String.valueOf(currentCount))
                    .replace("_NUM2_", String.valueOf(maxFriends));
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.strumento_video_titolo));
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.eti_si), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            ((MyApplication) getApplication()).showRewarded(PageProfili.this, new AdManager.RewardedListener() {
                                @Override public void onFailed() {
                                    Toast.makeText(context, context.getString(R.string.exp_msg_noads), Toast.LENGTH_SHORT).show();
                                }
                                // Reward and dismissal arrive as separate callbacks. Only on
                                // dismissal, and only after a reward, is the extra profile granted
                                // and the editor opened.
                                @Override public void onRewarded() { pendingAdReward = true; }
                                @Override public void onDismissed() {
                                    if (pendingAdReward) grantExtraProfile();
                                    pendingAdReward = false;
                                }
                            });
                        }
                    })
                    .setNegativeButton(context.getString(R.string.eti_no), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } else {
            createProfile();
        }
    }

    public void HelpButton_Click(View v) {
        DialogHelper.buildDialog(PageProfili.this,
                "",
                getString(R.string.exp_eti_profilo_istruzioni) + "\n\n").show();
    }

    public ArrayList<ProfileSlot> sortProfiles(ArrayList<ProfileSlot> iteams) {
        // Sorts the given list in place by name, ignoring case, and returns that same list.
        Collections.sort(iteams, new ProfileNameComparator());
        return iteams;
    }

    public void grantExtraProfile() {
        int current = PrefsHelper.getOrSetInt(context, "numeroProfiliDisponibili", 1, false, 0);
        // Raises the stored limit by AppConfig.getMinProfiles() and opens the editor at once, so
        // the earned room is used straight away.
        current += AppConfig.getMinProfiles();
        PrefsHelper.getOrSetInt(context, "numeroProfiliDisponibili", 1, true, current);
        createProfile();
    }

    public class ProfileNameComparator implements Comparator<ProfileSlot> {
        @Override
        public int compare(ProfileSlot o1, ProfileSlot o2) {
            // Both names are lower-cased first, so "alpha" sorts before "Beta" whatever their
            // capitals.
            return o1.slotName.toLowerCase().compareTo(
                    o2.slotName.toLowerCase());
        }
    }

    public void showProfiles(ArrayList<ProfileSlot> profiles) {
        TextView profileDescription = findViewById(R.id.lblSpiegazioneProfili);

        int maxFriends = PrefsHelper.getOrSetInt(context, "numeroProfiliDisponibili", 1, false, 0);
        int currentCount = Profile.getOtherProfiles(getApplicationContext()).size();

        // Shows the empty-list or non-empty-list description, followed in brackets by
        // profili_disponibili with _NUM1_ replaced by the current count and _NUM2_ by the limit.
        profileDescription.setText(
                (profiles.size() == 0 ? getString(R.string.exp_eti_profilo_descrizione_lista_vuota) : getString(R.string.exp_eti_profilo_descrizione_lista_piena))
                        + " ["
                        + getString(R.string.profili_disponibili)
                        .replace("_NUM1_", String.valueOf(currentCount))
                        .replace("_NUM2_", String.valueOf(maxFriends))
                        + "]"
        );

        final ArrayList<ProfileSlot> sortedProfiles = sortProfiles(profiles);

        profileAdapter = new ExpListAdapter(this, 0, sortedProfiles);

        try {
            profileList.setAdapter(profileAdapter);
        } catch (Exception ex) {
            ex.getMessage();
        }

        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes into the sorted list, the same list the adapter shows, so the tapped row
                // and the opened profile match.
                ProfileSlot selected = sortedProfiles.get(i);
                selectedProfile = selected;
                openProfileSummary(selected);
            }
        });
    }

    public void TestButton_Click(View v) {
        startActivity(new Intent(this, PageAvviaTest.class));
    }

    public void createProfile() {
        selectedProfile = new ProfileSlot(0, "", 0);
        creatingNew = true;
        // openNewProfileEditor forwards null, so the editor receives idProfilo 0 together with
        // isNuovoProfilo true.
        openNewProfileEditor(selectedProfile, true);
    }

    public void openProfileEditor(ProfileSlot profile, boolean newProfile) {
        Bundle b = new Bundle();
        b.putBoolean("isNuovoProfilo", newProfile);
        // A null profile is sent as id 0.
        b.putInt("idProfilo", profile != null ? profile.slotId : 0);
        Intent intent = new Intent(this, expPageAmicoModifica.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void openProfileSummary(ProfileSlot profile) {
        Bundle b = new Bundle();
        b.putInt("idProfilo", profile != null ? profile.slotId : 0);
        Intent intent = new Intent(this, expPageAmicoSummary.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void openNewProfileEditor(ProfileSlot p, boolean newProfile) {
        openProfileEditor(null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_page_profili);

        context = this;
        new DatabaseHelper(context);

        // Prepara l'Action Bar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.VerdeChiaro));
        actionBar.setBackgroundDrawable(colorDrawable);

        colorDrawable = new ColorDrawable(getResources().getColor(R.color.VerdeScuro));
        actionBar.setStackedBackgroundDrawable(colorDrawable);

        String titolo = "<font color=\"#FFFFFF\">" + getString(R.string.exp_eti_amici) + "</font>";
        actionBar.setTitle(Html.fromHtml(titolo));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);

        profileList = findViewById(R.id.lstProfili);
        loadProfiles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list every time the screen returns, picking up changes made in the editor
        // or summary screens.
        loadProfiles();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow simply closes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
