/*
 * Fills a ListView row for each TestResult with a title, names and date, two profile icons, a
 * chart image, and a score shown both as text and as a bar out of 100. Rows are reused through a
 * PollViewHolder kept as the view tag. Every bind resizes the image and score views to one fifth
 * of MainActivity.screenWidth. Exceptions in getView are caught, and the row is returned as it
 * stands.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeto.bfffriendshiptest.MainActivity;
import com.talbeto.bfffriendshiptest.R;

import app.data.TestResult;

import java.util.ArrayList;

public class PollListAdapter extends ArrayAdapter<TestResult> {
    private ArrayList<TestResult> items;
    /**
     * Static, so all instances share it and the most recent constructor sets it.
     */
    private static LayoutInflater inflater = null;
    private Activity context;


    public PollListAdapter(Activity Act, int risorsa, ArrayList<TestResult> elementi) {
        super(Act, risorsa, elementi);
        try {
            context = Act;
            // The caller's list is kept without a copy and is also given to the superclass.
            this.items = elementi;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
        }
    }

    public int getCount() {
        return items.size();
    }

    /**
     * The row position serves as the id.
     */
    public long getItemId(int position) {
        return position;
    }

    // Classe statica view holder
    public static class PollViewHolder {
        public TextView titleView;
        public ImageView imageView1;
        public ImageView imageView2;
        public ImageView imageView3;
        public ImageView imageView4;
        public TextView descriptionView;
        TextView statusView;
        TextView scoreView;
        ProgressBar progressBar;
    }

    // Creazione della vista
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PollViewHolder holder;

        try {
            // A new row is inflated only when none is offered. All its child views are looked up
            // once and stored in the holder tag, and reused rows read the holder back.
            if (convertView == null) {
                // Inflate della nuova riga
                convertView = inflater.inflate(R.layout.lista_elementi_sondaggi, null);

                // Definizione del vieholder
                holder = new PollViewHolder();
                holder.titleView = convertView.findViewById(R.id.titoloElemento);
                holder.imageView1 = convertView.findViewById(R.id.img1);
                holder.imageView2 = convertView.findViewById(R.id.img2);
                holder.imageView3 = convertView.findViewById(R.id.img3);
                holder.descriptionView = convertView.findViewById(R.id.descrizioneElemento);
                holder.statusView = convertView.findViewById(R.id.stato);
                holder.progressBar = convertView.findViewById(R.id.progressBarVoti);
                holder.scoreView = convertView.findViewById(R.id.punteggio);
                holder.imageView4 = convertView.findViewById(R.id.img4);

                // Assegnazione alla convertview
                convertView.setTag(holder);
            } else {
                holder = (PollViewHolder) convertView.getTag();
            }

            // imposto i dati
            holder.titleView.setText(items.get(position).title);
            // The subtitle joins both names and the date text as "name1 VS. name2 - dateText".
            holder.descriptionView.setText(items.get(position).profile1Name + " VS. " + items.get(position).profile2Name + " - " + items.get(position).dateText);

            // profile1Image goes to imageView1 and profile2Image to imageView3. The chart goes to
            // imageView2, while imageView4 only gets resized below.
            int iconaProfiloA = context.getResources().getIdentifier("profilo_" + String.valueOf(items.get(position).profile1Image), "drawable", context.getPackageName());
            holder.imageView1.setImageResource(iconaProfiloA);

            int iconaProfiloB = context.getResources().getIdentifier("profilo_" + String.valueOf(items.get(position).profile2Image), "drawable", context.getPackageName());
            holder.imageView3.setImageResource(iconaProfiloB);

            // imageName is used directly as a drawable name, without the profilo_ prefix added for
            // the two profile icons. An unknown name gives id 0.
            int iconaBarchart = context.getResources().getIdentifier(items.get(position).imageName, "drawable", context.getPackageName());
            holder.imageView2.setImageResource(iconaBarchart);

            // score appears with a percent sign in both scoreView and statusView.
            holder.scoreView.setText(items.get(position).score + "%");
            holder.statusView.setText(items.get(position).score + "%");
            int voti = items.get(position).score;
            // With the maximum fixed at 100, the score reads as a percentage: 75 fills three
            // quarters of the bar.
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(voti);

            // modifico la dimensione delle etichette essendo 5 per schermo
            double newDimIcone = MainActivity.screenWidth/5;
            // The layout params are edited in place on every bind, so reused rows get the same
            // size.
            holder.imageView1.getLayoutParams().width = (int) newDimIcone;
            holder.imageView1.getLayoutParams().height = (int) newDimIcone;
            holder.imageView2.getLayoutParams().width = (int) newDimIcone;
            holder.imageView2.getLayoutParams().height = (int) newDimIcone;
            holder.imageView3.getLayoutParams().width = (int) newDimIcone;
            holder.imageView3.getLayoutParams().height = (int) newDimIcone;
            holder.imageView4.getLayoutParams().width = (int) newDimIcone;
            holder.imageView4.getLayoutParams().height = (int) newDimIcone;
            holder.scoreView.getLayoutParams().width = (int) newDimIcone;
            holder.scoreView.getLayoutParams().height = (int) newDimIcone;

        } catch (Exception e) {
            e.getMessage();
        }

        // Reached even when an exception cut filling short; the row is returned as filled so far.
        return convertView;
    }
}
