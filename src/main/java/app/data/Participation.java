/*
 * Describes a profile's participation in an attendance and reads, through a join, the profiles
 * that take part in a given one.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class Participation {

    public int profileId;
    public int attendanceId;

    public Participation(int id, int attendanceId, int profileId) {
        this.profileId = profileId;
        this.attendanceId = attendanceId;
    }

    /**
     * Joins TB_Dati_Profili to TB_Exp_Partecipanti on the profile id and keeps rows whose id_att
     * equals aid. Only profiles with a participation row are returned, once per such row. Each row
     * becomes a Profile with false as its last argument; the list is empty when none match, and
     * the database is closed in the finally block.
     */
    public static ArrayList<Profile> loadProfiles(int aid, Context context) {

    	DatabaseHelper dbHelper = new DatabaseHelper(context); 
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Profile> data = new ArrayList<Profile>();
        
        try {
        	String query = " SELECT TB_Dati_Profili.* " +
        			       " FROM TB_Dati_Profili " +
        			       "INNER JOIN TB_Exp_Partecipanti ON TB_Exp_Partecipanti.id_profilo=TB_Dati_Profili.id" + 
        			       " WHERE TB_Exp_Partecipanti.id_att=" + aid;
        	Log.e("DATABASEBOT_LOG", query);
        	Cursor cursor = db.rawQuery(query,null);
            if (cursor.moveToFirst()){
                do{
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("nome"));
                    int picture = cursor.getInt(cursor.getColumnIndex("num_immagine"));
                    Long birthday = cursor.getLong(cursor.getColumnIndex("data_nascita"));
                    String birthdayString = cursor.getString(cursor.getColumnIndex("stringa_data_nascita"));
                    data.add(new Profile(id, name, picture, birthday, birthdayString,false));
                    
                } while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            db.close();
        }
        
        return data;
    }
}
