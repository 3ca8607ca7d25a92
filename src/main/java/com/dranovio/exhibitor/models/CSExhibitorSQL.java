package com.dranovio.exhibitor.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.linkers.Lead_SurveyAnswer;
import com.dranovio.exhibitor.models.linkers.SurveyQuestion_SurveyAnswer;
import com.dranovio.exhibitor.util.AppLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import sqlhelper.DatabaseOpenHelper;

public class CSExhibitorSQL {

	private final Context context = ExhibitorApp.getContext();

	private volatile SQLiteDatabase db;

	/**
	 * Version passed to the open helper together with the schema file sqldatabases.xml.
	 */
	private static final int DATABASE_VERSION = 40;

	private static final String DEBUG_TAG = "DB_DEBUG_TAG";
	/**
	 * SQLite result code 19 is a constraint violation; matched case-insensitively on the first 13
	 * characters, the full length of this text.
	 */
	private static final String ERROR19 = "error code 19";
	private static final String DATABASE_NAME = "CSExhibitor.db";

	public <T extends HelperSQLObject> List<T> getAllEntitiesOfType(
			Class<T> clazz, ManagedObjectContext context) {
		return getAllEntitiesOfType(clazz, context, null, null);
	}

	/**
	 * A null projection selects all mapped columns. With orderBy set, true appends COLLATE NOCASE
	 * and false sorts descending.
	 */
	public <T extends HelperSQLObject> Cursor query(Class<T> clazz,
			String[] projections, String selection, String[] selArgs,
			String orderBy, boolean caseSensitive) {
		String[] p = projections;
		if (p == null) {
			p = HelperSQLObject.getColumnNames(clazz);
		}
		String order = null;
		if (orderBy != null) {
			order = orderBy + " "
					+ (caseSensitive ? "COLLATE NOCASE" : "DESC");
		}

		return db.query(HelperSQLObject.getTableName(clazz), p, selection,
				selArgs, null, null, order);
	}

	/**
	 * Returns null if the class has no public constructor taking a ManagedObjectContext. Rows
	 * whose object cannot be constructed are skipped, so the list may hold fewer entries than the
	 * query returned.
	 */
	public <T extends HelperSQLObject> List<T> getAllEntitiesOfType(
			Class<T> clazz, ManagedObjectContext c, String where, String[] args) {
		Constructor<T> constructor;
		try {
			constructor = clazz.getConstructor(ManagedObjectContext.class);
		} catch (SecurityException | NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
		List<T> objs = new ArrayList<T>();

		String tableName = HelperSQLObject.getTableName(clazz);
		String[] colNames = HelperSQLObject.getColumnNames(clazz);
		// _id comes first, ahead of the mapped columns, and rows are returned in ascending _id
		// order.
		String[] projection = new String[colNames.length + 1];
		String sort = "_id ASC";
		projection[0] = "_id";
		System.arraycopy(colNames, 0, projection, 1, colNames.length);

		Cursor c1 = db.query(tableName, projection, where, args, null, null,
				sort);

		if (c1.moveToFirst()) {
			do {
				T obj;
				try {
					obj = constructor.newInstance(c);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					continue;
				} catch (InstantiationException e) {
					e.printStackTrace();
					continue;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					continue;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					continue;
				}

				obj.initFromCursor(c1);
				objs.add(obj);

			} while (c1.moveToNext());
		}

		if (!c1.isClosed()) {
			c1.close();
		}

		if (clazz == Lead.class || clazz == Lead_SurveyAnswer.class
				|| clazz == SurveyQuestion_SurveyAnswer.class){		
			AppLogger.debug("Lead rel","lead data"+objs.size()+"----"+clazz.getName());
		}
		
		return objs;
	}

	public Cursor query(String query, String[] selectionArgs) {
		return db.rawQuery(query, selectionArgs);
	}

	public CSExhibitorSQL() {

		// Opening is serialized on the shared application context, so two instances never open the
		// database at once.
		synchronized (context) {

			db = new DatabaseOpenHelper(context, DATABASE_NAME, DATABASE_VERSION,
					"sqldatabases.xml").getWritableDatabase();

		}

	}

	public void close() {
		db.close();
	}

	/**
	 * @param table
	 *            the table to delete from
	 * @param whereClause
	 *            the optional WHERE clause to apply when deleting. Passing null
	 *            will delete all rows.
	 * @param whereArgs
	 *            You may include ?s in the where clause, which will be replaced
	 *            by the values from whereArgs. The values will be bound as
	 *            Strings.
	 * @return the number of rows affected if a whereClause is passed in, 0
	 *         otherwise. To remove all rows and get a count pass "1" as the
	 *         whereClause.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {

		return db.delete(table, whereClause, whereArgs);

	}

	/**
	 * Only objects with an ID above 0 are deleted; new objects start at ID 0 and are skipped.
	 */
	public synchronized void deleteRecords(
			List<? extends HelperSQLObject> objs) {

		for (HelperSQLObject obj : objs) {

			long id = obj.getID();

			if (id > 0) {
				final String whereClause = "_id=?";
				final String[] args = new String[] { String.valueOf(id) };
				final String table = obj.getTableName();
				db.delete(table, whereClause, args);
			}

		}

	}

	/**
	 * @param obj
	 *            the HelperSQLObject to insert
	 * @return the number of the row inserted, 0 if non inserted
	 */
	public synchronized long insertObject(HelperSQLObject obj) {

		// Returns the new row ID, or 0 when the insert throws; errors are logged, not rethrown.
		String table = obj.getTableName();

		ContentValues vals = obj.getContentValues();

		try {
			return db.insertOrThrow(table, null, vals);
		} catch (SQLException sqe) {

			final String e = sqe.getLocalizedMessage();
			if (e.regionMatches(true, 0, ERROR19, 0, 13))
				AppLogger.error(DEBUG_TAG, "Tried to insert same ref more than once");
			else
				AppLogger.error(DEBUG_TAG, e);
		}

		return 0;

	}

	/**
	 * @param obj
	 *            the HelperSQLObject to update. Must have a valid id set. Not
	 *            checked.
	 * @return the number of rows affected
	 */
	public synchronized long updateObject(HelperSQLObject obj) {

		String table = obj.getTableName();

		ContentValues vals = obj.getContentValues();

		// Matches the row by _id, so an object with ID 0 updates no row.
		return db.update(table, vals, "_id=?",
				new String[] { String.valueOf(obj.getID()) });

	}

}
