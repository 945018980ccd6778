package com.talbeto.bfffriendshiptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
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
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import app.core.LocalizedActivity;
import app.core.PrefsHelper;
import app.core.RemoteConfigManager;

import app.data.AppConfig;
import app.data.Codification;
import app.data.DatabaseHelper;
import app.data.Gift;
import app.data.Profile;

/**
 * Screen for creating or editing one gift. A gift id above 0 from the extras means edit mode;
 * otherwise a new gift is inserted on save. A profile id can also be passed to preselect the
 * recipient.
 */
public class expPageRegaloModifica extends LocalizedActivity {

    //Ottieni riferimento al db helper
    private DatabaseHelper dbHelper  ;

    //Questa è la lista dei profili esistenti
    private ArrayList<Profile> profiles ;

    //Id del profiloche riceco
    private int profileId = 0 ;

    //Id del evento che riceco
    private int giftId = 0 ;

    private Profile profile = null ;
    private Gift gift = null ;
    private String selectedDate = "";

    /**
     * Set only by the rewarded-ad callback. It is read and cleared when that ad is dismissed, so
     * one reward unlocks exactly one extra profile slot.
     */
    private boolean rewardEarned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exp_activity_page_regalo_modifica);

        //Ottengo i valori provenienti dall'activity chiamante e conseguentemente gestisco l'abilitazione dei tasti di cancella e aggiorna
        Bundle inbundle = getIntent().getExtras();
        // With no extras, both ids stay 0 and selectedDate stays empty, so the screen opens as a
        // blank new gift.
        if (null != inbundle) {
            // Leggemos los argumentos: si no se reciben argumentos, la nueva actividad asume que se debe insertar un nuevo elemento.
            //De noi cosi non funziona. quindi cambiamo logica:
            // 1) dobbiamo anche in questo caso ricere sia l'id della pagina sia l'id del profilo.
            // 2) se i valori sono diversi da 0 non è un nuovo inserimento
            this.profileId = inbundle.getInt("idProfilo");
            this.giftId = inbundle.getInt("idRegalo");
            // This can be null when the caller did not pass it. It is checked for null and empty
            // before use at the end of onCreate.
            selectedDate = inbundle.getString("selectedDateString");
        }

        // Ottengo reference al DatabaseHelper
        this.dbHelper  = new DatabaseHelper(this);

        //Cerco il profilo che mi serve
        if (profileId>0) {
            // Expects at least one profile for a positive id. An empty result makes get(0) throw.
            profile = Profile.getProfileById(profileId,getApplicationContext()).get(0);
        }
        //TODO-Qualcuno di NON passa né il profilo né il regalo???
        if (giftId>0) {
            // Same precondition as for the profile: a positive gift id must exist in the database.
            gift = Gift.findById(giftId,getApplicationContext()).get(0);
        }

        // Ottengo reference alle componenti pulsanti
        final Button btnExit    = findViewById(R.id.bttnEsci);
        final Button btnSave    = findViewById(R.id.bttnAggiorna);
        final Button btnDelete  = findViewById(R.id.bttnCancella);
        final Spinner spnType   = findViewById(R.id.comboRegaloTipo);
        final DatePicker dtDate = findViewById(R.id.dtRegaloData);
        final CheckBox chkNotice = findViewById(R.id.chkbxRegaloNotifica);
        final EditText txtDesc  = findViewById(R.id.txtNote);
        final Spinner spnProfile   = findViewById(R.id.comboRegaloPer);
        final TextView lblBirthDate = findViewById(R.id.lblRegaloBirthdate);


        // Estableciendo el color de fondo
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor( R.color.VerdeChiaro)));
        // Estableciendo el color de letra
        ab.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor( R.color.VerdeScuro)));


        String txtForeColor = "<font color=\"#FFFFFF\">";
        //Testo della label sulla barra. Da notare c'è sempre il riferimento "amici" nonostante si stia trattando il regalo
        //Questo è voluto perché, sebbene si possa accedere direttamente dalla apposita pagina nell'uso comune l'accesso avviene attraverso i profili, quindi dal punto di vista della informazione
        // è quello piu corretto.
        String txt = txtForeColor + this.getString(R.string.exp_eti_amici)  + "</font>";
        ab.setTitle(Html.fromHtml(txt));
        // Mostro il tasto Home
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);


        //Nascondo di base l'etichetta che indica il compleanno del profilo selezionato nel relativo spinner
        lblBirthDate.setVisibility(View.INVISIBLE);

        // Programo l'acttore del tasto Aggiorna
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitGift(spnProfile,spnType,dtDate,chkNotice,txtDesc);
            }
        });

        // Programo l'acttore del tasto Esci
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The delete button is hidden for new gifts, so this only runs with a real giftId.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Cancello il senza tanti convenevoli. in questo caso penso comunque lo proporrò con un alert..ancora da capire.
                dbHelper.deleteGift(giftId);
                GMessaging.getInstance().cancelNotification(expPageRegaloModifica.this, giftId + 10000);
                finish();
            }
        });


        //Completa la combobox dei tipi di regalo
        fillTypeSpinner(null);


        //Completo la combox dei profili e determino l'id del profilo determinato
        int ric_idProfile = 0 ;
        // The stored gift's recipient wins over a profile passed in the extras. The passed profile
        // is only used for new gifts.
        if (gift!=null) {
            ric_idProfile = gift.profileId ;
        } else {
            if (profile != null) {
                ric_idProfile = profile.profileId;
            }
        }
        // Must run before submitGift can work: it fills the profiles field, which submitGift
        // indexes by spinner position.
        fillProfileSpinner(ric_idProfile);



        //Completo parte dei controlli con l'eventuale evento al posto di default
        if (gift!=null) {
            //se ho un ricavato dell'evento lo paserò ai vari componenti
            // 1) Seleziono la tipologia
            if (spnType.getAdapter() != null) {
                // The entry whose text equals the stored type is selected.
                for (int i = 0; i < spnType.getAdapter().getCount(); i++) {
                    if (spnType.getAdapter().getItem(i).toString().equals(gift.type)) {
                        spnType.setSelection(i);
                        break ;
                    }
                }
            }
            // 2) Definisco la data
            int month_x=Integer.parseInt(gift.dateString.substring(5,7)) -1;
            // dateString is read as yyyy-MM-dd with fixed offsets 0-4, 5-7 and 8-10. The month
            // above is lowered by 1 because DatePicker months count from 0, e.g. text "03" becomes
            // index 2.
            int day_x   =Integer.parseInt(gift.dateString.substring(8,10));
            int year_x  =Integer.parseInt(gift.dateString.substring(0,4));
            dtDate.updateDate(year_x, month_x, day_x);

            // 3) Importo la descrizione
            txtDesc.setText(gift.description);

            // 4) Corretgoil campo notifica: se True, segna il check box
            chkNotice.setChecked(gift.notice.equalsIgnoreCase("True"));


        }else {
            //Nascondo il tasto cancella perchè non ho nulla da cancellare.
            //Se l'evento viene chiuso provoco solo confusione all'utente
            btnDelete.setVisibility(View.GONE);

            //Se si tratta di un nuovo inserimento la notifica è di base settata a true. In accordo con le scelste estetiche di fare meno click all'utente possibili.
            chkNotice.setChecked(true);

        }

        //Controllo se ho ricevuto altri valori in ingresso e relative regolazioni
        if (selectedDate != null && !selectedDate.isEmpty()) {
            // Imposto i valori del calendario
            int month_x=Integer.parseInt(selectedDate.substring(5,7)) -1;
            // This runs after the gift's own date is applied, so a date passed by the caller
            // overrides the stored gift date.
            int day_x   =Integer.parseInt(selectedDate.substring(8,10));
            dtDate.updateDate(Integer.parseInt(selectedDate.substring(0,4)), month_x, day_x);

        }

    }



    /**
     * Metodo contenete la logica di controllo ed eventuale inserment o aggiornamento del DBMS del regalo.
     * @param spnProfile : Riferiemnto alla combo dei profili
     * @param spnType   : Riferimento alla combo dei tipi di regali
     * @param dtDate    : Riferimento al calendario
     * @param chkNotice : Riferimento alla checkbox della notificazione
     * @param txtDesc  : Riferimento alla casella di testo con la descrizione del regalo.
     */
    private void submitGift(Spinner spnProfile, final Spinner spnType , DatePicker dtDate,   CheckBox chkNotice, EditText txtDesc ){
        //Apro analisi andamento con controlli ed eventualmente inserimento\aggiornamento dei dati. controllo tipo e decrizione

        String ric_type     = spnType.getSelectedItem().toString();


        //OTTENGO LE DATE E SISTEMO IL LAYOUT DEL PROGRESS BAR
        int ric_dtyear = dtDate.getYear();  /*Year*/
        // DatePicker months are 0-11. Adding 1 gives 1-12 for the text date, and the Calendar
        // setup below subtracts it again.
        int ric_dtmonth = dtDate.getMonth() + 1;  /*Month*/
        // Every part is zero-padded below (%04d, %02d), so the text always has the fixed
        // yyyy-MM-dd layout, e.g. month 3, day 9 gives "-03-09". The offset-based parsing in
        // onCreate depends on that layout.
        int ric_dtday = dtDate.getDayOfMonth();    /* Day*/

        //Costruisco la data nel formato standard usato per l'inserimento nel db yyyy-MM-dd
        String ric_date = String.format("%04d",ric_dtyear) + "-" + String.format("%02d",ric_dtmonth) + "-" + String.format("%02d",ric_dtday );


        //Ottengo il timestamp e anche dei tempi funzionali ad altri controlli
        Calendar calendar2      = Calendar.getInstance();
        Calendar calendarEvento = Calendar.getInstance();
        calendarEvento.set(Calendar.DAY_OF_MONTH, ric_dtday );
        calendarEvento.set(Calendar.MONTH, ric_dtmonth - 1);
        calendarEvento.set(Calendar.YEAR, ric_dtyear);
        // Hour and minute are cleared on both calendars; seconds and milliseconds are not. Both
        // calendars come from getInstance moments apart, so those leftovers almost cancel in the
        // difference.
        calendarEvento.set(Calendar.HOUR_OF_DAY, 0);
        calendarEvento.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);

        long eventoDateTime     = calendarEvento.getTimeInMillis() ;
        // Whole seconds from today's start to the gift day's start, e.g. a gift three days ahead
        // gives 3 × 86400 = 259200. For today's date the gap is under a second and truncates to 0,
        // and past dates are negative.
        int numSecondsBefore = (int)((calendarEvento.getTimeInMillis() - calendar2.getTimeInMillis()) / 1000);

        // Stored as "true" or "false". onCreate and persistGift compare it ignoring case.
        String ric_notify   = String.valueOf(chkNotice.isChecked());
        String ric_desc     = txtDesc.getText().toString();
        int ric_profiloId;
        String ric_profiloName;

        //Controllo sul profilo. Ottengo il profilo determinato dal nome presente nella progress bar
        int itemspos = spnProfile.getSelectedItemPosition() - 2 ; //Tolgo le due posizioni scelta e nuovo che sono le prime due nella lista
        // Spinner positions 0 and 1 are the "no selection" and "new profile" entries, so profiles
        // start at position 2. Positions 0 and 1 give a negative index and a profile id of 0,
        // which fails validation. This relies on profiles keeping the same order it had when
        // fillProfileSpinner built the spinner.
        if (itemspos>=0) {
            ric_profiloId = profiles.get(itemspos).profileId ;
            ric_profiloName = profiles.get(itemspos).name ;
        } else {
            ric_profiloName = "" ;
            ric_profiloId = 0;
        }


        // Controllo i dati ricevuti: ipotizzo che siano errati e li smentisco uno per uno
        Boolean fErroriDato = true;
        // All three checks must pass: a type other than the placeholder, a non-empty description
        // and a real profile. Any single failure keeps the error flag set.
        if (!ric_type.equals( this.getString(R.string.exp_eti_attivitatipo_nessunaselezione) )){
            if (!ric_desc.isEmpty()){
                if (ric_profiloId!=0) {
                    fErroriDato=false;
                }
            }
        }

        //SE LA CONFIGURAZIONE NON HA ERRORI, INSERISCO I DATI, ALTRIMENTI IMPOSTO IL MESSAGGIO DI ERRORE
        if (!fErroriDato){

            //Mostro la progress bar
            findViewById(R.id.relativelayout_progress).setVisibility(View.VISIBLE);

            // Verifico la configurazione: se è necessario mostrare una interstial pubblicitaria questa volta lo verifico ora
            // e inserisco la callback di verifica
            // In base a quanto regolato centralmente determino la probabilità di mostrare una pubblicità
            Random rand = new Random();
            int maxrand100 = 100;
            // nextInt(100) yields 0 to 99. The comparison below treats the remote value as a
            // percentage threshold, so 0 never shows an ad.
            int randomNum = rand.nextInt(maxrand100);

            if (randomNum < RemoteConfigManager.getInstance().getInterstitialFrequency())
            {
                //Attivo una pubblicità
                MyApplication application = (MyApplication) getApplication();
                // Saving waits until the ad closes or fails to show, and both callbacks save the
                // same values. The gift is therefore stored either way, after the ad.
                application.showInterstitial(this, new AdManager.InterstitialListener() {
                    @Override
                    public void onFailed() {
                        persistGift(ric_type, ric_date, eventoDateTime, numSecondsBefore, ric_notify, ric_desc, ric_profiloId, ric_profiloName);
                    }

                    @Override
                    public void onDismissed() {
                        persistGift(ric_type, ric_date, eventoDateTime, numSecondsBefore, ric_notify, ric_desc, ric_profiloId, ric_profiloName);
                    }
                });

            } else {
                // No ad this time, so save at once.
                persistGift(ric_type, ric_date, eventoDateTime, numSecondsBefore, ric_notify, ric_desc, ric_profiloId, ric_profiloName);
            }


        }else{
            //Messaggio di errore

            // Ottengo il testo di base contenete l'mtententuale messagio di errore
            String msg = this.getString(R.string.exp_checkerrors_title);

            // A seconda del valore del controllo inserisco il messaggio di errore aggiuntivo, nellordine in cui vengono monitoreate le variabili
            if (ric_type.equals(this.getString(R.string.exp_eti_attivitatipo_nessunaselezione))) {
                msg = msg.concat("\n").concat( this.getString(R.string.exp_modRegalo_tipo));
            }

            // Each failed check adds one line under the title text, so the user sees every problem
            // at once.
            if (ric_desc.isEmpty()) {
                msg = msg.concat("\n").concat( this.getString(R.string.exp_modRegalo_note));
            }

            if (ric_profiloId==0) {
                msg = msg.concat("\n").concat( this.getString(R.string.exp_modRegalo_destinatario));
            }

            // Configuro ed mostro il messaggio di allerta
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle( MainActivity.activityContext.getString(R.string.exp_errordialog) );
            alertDialogBuilder.setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton(
                            MainActivity.activityContext.getString(R.string.eti_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            alertDialogBuilder.show();
        }

    }

    /**
     * Inserts or updates the gift, then (re)schedules its reminder, then closes the screen.
     * dateTime is the start of the gift day in milliseconds.
     */
    private void persistGift(String ric_type, String ric_date, long dateTime, int numSecondsBefore, String ric_notify, String ric_desc, int ric_profiloId, String ric_profiloName) {
        //Inserisco valore o aggiorno riferimento se necesario
        if (gift == null) {
            //Inserimento
            this.gift = new Gift(0,ric_profiloId, ric_type, ric_desc, dateTime, ric_date, ric_notify);
            // giftId must be set from the new row before the notification id is derived from it.
            // Otherwise a new gift would get notification id 10000.
            this.giftId = (int) dbHelper.insertGift(this.gift);
        } else {
            //Aggiornamento
            this.gift.update(ric_profiloId, ric_type, ric_desc, dateTime, ric_date, ric_notify );
            dbHelper.updateGift(this.gift);
        }

        // Any earlier reminder of this gift goes first, so an unticked or past gift keeps none and a
        // re-save does not schedule twice.
        GMessaging.getInstance().cancelNotification(this, giftId + 10000);

        // Se la notifica è abilitata ed è volta prima della data provo ad inserirla in elenco
        if (ric_notify.equalsIgnoreCase("true") && numSecondsBefore > 0){
            //Calcolo l'id esclusivo della notifica come id del regalo piu 10000 per evitare mescolidi e cocnflitti
            int idNotifica = giftId + 10000;

            //Ottengo il testo della notifica.
            String titolo = getString(R.string.exp_eti_amici);
            String messaggio = "";

            //Se ho il nomen del profilo imppsto messaggio col nomen, altrimenti solo quello preimpostato
            if (!ric_profiloName.isEmpty() ) {
                // The message is "type: name", e.g. a type and a recipient become "Book:
                // Anna"-style text. Without a name it is only the type.
                messaggio = ric_type.concat(": ").concat(ric_profiloName);
            }else{
                messaggio = ric_type;
            }

            //Definisco il tempo, anticipato dei giorni previsti dalla configurazione
            long numSecond = (long) numSecondsBefore - (RemoteConfigManager.getInstance().getNotifyBeforeGift() * 24 * 60 * 60);

            //Verifico che il tempo della prenotaciones abia maggiore rispetto all'ora attuale
            if (numSecond < 2 * 60){
                //Pongo il tempo a 2 minuti dalla configurazione
                numSecond = (2 * 60);
            }

            //Se tutto è a posto e ho un numero di secondi positivi procedo con la pianificazione della notifica nell'elenco
            GMessaging gm = GMessaging.getInstance();
            // numSecond is the gift's offset minus the configured lead days × 86400, clamped to at
            // least 120. A gift in 10 days with a lead of 3 gives 864000 − 259200 = 604800 s. A
            // gift in 1 day with a lead of 3 goes negative and becomes 120. The notification id is
            // the gift id plus 10000, so the same gift always maps to the same id.
            if (gm!=null) {
                if (numSecond > 0) {
                    gm.scheduleNotification(MainActivity.getInstance(), numSecond, idNotifica, titolo, messaggio);
                }
            }
        }

        //Chiudo la pagina
        finish();
    }

    //Apre l'activity specialistita per la creazione o aggiornamento di un nuovo profilo
    private void openAddProfile(){

        // Opens the profile editor in insert mode. Request code 105 must match the case in
        // onActivityResult, which reloads the spinner with the new profile.
        Bundle b = new Bundle();
        b.putBoolean("isNuovoProfilo", true);
        b.putInt("idProfilo", 0);

        Intent i = new Intent(this, expPageAmicoModifica.class);
        i.putExtras(b);

        // Mostramos la actividad
        startActivityForResult(i, 105);

    }


    //Completa la spinner relativa alla lista dei profili disponibili.
    private void fillProfileSpinner(int ric_idProfile){

        // Rebuilds the recipient spinner and replaces the profiles field, then selects the profile
        // with ric_idProfile if it is found. An id of 0 leaves the default selection.
        final Spinner cmbProfiles = this.findViewById(R.id.comboRegaloPer);

        //Ottengo la lista dei profili. questa informazione servirà anche per determinare l'eveutuale data del compleanno del profilo
        profiles = Profile.getOtherProfiles(this.getApplicationContext());

        // Creo l'array delle stringh da mettere nella combo. Dovremo oltre le stringhe della lista dei profili aggiuger 2 valori di base
        String[] items = new String[profiles.size() +  2];
        //Setto il primo elemento che può essere nulla o la scelta da un'altro elementoa progettare (es. data proveniente dai giorni senza amici o dalla lista aggiungendo un regalo da li)
        String strElemento = this.getString(R.string.eti_profilo_nessunaselezione);
        // Fixed layout: 0 is "no selection", 1 is "new profile", and profiles follow from 2. For
        // example, 3 profiles give 5 items. submitGift and the listener below both subtract 2 to
        // map back.
        items[0] = strElemento;

        //Popolo lo spinner con elemento di inserimento
        strElemento = this.getString(R.string.eti_profilo_nuovo);
        items[1] = strElemento;


        for (int i = 0 ; i < profiles.size() ; i++) {
            items[i + 2] = profiles.get(i).name;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                items);
        cmbProfiles.setAdapter(adapter);

        cmbProfiles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView lblRegaloBirthDate = findViewById(R.id.lblRegaloBirthdate);

                lblRegaloBirthDate.setVisibility(View.INVISIBLE);

                // Position 1 is the "new profile" entry. The profile count is checked against the
                // stored cap before the editor opens.
                if (position == 1){
                    //Se è stato scelto la voce di inserimento dannouovo profilo inizializzo l'activity
                    //Verifico che si possano creare altri profili, me guardo quato disponiblie e il numero effettivamente creato
                    int maxProfiles = PrefsHelper.getOrSetInt(expPageRegaloModifica.this, "numeroProfiliDisponibili",1, false, 0);
                    int currentProfilesNumber = Profile.getOtherProfiles(expPageRegaloModifica.this.getApplicationContext()).size() ;

                    if (currentProfilesNumber >= maxProfiles){
                        // Non si possono inserire altri profili. mostro messaggio contenete possibilità di attivare lo strumento video che dara il privilegio extra
                        rewardEarned = false;
                        // The _NUM1_ and _NUM2_ placeholders in the string resource are replaced
                        // with the current count and the cap.
                        String strmsg = getString(R.string.strumento_video_profiliesauriti).replace("_NUM1_",String.valueOf(currentProfilesNumber)) ;
                        strmsg = strmsg.replace("_NUM2_",String.valueOf(maxProfiles)) ;


                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(expPageRegaloModifica.this);
                        alertDialogBuilder.setTitle( getString(R.string.strumento_video_titolo) );
                        alertDialogBuilder.setMessage(strmsg)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.eti_si),new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                        //CODICE PER L'ATTIVAZIONE DEL VIDEO PER AUMENTARE IL NUMERO DI PROFILI
                                        MyApplication application = (MyApplication) getApplication();
                                        // The slot is unlocked only when the ad both grants the
                                        // reward and is dismissed. A failed load just shows a
                                        // toast.
                                        application.showRewarded(expPageRegaloModifica.this, new AdManager.RewardedListener() {
                                            @Override
                                            public void onFailed() {
                                                Toast.makeText(expPageRegaloModifica.this, getString(R.string.exp_msg_noads), Toast.LENGTH_SHORT).show(); }

                                            @Override
                                            public void onRewarded() {
                                                rewardEarned = true;
                                            }

                                            @Override
                                            public void onDismissed() {
                                                if (rewardEarned){
                                                    unlockProfileSlot();
                                                }
                                                // Cleared after every dismissal, so a later ad
                                                // closed without a reward cannot unlock a slot.
                                                rewardEarned = false;
                                            }
                                        });
                                    }});


                        alertDialogBuilder.setNegativeButton(getString(R.string.eti_no),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                        alertDialogBuilder.show();






                    }else{
                        //C'è spazio, posso fare un inserimento.
                        openAddProfile();
                    }
                }else {
                    //Definisco se mostrare o meno il compleanno
                    if (position >=2){
                        // Same offset of 2 as in the items layout. The size check guards against a
                        // position past the loaded list.
                        int profileIndex = position - 2;

                        if (profiles.size() > profileIndex) {
                            //determino il profilo
                            Profile selectedProfile = profiles.get(profileIndex);
                            lblRegaloBirthDate.setVisibility(View.VISIBLE);
                            String strRiga = "-" ;
                            // A birth timestamp of 0 or less means no birthday is set, and the
                            // label then shows "-".
                            if (selectedProfile.birthTimestamp>0){
                                //Ho la data abilitata nel profilo e posso mostrarla
                                //Costruisco la data di base
                                String strDate = selectedProfile.birthDateText; //Al momento lo inserisco con i trattini

                                Calendar cal = Calendar.getInstance();
                                SimpleDateFormat month_date = new SimpleDateFormat("MMM");
                                int month_x  =Integer.parseInt(strDate.substring(5,7)) -1;
                                cal.set(Calendar.DAY_OF_MONTH, 1);
                                cal.set(Calendar.MONTH, month_x);
                                String month_name = month_date.format(cal.getTime());
                                // birthDateText is read as yyyy-MM-dd. The label shows dd MMM yy,
                                // e.g. a day "09" in month index 2 with year "1995" shows as "09",
                                // the short month name and "95".
                                strRiga = strDate.substring(8,10) + " " + month_name + " " + strDate.substring(2,4);
                            }
                            String msg = getString(R.string.exp_eti_regalocompleanno);
                            msg = msg.replace("_DESC1_",selectedProfile.name);
                            msg = msg.replace("_DESC2_",strRiga);

                            lblRegaloBirthDate.setText(msg);


                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}});


        //Verifico se esiste un elemento e se esiste seleziono l'elemento idoneo
        String ric_profiloName = "" ;
        // Looks up the name by id because the spinner holds only names. An id that is not found
        // leaves the name empty and skips selection.
        if (ric_idProfile>0){
            for (int i = 0; i < profiles.size(); i++) {
                if (profiles.get(i).profileId == ric_idProfile){
                    //ho trovato
                    ric_profiloName =  profiles.get(i).name ;
                    break;
                }
            }
        }

        if (cmbProfiles.getAdapter()!=null && !ric_profiloName.isEmpty()) {
            for (int i = 0; i < cmbProfiles.getAdapter().getCount(); i++) {
                // The entry whose text equals the name is selected.
                if (cmbProfiles.getAdapter().getItem(i).toString().equals(ric_profiloName)) {
                    cmbProfiles.setSelection(i );
                    break ;
                }
            }
        }



    }

    /**
     * Definisce i valori per l'associazione dei tipi di appuntamenti
     * @param typeToSelect è il testo dell'elemento da selezionare, ad esempio quello appena inserito direttamente dall'applicazione.
     */
    private void fillTypeSpinner(String typeToSelect){
        // Ottengo oggetto spinner
        final Spinner cmbTypes = this.findViewById(R.id.comboRegaloTipo);

        // Creo l'arrave delle stringh da mettere nella combo. Dovremo oltre le stringhe della lista dei tipi aggiuger 6 valori (nessuna selezione, 4 predefiniti e nuovo)
        ArrayList<Codification> cods = Codification.findByType("TIPO_REGALO",this);
        // Size is custom types + 6: index 0 is the placeholder, 1-4 are the built-in types, then
        // the custom types, then "new" last. With 2 custom types that is 8 items, and "new" sits
        // at 7.
        String[] items = new String[cods.size() + 5 + 1 ];
        //Setto il primo elemento che può essere nulla o la scelta da un'altro elementoa progettare (es. data proveniente dai giorni senza amici o dalla lista aggiungendo un regalo da li)
        String strElemento = this.getString(R.string.exp_eti_attivitatipo_nessunaselezione);
        items[0] = strElemento;

        //Popolo lo spinner con le predefinite. utilizzo il modo per il riconsocimeti
        int cod_index = 0;
        int res_id_string = 0;
        // The built-in labels come from the resources exp_spinneritem_regalotipo_0 to _3. All four
        // must exist, or getString fails on id 0.
        for (int i = 0; i < 4; i++) {
            cod_index = i +1;
            String res_string_name = "exp_spinneritem_regalotipo_" + String.valueOf(i) ;
            res_id_string = getResources().getIdentifier(res_string_name, "string", getPackageName());
            items[cod_index] = this.getString(res_id_string);
        }


        //Popolo con i valori dinamici.
        for (int i = 0 ; i < cods.size() ; i++) {
            // Custom types start right after the four built-ins, at index 5.
            items[i + 5] = cods.get(i).code;
        }

        //Inserisco la scelta per al modalità inserimento nella posizione dopo quelle nativamente previste come standard e di provenienza esterna (es: dopo i generati col tasto plus nella lista dei promemoria giornalieri)
        strElemento = this.getString(R.string.exp_eti_attivitatipo_newselezione);
        // Equals items.length − 1. The listener below relies on "new" always being the last entry.
        items[cods.size() + 6 -1] = strElemento;



        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                items);
        cmbTypes.setAdapter(adapter);




        cmbTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last position is always "new type", whatever the number of custom types.
                if (position==cmbTypes.getAdapter().getCount()-1){
                    //ho scelta la voce "nuovo valore: apro una maschera di inserimento ad hoc

                    AlertDialog.Builder builder = new AlertDialog.Builder(expPageRegaloModifica.this);
                    builder.setCancelable(false);

                    LayoutInflater inflater = getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.exp_contentdialog_codifica, null);

                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    //Imposto i riferimenti
                    final EditText  txtDescrizione = dialogView.findViewById(R.id.txtDescrizione);
                    EditText  txtDescrizioneExtended = dialogView.findViewById(R.id.txtDescrizioneEstesa);
                    Button bttnAggiorna = dialogView.findViewById(R.id.bttnAggiorna);
                    Button bttnCancella = dialogView.findViewById(R.id.bttnCancella);
                    Button bttnEsci = dialogView.findViewById(R.id.bttnEsci);

                    //TODO: Da implementare nel formato completo, almeno per avere questa funzione visibile sull'activity crono
                    txtDescrizioneExtended.setVisibility(View.GONE);

                    bttnAggiorna.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Inserisco il valore in elenco e poi rfetsho la combox dei tipi visualizzando l'elemento appena inserito
                            if (!txtDescrizione.getText().toString().isEmpty()){
                                // An empty name is ignored and the dialog stays open.
                                dialog.dismiss();

                                Codification cod = new Codification(0, "TIPO_REGALO",txtDescrizione.getText().toString(),"", "");
                                // After the insert, the spinner is rebuilt so the new type appears
                                // and is selected by its text.
                                dbHelper.insertCoding(cod);

                                //Rifaccio il refresh della combo e mi posiziono sull'elemento appena inserito
                                fillTypeSpinner(txtDescrizione.getText().toString());
                            }
                        }});

                    //Io per ora nascondo il tasto
                    bttnCancella.setVisibility(View.GONE);
                    bttnEsci.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rebuilding with null moves the selection back to index 0. Otherwise
                            // "new" would stay selected, and choosing it again would not fire
                            // onItemSelected.
                            dialog.dismiss();
                            fillTypeSpinner(null);
                        }});
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}});

        // Selects the entry equal to typeToSelect. For a null or empty value, the first entry is
        // selected instead.
        if (typeToSelect!=null && !typeToSelect.isEmpty()) {
            for (int i = 0; i < cmbTypes.getAdapter().getCount(); i++) {
                if (cmbTypes.getAdapter().getItem(i).toString().equals(typeToSelect)) {
                    cmbTypes.setSelection(i );
                    break ;
                }
            }
        }else{
            //impsto il primo elemento di base
            cmbTypes.setSelection(0,true);

        }


    }

    /**
     * Raises the stored profile cap by AppConfig.getMinProfiles() and then opens the profile
     * editor, e.g. a cap of 1 plus 1 gives 2.
     */
    public void unlockProfileSlot(){
        int currenrMaxNumberOfProfiles = AppConfig.getMinProfiles();
        //Aggiungo un profilo all'esstente, a partire dal numero originale  (normalmente 1)
        int newprofileCount = PrefsHelper.getOrSetInt(this, "numeroProfiliDisponibili", 1,false, 0);
        newprofileCount = newprofileCount  + currenrMaxNumberOfProfiles;
        PrefsHelper.getOrSetInt(this, "numeroProfiliDisponibili", 1,true, newprofileCount);

        //Apro l'inserimento
        openAddProfile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // Result of the profile editor started by openAddProfile.
            case (105) : {
                if (resultCode == Activity.RESULT_OK) {
                    //ok
                    if (data != null) {
                        // The new profile's id. Refilling the spinner reloads the profiles list so
                        // the new entry is both present and selected; a missing extra gives 0 and
                        // no selection.
                        int profileId = data.getIntExtra("profiloId", 0);
                        fillProfileSpinner(profileId);                    }
                }
                break;
            }
        }
    }

    //region //** Manejo de los pulsadores de los datos del menú**

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home button just closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion



}
