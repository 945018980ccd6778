/*
 * Shows the available test types as cards with a title, a description and an icon. Tapping a card
 * starts a test, or opens the custom-test editor for the new-custom type. setTypes replaces the
 * list and rebinds the rows. The inner holder reads the adapter's list and activity directly.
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

import com.talbeto.bfffriendshiptest.PageAvviaTest;
import com.talbeto.bfffriendshiptest.R;
import com.talbeto.bfffriendshiptest.expPageTestCustomActivity;

import java.util.ArrayList;
import java.util.List;

import app.data.TestListItem;
import app.data.TestType;

public class TestTypeAdapter extends RecyclerView.Adapter<TestTypeAdapter.TestTypeViewHolder> {


    public class TestTypeViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView descriptionView;

        public TestTypeViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imageView_cardtipotest);
            titleView = view.findViewById(R.id.textView_cardtipotest_titolo);
            descriptionView = view.findViewById(R.id.textView_cardtipotest_descrizione);
        }


        void bind(final int position) {
            titleView.setText(types.get(position).title);
            descriptionView.setText(types.get(position).description);
            // iconRes is a drawable resource id carried by each item, so icons can differ from row
            // to row.
            icon.setImageDrawable(activity.getResources().getDrawable(types.get(position).iconRes));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An item whose type string equals the newcustom constant's name goes to the
                    // custom-test page, and any other type starts PageAvviaTest. A null item fails
                    // both conditions, so the tap does nothing.
                    if (types.get(position) != null && !types.get(position).type.equals(TestType.newcustom.toString())) {
                        Bundle bundle = new Bundle();
                        // The chosen test is identified by its title and passed together with its
                        // testCustomId.
                        bundle.putString("tipoTestScelto", types.get(position).title);
                        bundle.putInt("testCustomId", types.get(position).testCustomId);
                        Intent intent = new Intent(activity, PageAvviaTest.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                    else if (types.get(position) != null && types.get(position).type.equals(TestType.newcustom.toString())) {
                        Bundle bundle = new Bundle();
                        // On this path idTest is always 0, whatever the item holds.
                        bundle.putInt("idTest", 0);
                        Intent intent = new Intent(activity, expPageTestCustomActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    private List<TestListItem> types = new ArrayList<>();
    private final Activity activity;

    public TestTypeAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public void onBindViewHolder(TestTypeViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public TestTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exp_card_tipotest, parent, false);
        return new TestTypeViewHolder(view);
    }

    public void setTypes(List<TestListItem> tipiTest) {
        // Null or empty input keeps the current types, and the rows are rebound regardless.
        if (tipiTest == null || tipiTest.isEmpty()) {
            // non faccio nulla
        }
        else  {
            this.types = tipiTest;
        }
        this.notifyDataSetChanged();
    }
}
