/*
 * Lists participant profiles as small cards, each showing a name and an icon chosen by the
 * profile's image number. setParticipants swaps in a new list and notifies RecyclerView.
 * RecyclerView then binds each row through the inner holder, which reads the adapter's list and
 * activity directly.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppUtils;
import app.data.Profile;

import com.talbeto.bfffriendshiptest.R;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsAdapter extends RecyclerView.Adapter<ParticipantsAdapter.ParticipantViewHolder> {


    public class ParticipantViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;

        public ParticipantViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imageView_cardsubpart_ico);
            nameView = view.findViewById(R.id.textView_cardsubpart_name);
        }


        void bind(final int position) {
            nameView.setText(participants.get(position).name);
            // The icon name is "profilo_" plus the image number, so image number 3 gives
            // "profilo_3". AppUtils.getDrawableId takes that name with the activity, and its
            // result becomes the row's background resource.
            String nomeImmagine = "profilo_" + participants.get(position).imageNumber;
            icon.setBackgroundResource(AppUtils.getDrawableId(nomeImmagine,activity));
        }
    }

    private List<Profile> participants = new ArrayList<>();
    private final Activity activity;

    public ParticipantsAdapter(Activity activity) {
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

    @Override
    public void onBindViewHolder(ParticipantViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exp_cardsub_partecipanti, parent, false);
        return new ParticipantViewHolder(view);
    }

    public void setParticipants(List<Profile> partecipanti) {
        // Null or empty input keeps the previous list, so this method cannot clear the cards.
        // Either way every visible row is rebound.
        if (partecipanti == null || partecipanti.isEmpty()) {
            // non faccio nulla
        }
        else  {
            this.participants = partecipanti;
        }
        this.notifyDataSetChanged();
    }
}
