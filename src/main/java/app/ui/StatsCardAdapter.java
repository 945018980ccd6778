/*
 * Displays label–value pairs as statistic cards that all share one icon given to the constructor.
 * setStats swaps in a new list and notifies RecyclerView. Its bind calls then fill each card
 * through the inner holder, which reads the adapter's list, activity and icon directly.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbeto.bfffriendshiptest.R;

import java.util.ArrayList;
import java.util.List;

import app.data.KeyValue;

public class StatsCardAdapter extends RecyclerView.Adapter<StatsCardAdapter.StatsViewHolder> {


    public class StatsViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView valueView;

        public StatsViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imageView_cardstat_ico);
            titleView = view.findViewById(R.id.textView_cardstat_titolo);
            valueView = view.findViewById(R.id.textView_cardstat_valore);
        }


        void bind(final int position) {
            titleView.setText(stats.get(position).label);
            valueView.setText(stats.get(position).value);
            // Every row gets the same iconRes drawable, so only the two texts differ by position.
            icon.setImageDrawable(activity.getResources().getDrawable(iconRes));
        }
    }

    private List<KeyValue> stats = new ArrayList<>();

    private final Activity activity;
    /**
     * A drawable resource id, looked up again through the activity's resources on every bind.
     */
    private final int iconRes;

    public StatsCardAdapter(Activity activity, int iconRes) {
        this.activity = activity;
        this.iconRes = iconRes;
    }

    @Override
    public int getItemCount() {
        return stats.size();
    }

    @Override
    public void onBindViewHolder(StatsViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public StatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exp_card_statistiche, parent, false);
        return new StatsViewHolder(view);
    }

    public void setStats(List<KeyValue> stats) {
        // Null or empty input keeps the old stats on screen, so an empty result never clears them.
        // The rows are still rebound.
        if (stats == null || stats.isEmpty()) {
            // non faccio nulla
        }
        else  {
            this.stats = stats;
        }
        this.notifyDataSetChanged();
    }
}
