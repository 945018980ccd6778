/*
 * Lists saved test results as cards showing a date, the test title and an icon picked by matching
 * that title. Tapping a card opens the result page. setTests reloads all profiles through
 * Profile.getAllProfiles and swaps in the new tests. bind then formats each row, and its tap
 * handler copies the test into a TestResult, fills in both profiles' ids, names and images from
 * that profile list, and starts PageRisultatiTest. setTests has to run before any tap, because
 * userProfiles stays null until it does.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppUtils;
import app.data.Profile;
import app.data.Test;
import app.data.TestResult;

import com.talbeto.bfffriendshiptest.PageRisultatiTest;
import com.talbeto.bfffriendshiptest.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adapter per la visualizzazione in lista dei Test
 */
public class TestCardAdapter extends RecyclerView.Adapter<TestCardAdapter.TestViewHolder> {


    public class TestViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView dateView;

        public TestViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imageView_cardtest);
            titleView = view.findViewById(R.id.textView_cardtest_titolo);
            dateView = view.findViewById(R.id.textView_cardtest_data);
        }


        /**
         * dateText is read by fixed positions as yyyy-MM-dd: the month from characters 5–6, the
         * day from 8–9 and the two-digit year from 2–3.
         */
        void bind(final int position){
            Calendar c = Calendar.getInstance();
            SimpleDateFormat month_date = new SimpleDateFormat("MMM");
            // Setting day 1 first keeps a month change from rolling past the end of a shorter
            // month.
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.MONTH, Integer.parseInt(tests.get(position).dateText.substring(5,7))-1);
            String monthName = month_date.format(c.getTime());
            String day=tests.get(position).dateText.substring(8,10);
            String year=tests.get(position).dateText.substring(2,4);
            dateView.setText(day + " " + monthName + " " + year);
            titleView.setText(tests.get(position).title);

            String tipoTest = "...";
            String titoloAffinCompl_S = activity.getString(R.string.affinita_completa_titolo);
            String titoloAffinCara_S = activity.getString(R.string.affinita_caratteriale_titolo);
            String titoloAffinPsico_S = activity.getString(R.string.affinita_psicologica_titolo);
            String titoloAffinSapere_S = activity.getString(R.string.affinita_conoscitiva_titolo);
            String titoloAffinEmozioni_S = activity.getString(R.string.affinita_emotiva_titolo);
            // A position in this array is the index testKeyFor maps to a drawable name. Slot 0
            // holds the placeholder text "...", so a title equal to the affinita_completa string
            // picks index 1 and "test_bff".
            String[] tipiTest = {tipoTest, titoloAffinCompl_S, titoloAffinCara_S, titoloAffinPsico_S, titoloAffinSapere_S, titoloAffinEmozioni_S};
            // A recycled row may still hold the icon of the item it showed before.
            icon.setBackgroundResource(0);
            for (int z = 0; z < tipiTest.length; z++) {
                // Titles are compared with the current localized strings. A title that differs
                // from them matches nothing, and then the row shows no icon.
                if (tipiTest[z].equals(tests.get(position).title)) {
                    // The first matching title wins, and the loop stops there.
                    tipoTest = testKeyFor(z);
                    icon.setBackgroundResource(AppUtils.getDrawableId(tipoTest, activity));
                    break;
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tests.get(position) != null) {
                        TestResult result = new TestResult();
                        result.title = tests.get(position).title;
                        result.outcomeTitle = tests.get(position).outcomeTitle;

                        result.type = tests.get(position).type;
                        // The image name is "test_" plus the type, so type "x" gives "test_x". The
                        // two custom types replace it with their own fixed names.
                        result.imageName = "test_"+tests.get(position).type;
                        if (result.type.equals("custom 1P")) {
                            result.imageName = "exp_test_custom_1p";
                        }
                        if (result.type.equals("custom 2P")) {
                            result.imageName = "exp_test_custom_2p";
                        }
                        result.outcomeDescription = tests.get(position).outcomeDescription;
                        result.score = tests.get(position).score;
                        // The test's testId is passed on as the result's resultId.
                        result.resultId = tests.get(position).testId;
                        result.date = tests.get(position).date;
                        result.dateText = tests.get(position).dateText;
                        // Scans every profile, because both ids can match, even the same profile.
                        // An id that is not found leaves that profile's fields as TestResult set
                        // them.
                        for (int x=0; x<userProfiles.size(); x++) {
                            if(userProfiles.get(x).profileId == tests.get(position).profile1Id) {
                                result.profile1Id = userProfiles.get(x).profileId;
                                result.profile1Name = userProfiles.get(x).name;
                                result.profile1Image = userProfiles.get(x).imageNumber;
                            }
                            if(userProfiles.get(x).profileId == tests.get(position).profile2Id) {
                                result.profile2Id = userProfiles.get(x).profileId;
                                result.profile2Name = userProfiles.get(x).name;
                                result.profile2Image = userProfiles.get(x).imageNumber;
                            }
                        }

                        Intent intent = new Intent(activity, PageRisultatiTest.class);
                        intent.putExtra("EsitoTest",result);
                        intent.putExtra("aperturaDaListaRisultati",true);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }


    /**
     * Maps a position in bind's title array to a drawable name. bind only passes values from 0 to
     * 5.
     */
    private String testKeyFor(int index) {
        switch (index) {
            case 0: return "test_seleziona";
            case 1: return "test_bff";
            case 2: return "test_carattere";
            case 3: return "test_psicologico";
            case 4: return "test_cognitivo";
            case 5: return "test_emotivo";
        }
        return "testbff";
    }


    /**
     * Reloaded on each setTests call, even when the tests are kept, and read only by the tap
     * handler.
     */
    private ArrayList<Profile> userProfiles;
    private List<Test> tests = new ArrayList<>();
    private final Activity activity;

    public TestCardAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exp_card_test, parent, false);
        return new TestViewHolder(view);
    }

    public void setTests(List<Test> tests) {
        userProfiles = Profile.getAllProfiles(activity);
        // Null or empty input keeps the current tests, but the profiles are reloaded anyway and
        // every row is rebound.
        if (tests == null || tests.isEmpty()) {
            // non faccio nulla
        }
        else  {
            this.tests = tests;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, int position) {
        holder.bind(position);
    }
}
