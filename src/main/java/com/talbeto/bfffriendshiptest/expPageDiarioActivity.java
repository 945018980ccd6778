/*
 * Diary hub screen. It shows recent diary pages, today's friend activities, the next birthdays of
 * other profiles, and suggestions. Each list sits in a RecyclerView with a text that is shown when
 * the list is empty. onCreate builds the four adapters once and wires buttons that open the
 * editors and lists, passing ids of 0 and today's date as yyyy-MM-dd strings in the extras.
 * onResume reloads every list each time the screen becomes visible, so changes made in the opened
 * screens appear on return.
 */
package com.talbeto.bfffriendshiptest;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.core.LocalizedActivity;
import app.data.FriendActivity;
import app.data.DatabaseHelper;
import app.data.DiaryEntry;
import app.data.Profile;
import app.data.SuggestionBuilder;
import app.data.SuggestionItem;
import app.ui.AttivitaAdapter;
import app.ui.DiarioAdapter;
import app.ui.ProfileCardAdapter;
import app.ui.SuggestionAdapter;
import androidx.appcompat.app.ActionBar;

public class expPageDiarioActivity extends LocalizedActivity  {

	/**
	 * Every list except birthdayProfiles is replaced by a new list on each onResume;
	 * birthdayProfiles keeps the same instance that the adapter holds.
	 */
	private ArrayList<DiaryEntry> notes;
	private ArrayList<FriendActivity> activities = new ArrayList<>();
	private ArrayList<Profile> otherProfiles = new ArrayList<>();
	private ArrayList<Profile> birthdayProfiles = new ArrayList<>();
	private ArrayList<SuggestionItem> suggestions = new ArrayList<>();
	
	/**
	 * The adapters are created once in onCreate; onResume only hands them new data.
	 */
	private DiarioAdapter pageAdapter;
	private AttivitaAdapter activityAdapter;
	private ProfileCardAdapter birthdayAdapter;
	private SuggestionAdapter suggestionAdapter;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exp_activity_page_diario);
		
		new DatabaseHelper(this);

		final ActionBar abHelper = getSupportActionBar();
		
        abHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
        abHelper.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));       
        abHelper.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.exp_eti_diario) + "</font>"));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);
		
		Button btnNewPageOggi = findViewById(R.id.button_diario_newNotaOggi);
		btnNewPageOggi.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
	        	// The page editor receives id 0 plus today's date, both as milliseconds and as a
	        	// yyyy-MM-dd string.
	        	Bundle bundle = new Bundle();
	        	bundle.putInt("idDiario", 0);
	        	
				Calendar calDate = Calendar.getInstance();
				Date dStartTime = calDate.getTime();
	        	bundle.putLong("selectedDate", dStartTime.getTime());
	        	
				SimpleDateFormat sdfPaginaData = new SimpleDateFormat("yyyy-MM-dd");
				String sPaginaData = sdfPaginaData.format(dStartTime);
	        	bundle.putString("selectedDateString", sPaginaData);
	        	
	        	Intent intent = new Intent(expPageDiarioActivity.this, expPagePaginaModificaActivity.class);
	        	intent.putExtras(bundle);
				startActivity(intent);
			} 
        });

		Button btnAllPages = findViewById(R.id.button_diario_allNote);
		btnAllPages.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
	        	Bundle bundle = new Bundle();
	        	// Opens the same list screen as the all-activities button, but with isDiario set
	        	// to true; that button passes no extras.
	        	bundle.putBoolean("isDiario", true);
	        	
	        	Intent intent = new Intent(expPageDiarioActivity.this, expPageListaAttivita.class);
	        	intent.putExtras(bundle);
				startActivity(intent);
			} 
        });

		RecyclerView.LayoutManager lmDiario = new LinearLayoutManager(this);
		((LinearLayoutManager) lmDiario).setSmoothScrollbarEnabled(true);
		RecyclerView rvDiario = findViewById(R.id.recy_diario_pages);
		rvDiario.setLayoutManager(lmDiario);
		pageAdapter = new DiarioAdapter(this);
		rvDiario.setAdapter(pageAdapter);

		RecyclerView.LayoutManager lmAttivita = new LinearLayoutManager(this);
		((LinearLayoutManager) lmAttivita).setSmoothScrollbarEnabled(true);
		RecyclerView rvAttivita = findViewById(R.id.recy_diario_attivita);
		rvAttivita.setLayoutManager(lmAttivita);
		activityAdapter = new AttivitaAdapter(this);
		rvAttivita.setAdapter(activityAdapter);

		RecyclerView.LayoutManager lmCompleanni = new LinearLayoutManager(this);
		((LinearLayoutManager) lmCompleanni).setSmoothScrollbarEnabled(true);
		RecyclerView rvCompleanni = findViewById(R.id.recy_diario_compleanni);
		rvCompleanni.setLayoutManager(lmCompleanni);
		// A birthday card click opens the friend summary for that card's profile id.
		birthdayAdapter = new ProfileCardAdapter(expPageDiarioActivity.this,
                new ProfileCardAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int adapterPosition, int idProfilo) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("idProfilo", idProfilo);

                        Intent intent = new Intent(expPageDiarioActivity.this, expPageAmicoSummary.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }, true);
		rvCompleanni.setAdapter(this.birthdayAdapter);

		RecyclerView.LayoutManager lmSuggestions = new LinearLayoutManager(this);
		((LinearLayoutManager) lmSuggestions).setSmoothScrollbarEnabled(true);
		RecyclerView rvSuggerimenti = findViewById(R.id.recy_diario_suggerimenti);
		rvSuggerimenti.setLayoutManager(lmSuggestions);
		suggestionAdapter = new SuggestionAdapter(this, 2);
		rvSuggerimenti.setAdapter(suggestionAdapter);

		Button btnNewActivity = findViewById(R.id.button_diario_newAttivita);
		btnNewActivity.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
	        	Bundle bundle = new Bundle();
	        	// The activity editor receives zero ids and only today's date as a string, with no
	        	// milliseconds value.
	        	bundle.putInt("idProfilo", 0);
	        	bundle.putInt("idAttivita", 0);
	        	
	        	//Imposto data corrente
				Calendar calDate = Calendar.getInstance();
				Date dStartTime = calDate.getTime();
				SimpleDateFormat sdfPaginaData = new SimpleDateFormat("yyyy-MM-dd");
				String sPaginaData = sdfPaginaData.format(dStartTime);
	        	bundle.putString("selectedDateString", sPaginaData);
	        	
	        	Intent intent = new Intent(expPageDiarioActivity.this, expPageAttivitaModifica.class);
	        	intent.putExtras(bundle);
				startActivity(intent);
			} 
        });

		Button btnListActivity = findViewById(R.id.button_diario_allAttivita);
		btnListActivity.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
	        	Intent intent = new Intent(expPageDiarioActivity.this, expPageListaAttivita.class);
				startActivity(intent);
			} 
        });

		Button btnListaAmici = findViewById(R.id.button_diario_listaAmici);
		btnListaAmici.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(expPageDiarioActivity.this, PageProfili.class);
				startActivity(intent);
			}
		});

		Button btnNewRegalo = findViewById(R.id.button_diario_newRegalo);
		btnNewRegalo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gift editor receives zero ids and no date.
				Bundle bundle = new Bundle();
				bundle.putInt("idProfilo", 0);
				bundle.putInt("idRegalo", 0);

				Intent intent = new Intent(expPageDiarioActivity.this, expPageRegaloModifica.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		Button btnEsci = findViewById(R.id.button_diario_esci);
		btnEsci.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
				finish();
				return(true);
        }

        return(super.onOptionsItemSelected(item));
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Today's date as yyyy-MM-dd is the reference for all four lists: the notes query, the
		// activities filter and the birthday shift.
		Calendar calToday = Calendar.getInstance();
    	SimpleDateFormat sdfDataRegistrazione = new SimpleDateFormat("yyyy-MM-dd");
		String sDataRegistrazione = sdfDataRegistrazione.format(calToday.getTime());


		//Notes
		if (notes != null && notes.size() > 0) notes.clear();
		// The query gets today's date and 5. The adapter receives this new list, and its size
		// drives the empty-state text.
		notes = DiaryEntry.findRecentBefore(sDataRegistrazione, 5, this);
		pageAdapter.setItems(notes);

		if (notes.size() > 0) findViewById(R.id.textview_diario_noteVuoto).setVisibility(View.GONE);
		else findViewById(R.id.textview_diario_noteVuoto).setVisibility(View.VISIBLE);

		//Activities
		activities.clear();
		// Only activities matching today's date string are loaded.
		activities = FriendActivity.findByDate(sDataRegistrazione, getApplicationContext());
		activityAdapter.setItems(activities, 0);

		if (activities.size() > 0) findViewById(R.id.textview_diario_attivitaVuoto).setVisibility(View.GONE);
		else findViewById(R.id.textview_diario_attivitaVuoto).setVisibility(View.VISIBLE);

		//Compleanno
		if (otherProfiles != null && otherProfiles.size() > 0) otherProfiles.clear();
		otherProfiles = Profile.getOtherProfiles(this);
		// Cleared in place: the adapter holds this list and ignores an empty new one.
		birthdayProfiles.clear();
		for (Profile p : otherProfiles) {
			// Profiles without a birth date are skipped. A date that fails to parse is printed and
			// skipped, so neither appears among the birthdays.
			if (p.birthDateText != null && !p.birthDateText.isEmpty()) {
				//Allineo all'anno corrente
				try {
					Date birth = sdfDataRegistrazione.parse(p.birthDateText);
					Calendar calBirth = Calendar.getInstance();
					calBirth.setTime(birth);

					// Move the birthday into the current year, and into the next year if it has
					// already passed. A March birthday viewed in May moves to March of next year.
					// Compared by day, so a birthday falling today stays in this year.
					calBirth.set(Calendar.YEAR, calToday.get(Calendar.YEAR));

					// Fixed-width yyyy-MM-dd strings sort in date order, so a string comparison is
					// enough here.
					if (sdfDataRegistrazione.format(calBirth.getTime()).compareTo(sDataRegistrazione) < 0)
						calBirth.add(Calendar.YEAR, 1);

					// These fields are overwritten on the loaded Profile objects, so the adapter
					// shows the next occurrence rather than the birth date; nothing here writes
					// back to the database.
					p.birthDateText = sdfDataRegistrazione.format(calBirth.getTime());
					p.birthTimestamp = calBirth.getTimeInMillis();

					birthdayProfiles.add(p);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		birthdayAdapter.setProfiles(birthdayProfiles);

		if (birthdayProfiles.size() > 0) findViewById(R.id.textview_diario_compleannoVuoto).setVisibility(View.GONE);
		else findViewById(R.id.textview_diario_compleannoVuoto).setVisibility(View.VISIBLE);

		//Suggerimenti
		SuggestionBuilder sb = new SuggestionBuilder(this, true);

		if (suggestions != null && suggestions.size() > 0) suggestions.clear();
		suggestions = sb.suggestions;
		// The new list replaces the adapter's data, and its size drives the empty-state text.
		suggestionAdapter.setSuggestions(suggestions);

		if (suggestions.size() > 0) findViewById(R.id.textview_diario_suggerimentoVuoto).setVisibility(View.GONE);
		else findViewById(R.id.textview_diario_suggerimentoVuoto).setVisibility(View.VISIBLE);
	}
}
