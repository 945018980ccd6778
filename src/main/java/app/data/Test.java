/*
 * Reads test records from TB_Dati_Test and maps each row into a Test object holding its date,
 * type, titles, outcome text, two profile ids and score. Each static reader opens its own readable
 * database through a fresh DatabaseHelper, logs the SQL, walks the cursor, and closes the database
 * in finally. Profile filters match a test when the id appears in either id_profilo1 or
 * id_profilo2, so one test can belong to two profiles. Exceptions are swallowed, and each reader
 * returns 0 or the list built so far.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Plain data holder for one TB_Dati_Test row; date and dateText both come from text columns (data,
 * stringadata), and score comes from punteggio.
 */
public class Test
{
    public int testId;
    public String date;
    public String dateText;
    public String type;
    public String title;
    public String outcomeTitle;
    public String outcomeDescription;
    /**
     * profile1Id and profile2Id hold the two profile ids stored on the row; the filters below
     * check both columns.
     */
    public int profile1Id;
    public int profile2Id;
    /**
     * Read with getInt from punteggio; getMaxScoreForProfile and the type query rank tests by this
     * value.
     */
    public int score;


    public Test(int testId, String date, String dateText, String type, String title, String outcomeTitle, String outcomeDescription, int profile1Id, int profile2Id, int score) {
        this.testId = testId;
        this.date = date;
        this.dateText = dateText;
        this.type = type;
        this.title = title;
        this.outcomeTitle = outcomeTitle;
        this.outcomeDescription = outcomeDescription;
        this.profile1Id = profile1Id;
        this.profile2Id = profile2Id;
        this.score = score;
    }

    /**
     * Returns every test ordered by the data column descending, so the largest stored data value
     * comes first; an empty table or a failed query gives an empty list.
     */
    public static ArrayList<Test> getAllTests(Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ArrayList<Test> lista = new ArrayList<Test>();

        try {
            String query = " SELECT * " +
                    " FROM TB_Dati_Test ORDER BY data DESC";
            Log.e("DATABASEBOT_LOG", query);


            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()){
                do{
                    int testId = cursor.getInt(cursor.getColumnIndex("id"));
                    String date = cursor.getString(cursor.getColumnIndex("data"));
                    String dateText = cursor.getString(cursor.getColumnIndex("stringadata"));
                    String type = cursor.getString(cursor.getColumnIndex("tipo"));
                    String title = cursor.getString(cursor.getColumnIndex("titolo"));
                    String outcomeTitle = cursor.getString(cursor.getColumnIndex("titolo_esito"));
                    String outcomeDescription = cursor.getString(cursor.getColumnIndex("descrizione_esito"));
                    int profile1Id= cursor.getInt(cursor.getColumnIndex("id_profilo1"));
                    int profile2Id= cursor.getInt(cursor.getColumnIndex("id_profilo2"));
                    int score = cursor.getInt(cursor.getColumnIndex("punteggio"));

                    Test test = new Test(testId, date, dateText, type, title, outcomeTitle, outcomeDescription,profile1Id,profile2Id,score);
                    lista.add(test);

                }while(cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception je) {
            // Only the message is read, so a failure while walking the cursor returns the tests
            // already added instead of propagating.
            je.getMessage();
        }
        finally {
            db.close();
        }

        return lista;
    }

    /**
     * Counts all rows in TB_Dati_Test; COUNT(*) returns one row even when the table is empty, so
     * the loop runs once and the result is 0 there.
     */
    public static int countTests(Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int count = 0;

        try {
            String query = " SELECT COUNT(*) " +
                    " FROM TB_Dati_Test";
            Log.e("DATABASEBOT_LOG", query);

            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()){
                do{
                    count = cursor.getInt(0);
                }while(cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception je) {
            je.printStackTrace();
        }
        finally {
            db.close();
        }

        return count;
    }

    /**
     * Counts tests where the profile appears in either slot; a test listing the same id in both
     * slots is still one row, so it counts once.
     */
    public static int countTestsForProfile(int profileId,Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int count = 0;

        try {
            String query = " SELECT COUNT(*) " +
                    " FROM TB_Dati_Test WHERE id_profilo1=" + String.valueOf(profileId) + " OR id_profilo2= " + String.valueOf(profileId);
            Log.e("DATABASEBOT_LOG", query);

            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()){
                do{
                    count = cursor.getInt(0);
                }while(cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception je) {
            je.printStackTrace();
        }
        finally {
            db.close();
        }

        return count;
    }

    /**
     * Returns the highest punteggio among the profile's tests, for example 85 when its tests
     * scored 40 and 85; score stays 0 if the query throws.
     */
    public static int getMaxScoreForProfile(int profileId,Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int score = 0;

        try {
            String query = " SELECT MAX(punteggio) " +
                    " FROM TB_Dati_Test WHERE id_profilo1=" + String.valueOf(profileId) + " OR id_profilo2= " + String.valueOf(profileId);
            Log.e("DATABASEBOT_LOG", query);

            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()){
                do{
                    score = cursor.getInt(0);
                }while(cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception je) {
            je.printStackTrace();
        }
        finally {
            db.close();
        }

        return score;
    }

    /**
     * Lists the profile's tests from either slot with no ORDER BY, so row order is left to SQLite;
     * getTestsForProfileByType sorts by score instead.
     */
    public static ArrayList<Test> getTestsForProfile(int profileId,Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ArrayList<Test> lista = new ArrayList<Test>();

        try {
            String query = " SELECT * " +
                    " FROM TB_Dati_Test WHERE id_profilo1=" + String.valueOf(profileId) + " OR id_profilo2= " + String.valueOf(profileId);
            Log.e("DATABASEBOT_LOG", query);


            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()){
                do{
                    int testId = cursor.getInt(cursor.getColumnIndex("id"));
                    String date = cursor.getString(cursor.getColumnIndex("data"));
                    String dateText = cursor.getString(cursor.getColumnIndex("stringadata"));
                    String type = cursor.getString(cursor.getColumnIndex("tipo"));
                    String title = cursor.getString(cursor.getColumnIndex("titolo"));
                    String outcomeTitle = cursor.getString(cursor.getColumnIndex("titolo_esito"));
                    String outcomeDescription = cursor.getString(cursor.getColumnIndex("descrizione_esito"));
                    int profile1Id= cursor.getInt(cursor.getColumnIndex("id_profilo1"));
                    int profile2Id= cursor.getInt(cursor.getColumnIndex("id_profilo2"));
                    int score = cursor.getInt(cursor.getColumnIndex("punteggio"));

                    Test test = new Test(testId, date, dateText, type, title, outcomeTitle, outcomeDescription,profile1Id,profile2Id,score);
                    lista.add(test);

                }while(cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception je) {
            je.getMessage();
        }
        finally {
            db.close();
        }

        return lista;
    }

    /**
     * Filters the profile's tests to one type and sorts them by score, highest first, so index 0
     * holds the best score of that type.
     */
    public static ArrayList<Test> getTestsForProfileByType(int profileId, String type, Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ArrayList<Test> lista = new ArrayList<Test>();

        try {
            String query = " SELECT * " +
                    " FROM TB_Dati_Test WHERE (id_profilo1=" + String.valueOf(profileId) + " OR id_profilo2= " + String.valueOf(profileId) + ") AND tipo=?  ORDER BY punteggio DESC ";
            Log.e("DATABASEBOT_LOG", query);


            // type is bound as a parameter while profileId is concatenated, so the text of type
            // never becomes part of the SQL.
            Cursor cursor = db.rawQuery(query, new String[]{ type });
            if (cursor.moveToFirst()){
                do{
                    int testId = cursor.getInt(cursor.getColumnIndex("id"));
                    String date = cursor.getString(cursor.getColumnIndex("data"));
                    String dateText = cursor.getString(cursor.getColumnIndex("stringadata"));
                    // testType is read back from the row and equals the requested type on every
                    // match; the separate name is needed because a local named type would clash
                    // with the parameter.
                    String testType = cursor.getString(cursor.getColumnIndex("tipo"));
                    String title = cursor.getString(cursor.getColumnIndex("titolo"));
                    String outcomeTitle = cursor.getString(cursor.getColumnIndex("titolo_esito"));
                    String outcomeDescription = cursor.getString(cursor.getColumnIndex("descrizione_esito"));
                    int profile1Id= cursor.getInt(cursor.getColumnIndex("id_profilo1"));
                    int profile2Id= cursor.getInt(cursor.getColumnIndex("id_profilo2"));
                    int score = cursor.getInt(cursor.getColumnIndex("punteggio"));

                    Test test = new Test(testId, date, dateText, testType, title, outcomeTitle, outcomeDescription,profile1Id,profile2Id,score);
                    lista.add(test);

                }while(cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception je) {
            je.getMessage();
        }
        finally {
            db.close();
        }

        return lista;
    }

    /**
     * Returns the largest data_insert across all tests with no filter, unlike
     * Profile.getLatestInsertTime, which skips itsme rows; 0 when the query throws.
     */
    public static long getLatestTestInsertTime(Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        long latest = 0;
        try{
            String query = " SELECT MAX(data_insert) FROM TB_Dati_Test";
            Log.e("DATABASEBOT_LOG", query);

            Cursor cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst()){
                latest = cursor.getLong(0);
            }
            cursor.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally {
            db.close();
        }

        return latest;
    }
}
