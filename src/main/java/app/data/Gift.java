/*
 * Maps rows of the TB_Exp_Regalo table to Gift objects and answers lookups over it. findById,
 * findByDate and findByProfile follow one pattern: open a readable database through
 * DatabaseHelper, run a single SELECT, turn each cursor row into a Gift by column name, close the
 * database in a finally block and return the list, which is empty when nothing matches.
 * countByDate instead groups the table by the day prefix of stringa_data_regalo and returns one
 * DayCount per prefix. update edits the object in memory only.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class Gift {
    public int giftId;
    public int profileId;
    public String type;
    public String description;
    /**
     * timestamp comes from data_regalo as a number, while dateString holds stringa_data_regalo,
     * whose first ten characters serve as the day key in findByDate and countByDate.
     */
    public Long timestamp;
    public String dateString;
    public String notice;
    
    
    public Gift(int id, int profileId,String type, String description, Long timestamp, String dateString, String notice) {
    	this.giftId = id;
    	this.profileId = profileId;
    	this.type=type;
        this.description = description;
        this.timestamp = timestamp;
        this.dateString=dateString;
        this.notice=notice;
    }

    
    /**
     * Returns the rows whose id column equals the argument as a list; rows mapped before a caught
     * exception are kept.
     */
    public static ArrayList<Gift> findById(int id, Context context) {

    	ArrayList<Gift> data = new ArrayList<Gift>();
        DatabaseHelper dbHelper = new DatabaseHelper(context); 
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
        	String query = " SELECT * " +
        			       " FROM TB_Exp_Regalo " +
        			       "WHERE id = "+id;
        	Log.e("DATABASEBOT_LOG", query);
        	Cursor cursor = db.rawQuery(query,null);
            if (cursor.moveToFirst()){
                do{
                    int rid = cursor.getInt(cursor.getColumnIndex("id"));
                    String type = cursor.getString(cursor.getColumnIndex("tipo_regalo"));
                    int pid = cursor.getInt(cursor.getColumnIndex("id_profilo"));
                    Long timestamp = cursor.getLong(cursor.getColumnIndex("data_regalo"));
                    String cTime = cursor.getString(cursor.getColumnIndex("stringa_data_regalo"));
                    String description = cursor.getString(cursor.getColumnIndex("desc_regalo"));
                    String notice= cursor.getString(cursor.getColumnIndex("notifica_regalo"));
                   
                    data.add(new Gift(rid, pid, type, description, timestamp,cTime,notice));
                } while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        } 
        
        return data;
    }
    

    
    /**
     * stringDate is compared for equality against a ten-character prefix, so it has to use exactly
     * the stored format; an argument of any other length matches no row.
     */
    public static ArrayList<Gift> findByDate(String stringDate,Context context) {

    	ArrayList<Gift> data = new ArrayList<Gift>();

        DatabaseHelper dbHelper = new DatabaseHelper(context); 
    	SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
        	String query = " SELECT * " +
        			       " FROM TB_Exp_Regalo " +
        			       "WHERE substr(stringa_data_regalo,0,11) =?";
        	Log.e("DATABASEBOT_LOG", query);
        	// The date is bound as an argument instead of being concatenated into the SQL
        	Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(stringDate)});
            if (cursor.moveToFirst()){
                do{
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String type = cursor.getString(cursor.getColumnIndex("tipo_regalo"));
                    int pid = cursor.getInt(cursor.getColumnIndex("id_profilo"));
                    Long timestamp = cursor.getLong(cursor.getColumnIndex("data_regalo"));
                    String cTime = cursor.getString(cursor.getColumnIndex("stringa_data_regalo"));
                    String description = cursor.getString(cursor.getColumnIndex("desc_regalo"));
                    String notice= cursor.getString(cursor.getColumnIndex("notifica_regalo"));
                   
                    data.add(new Gift(id, pid, type, description, timestamp,cTime,notice));
                } while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        
        return data;
    }
    
    
    /**
     * Selects every gift whose id_profilo equals ppid; a profile with no gifts yields an empty
     * list.
     */
    public static ArrayList<Gift> findByProfile(int ppid, Context context) {

    	ArrayList<Gift> data = new ArrayList<Gift>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
    	SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
        	String query = " SELECT * " +
        			       " FROM TB_Exp_Regalo " +
        			       "WHERE id_profilo = "+ppid;
        	Log.e("DATABASEBOT_LOG", query);
        	Cursor cursor = db.rawQuery(query,null);
            if (cursor.moveToFirst()){
                do{
                    int rid = cursor.getInt(cursor.getColumnIndex("id"));
                    String type = cursor.getString(cursor.getColumnIndex("tipo_regalo"));
                    int pid = cursor.getInt(cursor.getColumnIndex("id_profilo"));
                    Long timestamp = cursor.getLong(cursor.getColumnIndex("data_regalo"));
                    String cTime = cursor.getString(cursor.getColumnIndex("stringa_data_regalo"));
                    String description = cursor.getString(cursor.getColumnIndex("desc_regalo"));
                    String notice= cursor.getString(cursor.getColumnIndex("notifica_regalo"));
                   
                    data.add(new Gift(rid, pid, type, description, timestamp,cTime,notice));
                } while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        } 
        
        return data;
    }
    
    
    /**
     * Builds one DayCount per distinct ten-character prefix, so the counts add up to the number of
     * rows in the table. With no ORDER BY, the order of the days is whatever SQLite returns.
     */
    public static ArrayList<DayCount> countByDate(Context context) {

    	ArrayList<DayCount> data = new ArrayList<DayCount>();

        DatabaseHelper dbHelper = new DatabaseHelper(context); 
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
        	String query = " SELECT COUNT(*) AS 'numero', substr(stringa_data_regalo,0,11) AS 'data'" +
        			       " FROM TB_Exp_Regalo " +
        			       "GROUP BY substr(stringa_data_regalo,0,11)";
        	Log.e("DATABASEBOT_LOG", query);
        	Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do{
                    // Columns are read by position: 0 is the COUNT alias and 1 is the prefix,
                    // matching the order of the SELECT list.
                    int num = cursor.getInt(0);
                    String date= cursor.getString(1);

                    data.add(new DayCount(num, date));
                } while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        
        return data;
    }

    
    /**
     * giftId is not among the parameters and keeps the value set at construction.
     */
    public void update(int profileId, String type, String description, Long timestamp, String dateString, String notice) {
        this.profileId = profileId;
        this.type = type;
        this.description = description;
        this.timestamp = timestamp;
        this.dateString = dateString;
        this.notice = notice;
    }

    /**
     * Pairs a day prefix with the number of gifts stored under it, as produced by countByDate.
     */
    public static class DayCount {
        public int count;
        public String date;

        public DayCount(int count, String date) {
            this.count = count;
            this.date = date;
        }
    }    
}
