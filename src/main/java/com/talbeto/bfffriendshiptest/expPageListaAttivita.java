/*
 * Shows a six-row calendar grid of 42 day cells, in a weekly or a monthly view, with the items
 * stored for the selected day listed underneath: activities and gifts, or diary notes when the
 * launching intent sets the "isDiario" extra. onCreate picks the mode, builds the grid around
 * today, and wires up the lists and buttons. onResume rebuilds the grid, its header and the lists
 * every time the screen returns. buildCalendar fills the shared cells array along with
 * selectedDate, displayDate, selectedWeekRow and weekRowCount. refreshCalendarView and the
 * day-click handler read that state, so buildCalendar must run before either of them. The
 * previous, next and mode actions move the selection by a week or a month and rebuild the grid
 * when needed.
 */
package com.talbeto.bfffriendshiptest;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import androidx.appcompat.app.ActionBar;
import app.core.LocalizedActivity;
import app.data.FriendActivity;
import app.data.DatabaseHelper;
import app.data.DiaryEntry;
import app.data.Gift;
import app.ui.AttivitaAdapter;
import app.ui.DiarioAdapter;
import app.ui.GiftCardAdapter;

public class expPageListaAttivita extends LocalizedActivity {

    /**
     * Holds the activities of the selected day. refreshEntries replaces this list with each query
     * result and passes it to the activity adapter.
     */
    ArrayList<FriendActivity> activities = new ArrayList<FriendActivity>();
    /**
     * Holds the gifts of the selected day. It is replaced the same way as activities and handed to
     * the gift adapter.
     */
    ArrayList<Gift> gifts = new ArrayList<Gift>();
    /**
     * Per-day activity totals that buildCalendar reads with no date filter. Each cell finds its
     * own total by comparing its yyyy-MM-dd string with the entry's day.
     */
    ArrayList<FriendActivity.DayCount> activityCounts = new ArrayList<FriendActivity.DayCount>();
    /**
     * Per-day gift totals, matched against each cell's yyyy-MM-dd string in the same way as
     * activityCounts.
     */
    ArrayList<Gift.DayCount> giftCounts = new ArrayList<Gift.DayCount>();
    /**
     * Diary entries between the 20th of the previous month and the 10th of the next month, as
     * buildCalendar queries them. Each cell takes up to four moods from this list.
     */
    ArrayList<DiaryEntry> monthNotes = new ArrayList<DiaryEntry>();
    /**
     * Notes of the selected day. They are loaded only in diary mode and handed to the note
     * adapter.
     */
    ArrayList<DiaryEntry> dayNotes = new ArrayList<DiaryEntry>();

    private AttivitaAdapter activityAdapter;
    private GiftCardAdapter giftAdapter;
    private DiarioAdapter noteAdapter;

    /**
     * Set once in onCreate from the "isDiario" extra, and false when the intent carries no extras.
     * It decides which containers, buttons and lists are shown, and whether cells draw icons or
     * moods.
     */
    private boolean isDiary = false;

    /**
     * Starts in weekly mode. modeViewAction flips it between 1 and 2, and previousAction and
     * nextAction return without doing anything for any other value.
     */
    private int viewMode = 2;   // 1 monthly, 2 weekly
    /**
     * The day shown in the lists and highlighted in the grid. buildCalendar sets it to midnight,
     * so equals() against cell dates can match. The actions move it with Calendar arithmetic, and
     * the click handler copies a cell date into it.
     */
    private Date selectedDate;
    /**
     * The date whose month name and year label the monthly view. Only buildCalendar sets it,
     * always to the same midnight as selectedDate.
     */
    private Date displayDate;
    /**
     * The grid row, 0 to 5, that holds selectedDate, and -1 until buildCalendar finds it. The
     * weekly view shows only this row.
     */
    private int selectedWeekRow = -1;
    private int selectedColumn;
    /**
     * The number of rows the monthly view shows, recomputed by buildCalendar starting from 1.
     * nextAction also uses it as the last row weekly stepping may reach before a rebuild.
     */
    private int weekRowCount = 6;
    /**
     * Holds 42 cells in row-major order at index week * 7 + day, with day counted from the
     * locale's first day of the week. Each buildCalendar call replaces the array.
     */
    private DayCell cells[];


    /**
     * Per-cell state: the cell's date and the resource ids of the views inside a day include. The
     * ids are the same for every cell, because each include is searched within its own row and
     * column container. The cell also holds the day's activity and gift totals and up to four mood
     * indices, where 0 means no mood. dayOfWeek uses Calendar numbering, 1 for Sunday to 7 for
     * Saturday.
     */
    public class DayCell {
        public Date date;
        public int containerViewId;
        public int labelViewId;
        public int valueViewId;
        public int moreValueViewId;
        public int giftIconViewId;
        public int giftCount;
        public int activityIconViewId;
        public int activityCount;
        public int emoticon1ViewId;
        public int emoticon1Index;
        public int emoticon2ViewId;
        public int emoticon2Index;
        public int emoticon3ViewId;
        public int emoticon3Index;
        public int emoticon4ViewId;
        public int emoticon4Index;
        public int iconsLayoutViewId;
        public int emoticonsLayout1ViewId;
        public int emoticonsLayout2ViewId;
        public int dayOfWeek;
    }


    /**
     * Reloads the lists under the calendar for selectedDate, which is passed to the queries as a
     * formatted string. Each list's empty-state text is shown only when its query returns nothing.
     * Diary mode queries only notes; the other mode queries activities and gifts. The method uses
     * the adapters, which onCreate creates before the lifecycle calls onResume, the first caller
     * of this method.
     */
    private void refreshEntries() {
        // gather data
        activities.clear();
        gifts.clear();
        dayNotes.clear();
        SimpleDateFormat formatter = new SimpleDateFormat("yyy-MM-dd");
        String sql_eq = formatter.format(selectedDate);


        // Only the lists that belong to the current mode are queried; the hidden container's
        // adapter is left untouched.
        if (isDiary) {
            dayNotes = DiaryEntry.findByDate(sql_eq, this.getApplicationContext());
            noteAdapter.setItems(dayNotes);
            if (dayNotes.size() > 0) findViewById(R.id.textview_listacalendar_noteVuoto).setVisibility(View.GONE);
            else findViewById(R.id.textview_listacalendar_noteVuoto).setVisibility(View.VISIBLE);
        } else {
            this.activities = FriendActivity.findByDate(sql_eq, this.getApplicationContext());
            activityAdapter.setItems(this.activities, 0);
            if (activities.size() > 0) findViewById(R.id.textview_listacalendar_attivitaVuoto).setVisibility(View.GONE);
            else findViewById(R.id.textview_listacalendar_attivitaVuoto).setVisibility(View.VISIBLE);

            gifts = Gift.findByDate(sql_eq, this.getApplicationContext());
            giftAdapter.setGifts(gifts);
            if (gifts.size() > 0) findViewById(R.id.textview_listacalendar_regaloVuoto).setVisibility(View.GONE);
            else findViewById(R.id.textview_listacalendar_regaloVuoto).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs after onCreate and again each time the screen returns from the editors the buttons
     * open, so counts, moods and lists are read from storage again. Passing selectedDate keeps the
     * selection. buildCalendar also resets displayDate to that date, so the monthly view returns
     * to the selected day's month.
     */
    protected void onResume() {
        super.onResume();
        buildCalendar(selectedDate);
        refreshCalendarView();
        refreshEntries();
    }


    /**
     * Sets up the screen in a fixed order: the mode from the extras, the visible containers, the
     * grid around today, then the adapters and buttons. The lists stay empty until onResume fills
     * them.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exp_activity_page_lista_attivita);

        new DatabaseHelper(this);

        ActionBar abh = getSupportActionBar();
        abh.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
        abh.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));
        // Html.fromHtml wraps the localized title in a white font tag, so the title is drawn white
        // on the green bar.
        abh.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.exp_eti_attivita) + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);

        // Without extras, isDiary keeps its false default and the screen stays in activity and
        // gift mode.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            isDiary = b.getBoolean("isDiario");
        }

        // Diary mode shows only the notes container and the new-note button. The other mode shows
        // the activity container and its two new-item buttons. buildCalendar applies the same flag
        // when it draws the cells.
        if (isDiary) {
            findViewById(R.id.layout_note_container).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_attivita_container).setVisibility(View.GONE);
            findViewById(R.id.button_listacalendar_newNote).setVisibility(View.VISIBLE);
            findViewById(R.id.button_listacalendar_newAttivita).setVisibility(View.GONE);
            findViewById(R.id.button_listacalendar_newRegalo).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_note_container).setVisibility(View.GONE);
            findViewById(R.id.layout_attivita_container).setVisibility(View.VISIBLE);
            findViewById(R.id.button_listacalendar_newNote).setVisibility(View.GONE);
            findViewById(R.id.button_listacalendar_newAttivita).setVisibility(View.VISIBLE);
            findViewById(R.id.button_listacalendar_newRegalo).setVisibility(View.VISIBLE);
        }
        // Passing null builds the grid around the current day and sets selectedDate to today at
        // midnight. The buttons below read that value when pressed.
        buildCalendar(null);
        refreshCalendarView();

        // Each list gets its own vertical LinearLayoutManager. All three adapters are created in
        // either mode, so refreshEntries can always reach the one it needs.
        RecyclerView attivitaRecyclerView = findViewById(R.id.recy_listacalendar_attivita);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setSmoothScrollbarEnabled(true);
        attivitaRecyclerView.setLayoutManager(layoutManager2);
        activityAdapter = new AttivitaAdapter(this);
        attivitaRecyclerView.setAdapter(activityAdapter);

        RecyclerView giftsRecyclerView = findViewById(R.id.recy_listacalendar_regalo);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);
        layoutManager3.setSmoothScrollbarEnabled(true);
        giftsRecyclerView.setLayoutManager(layoutManager3);
        giftAdapter = new GiftCardAdapter(this);
        giftsRecyclerView.setAdapter(giftAdapter);

        RecyclerView diaryRecyclerView = findViewById(R.id.recy_listacalendar_note);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        diaryRecyclerView.setLayoutManager(layoutManager);
        noteAdapter = new DiarioAdapter(this);
        diaryRecyclerView.setAdapter(noteAdapter);

        // The new-item buttons pass zero ids and selectedDate as a yyyy-MM-dd string to the
        // matching editor. The date is formatted at click time, so a day tapped later is the one
        // that gets sent.
        Button btnNewActivity = findViewById(R.id.button_listacalendar_newAttivita);
        btnNewActivity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle b2 = new Bundle();
                b2.putInt("idProfilo", 0);
                b2.putInt("idAttivita", 0);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String sql_eq = formatter.format(selectedDate);
                b2.putString("selectedDateString", sql_eq);
                Intent intent = new Intent(expPageListaAttivita.this, expPageAttivitaModifica.class);
                intent.putExtras(b2);
                startActivity(intent);
            }
        });

        // Works like the activity button, but uses the idRegalo key and opens the gift editor.
        Button btnNewGift = findViewById(R.id.button_listacalendar_newRegalo);
        btnNewGift.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle b3 = new Bundle();
                b3.putInt("idProfilo", 0);
                b3.putInt("idRegalo", 0);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String sql_eq = formatter.format(selectedDate);
                b3.putString("selectedDateString", sql_eq);
                Intent intent = new Intent(expPageListaAttivita.this, expPageRegaloModifica.class);
                intent.putExtras(b3);
                startActivity(intent);
            }
        });

        // Sends the diary editor only idDiario and the date; no profile id is included.
        Button btnNewNote = findViewById(R.id.button_listacalendar_newNote);
        btnNewNote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle b4 = new Bundle();
                b4.putInt("idDiario", 0);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String sql_eq = formatter.format(selectedDate);
                b4.putString("selectedDateString", sql_eq);
                Intent intent = new Intent(expPageListaAttivita.this, expPagePaginaModificaActivity.class);
                intent.putExtras(b4);
                startActivity(intent);
            }
        });

        // Closes the screen, just as the action bar's up arrow does in onOptionsItemSelected.
        Button btnExit = findViewById(R.id.button_listacalendar_esci);
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Mood drawables indexed by mood minus one, so mood 1 shows the first entry and mood 15 the
     * last. A new array is built on every call, and buildCalendar fetches it once for each diary
     * cell.
     */
    public static int[] getEmojiIconIds() {
        return new int[]{
                R.drawable.exp_emoji_01_small,
                R.drawable.exp_emoji_08_small,
                R.drawable.exp_emoji_20_small,
                R.drawable.exp_emoji_19_small,
                R.drawable.exp_emoji_25_small,
                R.drawable.exp_emoji_05_small,
                R.drawable.exp_emoji_17_small,
                R.drawable.exp_emoji_21_small,
                R.drawable.exp_emoji_09_small,
                R.drawable.exp_emoji_12_small,
                R.drawable.exp_emoji_06_small,
                R.drawable.exp_emoji_07_small,
                R.drawable.exp_emoji_11_small,
                R.drawable.exp_emoji_10_small,
                R.drawable.exp_emoji_24_small
        };
    }


    /**
     * Rebuilds the whole grid around d, or around today when d is null. It resets selectedDate and
     * displayDate to that day at midnight and loads the per-day totals and a range of diary moods.
     * It then fills all 42 cells with dates, counts and moods, draws them, and attaches the
     * day-click handler. Row 0 always holds the 1st of d's month, and each later row is anchored 7
     * days after the one before.
     */
    private void buildCalendar(Date d) {
        // reset the week header cells: only the day label stays visible
        int tmpRelLayoutId = 0;
        View tmpRelLayout;
        View weekHead = findViewById(R.id.incl_week_head);
        for (int day = 0; day < 7; day++) {
            tmpRelLayoutId = this.getResources().getIdentifier("incl_day_" + day, "id", this.getPackageName());
            int labelId = getResources().getIdentifier("textView_custocal_days_label", "id", this.getPackageName());
            int valueId = getResources().getIdentifier("textView_custocal_days_value", "id", this.getPackageName());
            int moreValueId = getResources().getIdentifier("textView_custocal_days_morevalue", "id", this.getPackageName());
            int layout1Id = getResources().getIdentifier("layout_custocal_icons", "id", this.getPackageName());
            int layout2Id = getResources().getIdentifier("layout_custocal_emoticons_l1", "id", this.getPackageName());
            int layout3Id = getResources().getIdentifier("layout_custocal_emoticons_l2", "id", this.getPackageName());

            // The header include holds seven day views with the same child ids as the grid cells.
            // Here only the weekday label is kept visible; refreshCalendarView sets its text.
            tmpRelLayout = weekHead.findViewById(tmpRelLayoutId);
            tmpRelLayout.findViewById(labelId).setVisibility(View.VISIBLE);
            tmpRelLayout.findViewById(valueId).setVisibility(View.GONE);
            tmpRelLayout.findViewById(moreValueId).setVisibility(View.GONE);
            tmpRelLayout.findViewById(layout1Id).setVisibility(View.GONE);
            tmpRelLayout.findViewById(layout2Id).setVisibility(View.GONE);
            tmpRelLayout.findViewById(layout3Id).setVisibility(View.GONE);
        }

        Calendar gc = Calendar.getInstance();
        if (d != null) gc.setTime(d);
        // Clearing the time fields lets equals() compare selectedDate with cell dates, which are
        // all derived from this same midnight calendar.
        gc.set(Calendar.HOUR_OF_DAY, 0);
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        selectedDate = gc.getTime();
        displayDate = gc.getTime();

        // Depends on the locale: 1 where weeks start on Sunday, 2 where they start on Monday. It
        // decides which weekday each column shows.
        int weekFirstDayOfWeek = gc.getFirstDayOfWeek();

        Calendar gc_tmp = Calendar.getInstance();
        gc_tmp.setTime(selectedDate);
        int lastDayOfMonth = 0;
        lastDayOfMonth = gc_tmp.getActualMaximum(Calendar.DAY_OF_MONTH);
        // getActualMaximum accounts for month length and leap years; February in a leap year gives
        // 29.
        gc_tmp.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
        // Week of month of the month's last day. It bounds how many rows count as part of this
        // month (a week of year would wrap to 1 at the end of December).
        int lastWeekOfMonth = gc_tmp.get(Calendar.WEEK_OF_MONTH);

        int dayOfMonthIndex = gc.get(Calendar.DAY_OF_MONTH);
        int monthSelectedDate = gc.get(Calendar.MONTH);
        // A zero or negative offset that moves gc back to the 1st of the month for the first row.
        // For the 15th it is -14.
        int dayProgression = -(dayOfMonthIndex - 1);
        // Every one of the 6 x 7 slots is filled by the loops below.
        cells = new DayCell[42];

        // get entry events
        activityCounts = FriendActivity.getCountsByDay(this);
        // Both total lists are fetched once per rebuild and then scanned for each cell. A new
        // activity or gift therefore shows its icon only after the next buildCalendar.
        giftCounts = Gift.countByDate(this);
        Calendar gTmp1 = Calendar.getInstance();
        Calendar gTmp2 = Calendar.getInstance();
        gTmp1.setTime(displayDate);
        gTmp2.setTime(displayDate);
        // Computes the lower bound of the diary query: the 20th of the previous month. For month 0
        // the year is rolled back and the month becomes 11.
        int year = gTmp1.get(Calendar.YEAR);
        int month = gTmp1.get(Calendar.MONTH);
        if (month > 0) month--;
        else {
            month = 11;
            year--;
        }
        gTmp2.set(Calendar.YEAR, year);
        gTmp2.set(Calendar.MONTH, month);
        gTmp2.set(Calendar.DAY_OF_MONTH, 20);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String lowerDate = formatter.format(gTmp2.getTime());
        gTmp2 = Calendar.getInstance();
        gTmp2.setTime(displayDate);
        // Reads from gTmp1 again, because gTmp1 still holds displayDate while the locals were
        // changed for the lower bound. The upper bound is the 10th of the next month.
        year = gTmp1.get(Calendar.YEAR);
        month = gTmp1.get(Calendar.MONTH);
        if (month < 11) month++;    // 11 instead of 12
        else {
            month = 0;
            year++;
        }
        gTmp2.set(Calendar.YEAR, year);
        gTmp2.set(Calendar.MONTH, month);
        gTmp2.set(Calendar.DAY_OF_MONTH, 10);
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        String higherDate = formatter.format(gTmp2.getTime());
        monthNotes = DiaryEntry.findByDateRange(lowerDate, higherDate, this);


        // Reset before counting the rows that fall inside the selected month; the counting rule is
        // in the comment above the month check.
        weekRowCount = 1;
        for (int week = 0; week < 6; week++) {
            tmpRelLayoutId = this.getResources().getIdentifier("incl_week_" + week, "id", this.getPackageName());
            tmpRelLayout = findViewById(tmpRelLayoutId);
            // The first pass moves by dayProgression to the 1st; later passes move by 7. The
            // anchors are therefore the 1st plus 0, 7, 14, 21, 28 and 35 days.
            gc.add(Calendar.DAY_OF_YEAR, dayProgression);

            // The anchor's weekday; every cell in this row is placed relative to it.
            int dayOfWeek = gc.get(Calendar.DAY_OF_WEEK);

            int month2 = gc.get(Calendar.MONTH);
            int currentWeek = gc.get(Calendar.WEEK_OF_MONTH);
            // Weeks of month never reach 52, so this former year-boundary case no longer applies.
            if (currentWeek == 52) {
                if (lastWeekOfMonth < currentWeek) {
                    currentWeek = 0;
                }
            }
            // The visible row count starts at 1 and grows for each anchor inside the selected
            // month whose week of month is before the week of the month's last day. Monthly view
            // hides rows at or beyond this count.
            if (month2 == monthSelectedDate) {
                // Example with Sunday-first weeks: a 31-day month that starts on a Friday ends on
                // a Sunday in week of month 6. The anchors on the 1st, 8th, 15th, 22nd and 29th
                // fall in weeks 1 to 5, so the count grows from 1 to 6.
                if (lastWeekOfMonth > currentWeek) weekRowCount++;
            }

            for (int day = 0; day < 7; day++) {
                cells[week * 7 + day] = new DayCell();
                // Wraps column weekdays into the range 1 to 7. With Monday first (2), column 6
                // gives 8, which wraps to 1, Sunday.
                if (weekFirstDayOfWeek + day <= 7) {
                    cells[week * 7 + day].dayOfWeek = weekFirstDayOfWeek + day;
                } else {
                    cells[week * 7 + day].dayOfWeek = weekFirstDayOfWeek + day - 7;
                }
                // Ids are looked up by name. The column container is found inside the row view,
                // and the inner views are found inside that container.
                cells[week * 7 + day].containerViewId = this.getResources().getIdentifier("incl_day_" + day, "id", this.getPackageName());
                cells[week * 7 + day].labelViewId = this.getResources().getIdentifier("textView_custocal_days_label", "id", this.getPackageName());
                cells[week * 7 + day].valueViewId = this.getResources().getIdentifier("textView_custocal_days_value", "id", this.getPackageName());
                cells[week * 7 + day].moreValueViewId = this.getResources().getIdentifier("textView_custocal_days_morevalue", "id", this.getPackageName());
                cells[week * 7 + day].giftIconViewId = this.getResources().getIdentifier("imageView_custocal_regalo", "id", this.getPackageName());
                cells[week * 7 + day].activityIconViewId = this.getResources().getIdentifier("imageView_custocal_attivita", "id", this.getPackageName());
                cells[week * 7 + day].emoticon1ViewId = this.getResources().getIdentifier("imageView_cardsub_emo11", "id", this.getPackageName());
                cells[week * 7 + day].emoticon2ViewId = this.getResources().getIdentifier("imageView_cardsub_emo12", "id", this.getPackageName());
                cells[week * 7 + day].emoticon3ViewId = this.getResources().getIdentifier("imageView_cardsub_emo21", "id", this.getPackageName());
                cells[week * 7 + day].emoticon4ViewId = this.getResources().getIdentifier("imageView_cardsub_emo22", "id", this.getPackageName());
                cells[week * 7 + day].iconsLayoutViewId = this.getResources().getIdentifier("layout_custocal_icons", "id", this.getPackageName());
                cells[week * 7 + day].emoticonsLayout1ViewId = this.getResources().getIdentifier("layout_custocal_emoticons_l1", "id", this.getPackageName());
                cells[week * 7 + day].emoticonsLayout2ViewId = this.getResources().getIdentifier("layout_custocal_emoticons_l2", "id", this.getPackageName());

                View tmpRelLayout_DaysLayout = tmpRelLayout.findViewById(cells[week * 7 + day].containerViewId);
                // The column on the anchor's weekday takes the anchor date itself; the other
                // columns are offset from it.
                if (cells[week * 7 + day].dayOfWeek == dayOfWeek) {
                    cells[week * 7 + day].date = gc.getTime();
                } else {
                    // A positive difference steps backward and a negative one steps forward. With
                    // Sunday-first weeks, a Wednesday (4) anchor gives the Saturday (7) column -3,
                    // which means 3 days forward.
                    int difference = dayOfWeek - cells[week * 7 + day].dayOfWeek;
                    Calendar gc2 = Calendar.getInstance();
                    gc2.setTime(gc.getTime());
                    // When the week does not start on Sunday, an anchor on a weekday before the
                    // first one sits at the end of the row, not the start, so the backward step
                    // grows by 7. Example: a Sunday anchor with a Monday column gives -1 + 7 = 6
                    // days back.
                    if (weekFirstDayOfWeek > 1 && dayOfWeek < weekFirstDayOfWeek) difference = difference + 7;
                    gc2.add(Calendar.DAY_OF_YEAR, -difference);
                    // Weekdays before the first one (Sunday in a Monday-first row, Sunday to
                    // Friday in a Saturday-first row) sit at the end of the row, so they are moved
                    // a week forward after the backward step.
                    if (weekFirstDayOfWeek > 1 && cells[week * 7 + day].dayOfWeek < weekFirstDayOfWeek) {
                        gc2.add(Calendar.DAY_OF_YEAR, 7);    // first day of week day
                    }
                    cells[week * 7 + day].date = gc2.getTime();
                }

                // Dates in the grid are all different, so at most one cell matches selectedDate,
                // and its row is recorded. Every other cell gets the stroke background, which
                // clears an earlier highlight.
                if (selectedDate.equals(cells[week * 7 + day].date)) {
                    tmpRelLayout_DaysLayout.setBackgroundResource(R.drawable.rectangle);
                    selectedWeekRow = week;
                } else tmpRelLayout_DaysLayout.setBackgroundResource(R.drawable.rectangle_stroke);

                // A linear scan for this cell's activity total. The first match wins, and a total
                // of 0 leaves the icon hidden.
                int tmpCount = 0;
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                String sql_tmp = formatter.format(cells[week * 7 + day].date);
                for (int i = 0; i < activityCounts.size(); i++) {
                    if (sql_tmp.equals(activityCounts.get(i).day)) {
                        tmpCount = activityCounts.get(i).count;
                        break;
                    }
                }
                cells[week * 7 + day].activityCount = tmpCount;

                tmpCount = 0;
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                sql_tmp = formatter.format(cells[week * 7 + day].date);
                for (int i = 0; i < giftCounts.size(); i++) {
                    if (sql_tmp.equals(giftCounts.get(i).date)) {
                        tmpCount = giftCounts.get(i).count;
                        break;
                    }
                }
                cells[week * 7 + day].giftCount = tmpCount;

                // Up to four notes for this day fill the mood slots in monthNotes order; any later
                // notes are ignored. A mood of 0 leaves its slot hidden below.
                int entryCount = 0;
                for (int i = 0; i < monthNotes.size(); i++) {
                    if (sql_tmp.equals(monthNotes.get(i).dateString)) {
                        if (entryCount < 4) {
                            entryCount++;
                            if (entryCount == 1) cells[week * 7 + day].emoticon1Index = monthNotes.get(i).mood;
                            if (entryCount == 2) cells[week * 7 + day].emoticon2Index = monthNotes.get(i).mood;
                            if (entryCount == 3) cells[week * 7 + day].emoticon3Index = monthNotes.get(i).mood;
                            if (entryCount == 4) cells[week * 7 + day].emoticon4Index = monthNotes.get(i).mood;
                        }
                    }
                }

                // DateFormat follows the device locale: a short weekday name, a two-digit day and
                // a short month name.
                String labelValue = (String) DateFormat.format("EEE", cells[week * 7 + day].date);
                String dateValue = (String) DateFormat.format("dd", cells[week * 7 + day].date);
                String monthValue = (String) DateFormat.format("MMM", cells[week * 7 + day].date);

                tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].labelViewId).setVisibility(View.VISIBLE);
                tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].valueViewId).setVisibility(View.VISIBLE);
                tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].moreValueViewId).setVisibility(View.VISIBLE);

                // The icons start INVISIBLE, so they keep their layout space, and are shown only
                // for nonzero totals.
                tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].giftIconViewId).setVisibility(View.INVISIBLE);
                tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].activityIconViewId).setVisibility(View.INVISIBLE);

                tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon1ViewId).setVisibility(View.GONE);
                tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon2ViewId).setVisibility(View.GONE);
                tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon3ViewId).setVisibility(View.GONE);
                tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon4ViewId).setVisibility(View.GONE);

                ((TextView) tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].labelViewId)).setText(labelValue);
                ((TextView) tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].valueViewId)).setText(dateValue);
                ((TextView) tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].moreValueViewId)).setText(monthValue);
                // Activity mode shows the icons layout and hides both mood rows; diary mode does
                // the reverse.
                if (!isDiary) {
                    tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].iconsLayoutViewId).setVisibility(View.VISIBLE);
                    tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticonsLayout1ViewId).setVisibility(View.GONE);
                    tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticonsLayout2ViewId).setVisibility(View.GONE);
                    if (cells[week * 7 + day].activityCount > 0) tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].activityIconViewId).setVisibility(View.VISIBLE);
                    if (cells[week * 7 + day].giftCount > 0) tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].giftIconViewId).setVisibility(View.VISIBLE);
                } else {
                    // The first mood row is always shown, with its first slot INVISIBLE as a
                    // placeholder when there is no mood. The second row appears only when a third
                    // mood exists, and its fourth slot stays INVISIBLE until a fourth mood is set.
                    int[] emoticonsIds = expPageListaAttivita.getEmojiIconIds();
                    tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].iconsLayoutViewId).setVisibility(View.GONE);
                    tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticonsLayout1ViewId).setVisibility(View.VISIBLE);
                    tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon1ViewId).setVisibility(View.INVISIBLE);
                    tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticonsLayout2ViewId).setVisibility(View.GONE);
                    // Mood n shows emoticonsIds[n - 1], so mood 3 uses the third drawable.
                    if (cells[week * 7 + day].emoticon1Index >= 1) {
                        tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon1ViewId).setVisibility(View.VISIBLE);
                        ((ImageView) tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon1ViewId)).setImageDrawable(getResources().getDrawable(emoticonsIds[cells[week * 7 + day].emoticon1Index - 1]));

                    }
                    if (cells[week * 7 + day].emoticon2Index >= 1) {
                        tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon2ViewId).setVisibility(View.VISIBLE);
                        ((ImageView) tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon2ViewId)).setImageDrawable(getResources().getDrawable(emoticonsIds[cells[week * 7 + day].emoticon2Index - 1]));
                    }
                    if (cells[week * 7 + day].emoticon3Index >= 1) {
                        tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon3ViewId).setVisibility(View.VISIBLE);
                        tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon4ViewId).setVisibility(View.INVISIBLE);
                        tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticonsLayout2ViewId).setVisibility(View.VISIBLE);
                        ((ImageView) tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon3ViewId)).setImageDrawable(getResources().getDrawable(emoticonsIds[cells[week * 7 + day].emoticon3Index - 1]));
                    }
                    if (cells[week * 7 + day].emoticon4Index >= 1) {
                        tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon4ViewId).setVisibility(View.VISIBLE);
                        ((ImageView) tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].emoticon4ViewId)).setImageDrawable(getResources().getDrawable(emoticonsIds[cells[week * 7 + day].emoticon4Index - 1]));
                    }
                }

                // The tag carries the cell's date, so the shared click handler can find the cell
                // without needing a captured index.
                tmpRelLayout_DaysLayout.setTag(cells[week * 7 + day].date);
                // Clears the highlight on all 42 cells, makes the cell with the tapped date the
                // selection, reloads the lists, and then highlights the tapped view. It changes no
                // row visibility. It does update selectedWeekRow, so switching to weekly view
                // afterwards shows the tapped day's row.
                tmpRelLayout_DaysLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Date d = (Date) v.getTag();
                        for (int i = 0; i < 6; i++) {
                            int tmpColId = getResources().getIdentifier("incl_week_" + i, "id", getPackageName());
                            View tmpColView = findViewById(tmpColId);
                            for (int j = 0; j < 7; j++) {
                                tmpColView.findViewById(cells[i * 7 + j].containerViewId).setBackgroundResource(R.drawable.rectangle_stroke);
                                if (cells[i * 7 + j].date.equals(d) == true) {
                                    selectedDate = cells[i * 7 + j].date;
                                    selectedWeekRow = i;
                                    selectedColumn = j;
                                    refreshEntries();
                                }
                            }
                        }
                        v.setBackgroundResource(R.drawable.rectangle);
                    }
                });
            }

            // After the first row every step is 7 days. A first-row offset of 0, when d is the
            // 1st, also becomes 7.
            if (dayProgression < 7) dayProgression = 7;
        }
    }

    /**
     * Redraws the header labels, the title and the row visibility from the state left by
     * buildCalendar or the actions, without reloading any data. It reads cells, so buildCalendar
     * must have run first.
     */
    public void refreshCalendarView() {
        TextView label = findViewById(R.id.labelCalendarWeekOrMonth);
        String label_name = (String) DateFormat.format("MMMM", displayDate);

        Calendar gc = Calendar.getInstance();
        gc.setTime(displayDate);
        int displayYear = gc.get(Calendar.YEAR);
        gc = Calendar.getInstance();
        gc.setTime(selectedDate);
        // WEEK_OF_YEAR is paired with getWeekYear rather than YEAR, so a late-December day that
        // falls in week 1 is labeled with the following year.
        int weekOfYear = gc.get(Calendar.WEEK_OF_YEAR);
        int weekYear = gc.getWeekYear();
        int tmpRelLayoutId = 0;
        View tmpRelLayout;

        // set week header
        tmpRelLayout = findViewById(R.id.incl_week_head);
        tmpRelLayout.setVisibility(View.VISIBLE);
        for (int day = 0; day < 7; day++) {
            String daysString = "incl_day_" + day;
            tmpRelLayoutId = this.getResources().getIdentifier(daysString, "id", this.getPackageName());
            tmpRelLayout = findViewById(R.id.incl_week_head);
            tmpRelLayout = tmpRelLayout.findViewById(tmpRelLayoutId);

            int tmpViewId = getResources().getIdentifier("textView_custocal_days_label", "id", this.getPackageName());
            int tmpViewId2 = getResources().getIdentifier("textView_custocal_days_value", "id", this.getPackageName());
            int tmpViewId3 = getResources().getIdentifier("textView_custocal_days_morevalue", "id", this.getPackageName());
            tmpRelLayout.findViewById(tmpViewId).setVisibility(View.VISIBLE);

            // Header names come from the first grid row, so they follow the locale's first day of
            // the week.
            String label_nameDay = (String) DateFormat.format("EEE", cells[day].date);

            ((TextView) tmpRelLayout.findViewById(tmpViewId)).setText(label_nameDay);
            tmpRelLayout.findViewById(tmpViewId2).setVisibility(View.GONE);
            tmpRelLayout.findViewById(tmpViewId3).setVisibility(View.GONE);
        }

        // Monthly view shows rows below weekRowCount and hides each cell's weekday label, since
        // the header already gives it.
        if (viewMode == 1) {
            label.setText(label_name + " (" + displayYear + ")");

            for (int week = 0; week < 6; week++) {
                tmpRelLayoutId = this.getResources().getIdentifier("incl_week_" + week, "id", this.getPackageName());
                tmpRelLayout = findViewById(tmpRelLayoutId);
                if (week < weekRowCount) tmpRelLayout.setVisibility(View.VISIBLE);
                else tmpRelLayout.setVisibility(View.GONE);
                for (int day = 0; day < 7; day++) {
                    View tmpRelLayout_DaysLayout = tmpRelLayout.findViewById(cells[week * 7 + day].containerViewId);
                    tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].labelViewId).setVisibility(View.GONE);
                    tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].valueViewId).setVisibility(View.VISIBLE);
                    tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].moreValueViewId).setVisibility(View.VISIBLE);
                }
            }
        } else {
            label.setText("Week " + (weekOfYear) + " (" + weekYear + ")");

            // Weekly view keeps only selectedWeekRow visible. The highlight is redrawn here
            // because the previous and next actions can move selectedDate within the grid without
            // a rebuild.
            for (int week = 0; week < 6; week++) {
                tmpRelLayoutId = this.getResources().getIdentifier("incl_week_" + week, "id", this.getPackageName());
                tmpRelLayout = findViewById(tmpRelLayoutId);
                if (week != selectedWeekRow) {
                    tmpRelLayout.setVisibility(View.GONE);
                } else tmpRelLayout.setVisibility(View.VISIBLE);
                for (int day = 0; day < 7; day++) {
                    View tmpRelLayout_DaysLayout = tmpRelLayout.findViewById(cells[week * 7 + day].containerViewId);
                    if (selectedDate.equals(cells[week * 7 + day].date)) tmpRelLayout_DaysLayout.setBackgroundResource(R.drawable.rectangle);
                    else tmpRelLayout_DaysLayout.setBackgroundResource(R.drawable.rectangle_stroke);
                    tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].labelViewId).setVisibility(View.GONE);
                    tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].valueViewId).setVisibility(View.VISIBLE);
                    tmpRelLayout_DaysLayout.findViewById(cells[week * 7 + day].moreValueViewId).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Weekly mode moves selectedDate back 7 days. Rows are consecutive weeks, so when a row above
     * exists it only decrements selectedWeekRow; otherwise it rebuilds the grid around the new
     * date. Monthly mode moves back one month and always rebuilds. Calendar clamps the day, so the
     * 31st becomes the last day of a shorter month.
     */
    public void previousAction(View view)
    {
        Calendar gc_tmp = Calendar.getInstance();
        gc_tmp.setTime(selectedDate);
        if (viewMode == 2) {
            gc_tmp.add(Calendar.DAY_OF_YEAR, -7);
            selectedDate = gc_tmp.getTime();
            if (selectedWeekRow > 0) selectedWeekRow--;
            else buildCalendar(selectedDate);
        } else if (viewMode == 1) {
            gc_tmp.add(Calendar.MONTH, -1);
            selectedDate = gc_tmp.getTime();
            buildCalendar(selectedDate);
        } else return;

        // These run after either branch; an unknown viewMode has already returned.
        refreshCalendarView();
        refreshEntries();
    }

    /**
     * Mirror of previousAction. Weekly mode steps within the grid only up to row weekRowCount - 1
     * and rebuilds around the new date after that. Monthly mode moves forward one month, with the
     * same day clamping.
     */
    public void nextAction(View view)
    {
        Calendar gc_tmp = Calendar.getInstance();
        gc_tmp.setTime(selectedDate);
        if (viewMode == 2) {
            gc_tmp.add(Calendar.DAY_OF_YEAR, 7);
            selectedDate = gc_tmp.getTime();
            if (selectedWeekRow < weekRowCount-1) selectedWeekRow++;
            else buildCalendar(selectedDate);
        } else if (viewMode == 1) {
            gc_tmp.add(Calendar.MONTH, 1);
            selectedDate = gc_tmp.getTime();
            buildCalendar(selectedDate);
        } else return;

        refreshCalendarView();
        refreshEntries();
    }

    /**
     * Flips between monthly and weekly views, and the button text then names the other mode. Only
     * refreshCalendarView runs, because the grid and the selection are shared by both views.
     */
    public void modeViewAction(View view) {
        Button btn = findViewById(R.id.bttnCalendarModeView);
        if (viewMode == 1) {
            viewMode = 2;
            btn.setText(getString(R.string.exp_CalendarMonthly));
        } else {
            viewMode = 1;
            btn.setText(getString(R.string.exp_CalendarWeekly));
        }
        refreshCalendarView();
    }

    /**
     * The action bar's up arrow closes this screen; every other item goes to the superclass.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
