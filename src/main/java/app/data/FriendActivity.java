/*
 * Represents activity rows of TB_Exp_Attivita and answers queries about them: lookup by id or by
 * day, counts overall, upcoming, per profile and past per profile, the latest past date for a
 * profile, the newest insert time, and per-day counts. Per-profile queries join
 * TB_Exp_Partecipanti on id_att to find the activities linked to a profile id. Every static method
 * opens its own readable database through DatabaseHelper, runs one query, maps rows with the same
 * column-to-field code, and closes the database in finally. Time comparisons check data_ora_att
 * against System.currentTimeMillis(), while day matching and grouping use the first 10 characters
 * of the text column stringa_data_ora_att.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class FriendActivity {

	public int activityId;
	public String type;
	public String subtype;
	/**
	 * Numeric time from data_ora_att. The counting queries compare it with
	 * System.currentTimeMillis(), so it is treated there as epoch milliseconds.
	 */
	public Long timestamp;
	public String dateString;
	public String status;
	public String notification;
	public String notes;

	public FriendActivity(int activityId, String type, String subtype, Long timestamp, String dateString, String status, String notification, String notes) {
		this.activityId = activityId;
		this.type = type;
		this.subtype = subtype;
		this.timestamp = timestamp;
		this.dateString = dateString;
		this.status = status;
		this.notification = notification;
		this.notes = notes;
	}

	/**
	 * Overwrites every field except activityId in memory; no database write happens here.
	 */
	public void update(String type, String subtype, Long timestamp, String dateString, String status, String notification, String notes) {
		this.type = type;
		this.subtype = subtype;
		this.timestamp = timestamp;
		this.dateString = dateString;
		this.status = status;
		this.notification = notification;
		this.notes = notes;
	}

	/** get single record using activity id.
	 * @param activityId the id of the activity
	 * @param c the context
	 */
	public static ArrayList<FriendActivity> findById(int activityId, Context c) {

		ArrayList<FriendActivity> items = new ArrayList<>();

		DatabaseHelper db = new DatabaseHelper(c);
		SQLiteDatabase database = db.getReadableDatabase();

		try {
			// activityId goes into the SQL text as a number. The list is empty when no row has
			// that id.
			String query = " SELECT * " +
					" FROM " + "TB_Exp_Attivita" +
					" WHERE " + "id" + " = " + activityId;
			Log.e("DATABASEBOT_LOG", query);

			Cursor cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String tipo_att = cursor.getString(cursor.getColumnIndex("tipo_att"));
					String sottotipo_att = cursor.getString(cursor.getColumnIndex("sottotipo_att"));
					Long data_ora_att = cursor.getLong(cursor.getColumnIndex("data_ora_att"));
					String stringa_data_ora = cursor.getString(cursor.getColumnIndex("stringa_data_ora_att"));
					String stato_att = cursor.getString(cursor.getColumnIndex("stato_att"));
					String notifica_att = cursor.getString(cursor.getColumnIndex("notifica_att"));
					String note_att = cursor.getString(cursor.getColumnIndex("note_att"));
					items.add(new FriendActivity(id, tipo_att, sottotipo_att, data_ora_att, stringa_data_ora, stato_att, notifica_att, note_att));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
		} finally {
			// The catch above swallows exceptions without logging, so a failed query looks the
			// same as no match: an empty or partial list.
			database.close(); // Closing database connection
		}
		return items;
	}


	/** get all activities for a given date.
	 * @param stringaData the date in string format
	 * @param c the context
	 */
	public static ArrayList<FriendActivity> findByDate(String stringaData, Context c) {

		ArrayList<FriendActivity> items = new ArrayList<>();

		DatabaseHelper db = new DatabaseHelper(c);
		SQLiteDatabase database = db.getReadableDatabase();

		try {
			// SQLite's substr counts positions from 1, so start 0 with length 11 yields only the
			// first 10 characters. A stored string of 16 characters is therefore compared on its
			// first 10 only, and a stringaData that is not exactly 10 characters long matches
			// nothing.
			String query = " SELECT * " +
					" FROM " + "TB_Exp_Attivita" +
					" WHERE " + "substr(stringa_data_ora_att,0,11)" + " =?";
			Log.e("DATABASEBOT_LOG", query);

			Cursor cursor = database.rawQuery(query, new String[] { stringaData });

			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String tipo_att = cursor.getString(cursor.getColumnIndex("tipo_att"));
					String sottotipo_att = cursor.getString(cursor.getColumnIndex("sottotipo_att"));
					Long data_ora_att = cursor.getLong(cursor.getColumnIndex("data_ora_att"));
					String stringa_data_ora = cursor.getString(cursor.getColumnIndex("stringa_data_ora_att"));
					String stato_att = cursor.getString(cursor.getColumnIndex("stato_att"));
					String notifica_att = cursor.getString(cursor.getColumnIndex("notifica_att"));
					String note_att = cursor.getString(cursor.getColumnIndex("note_att"));
					items.add(new FriendActivity(id, tipo_att, sottotipo_att, data_ora_att, stringa_data_ora, stato_att, notifica_att, note_att));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
		} finally {
			// As in findById, a failure is swallowed and the rows read so far are returned.
			database.close(); // Closing database connection
		}
		return items;
	}

	/** count all activities.
	 * @param c the context
	 */
	public static int countAll(Context c) {
		int rowCount = 0;
		DatabaseHelper db = new DatabaseHelper(c);
		SQLiteDatabase database = db.getReadableDatabase();


		try {
			String query = " SELECT COUNT(*)" +
					" FROM " + "TB_Exp_Attivita";
			Log.e("DATABASEBOT_LOG", query);

			Cursor cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					// COUNT(*) returns one row even for an empty table, so rowCount is the count
					// and stays 0 only if the query fails.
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

	/** count upcoming activities.
	 * @param c the context
	 */
	public static int countUpcoming(Context c) {
		int rowCount = 0;
		DatabaseHelper db = new DatabaseHelper(c);
		SQLiteDatabase database = db.getReadableDatabase();

		// Captured once, so the query compares every row against the same instant.
		long now=System.currentTimeMillis();


		try {
			// now is concatenated as a long literal. The comparison is strict, so an activity
			// timed exactly at now is not counted as upcoming.
			String query = " SELECT COUNT(*)" +
					" FROM " + "TB_Exp_Attivita" +
					" WHERE " + "TB_Exp_Attivita.data_ora_att"+">"+now;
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
	/** get all activities for a given profile, latest first.
	 * @param c the context
	 */
	public static ArrayList<FriendActivity> findByProfile(int idProfilo, Context c) {

		ArrayList<FriendActivity> items = new ArrayList<>();

		DatabaseHelper db = new DatabaseHelper(c);
		SQLiteDatabase database = db.getReadableDatabase();

		try {
			// Selecting only TB_Exp_Attivita.* keeps column names such as id unambiguous for
			// getColumnIndex. The inner join returns an activity once per participant row linking
			// it to this profile, so duplicate links give duplicate entries. Rows are ordered by
			// the text date descending, which is latest first only when the strings sort in time
			// order.
			String query = " SELECT TB_Exp_Attivita.* " +
					" FROM " + "TB_Exp_Attivita" + " INNER JOIN " + "TB_Exp_Partecipanti" + " ON " + "TB_Exp_Partecipanti" + ".id_att=" + "TB_Exp_Attivita" + ".id" +
					" WHERE " + "TB_Exp_Partecipanti" + ".id_profilo=" + idProfilo +
					" ORDER BY " + "TB_Exp_Attivita.stringa_data_ora_att" + " DESC";
			Log.e("DATABASEBOT_LOG", query);

			Cursor cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String tipo_att = cursor.getString(cursor.getColumnIndex("tipo_att"));
					String sottotipo_att = cursor.getString(cursor.getColumnIndex("sottotipo_att"));
					Long data_ora_att = cursor.getLong(cursor.getColumnIndex("data_ora_att"));
					String stringa_data_ora = cursor.getString(cursor.getColumnIndex("stringa_data_ora_att"));
					String stato_att = cursor.getString(cursor.getColumnIndex("stato_att"));
					String notifica_att = cursor.getString(cursor.getColumnIndex("notifica_att"));
					String note_att = cursor.getString(cursor.getColumnIndex("note_att"));
					items.add(new FriendActivity(id, tipo_att, sottotipo_att, data_ora_att, stringa_data_ora, stato_att, notifica_att, note_att));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
		} finally {
			// Failures are swallowed here too, leaving an empty or partial list.
			database.close(); // Closing database connection
		}
		return items;
	}

	/** count past activities for a given profile
	 * @param c the context
	 */
	public static int countPastForProfile(int idProfilo,  Context c) {
		DatabaseHelper db = new DatabaseHelper(c);
		SQLiteDatabase database = db.getReadableDatabase();
		long now=System.currentTimeMillis();

		int rowCount = 0;
		try {
			// The strict < mirrors the strict > in countUpcoming, so an activity timed exactly at
			// now falls in neither count. Each link row is counted, so an activity joined twice to
			// this profile counts twice.
			String query = " SELECT COUNT(*)" +
					" FROM " + "TB_Exp_Attivita" + " INNER JOIN " + "TB_Exp_Partecipanti" + " ON " + "TB_Exp_Partecipanti" + ".id_att=" + "TB_Exp_Attivita" + ".id" +
					" WHERE " + "TB_Exp_Partecipanti" + ".id_profilo=" + idProfilo +  " AND " + "TB_Exp_Attivita.data_ora_att"+"<"+now;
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

	/** get the latest date of a past activity for a given profile
	 * @param idProfilo the id of the profile
	 * @param c the context
	 */
	public static String getLastDateForProfile(int idProfilo,  Context c) {
		DatabaseHelper db = new DatabaseHelper(c);
		SQLiteDatabase database = db.getReadableDatabase();
		long now=System.currentTimeMillis();

		String lastDate = "";
		try {
			// MAX is taken over the text column, so the result is the greatest date string among
			// this profile's past activities.
			String query = " SELECT MAX(TB_Exp_Attivita.stringa_data_ora_att)" +
					" FROM " + "TB_Exp_Attivita" + " INNER JOIN " + "TB_Exp_Partecipanti" + " ON " + "TB_Exp_Partecipanti" + ".id_att=" + "TB_Exp_Attivita" + ".id" +
					" WHERE " + "TB_Exp_Partecipanti" + ".id_profilo=" + idProfilo +  " AND " + "TB_Exp_Attivita.data_ora_att"+"<"+now;
			Log.e("DATABASEBOT_LOG", query);

			Cursor cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					// With no matching rows the single result is NULL and getString returns null,
					// so the caller gets null rather than the initial empty string. The empty
					// string remains only when the query fails.
					lastDate = cursor.getString(0);
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close(); // Closing database connection
		}
		return lastDate;
	}
	/** count all activities for a given profile
	 * @param c the context
	 */
	public static int countForProfile(int idProfilo,  Context c) {
		DatabaseHelper db = new DatabaseHelper(c);
		SQLiteDatabase database = db.getReadableDatabase();
		int rowCount = 0;
		try {
			// Counts link rows for the profile, past and future alike, so an activity joined twice
			// to the same profile counts twice.
			String query = " SELECT COUNT(*)" +
					" FROM " + "TB_Exp_Attivita" + " INNER JOIN " + "TB_Exp_Partecipanti" + " ON " + "TB_Exp_Partecipanti" + ".id_att=" + "TB_Exp_Attivita" + ".id" +
					" WHERE " + "TB_Exp_Partecipanti" + ".id_profilo=" + idProfilo ;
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

	/** get last time an activity was inserted.
	 * @param c the context
	 */
	public static long getLastInsertTime(Context c) {
		long lastInsertValue=0;
		DatabaseHelper db = new DatabaseHelper(c);
		SQLiteDatabase database = db.getReadableDatabase();
		try {
			// Returns 0 for an empty table, because MAX gives NULL and getLong reads it as 0, and
			// also on failure.
			String query=" SELECT MAX(data_insert)"+" FROM "+"TB_Exp_Attivita";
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


	/** get counts by date.
	 * @param c the context
	 */
	public static ArrayList<DayCount> getCountsByDay(Context c) {

		ArrayList<DayCount> items = new ArrayList<>();

		DatabaseHelper db = new DatabaseHelper(c);
		SQLiteDatabase database = db.getReadableDatabase();

		try {
			// Groups by the same 10-character prefix that findByDate compares, so each
			// DayCount.day can be passed back to findByDate to list that day's activities. There
			// is no ORDER BY, so the query does not fix the order of days. An empty table gives an
			// empty list.
			String query = " SELECT COUNT(*) AS 'numero', substr(stringa_data_ora_att,0,11) AS 'data'" +
					" FROM " + "TB_Exp_Attivita" +
					" GROUP BY substr(stringa_data_ora_att,0,11)";
			Log.e("DATABASEBOT_LOG", query);

			Cursor cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					// Column 0 is the count and column 1 is the day prefix, following the order of
					// the SELECT list.
					int count = cursor.getInt(0);
					String day = cursor.getString(1);
					items.add(new DayCount(count, day));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
		} finally {
			// Exceptions are swallowed, so a failed query returns whatever days were read before
			// it.
			database.close(); // Closing database connection
		}
		return items;
	}
	/** used to hold counts for a given date. */
	public static class DayCount {
		/**
		 * Number of activities whose date string starts with the 10 characters in day.
		 */
		public int count;
		public String day;
		public DayCount(int count, String day) {
			this.count = count;
			this.day = day;
		}
	}
}
