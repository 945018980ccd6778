/*
 * Lists CostQuestion descriptions as RecyclerView cards. Each tap on a card's action button is
 * reported to the AnswerListener given at construction, with the card's position and question.
 * setQuestions replaces the list only when given a non-empty one.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbeto.bfffriendshiptest.R;

import app.data.CostQuestion;

import java.util.ArrayList;
import java.util.List;

//Questa classe viene utilizzata per la creazione di una recyclerview dinamica
public class DomandaAdapter extends RecyclerView.Adapter<DomandaAdapter.DomandaViewHolder> {
    private List<CostQuestion> questions = new ArrayList<>();

    /**
     * Called on every button tap, so a null listener throws on the first tap.
     */
    private final AnswerListener listener;

    public interface AnswerListener {
        void onAnswerClick(int pos, CostQuestion question);
    }

    /**
     * The Activity argument is not stored; only the listener is kept.
     */
    public DomandaAdapter(Activity act, AnswerListener listener) {
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(DomandaViewHolder holder, final int position) {
        holder.bind(position);
    }

    @Override
    public DomandaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.exp_card_domanda, parent, false);
        DomandaViewHolder myViewHolder = new DomandaViewHolder(v);

        return myViewHolder;
    }

    // Funzione per inserire gli elementi
    public void setQuestions(List<CostQuestion> questions) {
        // Null or empty input keeps the previous questions, so this method cannot empty the list.
        // The refresh still runs either way.
        if (questions != null){
            if (!questions.isEmpty()) {
                this.questions = questions;
            }
        }
        notifyDataSetChanged();
    }

    //Questa sotto classe è richiamata per la creazione della struttura singola dch ccarda
    public class DomandaViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionView;
        public ImageButton actionButton;

        public DomandaViewHolder(View card) {
            super(card);
            descriptionView = card.findViewById(R.id.textView_carddomanda_desc);
            actionButton = card.findViewById(R.id.imageButton_carddomade_action);
        }

        void bind(final int posizione) {
            // compilazione della descrizione
            descriptionView.setText(questions.get(posizione).description);

            // A fresh listener is set on each bind, replacing the one left from the card's
            // previous position.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // posizione is the index from bind time, while the question is read from the
                    // current list at tap time.
                    listener.onAnswerClick(posizione, questions.get(posizione));
                }
            });

        }
    }

}
