/*
 * Maps rows of the TB_Exp_Codifica table to Codification objects. findByType opens a readable
 * database through DatabaseHelper and selects every row whose tipo_codifica equals the given type.
 * It builds one Codification per row and closes the database before returning the list.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class Codification {

    /**
     * Each field holds the matching column of one row, as read by findByType.
     */
    public String type;
    public String code;
    public String defaultCode;
    public String subCode;

    public Codification(int codificationId, String type, String code, String defaultCode, String subCode) {
        this.type = type;
        this.code = code;
        this.defaultCode = defaultCode;
        this.subCode = subCode;
    }

    /** get codifications for a given type.
     * @param c the context
     */
    public static ArrayList<Codification> findByType(String type, Context c) {

        ArrayList<Codification> items = new ArrayList<>();

        DatabaseHelper db = new DatabaseHelper(c);
        SQLiteDatabase database = db.getReadableDatabase();

        try {
            // The type is bound through the ? placeholder, so it is compared as a value. A type
            // that matches no row gives an empty list.
            String query = " SELECT * " +
                    " FROM " + "TB_Exp_Codifica" +
                    " WHERE " + "tipo_codifica" + "=?";
            Log.e("DATABASEBOT_LOG", query);

            Cursor cursor = database.rawQuery(query, new String[] { type });

            // moveToFirst is false for an empty result, which skips the do-while. Otherwise each
            // row is read before moveToNext advances.
            if (cursor.moveToFirst()) {
                do {
                    int codificationId = cursor.getInt(cursor.getColumnIndex("id"));
                    String tipo_codifica = cursor.getString(cursor.getColumnIndex("tipo_codifica"));
                    String cod_codifica = cursor.getString(cursor.getColumnIndex("cod_codifica"));
                    String cod_default = cursor.getString(cursor.getColumnIndex("cod_default"));
                    String cod_sottocodifica = cursor.getString(cursor.getColumnIndex("cod_sottocodifica"));
                    items.add(new Codification(codificationId, tipo_codifica, cod_codifica, cod_default, cod_sottocodifica));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            // Runs on success and on failure. Any exception from the query is dropped without
            // logging, and the caller gets the rows read so far, possibly none.
            database.close(); // Closing database connection
        }
        return items;
    }



}
