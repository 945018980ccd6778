/*
 * Reads profile rows from the TB_Dati_Profili table through DatabaseHelper and maps each row into
 * a Profile value object. Every static reader follows the same cycle: build a fresh helper from
 * the Context, open a readable database, log the SQL text, run a raw query, turn the cursor rows
 * into Profiles or a count, then close the database in finally. No connection is shared between
 * calls, so callers may invoke these readers in any order. Failures are swallowed, so callers get
 * 0, an empty or partial list, or null instead of an exception.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Plain data holder for one row of TB_Dati_Profili; the fields are public and mutable, and the
 * readers below fill them straight from the columns id, nome, num_immagine, data_nascita,
 * stringa_data_nascita and itsme.
 */
public class Profile {

    /**
     * Taken from the id column and used as the lookup key in getProfileById.
     */
    public int profileId;
    public String name;
    public int imageNumber;
    /**
     * Filled from cursor.getLong, whose primitive result is autoboxed, so profiles built by these
     * readers never hold null here even though the type allows it.
     */
    public Long birthTimestamp;
    public String birthDateText;
    /**
     * Set from the itsme column by the readers, where any value above 0 becomes true.
     */
    public Boolean isMe;

    public Profile(int profileId, String name, int imageNumber, Long birthTimestamp, String birthDateText, Boolean isMe) {

        this.profileId = profileId;
        this.name = name;
        this.imageNumber = imageNumber;
        this.birthTimestamp = birthTimestamp;
        this.birthDateText = birthDateText;
        this.isMe = isMe;
    }

    /**
     * Counts profiles whose itsme flag is 0, so rows flagged itsme are left out; returns 0 when
     * the query throws.
     */
    public static int countOtherProfiles(Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int count = 0;

        try {
            // COUNT(*) yields exactly one row even on an empty table, so moveToFirst succeeds and
            // count becomes 0 from the query rather than staying at its default.
            String query = " SELECT COUNT(*) FROM TB_Dati_Profili WHERE itsme = 0";
            Log.e("DATABASEBOT_LOG", query);

            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()){
                count = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception je) {
            je.printStackTrace();
        }
        finally {
            // Closing in finally releases the database whether the query succeeded or threw, since
            // each call opens its own connection.
            db.close();
        }

        return count;
    }

    /**
     * Counts rows whose data_nascita column holds 0; the do-while loop only ever sees the single
     * COUNT row, so count ends as that value.
     */
    public static int countProfilesWithoutBirthDate(Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int count = 0;

        try {
            String query = " SELECT COUNT(*)  FROM TB_Dati_Profili WHERE data_nascita = 0";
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
     * Returns a list rather than a single Profile: empty when no row has this id or the query
     * fails, one entry when the id matches one row. The int id is concatenated into the SQL, so
     * only numeric text can reach the query.
     */
    public static ArrayList<Profile> getProfileById(int id, Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ArrayList<Profile> lista = new ArrayList<Profile>();

        try {
            String query = " SELECT * " +
                    " FROM TB_Dati_Profili " +
                    " WHERE id = " + id + "  ";
            Log.e("DATABASEBOT_LOG", query);


            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()){
                do{
                    int idx = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("nome"));
                    int imageNumber = cursor.getInt(cursor.getColumnIndex("num_immagine"));
                    Long birthTimestamp = cursor.getLong(cursor.getColumnIndex("data_nascita"));
                    String birthDateText = cursor.getString(cursor.getColumnIndex("stringa_data_nascita"));
                    // The integer flag becomes a boolean by testing > 0, so 1 reads as true and 0
                    // as false.
                    boolean isMe = cursor.getInt(cursor.getColumnIndex("itsme")) > 0;

                    Profile profile = new Profile(idx, name, imageNumber, birthTimestamp, birthDateText, isMe);
                    lista.add(profile);

                }while(cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception je) {
            // The exception message is fetched but discarded, so a failure mid-read returns
            // whatever rows were added before it.
            je.getMessage();
        }
        finally {
            db.close();
        }

        return lista;
    }

    /**
     * Returns all profiles with itsme = 0 sorted by name ascending, giving an empty list when none
     * exist or the query fails.
     */
    public static ArrayList<Profile> getOtherProfiles(Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ArrayList<Profile> lista = new ArrayList<Profile>();

        try {
            String query = " SELECT * " +
                    " FROM TB_Dati_Profili " +
                    "WHERE itsme = 0 ORDER BY nome ASC";
            Log.e("DATABASEBOT_LOG", query);


            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()){
                do{
                    int idx = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("nome"));
                    int imageNumber = cursor.getInt(cursor.getColumnIndex("num_immagine"));
                    Long birthTimestamp = cursor.getLong(cursor.getColumnIndex("data_nascita"));
                    String birthDateText = cursor.getString(cursor.getColumnIndex("stringa_data_nascita"));
                    boolean isMe = cursor.getInt(cursor.getColumnIndex("itsme")) > 0;

                    Profile profile = new Profile(idx, name, imageNumber, birthTimestamp, birthDateText, isMe);
                    lista.add(profile);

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
     * Returns every profile, including those flagged itsme, sorted by name ascending; rows are
     * built exactly as in getOtherProfiles.
     */
    public static ArrayList<Profile> getAllProfiles(Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ArrayList<Profile> lista = new ArrayList<Profile>();

        try {
            String query = " SELECT * " +
                    " FROM TB_Dati_Profili ORDER BY nome ASC";
            Log.e("DATABASEBOT_LOG", query);


            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()){
                do{
                    int idx = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("nome"));
                    int imageNumber = cursor.getInt(cursor.getColumnIndex("num_immagine"));
                    Long birthTimestamp = cursor.getLong(cursor.getColumnIndex("data_nascita"));
                    String birthDateText = cursor.getString(cursor.getColumnIndex("stringa_data_nascita"));
                    boolean isMe = cursor.getInt(cursor.getColumnIndex("itsme")) > 0;

                    Profile profile = new Profile(idx, name, imageNumber, birthTimestamp, birthDateText, isMe);
                    lista.add(profile);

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
     * Returns the largest data_insert value among profiles with itsme = 0; latest stays 0 if the
     * query throws, so callers cannot tell a failure from a table whose latest value is 0.
     */
    public static long getLatestInsertTime(Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        long latest = 0;
        try{
            String query = " SELECT MAX(data_insert) FROM TB_Dati_Profili WHERE itsme = 0";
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

    /**
     * Looks up the profile flagged itsme = 1 and returns null when none exists or the query fails.
     */
    public static Profile getMyProfile(Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Profile myprofile = null;
        try {
            String query = " SELECT * " +
                    " FROM TB_Dati_Profili " +
                    "WHERE itsme = 1";
            Log.e("DATABASEBOT_LOG", query);


            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()){
                do{
                    int idx = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("nome"));
                    int imageNumber = cursor.getInt(cursor.getColumnIndex("num_immagine"));
                    Long birthTimestamp = cursor.getLong(cursor.getColumnIndex("data_nascita"));
                    String birthDateText = cursor.getString(cursor.getColumnIndex("stringa_data_nascita"));
                    boolean isMe = cursor.getInt(cursor.getColumnIndex("itsme")) > 0;

                    // Each iteration overwrites myprofile, so if several rows carry itsme = 1 the
                    // last one the cursor returns wins.
                    myprofile = new Profile(idx, name, imageNumber, birthTimestamp, birthDateText, isMe);

                }while(cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception je) {
            je.printStackTrace();
        }
        finally {
            db.close();
        }

        return myprofile;
    }

    /**
     * Lists profiles whose data_nascita is 0, ordered by name; countProfilesWithoutBirthDate
     * counts the same rows, so its result matches this list's size when both succeed against
     * unchanged data.
     */
    public static ArrayList<Profile> getProfilesWithoutBirthDate(Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ArrayList<Profile> lista = new ArrayList<Profile>();

        try {
            String query = " SELECT * " +
                    " FROM TB_Dati_Profili WHERE data_nascita = 0 ORDER BY nome ASC";
            Log.e("DATABASEBOT_LOG", query);


            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()){
                do{
                    int idx = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("nome"));
                    int imageNumber = cursor.getInt(cursor.getColumnIndex("num_immagine"));
                    Long birthTimestamp = cursor.getLong(cursor.getColumnIndex("data_nascita"));
                    String birthDateText = cursor.getString(cursor.getColumnIndex("stringa_data_nascita"));
                    boolean isMe = cursor.getInt(cursor.getColumnIndex("itsme")) > 0;

                    Profile profile = new Profile(idx, name, imageNumber, birthTimestamp, birthDateText, isMe);
                    lista.add(profile);

                }while(cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception je) {
            je.printStackTrace();
        }
        finally {
            db.close();
        }

        return lista;
    }

    // Returns true when no profile with this name exists yet.
    public static boolean isProfileNameFree(String name, Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ArrayList<Profile> lista = new ArrayList<Profile>();

        try {
            String query = " SELECT * " +
                    " FROM TB_Dati_Profili " +
                    " WHERE nome = ?  ";
            Log.e("DATABASEBOT_LOG", query);


            // The name is bound as a parameter after toUpperCase, so the comparison uses the
            // uppercased text; a null name throws inside the try, is swallowed, and the method
            // then reports the name as free.
            Cursor cursor = db.rawQuery(query, new String[]{ name.toUpperCase() });
            if (cursor.moveToFirst()){
                do{
                    int idx = cursor.getInt(cursor.getColumnIndex("id"));
                    String namex = cursor.getString(cursor.getColumnIndex("nome"));
                    int imageNumber = cursor.getInt(cursor.getColumnIndex("num_immagine"));
                    Long birthTimestamp = cursor.getLong(cursor.getColumnIndex("data_nascita"));
                    String birthDateText = cursor.getString(cursor.getColumnIndex("stringa_data_nascita"));
                    boolean isMe = cursor.getInt(cursor.getColumnIndex("itsme")) > 0;

                    Profile profile = new Profile(idx, namex, imageNumber, birthTimestamp, birthDateText, isMe);
                    lista.add(profile);

                }while(cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception je) {
            je.getMessage();
        }
        finally {
            db.close();
        }

        // Zero matching rows gives true and one or more gives false; a failed query also leaves
        // the list empty and so yields true.
        return (lista.size() > 0) == false;
    }


}
