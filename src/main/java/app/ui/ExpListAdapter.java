/*
 * Fills a ListView row for each ProfileSlot with its name, last-event date, counters and a profile
 * icon. The constructor keeps the caller's list and a LayoutInflater. getView reuses rows through
 * a ViewHolder stored as the view tag, formats the date at the start of the label, and fills
 * placeholders in three string resources. Any exception in getView is printed, and the row is
 * returned as far as it was filled.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeto.bfffriendshiptest.R;

import app.data.ProfileSlot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ExpListAdapter extends ArrayAdapter<ProfileSlot> {
    private ArrayList<ProfileSlot> items;
    /**
     * Static, so all instances share it and the most recent constructor sets it.
     */
    private static LayoutInflater inflater = null;
    private Activity context;

    public ExpListAdapter(Activity Act, int risorsa, ArrayList<ProfileSlot> elementi) {
        super(Act, risorsa, elementi);
        try {
            context = Act;
            // The caller's list is kept without a copy and is also handed to the superclass.
            this.items = elementi;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
        }
    }

    /**
     * Counts the list held here.
     */
    public int getCount() {
        return items.size();
    }

    /**
     * The row position serves as the id.
     */
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView title;
        public ImageView icon;
        public TextView description;
        public TextView secondDescription;
        public TextView thirdDescription;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        try {
            // When there is no row to reuse, one is inflated and its child views are cached in a
            // ViewHolder tag, so reused rows skip findViewById.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.lista_elementi, null);

                holder = new ViewHolder();
                vi.setTag(holder);

                holder.title = vi.findViewById(R.id.titoloElemento);
                holder.icon = vi.findViewById(R.id.iconaElemento);
                holder.description = vi.findViewById(R.id.descrizioneElemento);
                holder.secondDescription = vi.findViewById(R.id.descrizione2Elemento);
                holder.thirdDescription = vi.findViewById(R.id.descrizione3Elemento);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // imposto i dati
            holder.title.setText(items.get(position).slotName);

            // costruisco la data
            String dateString = "-";
            if (items.get(position).label != null){
                if (!items.get(position).label.isEmpty()){
                    // label needs at least 10 characters and must start with "yyyy-MM-dd". For
                    // example, "2021-03-07 ..." gives day "07", month index 2 and year "21", shown
                    // as "07 Mar 21". Null or empty labels show "-".
                    dateString = items.get(position).label.substring(0,10);

                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.MONTH, Integer.parseInt(dateString.substring(5, 7))-1);
                    String month = monthFormat.format(cal.getTime());
                    String day = dateString.substring(8, 10);
                    String year = dateString.substring(2, 4);
                    dateString = day + " " + month +  " "+ year;
                }
            }

            // recupero i dati
            int nRank = items.get(position).rank;
            int nCount = items.get(position).count;
            int nTotal = items.get(position).total;

            // descrizione ultima attività
            String strInfo = context.getString(R.string.exp_eti_lastevent);
            // Placeholders are replaced as literal text: _DES_ with the date or "-", _NUM_ with
            // rank, and _NUM1_ and _NUM2_ with count and total. A string that lacks a token is
            // left unchanged.
            strInfo = strInfo.replace("_DES_", dateString);
            holder.description.setText(strInfo);

            // numero di attività completate
            strInfo  = context.getString(R.string.exp_eti_completedactvities);
            strInfo = strInfo.replace("_NUM_", String.valueOf(nRank));
            holder.secondDescription.setText(strInfo);

            // friendshiptests
            strInfo  = context.getString(R.string.exp_eti_friendshiptests);
            strInfo = strInfo.replace("_NUM1_", String.valueOf(nCount));
            strInfo = strInfo.replace("_NUM2_", String.valueOf(nTotal));
            holder.thirdDescription.setText(strInfo);

            // immagine profilo
            int iconaProfilo = context.getResources().getIdentifier("profilo_" + String.valueOf(items.get(position).profileNumber), "drawable", context.getPackageName());
            // The drawable name is profilo_ plus profileNumber, so profileNumber 3 looks up
            // profilo_3. getIdentifier gives 0 when no such drawable exists.
            holder.icon.setImageResource(iconaProfilo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached even when an exception cut filling short; vi is then whatever view was obtained
        // before the exception.
        return vi;
    }
}
