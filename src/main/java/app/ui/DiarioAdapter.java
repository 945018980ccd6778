/*
 * Shows DiaryEntry records as RecyclerView cards with a formatted date, a title and a mood icon,
 * and opens the diary edit page for a tapped card. setItems keeps the caller's list and refreshes
 * the view. Each bind reads the entry at its position, and the click handler reads it again
 * through the position captured at bind time.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbeto.bfffriendshiptest.R;
import com.talbeto.bfffriendshiptest.expPagePaginaModificaActivity;

import app.data.DiaryEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DiarioAdapter extends RecyclerView.Adapter<DiarioAdapter.DiarioViewHolder> {
    /**
     * Used to look up mood drawables and to start the edit page.
     */
    private final Activity activity;
    private List<DiaryEntry> items = new ArrayList<>();

    public DiarioAdapter(Activity act) {
        activity = act;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DiarioViewHolder holder, final int position) {
        holder.bind(position);
    }

    @Override
    public DiarioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card itself.
        View v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.exp_card_diario, parent, false);
        DiarioViewHolder myViewHolder = new DiarioViewHolder(v);

    return myViewHolder;
    }

    // Funzione per inserire gli elementi
    public void setItems(List<DiaryEntry> items) {
        // Null input keeps the previous items; an empty list empties the cards.
        if (items != null){
            // Null keeps the previous entries; otherwise the caller's list is kept without a copy.
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public class DiarioViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public ImageView imageView;


         // Il view holder definisce tutte le sue componenti
        public DiarioViewHolder(View card) {
            super(card);

            // Recupero gli elementi
            imageView = card.findViewById(R.id.imageView_carddiario);
            titleView = card.findViewById(R.id.textView_carddiario_titolo);
            dateView = card.findViewById(R.id.textView_carddiario_data);

        }

        void bind(final int posizione) {

            // costruisco la data
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
            // Done before the month is set. Calendar is lenient, so if today is the 31st and the
            // target month has 30 days, the date would roll into the following month.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            // The first 10 characters must follow yyyy-MM-dd. Month digits "12" give index 11 and
            // the locale's short name for December; the day comes from characters 8-9 and the year
            // from 2-3.
            cal.set(Calendar.MONTH, Integer.parseInt(items.get(posizione).dateString.substring(5, 7))-1);
            String month = monthFormat.format(cal.getTime());
            String day = items.get(posizione).dateString.substring(8, 10);
            String year = items.get(posizione).dateString.substring(2, 4);
            dateView.setText(day + " " + month +  " "+ year);

            // compilazione di titolo e foto
            titleView.setText(items.get(posizione).title);
            // mood is 1-based: mood 1 picks foto[0]. It must therefore lie between 1 and the array
            // length, or the lookup throws.
            int[] foto = expPagePaginaModificaActivity.getEmojiIcons();
            imageView.setImageDrawable(activity.getResources().getDrawable(foto[items.get(posizione).mood-1]));

            // Associo l'intent
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (items.get(posizione) != null ) {
                        Bundle bundle = new Bundle();
                        // Only the entry id is passed, under the key idDiario.
                        bundle.putInt("idDiario", items.get(posizione).id);
                        Intent intent = new Intent(activity, expPagePaginaModificaActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

}
