/*
 * Maps Card objects to and from the SQLite table Cards through the shared DbAdapterHelper.INSTANCE
 * connection. Reads run a distinct query over the six columns with getCursor, then turn each
 * cursor row into a Card with fillEntity, which ends by calling the afterFillEntity hook that a
 * subclass may override. Writes copy the Card fields into ContentValues and match rows by RowId.
 * Each operation records whether the helper was already open, opens it, and closes it afterwards
 * only when it was not open before, so these calls nest inside a caller that keeps the connection
 * open.
 */
package sk.alsato.admiralclub.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

import sk.alsato.admiralclub.entity.Card;

public class CardStorageGen {
	public static final String DATABASE_TABLE = "Cards";
	/**
	 * Shared helper whose database field is used directly, so the connection must be open before
	 * getCursor or rawQuery runs.
	 */
	private DbAdapterHelper _db;
	public CardStorageGen() {
		_db = DbAdapterHelper.INSTANCE;
	}


	// ////////////////////////////////////////////////////////////////////////////
	// Col Names
	// ////////////////////////////////////////////////////////////////////////////
	public static final String COLUMN_ROWID = "RowId";
	public static final String COLUMN_CARDID = "CardId";
	public static final String COLUMN_CODE = "Code";
	public static final String COLUMN_CODETYPE = "CodeType";
	public static final String COLUMN_STATE = "State";
	public static final String COLUMN_STATETIME = "StateTime";


	// ////////////////////////////////////////////////////////////////////////////
	// Columns
	// ////////////////////////////////////////////////////////////////////////////
	public static final String TABLE_CREATE = "create table " + DATABASE_TABLE + "(" + COLUMN_ROWID
			+ " Integer primary key autoincrement,"
			+ COLUMN_CARDID + " Integer NOT NULL,"
			+ COLUMN_CODE + " Text NOT NULL,"
			+ COLUMN_CODETYPE + " Text NOT NULL,"
			+ COLUMN_STATE + " Integer NOT NULL,"
			+ COLUMN_STATETIME + " Text NOT NULL" + ");";


	// ////////////////////////////////////////////////////////////////////////////

	protected Card fillEntity(Cursor c) {
		Card sm = new Card();

		// getColumnIndex returns -1 for a column missing from the cursor. A query that selects
		// fewer columns then leaves those Card fields at their defaults and does not fail.
		int idx = c.getColumnIndex(COLUMN_ROWID);
		if (idx>-1) sm.setRowId(c.getInt(idx));
		idx = c.getColumnIndex(COLUMN_CARDID);
		if (idx>-1) sm.setCardId(c.getInt(idx));
		idx = c.getColumnIndex(COLUMN_CODE);
		if (idx>-1) sm.setCode(c.getString(idx));
		idx = c.getColumnIndex(COLUMN_CODETYPE);
		if (idx>-1) sm.setCodeType(c.getString(idx));
		idx = c.getColumnIndex(COLUMN_STATE);
		if (idx>-1) sm.setState(c.getInt(idx));
		idx = c.getColumnIndex(COLUMN_STATETIME);
		if (idx>-1) sm.setStateTime(c.getString(idx));

		// Runs after every column has been copied, so an override sees a fully filled Card.
		afterFillEntity(c, sm);

		return sm;
	}


	// ////////////////////////////////////////////////////////////////////////////
	protected Cursor getCursor(String selection) {
		return getCursor(selection, null);
	}

	protected Cursor getCursor(String selection, String sortBy) {
		// getCursor does not open the connection itself; every caller opens it first. The argument
		// true makes the query DISTINCT, and selection is a raw where clause with no bound
		// arguments, for example "RowId = 7".
		return _db.database.query(true, DATABASE_TABLE,
				new String[] {COLUMN_ROWID,
						COLUMN_CARDID,
						COLUMN_CODE,
						COLUMN_CODETYPE,
						COLUMN_STATE,
						COLUMN_STATETIME}, 
				selection, null, null, null, sortBy, null);
	}

	// ////////////////////////////////////////////////////////////////////////////
	/*
	 * throws SQLException if no item for primaryKey
	 */
	protected Card getEntityByRowId(int rowId) {
		Card ret = null;
		boolean f = _db.isOpen();
		_db.open();

		Cursor mCursor = getCursor(COLUMN_ROWID + " = " + rowId);
		// Both failure checks take the same path: the cursor is closed, and the connection too if
		// this call opened it, before the exception is thrown.
		if (mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
			mCursor.close();
			if (!f)
				_db.close();
			throw new SQLException("No item found for primary key: " + rowId);
		}
		ret = fillEntity(mCursor);
		mCursor.close();

		if (!f)
			_db.close();

		return ret;
	}

	// -----------------------
	protected ArrayList<Card> getEntities(String selection, String sortBy) {
		ArrayList<Card> ret = new ArrayList<Card>();
		boolean f = _db.isOpen();
		_db.open();
		Cursor mCursor = getCursor(selection, sortBy);
		// Walks the cursor from the first row to the last; an empty result gives an empty list,
		// never null.
		if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
			do {
				ret.add(fillEntity(mCursor));
			} while (mCursor.moveToNext());
		}
		mCursor.close();

		if (!f)
			_db.close();
		return ret;
	}

	// -----------------------
	protected ArrayList<Card> getEntitiesFromQuery(String sql, String[] args) {
		ArrayList<Card> ret = new ArrayList<Card>();
		boolean f = _db.isOpen();
		_db.open();
		// sql may select any columns; fillEntity fills only the fields whose column names it finds
		// in the result.
		Cursor mCursor = _db.database.rawQuery(sql, args);
		if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
			do {
				ret.add(fillEntity(mCursor));
			} while (mCursor.moveToNext());
		}
		mCursor.close();

		if (!f)
			_db.close();
		return ret;
	}

	// -------------------------------------------------------------------
	// create a Card if successful
	// -------------------------------------------------------------------
	protected int insertEntity(Card sm) {
		// RowId is left out so that SQLite assigns it through autoincrement.
		ContentValues cv = new ContentValues();

		cv.put(COLUMN_CARDID, sm.getCardId());
		cv.put(COLUMN_CODE, sm.getCode());
		cv.put(COLUMN_CODETYPE, sm.getCodeType());
		cv.put(COLUMN_STATE, sm.getState());
		cv.put(COLUMN_STATETIME, sm.getStateTime());

		boolean f = _db.isOpen();
		_db.open();
		// insert returns the new row id as a long, or -1 when the insert fails; the cast keeps
		// only the int range.
		int i = (int) this._db.database.insert(DATABASE_TABLE, null, cv);
		if (!f)
			_db.close();
		return i;
	}

	protected void afterFillEntity(Cursor c, Card sm) {

	}

	// -------------------------------------------------------------------
	// update the Card using the details in the entity
	// -------------------------------------------------------------------
	protected boolean updateEntity(Card sm) {
		ContentValues cv = new ContentValues();

		cv.put(COLUMN_CARDID, sm.getCardId());
		cv.put(COLUMN_CODE, sm.getCode());
		cv.put(COLUMN_CODETYPE, sm.getCodeType());
		cv.put(COLUMN_STATE, sm.getState());
		cv.put(COLUMN_STATETIME, sm.getStateTime());

		boolean ret = false;
		boolean f = _db.isOpen();
		_db.open();
		// Rewrites every column except RowId from the entity. Success means exactly one row
		// matched the entity's RowId, so an unknown RowId gives false.
		int u = _db.database.update(DATABASE_TABLE, cv, COLUMN_ROWID + " = " + sm.getRowId(), null);
		ret = (u == 1);
		if (!f)
			_db.close();

		return ret;
	}

	// -------------------------------------------------------------------
	// delete the entity specified by the primaryKey
	// -------------------------------------------------------------------
	protected boolean deleteEntity(int rowId) {
		boolean ret = false;
		boolean f = _db.isOpen();
		_db.open();
		// True only when exactly one row with this RowId was removed.
		int d = _db.database.delete(DATABASE_TABLE, COLUMN_ROWID + " = " + rowId, null);
		ret = (d == 1);
		if (!f)
			_db.close();
		return ret;
	}






}
