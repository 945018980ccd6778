/*
 * Stores profiles, test results, activities with their participants, gifts, diary entries,
 * codification entries and custom tests with their questions in one local SQLite database managed
 * through SQLiteOpenHelper. Each insert method copies an object's fields into ContentValues and
 * returns the new row id; where the table has timestamp columns it also sets data_insert to the
 * current time and data_update to 0. Each update method rewrites the same columns for the row
 * matching the object's id and sets data_update to the current time. Each delete method removes
 * rows by id, by a parent id, or by codification type. Exceptions in the insert, update and delete
 * methods are caught and not rethrown.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Every data method calls getWritableDatabase, which opens the database on first use. When the
 * file is missing it runs onCreate, and when the stored version is lower than databaseVersion it
 * runs onUpgrade, both before the method's own statement executes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version passed to SQLiteOpenHelper. Raising it makes the next open run onUpgrade,
     * which drops and recreates every table, so all stored rows are lost.
     */
    private static int databaseVersion = 10;

    public DatabaseHelper(Context context) {

        // Database file name is fixed, so every DatabaseHelper instance in the app opens the same
        // database. Passing null uses the default cursor factory.
        super(context,"DATABASEBOT",null,databaseVersion);

    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when SQLite rejects the row. It
     * returns 0 when an exception is thrown first, because id keeps its initial value.
     */
    public long insertProfile(Profile profile, Context context){

        // The initial value of 0 is returned unchanged whenever the try block throws before insert
        // assigns id.
        long id = 0;

        try{

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("nome",profile.name);
            contentValues.put("num_immagine",profile.imageNumber);
            contentValues.put("data_nascita",profile.birthTimestamp);
            contentValues.put("stringa_data_nascita",profile.birthDateText);
            contentValues.put("itsme",profile.isMe);
            // Insert time is recorded in epoch milliseconds, and data_update is 0 until
            // updateProfile stamps it. For example, a row inserted at T has data_insert T and
            // data_update 0; a later update sets data_update to that update's time and leaves
            // data_insert at T.
            contentValues.put("data_insert",System.currentTimeMillis());
            contentValues.put("data_update",0L);

            // The new id comes from the AUTOINCREMENT primary key. With AUTOINCREMENT, ids of
            // deleted rows are not handed out again.
            id = db.insert("TB_Dati_Profili",null,contentValues);

        }catch (Exception e){
            e.getMessage();
        }

        return id;

    }

    /**
     * Deletes only the activity row. Rows in TB_Exp_Partecipanti that carry this id in id_att stay
     * until deleteParticipants is called with the same id.
     */
    public void deleteActivity(int id) {

        try{

            SQLiteDatabase ris = this.getWritableDatabase();
            // The integer id is concatenated straight into the SQL text. No row matching is not an
            // error and simply deletes nothing.
            ris.execSQL("delete from TB_Exp_Attivita WHERE ID="+id);

        }catch(Exception e){
            e.getMessage();
        }

    }

    /**
     * Gifts are tied to a profile only through id_profilo. The schema declares no foreign key, so
     * an id that matches no profile is stored as given.
     */
    public long insertGift(Gift regalo) {

        long id = 0;

        try {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("id_profilo", regalo.profileId);
            contentValues.put("tipo_regalo", regalo.type);
            contentValues.put("desc_regalo", regalo.description);
            contentValues.put("data_regalo", regalo.timestamp);
            contentValues.put("stringa_data_regalo", regalo.dateString);
            contentValues.put("notifica_regalo", regalo.notice);
            contentValues.put("data_insert", System.currentTimeMillis());
            contentValues.put("data_update", 0L);

            // Returns -1 from insert if SQLite rejects the row, or 0 if an exception was caught.
            id = db.insert("TB_Exp_Regalo",null,contentValues);

        } catch (Exception e){
            e.printStackTrace();
        }

        return id;

    }

    /**
     * A result can reference two profiles, id_profilo1 and id_profilo2, plus a score. Other tables
     * keep no link to it apart from these profile ids.
     */
    public long insertTestResult(Test testResult) {

        long id = 0;

        try {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("data", testResult.date);
            contentValues.put("stringadata", testResult.dateText);
            contentValues.put("tipo", testResult.type);
            contentValues.put("titolo", testResult.title);
            contentValues.put("titolo_esito", testResult.outcomeTitle);
            contentValues.put("descrizione_esito", testResult.outcomeDescription);
            contentValues.put("id_profilo1", testResult.profile1Id);
            contentValues.put("id_profilo2", testResult.profile2Id);
            contentValues.put("punteggio", testResult.score);
            contentValues.put("data_insert", System.currentTimeMillis());
            contentValues.put("data_update", 0L);

            // The data column is declared TEXT, so SQLite's type affinity stores whatever date
            // value is passed as text.
            id = db.insert("TB_Dati_Test", null, contentValues);

        } catch (Exception e){
            e.getMessage();
        }

        return id;

    }

    /**
     * The mood goes into an INTEGER column, and the entry's own timestamp goes into data_diario,
     * separate from the data_insert bookkeeping stamp.
     */
    public long insertDiary(DiaryEntry diaryEntry) {

        long id = 0;

        try {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("tipo_umore", diaryEntry.mood);
            contentValues.put("data_diario", diaryEntry.date);
            contentValues.put("stringa_data_diario", diaryEntry.dateString);
            contentValues.put("titolo_diario", diaryEntry.title);
            contentValues.put("note_diario", diaryEntry.notes);
            contentValues.put("data_insert", System.currentTimeMillis());
            contentValues.put("data_update", 0L);

            id = db.insert("TB_Exp_Diario", null, contentValues);

        } catch (Exception e){
            e.printStackTrace();
        }

        return id;

    }

    /**
     * Each question row points to its custom test through id_test. deleteTestQuestion removes all
     * questions for that test id at once.
     */
    public long insertTestQuestion(CostQuestion costQuestion) {

        long id = 0;

        try {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("id_test", costQuestion.testId);
            contentValues.put("descrizione_domanda", costQuestion.description);
            contentValues.put("data_insert", System.currentTimeMillis());
            contentValues.put("data_update", 0L);

            // Returns the new question row id, -1 if SQLite rejects it, or 0 after a caught
            // exception.
            id = db.insert("TB_Exp_Domandecusto", null, contentValues);

        } catch (Exception e){
            e.printStackTrace();
        }

        return id;

    }


    /**
     * The test's image goes into the INTEGER column immagine_test. Questions for the test are
     * added separately with insertTestQuestion using the returned id.
     */
    public long insertCustomTest(CustomTest costTest) {

        long id = 0;

        try {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("tipo_test", costTest.type);
            contentValues.put("titolo_test", costTest.title);
            contentValues.put("descrizione_test", costTest.description);
            contentValues.put("immagine_test", costTest.imageId);
            contentValues.put("data_insert", System.currentTimeMillis());
            contentValues.put("data_update", 0L);

            id = db.insert("TB_Exp_Testcusto", null, contentValues);

        } catch (Exception e){
            e.printStackTrace();
        }

        return id;

    }

    /**
     * Removes every codification row whose tipo_codifica equals the argument, not a single row.
     */
    public void deleteCoding(String tipoCoding) {

        try{

            SQLiteDatabase ris = this.getWritableDatabase();
            // The type is passed as a bound argument rather than concatenated, so its text is
            // never parsed as SQL. A null argument matches no rows, because in SQL '= NULL' is
            // never true.
            ris.execSQL("delete from TB_Exp_Codifica WHERE tipo_codifica=?", new Object[]{tipoCoding});

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Deletes one diary entry by primary key. Column names are case-insensitive in SQLite, so Id
     * matches the id column.
     */
    public void deleteDiary(int id) {

        try{

            SQLiteDatabase ris = this.getWritableDatabase();
            ris.execSQL("delete from TB_Exp_Diario WHERE Id="+id);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Overwrites every activity column except data_insert for the row whose id equals
     * activity.activityId.
     */
    public void updateActivity(FriendActivity activity) {

        try {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("tipo_att", activity.type);
            contentValues.put("sottotipo_att", activity.subtype);
            contentValues.put("data_ora_att", activity.timestamp);
            contentValues.put("stringa_data_ora_att", activity.dateString);
            contentValues.put("stato_att", activity.status);
            contentValues.put("notifica_att", activity.notification);
            contentValues.put("note_att", activity.notes);
            // Only data_update is refreshed here, so the original insert time survives the update.
            contentValues.put("data_update", System.currentTimeMillis());

            // The count of changed rows returned by update is not used. An activityId that matches
            // no row changes nothing and raises no error.
            db.update("TB_Exp_Attivita", contentValues, "ID = ?", new String[]{String.valueOf(activity.activityId)});

        } catch (Exception e){
            e.getMessage();
        }

    }

    /**
     * Deletes all participant rows for the given activity id.
     */
    public void deleteParticipants(int idAtt) {

        try{

            SQLiteDatabase ris = this.getWritableDatabase();
            ris.execSQL("delete from TB_Exp_Partecipanti WHERE id_att="+idAtt);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Deletes only the profile row. Gifts linked by id_profilo are removed separately through
     * deleteGiftsByProfile, and participant and test rows that hold this profile id are left in
     * place.
     */
    public void deleteProfile(int id) {

        try{

            SQLiteDatabase ris = this.getWritableDatabase();
            ris.execSQL("delete from TB_Dati_Profili WHERE ID="+String.valueOf(id));

        }catch(Exception e){
            e.getMessage();
        }

    }

    /**
     * Deletes a single gift by its primary key.
     */
    public void deleteGift(int id) {

        try{

            SQLiteDatabase ris = this.getWritableDatabase();
            ris.execSQL("delete from TB_Exp_Regalo WHERE Id="+id);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The argument is a profile id, and every gift whose id_profilo matches is deleted.
     */
    public void deleteGiftsByProfile(int id) {

        try{

            SQLiteDatabase ris = this.getWritableDatabase();
            ris.execSQL("delete from TB_Exp_Regalo WHERE id_profilo="+id);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Rewrites the diary columns for the row whose id equals diaryEntry.id and stamps data_update.
     * The data_insert value is not touched.
     */
    public void updateDiary(DiaryEntry diaryEntry) {

        try {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("tipo_umore", diaryEntry.mood);
            contentValues.put("data_diario", diaryEntry.date);
            contentValues.put("stringa_data_diario", diaryEntry.dateString);
            contentValues.put("titolo_diario", diaryEntry.title);
            contentValues.put("note_diario", diaryEntry.notes);
            contentValues.put("data_update", System.currentTimeMillis());

            db.update("TB_Exp_Diario", contentValues, "ID = ?", new String[]{String.valueOf(diaryEntry.id)});

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Mirrors insertProfile's columns except data_insert, so the creation time is preserved.
     */
    public void updateProfile(Profile profile) {

        try{

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("nome",profile.name);
            contentValues.put("num_immagine",profile.imageNumber);
            contentValues.put("data_nascita",profile.birthTimestamp);
            contentValues.put("stringa_data_nascita",profile.birthDateText);
            contentValues.put("itsme",profile.isMe);
            contentValues.put("data_update",System.currentTimeMillis());

            // The id is bound as a string argument. SQLite compares it with the INTEGER id column
            // after applying type affinity, so "5" matches row 5.
            db.update("TB_Dati_Profili",contentValues,"ID = ?",new String[]{String.valueOf(profile.profileId)});

        }catch (Exception e){
            e.getMessage();
        }


    }

    /**
     * Deletes one stored test result by primary key.
     */
    public void deleteTestResult(int id) {

        try{

            SQLiteDatabase ris = this.getWritableDatabase();
            ris.execSQL("delete from TB_Dati_Test WHERE ID="+String.valueOf(id));

        }catch(Exception e){
            e.getMessage();
        }

    }

    /**
     * Deletes only the custom test row. Its questions remain until deleteTestQuestion is called
     * with the same id.
     */
    public void deleteCustomTest(int id) {

        try{

            SQLiteDatabase ris = this.getWritableDatabase();
            ris.execSQL("delete from TB_Exp_Testcusto WHERE Id="+id);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Participants are added afterwards with insertParticipant, using the id returned here as
     * attendanceId.
     */
    public long insertActivity(FriendActivity activity){

        long id = 0;

        try{

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("tipo_att",activity.type);
            contentValues.put("sottotipo_att",activity.subtype);
            contentValues.put("data_ora_att",activity.timestamp);
            contentValues.put("stringa_data_ora_att",activity.dateString);
            contentValues.put("stato_att",activity.status);
            contentValues.put("notifica_att",activity.notification);
            contentValues.put("note_att",activity.notes);
            contentValues.put("data_insert",System.currentTimeMillis());
            contentValues.put("data_update",0L);

            id = db.insert("TB_Exp_Attivita",null,contentValues);

        }catch (Exception e){
            e.getMessage();
        }

        // The returned value is the new row id, -1 if SQLite rejected the insert, or 0 after a
        // caught exception.
        return id;

    }

    /**
     * SQLiteOpenHelper calls this once, when the database file does not exist yet, and also from
     * onUpgrade after every table is dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All nine CREATE statements share one try. If one throws, the statements after it are
        // skipped and the exception is swallowed here.
        try{

            // Most tables carry data_insert and data_update as epoch-millisecond INTEGERs.
            // TB_Exp_Partecipanti and TB_Exp_Codifica have neither, and their insert methods write
            // no timestamps.
            db.execSQL("CREATE TABLE TB_Dati_Profili(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "nome TEXT," +
                    "num_immagine INTEGER," +
                    "data_nascita INTEGER," +
                    "stringa_data_nascita TEXT," +
                    "itsme BOOLEAN," +
                    "data_insert INTEGER," +
                    "data_update INTEGER)");

            db.execSQL("CREATE TABLE TB_Dati_Test(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "data TEXT," +
                    "stringadata TEXT," +
                    "tipo TEXT," +
                    "titolo TEXT," +
                    "titolo_esito TEXT," +
                    "descrizione_esito TEXT," +
                    "id_profilo1 INTEGER," +
                    "id_profilo2 INTEGER," +
                    "punteggio INTEGER," +
                    "data_insert INTEGER," +
                    "data_update INTEGER)");

            db.execSQL("CREATE TABLE TB_Exp_Attivita(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "tipo_att TEXT," +
                    "sottotipo_att TEXT," +
                    "data_ora_att INTEGER," +
                    "stringa_data_ora_att TEXT," +
                    "stato_att TEXT," +
                    "notifica_att TEXT," +
                    "note_att TEXT," +
                    "data_insert INTEGER," +
                    "data_update INTEGER)");

            // Link table between activities (id_att) and profiles (id_profilo). One row per
            // pairing lets one activity have any number of participants.
            db.execSQL("CREATE TABLE TB_Exp_Partecipanti(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id_att INTEGER," +
                    "id_profilo INTEGER)");

            db.execSQL("CREATE TABLE TB_Exp_Regalo(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id_profilo INTEGER," +
                    "tipo_regalo TEXT," +
                    "desc_regalo TEXT," +
                    "data_regalo INTEGER," +
                    "stringa_data_regalo TEXT," +
                    "notifica_regalo TEXT," +
                    "data_insert INTEGER," +
                    "data_update INTEGER)");

            // Only insertCoding writes this table, and only deleteCoding removes rows from it, by
            // tipo_codifica.
            db.execSQL("CREATE TABLE TB_Exp_Codifica(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "tipo_codifica TEXT," +
                    "cod_codifica TEXT," +
                    "cod_default TEXT," +
                    "cod_sottocodifica TEXT)");

            db.execSQL("CREATE TABLE TB_Exp_Diario(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "tipo_umore INTEGER," +
                    "data_diario INTEGER," +
                    "stringa_data_diario TEXT," +
                    "titolo_diario TEXT," +
                    "note_diario TEXT," +
                    "data_insert INTEGER," +
                    "data_update INTEGER)");

            db.execSQL("CREATE TABLE TB_Exp_Testcusto(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "tipo_test TEXT," +
                    "titolo_test TEXT," +
                    "descrizione_test TEXT," +
                    "immagine_test INTEGER," +
                    "data_insert INTEGER," +
                    "data_update INTEGER)");

            db.execSQL("CREATE TABLE TB_Exp_Domandecusto(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id_test INTEGER," +
                    "descrizione_domanda TEXT," +
                    "data_insert INTEGER," +
                    "data_update INTEGER)");

        }catch (Exception e){
            e.getMessage();
        }

    }

    /**
     * No migration is attempted. Every table is dropped regardless of oldVersion and then rebuilt
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS TB_Dati_Profili");
        db.execSQL("DROP TABLE IF EXISTS TB_Dati_Test");
        db.execSQL("DROP TABLE IF EXISTS TB_Exp_Attivita");
        db.execSQL("DROP TABLE IF EXISTS TB_Exp_Partecipanti");
        db.execSQL("DROP TABLE IF EXISTS TB_Exp_Regalo");
        db.execSQL("DROP TABLE IF EXISTS TB_Exp_Codifica");
        db.execSQL("DROP TABLE IF EXISTS TB_Exp_Diario");
        db.execSQL("DROP TABLE IF EXISTS TB_Exp_Testcusto");
        db.execSQL("DROP TABLE IF EXISTS TB_Exp_Domandecusto");
        // Recreates the schema on the same open database. The tables must be dropped first,
        // because CREATE TABLE without IF NOT EXISTS fails on a table that already exists.
        onCreate(db);

    }

    /**
     * Also rewrites id_profilo, so an update can move a gift to another profile.
     */
    public void updateGift(Gift regalo) {

        try {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("id_profilo", regalo.profileId);
            contentValues.put("tipo_regalo", regalo.type);
            contentValues.put("desc_regalo", regalo.description);
            contentValues.put("data_regalo", regalo.timestamp);
            contentValues.put("stringa_data_regalo", regalo.dateString);
            contentValues.put("notifica_regalo", regalo.notice);
            contentValues.put("data_update", System.currentTimeMillis());

            db.update("TB_Exp_Regalo",contentValues,"ID = ?",new String[]{String.valueOf(regalo.giftId)});

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Codification rows carry no timestamps, so only the four code fields are stored.
     */
    public long insertCoding(Codification codification) {

        long id = 0;

        try{

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("tipo_codifica",codification.type);
            contentValues.put("cod_codifica",codification.code);
            contentValues.put("cod_default",codification.defaultCode);
            contentValues.put("cod_sottocodifica",codification.subCode);

            // Returns the new row id, -1 if SQLite rejected the row, or 0 after a caught
            // exception.
            id = db.insert("TB_Exp_Codifica",null,contentValues);

        }catch (Exception e){
            e.printStackTrace();
        }

        return id;

    }

    /**
     * Matches the row by costTest.testId and keeps data_insert unchanged.
     */
    public void updateCustomTest(CustomTest costTest) {

        try {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("tipo_test", costTest.type);
            contentValues.put("titolo_test", costTest.title);
            contentValues.put("descrizione_test", costTest.description);
            contentValues.put("immagine_test", costTest.imageId);
            contentValues.put("data_update", System.currentTimeMillis());

            db.update("TB_Exp_Testcusto", contentValues, "ID = ?", new String[]{String.valueOf(costTest.testId)});

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Adds one activity-profile pairing. Nothing checks for an existing identical pair, so calling
     * it twice stores two rows.
     */
    public long insertParticipant(Participation participation) {

        long id = 0;

        try {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("id_att", participation.attendanceId);
            contentValues.put("id_profilo", participation.profileId);

            id = db.insert("TB_Exp_Partecipanti", null, contentValues);

        } catch (Exception e){
            e.printStackTrace();
        }

        return id;

    }

    /**
     * The argument is the custom test id, not a question id, so every question of that test is
     * deleted.
     */
    public void deleteTestQuestion(int idCustTest) {

        try{

            SQLiteDatabase ris = this.getWritableDatabase();
            ris.execSQL("delete from TB_Exp_Domandecusto WHERE id_test="+idCustTest);

        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
