/*
 * Loads the questions stored in TB_Exp_Domandecusto for one test id and turns each row into a
 * CostQuestion holding the test id and the question text. findByTestId opens and closes its own
 * readable database on every call.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class CostQuestion {

    public int testId;

    public String description;

    public CostQuestion(int id, int testId, String description) {
        this.testId = testId;
        this.description = description;
    }

    /** get all questions for given test.
     * @param testId the id of the test
     * @param c the context
     */
    public static ArrayList<CostQuestion> findByTestId(int testId, Context c) {
        ArrayList<CostQuestion> items = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper(c);
        SQLiteDatabase database = db.getReadableDatabase();

        try {
            // The int test id is written straight into the SQL text, which is why rawQuery gets no
            // bind arguments.
            String query = " SELECT * " +
                    " FROM " + "TB_Exp_Domandecusto" +
                    " WHERE " + "id_test" + "=" + testId ;
            Log.e("DATABASEBOT_LOG", query);

            Cursor cursor = database.rawQuery(query, null);

            // An empty result makes moveToFirst false, so a test with no questions yields an empty
            // list.
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    // id_test is read as a long and narrowed to int.
                    int id_test = (int) cursor.getLong(cursor.getColumnIndex("id_test"));
                    String descrizione_domanda = cursor.getString(cursor.getColumnIndex("descrizione_domanda"));
                    items.add(new CostQuestion(id, id_test, descrizione_domanda));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            // On failure the stack trace is printed and the method still returns the list built so
            // far.
            e.printStackTrace();
        }finally {
            database.close(); // Closing database connection
        }

        return items;
    }




}
