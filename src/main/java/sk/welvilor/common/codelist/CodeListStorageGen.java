/*
 * Stores code-list items in one SQLite table whose name is given at construction and reads them
 * back as items of type T. Lookups build a where clause by concatenation and pass it to getCursor.
 * They then turn the first row, or every row, into an item through fillCodeList, while inserts and
 * updates take their column values from getContentValues. The code, code-id and selection lookups
 * also accept rows whose language is '-', so such rows match any requested language. The table
 * must already exist in the given database, for example created with getCreateSql, before any
 * query or write.
 */
package sk.welvilor.common.codelist;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CodeListStorageGen<T extends CodeListItem> {
	private SQLiteDatabase _db;

	public static final String COLUMN_ROWID = "row_id";
	public static final String COLUMN_CODEID = "codeId";
	public static final String COLUMN_CODEREFID = "codeRefId";
	public static final String COLUMN_CODE = "code";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_LANGUAGE = "language";
	public static final String COLUMN_POSITION = "position";

	protected String _tableName;

	public CodeListStorageGen(String tableName, SQLiteDatabase db) {
		_tableName = tableName;
		_db = db;
	}

	// Doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Maps the cursor's current row to an item. The cursor must sit on a row and contain every
	 * column that getCursor selects. The item comes from newItem and is cast to T without a check,
	 * so a subclass that needs its own item type overrides newItem.
	 */
	public T fillCodeList(Cursor cursor) {
		CodeListItem codeList = newItem();
		codeList.setRowId(cursor.getLong(cursor.getColumnIndex(COLUMN_ROWID)));
		codeList.setCodeId(cursor.getInt(cursor.getColumnIndex(COLUMN_CODEID)));
		codeList.setCodeRefId(cursor.getInt(cursor
				.getColumnIndex(COLUMN_CODEREFID)));
		codeList.setCode(cursor.getString(cursor.getColumnIndex(COLUMN_CODE)));
		codeList.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
		codeList.setType(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
		codeList.setLanguage(cursor.getString(cursor
				.getColumnIndex(COLUMN_LANGUAGE)));
		codeList.setPosition(cursor.getInt(cursor
				.getColumnIndex(COLUMN_POSITION)));
		return (T) codeList;
	}

	/**
	 * Factory hook used by fillCodeList; a subclass with its own item type returns that subtype
	 * here so the unchecked cast to T holds.
	 */
	protected CodeListItem newItem() {
		return new CodeListItem();
	}

	/**
	 * Runs a distinct query over all the table's columns, so a subclass's own columns come along.
	 * The where and order clauses go into the SQL as given, and null means all rows or no
	 * ordering.
	 */
	public Cursor getCursor(String whereClause, String orderByClause) {
		return _db.query(true, _tableName, null, whereClause,
				null, null, null, orderByClause, null);
	}

	public T getCodeListByCodeId(int codeId, String language) {
		// Example: codeId 5 and language "sk" give codeId = 5 AND (language = 'sk' OR
		// language='-'). No ordering is given, so when several rows match, only whichever row the
		// cursor returns first is used.
		String selection = COLUMN_CODEID + " = " + codeId + " AND ("
				+ COLUMN_LANGUAGE + " = '" + escapeSql(language) + "' OR "
				+ COLUMN_LANGUAGE + "='-')";
		Cursor cursor = getCursor(selection, null);
		// The cursor is closed on both the empty path and the found path, so no cursor stays open
		// after the call.
		if (cursor.getCount() == 0 || cursor.moveToFirst() == false) {
			cursor.close();
			return null;
		}
		T codeList = fillCodeList(cursor);
		cursor.close();
		return codeList;
	}

	public T getCodeListByCode(String code, String language) {
		String selection = COLUMN_CODE + " = '" + escapeSql(code) + "' AND ("
				+ COLUMN_LANGUAGE + " = '" + escapeSql(language) + "' OR "
				+ COLUMN_LANGUAGE + "='-')";
		Cursor cursor = getCursor(selection, null);
		if (cursor.getCount() == 0 || cursor.moveToFirst() == false) {
			cursor.close();
			return null;
		}
		T codeList = fillCodeList(cursor);
		cursor.close();
		return codeList;
	}

	public T getCodeListByRowId(long rowId) {
		// Matches the row id alone, with no language filter, so a row of any language is returned.
		String selection = COLUMN_ROWID + " = " + rowId;
		Cursor cursor = getCursor(selection, null);
		if (cursor.getCount() == 0 || cursor.moveToFirst() == false) {
			cursor.close();
			return null;
		}
		T codeList = fillCodeList(cursor);
		cursor.close();
		return codeList;
	}	

	public ArrayList<T> getCodeLists(String selection, String language, String sortClause) {
		// A null selection is treated as empty; with no caller clause only the language filter
		// remains, e.g. (language='en' OR language='-').
		if(selection==null)
			selection = "";
		if (selection.length() > 1)
			selection += " AND ";
		selection += "(" + COLUMN_LANGUAGE + "='" + escapeSql(language) + "' OR " + COLUMN_LANGUAGE + "='-')";
		ArrayList<T> arrayCodeList = new ArrayList<T>();
		Cursor cursor = getCursor(selection, sortClause);
		// An empty result gives an empty list, never null.
		if (cursor.getCount() <= 0 || cursor.moveToFirst() == false) {
			cursor.close();
			return arrayCodeList;
		}
		do {
			T codeList = fillCodeList(cursor);
			arrayCodeList.add(codeList);
		} while (cursor.moveToNext());
		cursor.close();
		return arrayCodeList;
	}

	/**
	 * The row id is left out, so an insert lets SQLite assign it and an update never changes it; a
	 * subclass can override this to add its own columns.
	 */
	protected ContentValues getContentValues(T codeList) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_CODEID, codeList.getCodeId());
		values.put(COLUMN_CODEREFID, codeList.getCodeRefId());
		values.put(COLUMN_CODE, codeList.getCode());
		values.put(COLUMN_NAME, codeList.getName());
		values.put(COLUMN_TYPE, codeList.getType());
		values.put(COLUMN_LANGUAGE, codeList.getLanguage());
		values.put(COLUMN_POSITION, codeList.getPosition());

		return values;
	}

	public long insertCodeList(T codeList) {
		ContentValues values = getContentValues(codeList);
		// Returns the new row id, which SQLiteDatabase.insert reports as -1 when the row could not
		// be inserted.
		long row = _db.insert(_tableName, null, values);
		return row;
	}

	public boolean updateCodeList(T codeList) {
		ContentValues args = getContentValues(codeList);
		// True only when exactly one row had the item's row id; a row id that is not in the table
		// gives false.
		return _db.update(_tableName, args, COLUMN_ROWID + " = "
				+ codeList.getRowId(), null) == 1;
	}

	public boolean deleteCodeListItem(long rowId) {
		return _db.delete(_tableName, COLUMN_ROWID + " = " + rowId, null) == 1;
	}

	public boolean deleteAllItems() {
		// Returns false for a table that was already empty, since delete reports how many rows it
		// removed.
		return _db.delete(_tableName, null, null) > 0;
	}

	/**
	 * row_id is an autoincrement primary key, so inserts get their id from SQLite; codeRefId and
	 * type may be null, but an item with a null code, name or language cannot be inserted.
	 */
	public String getCreateSql() {
		return "create table "
				+ _tableName
				+ "("
				+ COLUMN_ROWID
				+ " integer primary key autoincrement, "
				+ COLUMN_CODEID
				+ " integer NOT NULL, "
				+ COLUMN_CODEREFID
				+ " integer, "
				+ COLUMN_CODE
				+ " text NOT NULL, "
				+ COLUMN_NAME
				+ " text NOT NULL, "
				+ COLUMN_TYPE
				+ " text NULL, "
				+ COLUMN_LANGUAGE
				+ " text NOT NULL, "
				+ COLUMN_POSITION
				+ " integer NOT NULL "
				+ ");";
	}
}
