/*
 * Drives a RecyclerView from a list set through setItems, together with the profile id that tapped
 * cards pass on. Each bind parses the item's dateString by fixed character offsets and loads the
 * activity's participant profiles through Participation. It then gives those profiles to a new
 * nested ParticipantsAdapter. The click handler reads the shared items list by the position
 * captured at bind time and starts the edit page with the activity id and the current profileId.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talbeto.bfffriendshiptest.R;
import com.talbeto.bfffriendshiptest.expPageAttivitaModifica;

import app.data.FriendActivity;
import app.data.Participation;
import app.data.Profile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Cards for FriendActivity items. Each card shows date, time and a two-column participant grid, and
 * opens the edit page when tapped.
 */
public class AttivitaAdapter extends RecyclerView.Adapter<AttivitaAdapter.AttivitaViewHolder> {
    /**
     * Serves as the context for loading profiles, building the nested list and starting the edit
     * page.
     */
    private final Activity activity;
    private List<FriendActivity> items = new ArrayList<>();
    /**
     * Read at click time, so a tap sends the id from the latest setItems call.
     */
    private int profileId;

    public AttivitaAdapter(Activity act) {
        activity = act;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AttivitaViewHolder holder, final int position) {
        holder.bind(position);
    }

    @Override
    public AttivitaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card view itself.
        View v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.exp_card_attivita, parent, false);
        AttivitaViewHolder myViewHolder = new AttivitaViewHolder(v);

        return myViewHolder;
    }

    // Funzione per inserire gli elementi
    public void setItems(List<FriendActivity> items, int profileId) {
        // Null input keeps the previous items; an empty list empties the cards. profileId is
        // still replaced and the list refreshed.
        if (items != null){
            // The caller's list is kept as is, not copied, so later changes to it appear after the
            // next refresh.
            this.items = items;
        }
        this.profileId = profileId;
        notifyDataSetChanged();
    }

    /**
     * Inner class, so it reads the adapter's items, activity and profileId directly.
     */
    public class AttivitaViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public RecyclerView participantsList;
        public ParticipantsAdapter adapter;
        public ArrayList<Profile> participants = new ArrayList<>();

        public AttivitaViewHolder(View card) {
            super(card);
            titleView = card.findViewById(R.id.textView_cardatt_tipo);
            dateView = card.findViewById(R.id.textView_cardatt_data);
            participantsList = card.findViewById(R.id.recy_cardatt_partecipanti);
        }

        void bind(final int position) {
            // costruisco la data
            Calendar cal = Calendar.getInstance();
            // Day 1 exists in every month, so setting the month cannot roll over into the next.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
            // The offsets assume a layout like yyyy-MM-dd HH:mm with at least 16 characters.
            // Characters 5-6 give the month, 8-9 the day, 2-3 a two-digit year and 11-15 the time.
            // For example, month "03" becomes index 2 and prints as the default locale's short
            // name for March.
            cal.set(Calendar.MONTH, Integer.parseInt(items.get(position).dateString.substring(5, 7))-1);
            String month = monthFormat.format(cal.getTime());
            String day = items.get(position).dateString.substring(8, 10);
            String year = items.get(position).dateString.substring(2, 4);
            dateView.setText(day + " " + month +  " "+ year);

            // costruisco la stringa dell'orario
            String dateTimeText = items.get(position).dateString.substring(11, 16);
            // A time of exactly "00:00" leaves the title as the type alone. Any other time is
            // prefixed, as in "(18:30) " before the type.
            if (dateTimeText.equals("00:00")){
                titleView.setText(items.get(position).type);
            }else{
                titleView.setText("("+ dateTimeText + ") " + items.get(position).type);
            }

            // carico l'elenco dei partecipanti
            participants = Participation.loadProfiles(items.get(position).activityId,activity);

            // RecyclerView per le partecipazioni in due colonne
            int n_col = 2;
            // participants was reloaded from Participation just above, so its size reflects this
            // activity only.
            LinearLayoutManager mLayoutMnanager;
            // Always two columns. With fewer than two participants, the manager is an anonymous
            // subclass whose isLayoutRTL returns true.
            if (participants.size()>=n_col){
                mLayoutMnanager = new GridLayoutManager(activity, n_col);
            }else{
                mLayoutMnanager = new GridLayoutManager(activity, n_col) {
                    @Override
                    protected boolean isLayoutRTL() {
                        return true;
                    }
                };
            }
            mLayoutMnanager.setSmoothScrollbarEnabled(true);
            participantsList.setLayoutManager(mLayoutMnanager);
            // A new layout manager and adapter are set on every bind, so a recycled holder never
            // shows the previous card's participants.
            adapter = new ParticipantsAdapter(activity);
            participantsList.setAdapter(adapter);

            //inserisco
            adapter.setParticipants(participants);

            // Associo l'intent
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index captured when this card was bound, not the holder's
                    // current position.
                    if (items.get(position) != null ) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("idAttivita", items.get(position).activityId);
                        bundle.putInt("idProfilo", profileId);

                        Intent intent = new Intent(activity, expPageAttivitaModifica.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            });

        }
    }
}
