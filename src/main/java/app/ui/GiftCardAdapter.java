/*
 * Shows gifts as RecyclerView cards, each with a short date and a "(type) description" title,
 * ordered by timestamp. setGifts replaces and sorts the list, then notifyDataSetChanged makes
 * RecyclerView bind every row again through onBindViewHolder, which hands the position to the
 * holder's bind. The holder is an inner class, so it reads the adapter's gifts list and activity
 * directly. Tapping a card starts expPageRegaloModifica with the gift id and profile id as extras.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.Gift;

import com.talbeto.bfffriendshiptest.R;
import com.talbeto.bfffriendshiptest.expPageRegaloModifica;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GiftCardAdapter extends RecyclerView.Adapter<GiftCardAdapter.GiftViewHolder> {

    public class GiftViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView dateView;

        public GiftViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.textView_cardregalo_titolo);
            dateView = view.findViewById(R.id.textView_cardregalo_data);
        }


        /**
         * Reads dateString by fixed character positions, so it expects text laid out as
         * yyyy-MM-dd. Characters 5–6 give the month, 8–9 the day and 2–3 the last two year digits,
         * and shorter text throws. The month becomes a short name in the default locale.
         */
        void bind(final int position) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat month_date = new SimpleDateFormat("MMM");
            // Day 1 is set before the month so that, when today is the 31st, moving to a shorter
            // month does not roll the calendar into the next one.
            c.set(Calendar.DAY_OF_MONTH, 1);
            // Month text "03" parses to 3, and minus one gives Calendar index 2, which formats as
            // the third month's short name.
            c.set(Calendar.MONTH, Integer.parseInt(gifts.get(position).dateString.substring(5, 7)) - 1);
            String monthName = month_date.format(c.getTime());
            String day = gifts.get(position).dateString.substring(8, 10);
            String year = gifts.get(position).dateString.substring(2, 4);
            dateView.setText(day + " " + monthName + " " + year);
            titleView.setText("(" + gifts.get(position).type + ") " + gifts.get(position).description);
            // The listener keeps the position from this bind. setGifts rebinds all rows, so the
            // position stays in step with the list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gifts.get(position) != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("idRegalo", gifts.get(position).giftId);
                        bundle.putInt("idProfilo", gifts.get(position).profileId);
                        Intent intent = new Intent(activity, expPageRegaloModifica.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    private List<Gift> gifts = new ArrayList<>();

    private final Activity activity;

    public GiftCardAdapter(Activity activity) {
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exp_card_regalo, parent, false);
        return new GiftViewHolder(view);
    }

    public void setGifts(List<Gift> gifts) {
        // Null input leaves the previous gifts shown; an empty list empties the cards.
        if (gifts == null) {
            // non faccio nulla
        }
        else  {
            // The caller's list is kept, not copied, and Collections.sort reorders that same list
            // in place, oldest timestamp first.
            this.gifts = gifts;
            Collections.sort(gifts, new Comparator<Gift>() {
                @Override
                public int compare(Gift p1, Gift p2) {
                    return p1.timestamp.compareTo(p2.timestamp);
                }
            });
        }
        this.notifyDataSetChanged();
    }
}
