/*
 * Shows profiles as cards with an icon and a name. In birthday mode it also shows each birth date
 * and orders the cards by it. The sortByDate flag, set once in the constructor, steers both
 * setProfiles, which sorts, and bind, which formats the label. Taps go to the optional
 * OnItemClickListener with the row position and the profile id. With no listener, taps do nothing.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ProfileCardAdapter extends RecyclerView.Adapter<ProfileCardAdapter.ProfileViewHolder> {
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;

        public ProfileViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imageView_cardprofilo);
            nameView = view.findViewById(R.id.textView_cardprofilo_nome);
        }


        void bind(final int position) {
            // When sortByDate is on, this upper-case name is replaced below, so birthday rows show
            // the name in its stored case.
            nameView.setText(profiles.get(position).name.toUpperCase(Locale.ROOT));
            if (sortByDate) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat month_date = new SimpleDateFormat("MMM");
                // Day 1 comes first, so a current day past the end of the target month cannot roll
                // the calendar into the following month.
                c.set(Calendar.DAY_OF_MONTH, 1);
                // birthDateText is read by position as yyyy-MM-dd. Month "11" becomes Calendar
                // index 10.
                c.set(Calendar.MONTH, Integer.parseInt(profiles.get(position).birthDateText.substring(5, 7)) - 1);
                String monthName = month_date.format(c.getTime());

                String date = profiles.get(position).birthDateText.substring(8, 10) + " " + monthName + " " + profiles.get(position).birthDateText.substring(2, 4);
                nameView.setText(profiles.get(position).name + " (" + date + ")");
            }
            String nomeImmagine = "profilo_" + profiles.get(position).imageNumber;
            icon.setBackgroundResource(AppUtils.getDrawableId(nomeImmagine,activity));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (profiles.get(position) != null && listener != null) {
                        listener.onItemClick(position, profiles.get(position).profileId);
                    }
                }
            });
        }
    }


    /**
     * Receives the tapped row's adapter position and that profile's profileId as rowID.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, int rowID);
    }
    private List<Profile> profiles = new ArrayList<>();
    private final Activity activity;
    private final OnItemClickListener listener;
    boolean sortByDate = false;

    public ProfileCardAdapter(Activity activity, OnItemClickListener listener, boolean sortByDate) {
        this.activity = activity;
        this.listener = listener;
        this.sortByDate = sortByDate;

    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exp_card_profilo, parent, false);
        return new ProfileViewHolder(view);
    }

    public void setProfiles(List<Profile> profiles) {
        if (profiles == null || profiles.isEmpty()) {
            // non faccio nulla
        }
        else  {
            if( sortByDate) {
                Collections.sort(profiles, new Comparator<Profile>() {
                    @Override
                    public int compare(Profile p1, Profile p2) {
                        // Compares the raw text, not parsed dates. With fixed-width, year-first
                        // text this gives the oldest birth date first.
                        return p1.birthDateText.compareTo(p2.birthDateText);
                    }
                });
            }

            // The list is kept by reference. When sorting is on, it has already been reordered in
            // place.
            this.profiles = profiles;
        }
        this.notifyDataSetChanged();
    }
}
