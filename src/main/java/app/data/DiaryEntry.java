/*
 * Represents rows of the diary table TB_Exp_Diario and reads them back by id, by exact date
 * string, by a date-string range, or as the latest entries up to a date string; it also gives a
 * row count and the newest insert time. Each static finder opens its own readable database through
 * DatabaseHelper, runs one query, copies each row into a DiaryEntry with the same column-to-field
 * mapping, and closes the database in a finally block. Date filters compare the stored text column
 * stringa_data_diario, while date holds the numeric data_diario value. On failure the stack trace
 * is printed and the method returns an empty or partial list, or zero for the counters.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class DiaryEntry {

    public int id;
    /**
     * Boxed, so it can hold null when set through the constructor or update. The finders below
     * always supply a number, because Cursor.getInt returns 0 for a NULL column.
     */
    public Integer mood;
    /**
     * Numeric date read from data_diario. dateString holds the separate text column that every
     * date filter in this class uses.
     */
    public Long date;
    public String dateString;
    public String title;
    public String notes;


    public DiaryEntry(int id, Integer mood, Long date, String dateString, String title, String notes) {
        this.id = id;
        this.mood = mood;
        this.date = date;
        this.dateString = dateString;
        this.title = title;
        this.notes = notes;
    }



    /**
     * Replaces every field except id in memory only; nothing is written to the database here.
     */
    public void update(Integer mood, Long date, String dateString, String title, String notes) {
        this.mood = mood;
        this.date = date;
        this.dateString = dateString;
        this.title = title;
        this.notes = notes;
    }

    /** get entry using entityId.
     * @param entityId the id of the entry
     * @param c the context
     */
    public static ArrayList<DiaryEntry> findById(int entityId, Context c) {

        // Filled in cursor order and returned even when the query throws.
        ArrayList<DiaryEntry> items = new ArrayList<>();

        DatabaseHelper db = new DatabaseHelper(c);
        SQLiteDatabase database = db.getReadableDatabase();

        try {
            // entityId is concatenated into the SQL as a number. The result has one element per
            // matching row and is empty when no row has that id.
            String query = " SELECT * " +
                    " FROM " + "TB_Exp_Diario" +
                    " WHERE " + "id" + " = " + entityId;
            // Each query's text is logged at error level under a fixed tag before it runs.
            Log.e("DATABASEBOT_LOG", query);

            Cursor cursor = database.rawQuery(query, null);

            // An empty cursor makes moveToFirst false and leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    // getInt returns 0 when tipo_umore is NULL, so such a row gets mood 0 rather
                    // than null.
                    Integer tipo_umore = cursor.getInt(cursor.getColumnIndex("tipo_umore"));
                    Long data_diario = cursor.getLong(cursor.getColumnIndex("data_diario"));
                    String stringa_data_diario = cursor.getString(cursor.getColumnIndex("stringa_data_diario"));
                    String titolo_diario = cursor.getString(cursor.getColumnIndex("titolo_diario"));
                    String note_diario = cursor.getString(cursor.getColumnIndex("note_diario"));
                    items.add(new DiaryEntry(id, tipo_umore, data_diario, stringa_data_diario, titolo_diario, note_diario));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close(); // Closing database connection
        }
        return items;
    }

    /** get entries up to given date.
     * @param endStringDate date in string format
     * @param limit maximum number of entries
     * @param c the context
     */
    public static ArrayList<DiaryEntry> findRecentBefore(String endStringDate, int limit, Context c) {

        ArrayList<DiaryEntry> items = new ArrayList<>();

        DatabaseHelper db = new DatabaseHelper(c);
        SQLiteDatabase database = db.getReadableDatabase();

        try {
            // The filter compares text, so an entry passes when its date string sorts at or before
            // endStringDate character by character. That matches time order only when every stored
            // string uses the same fixed-width layout, with the most significant part first. Rows
            // come highest id first, not sorted by date, and limit caps how many return: 0 gives
            // none, and in SQLite a negative limit means no upper bound.
            String query = " SELECT * " +
                    " FROM " + "TB_Exp_Diario" +
                    " WHERE " + "stringa_data_diario" + " <= ?" +
                    " ORDER BY " + "ID" +
                    " DESC LIMIT "+limit;
            Log.e("DATABASEBOT_LOG", query);

            // endStringDate fills the single ? and is compared as a text value.
            Cursor cursor = database.rawQuery(query, new String[] { endStringDate });

            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    Integer tipo_umore = cursor.getInt(cursor.getColumnIndex("tipo_umore"));
                    Long data_diario = cursor.getLong(cursor.getColumnIndex("data_diario"));
                    String stringa_data_diario = cursor.getString(cursor.getColumnIndex("stringa_data_diario"));
                    String titolo_diario = cursor.getString(cursor.getColumnIndex("titolo_diario"));
                    String note_diario = cursor.getString(cursor.getColumnIndex("note_diario"));
                    items.add(new DiaryEntry(id, tipo_umore, data_diario, stringa_data_diario, titolo_diario, note_diario));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close(); // Closing database connection
        }
        return items;
    }

    /** get entries for given date.
     * @param endStringDate date in string format
     * @param c the context
     */
    public static ArrayList<DiaryEntry> findByDate(String endStringDate, Context c) {

        ArrayList<DiaryEntry> items = new ArrayList<>();

        DatabaseHelper db = new DatabaseHelper(c);
        SQLiteDatabase database = db.getReadableDatabase();

        try {
            // The whole date string must match exactly, unlike the 10-character prefix match in
            // FriendActivity.findByDate.
            String query = " SELECT * " +
                    " FROM " + "TB_Exp_Diario" +
                    " WHERE " + "stringa_data_diario" + " = ?" +
                    " ORDER BY " + "ID" +
                    " DESC";
            Log.e("DATABASEBOT_LOG", query);

            // Rows sharing the same date string come back highest id first.
            Cursor cursor = database.rawQuery(query, new String[] { endStringDate });

            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    Integer tipo_umore = cursor.getInt(cursor.getColumnIndex("tipo_umore"));
                    Long data_diario = cursor.getLong(cursor.getColumnIndex("data_diario"));
                    String stringa_data_diario = cursor.getString(cursor.getColumnIndex("stringa_data_diario"));
                    String titolo_diario = cursor.getString(cursor.getColumnIndex("titolo_diario"));
                    String note_diario = cursor.getString(cursor.getColumnIndex("note_diario"));
                    items.add(new DiaryEntry(id, tipo_umore, data_diario, stringa_data_diario, titolo_diario, note_diario));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close(); // Closing database connection
        }
        return items;
    }

    /** get entries in given date range.
     * @param startStringDate date in string format
     * @param endStringDate date in string format
     * @param c the context
     */
    public static ArrayList<DiaryEntry> findByDateRange(String startStringDate, String endStringDate, Context c) {

        ArrayList<DiaryEntry> items = new ArrayList<>();

        DatabaseHelper db = new DatabaseHelper(c);
        SQLiteDatabase database = db.getReadableDatabase();

        try {
            // Both ends are inclusive text comparisons, so an entry whose date string equals
            // startStringDate or endStringDate is included. If startStringDate sorts after
            // endStringDate, no row can match and the list is empty.
            String query = " SELECT * " +
                    " FROM " + "TB_Exp_Diario" +
                    " WHERE " + "stringa_data_diario" + " >= ?" +
                    " AND " + "stringa_data_diario" + " <= ?" +
                    " ORDER BY " + "ID" +
                    " DESC";
            Log.e("DATABASEBOT_LOG", query);

            // Bind order matters: the first value fills the >= placeholder and the second fills
            // the <= one.
            Cursor cursor = database.rawQuery(query, new String[] { startStringDate, endStringDate });

            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    Integer tipo_umore = cursor.getInt(cursor.getColumnIndex("tipo_umore"));
                    Long data_diario = cursor.getLong(cursor.getColumnIndex("data_diario"));
                    String stringa_data_diario = cursor.getString(cursor.getColumnIndex("stringa_data_diario"));
                    String titolo_diario = cursor.getString(cursor.getColumnIndex("titolo_diario"));
                    String note_diario = cursor.getString(cursor.getColumnIndex("note_diario"));
                    items.add(new DiaryEntry(id, tipo_umore, data_diario, stringa_data_diario, titolo_diario, note_diario));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close(); // Closing database connection
        }
        return items;
    }

    /** count all entries.
     * @param c the context
     */
    public static int countAll(Context c) {
        int rowCount = 0;
        DatabaseHelper db = new DatabaseHelper(c);
        SQLiteDatabase database = db.getReadableDatabase();


        try {
            // COUNT(*) always yields exactly one row, even for an empty table, so the loop body
            // runs once and rowCount ends as the count. It stays 0 only if the query fails.
            String query = " SELECT COUNT(*)" +
                    " FROM " + "TB_Exp_Diario";
            Log.e("DATABASEBOT_LOG", query);

            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    rowCount = cursor.getInt(0);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close(); // Closing database connection
        }
        return rowCount;
    }

    /** get last time an entry was inserted.
     * @param c the context
     */
    public static long getLastInsertTime(Context c) {
        long lastInsertValue=0;
        DatabaseHelper db = new DatabaseHelper(c);
        SQLiteDatabase database = db.getReadableDatabase();
        try {
            // MAX over an empty table yields one row holding NULL, and getLong reads NULL as 0.
            // The method therefore returns 0 both for an empty table and on failure.
            String query= " SELECT MAX(data_insert) FROM "+"TB_Exp_Diario";
            Log.e("DATABASEBOT_LOG", query);

            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                lastInsertValue = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close(); // Closing database connection
        }
        return lastInsertValue;
    }


}
