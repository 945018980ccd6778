/*
 * Shows suggestion cards and, on a tap, opens the screen the suggestion points to. openTarget
 * decides the target from the item's id fields: a -1 in one of them opens a page with no extras,
 * and a positive id opens that record. The mode given to the constructor chooses how a card is
 * tapped: in mode 1 through a separate button, otherwise through the whole row. setSuggestions
 * replaces the list and rebinds all rows. The inner holder reads the adapter's list, activity and
 * mode.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbeto.bfffriendshiptest.PageProfili;
import com.talbeto.bfffriendshiptest.R;
import com.talbeto.bfffriendshiptest.expPageAmicoModifica;
import com.talbeto.bfffriendshiptest.expPageAmicoSummary;
import com.talbeto.bfffriendshiptest.expPageAttivitaModifica;
import com.talbeto.bfffriendshiptest.expPageDiarioActivity;
import com.talbeto.bfffriendshiptest.expPageListaAttivita;
import com.talbeto.bfffriendshiptest.expPageRegaloModifica;
import com.talbeto.bfffriendshiptest.expPageTestActivity;

import java.util.ArrayList;
import java.util.List;

import app.data.SuggestionItem;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    public class SuggestionViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView descriptionView;
        public ImageButton actionButton;

        public SuggestionViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imageView_cardsugg_mainIcon);
            descriptionView = view.findViewById(R.id.textView_cardsugg_desc);
            actionButton = view.findViewById(R.id.imageButton_cardsugg);
        }
        /**
         * The checks run in a fixed order and the first match wins. The -1 markers therefore take
         * precedence over any positive id, and profileId is tested before activityId and giftId.
         * If no case matches, nothing opens. That happens when every id is 0, or when profileId is
         * exactly 10000 and there is no positive activity or gift id.
         */
        private void openTarget(final int position) {
            Intent intent;
            if (suggestions.get(position).profileId == -1) {
                intent = new Intent(activity, PageProfili.class);
                activity.startActivity(intent);
            }
            else if (suggestions.get(position).activityId == -1) {
                intent = new Intent(activity, expPageListaAttivita.class);
                activity.startActivity(intent);
            }
            else if (suggestions.get(position).giftId == -1) {
                intent = new Intent(activity, expPageListaAttivita.class);
                activity.startActivity(intent);
            }
            else if (suggestions.get(position).testId == -1) {
                intent = new Intent(activity, expPageTestActivity.class);
                activity.startActivity(intent);
            }
            else if (suggestions.get(position).diaryId == -1) {
                intent = new Intent(activity, expPageDiarioActivity.class);
                activity.startActivity(intent);
            }
            else if (suggestions.get(position).profileId > 0 && suggestions.get(position).profileId<10000) {
                Bundle bundle = new Bundle();
                bundle.putInt("idProfilo", suggestions.get(position).profileId);
                intent = new Intent(activity, expPageAmicoSummary.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
            else if (suggestions.get(position).profileId>10000) {
                Bundle bundle = new Bundle();
                bundle.putInt("idProfilo", suggestions.get(position).profileId - 10000);
                intent = new Intent(activity, expPageAmicoModifica.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
            else if (suggestions.get(position).activityId > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("idAttivita", suggestions.get(position).activityId);
                // idProfilo 0 is sent alongside the activity id, and the gift branch below does
                // the same.
                bundle.putInt("idProfilo", 0);
                intent = new Intent(activity, expPageAttivitaModifica.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
            else if (suggestions.get(position).giftId > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("idRegalo", suggestions.get(position).giftId);
                bundle.putInt("idProfilo", 0);
                intent = new Intent(activity, expPageRegaloModifica.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        }


        void bind(final int position) {
            descriptionView.setText(suggestions.get(position).description);

            // One listener serves both modes. It keeps the position from this bind, and
            // setSuggestions rebinds every row when the list changes.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTarget(position);
                }
            };
            // In mode 1 only the button reacts to taps and the row itself gets no listener. In
            // other modes the whole row is clickable and the button is hidden.
            if (mode == 1) {
                icon.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(listener);
                descriptionView.setTextColor(activity.getResources().getColor(R.color.Bianco));
                descriptionView.setTextSize(11);
            }
            else {
                icon.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                itemView.setOnClickListener(listener);
            }
        }
    }

    private List<SuggestionItem> suggestions = new ArrayList<>();
    private final Activity activity;
    /**
     * Set only in the constructor, so every row in one adapter uses the same tap style.
     */
    private int mode;


    public SuggestionAdapter(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exp_card_suggerimento, parent, false);
        return new SuggestionViewHolder(view);
    }

    public void setSuggestions(List<SuggestionItem> suggestions) {
        // Null or empty input keeps the current suggestions, and notifyDataSetChanged still runs.
        if (suggestions == null || suggestions.isEmpty()) {
            // non faccio nulla
        }
        else  {
            this.suggestions = suggestions;
        }
        this.notifyDataSetChanged();
    }
}
