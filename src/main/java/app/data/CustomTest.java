/*
 * Holds one row of the TB_Exp_Testcusto table and reads such rows from SQLite. loadAll and
 * findById each open a readable database through DatabaseHelper, run a raw SELECT, map every
 * cursor row by column name into a new CustomTest, and close the database in a finally block
 * whether or not the query failed. update changes only the in-memory fields and writes nothing
 * back to the table.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class CustomTest {
   public int testId;
   public String type;
    public String title;
    public String description;
    public Integer imageId;

    public CustomTest(int id, String type,String title, String description, Integer imageId) {
        this.testId = id;
        this.type=type;
        this.title = title;
        this.description = description;
        this.imageId=imageId;
    }
    
    /**
     * Returns the rows in the order the query yields them. An empty table gives an empty list, and
     * when an exception is caught, the rows mapped before it stay in the list.
     */
    public static ArrayList<CustomTest> loadAll(Context context) {

    	DatabaseHelper dbHelper = new DatabaseHelper(context);
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
       
        ArrayList<CustomTest> data = new ArrayList<CustomTest>();
        
        
        try {
        	String query = " SELECT * " +
        			       " FROM TB_Exp_Testcusto";
        	Log.e("DATABASEBOT_LOG", query);
        	Cursor cursor = db.rawQuery(query,null);
        	
            if (cursor.moveToFirst()){
                do{
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String type=cursor.getString(cursor.getColumnIndex("tipo_test"));
                    String text = cursor.getString(cursor.getColumnIndex("titolo_test"));
                    String dintro = cursor.getString(cursor.getColumnIndex("descrizione_test"));
                    // immagine_test is read as a long and cast to int, so only its low 32 bits are
                    // kept before being boxed into imageId.
                    int iid=(int) cursor.getLong(cursor.getColumnIndex("immagine_test"));
                    
                    data.add(new CustomTest(id,type,text,dintro,iid));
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
     * Expects a row with the given id to exist, because only element 0 of the collected list is
     * handed back to the caller.
     */
    public static CustomTest findById(int tid,Context context) {

        DatabaseHelper dbHelper = new DatabaseHelper(context);
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
       
        ArrayList<CustomTest> data = new ArrayList<CustomTest>();

        try {
        	String query = " SELECT * " +
        			       " FROM TB_Exp_Testcusto WHERE Id="+tid;
        	Log.e("DATABASEBOT_LOG", query);
        	Cursor cursor = db.rawQuery(query,null);
        	
            if (cursor.moveToFirst()){
                do{
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String type=cursor.getString(cursor.getColumnIndex("tipo_test"));
                    String text = cursor.getString(cursor.getColumnIndex("titolo_test"));
                    String dintro = cursor.getString(cursor.getColumnIndex("descrizione_test"));
                    int iid=(int) cursor.getLong(cursor.getColumnIndex("immagine_test"));
                    
                    data.add(new CustomTest(id,type,text,dintro,iid));
                } while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        	e.printStackTrace();
        	
        } finally {
            db.close();
        } 
        
        return data.get(0);
    }
    
    
    /**
     * testId is not among the parameters and keeps the value set at construction.
     */
    public void update(String type, String title, String description, Integer imageId) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.imageId=imageId;
    }
}
