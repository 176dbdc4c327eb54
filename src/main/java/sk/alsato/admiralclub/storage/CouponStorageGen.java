/*
 * Maps Coupon objects to and from the SQLite table Coupons through the shared
 * DbAdapterHelper.INSTANCE connection. getCursor runs a distinct query over the nine columns.
 * fillEntity turns each row into a Coupon and then calls the afterFillEntity hook. insertEntity
 * and updateEntity copy the eight non-key fields into ContentValues, with rows matched by RowId.
 * TypeId and ImageUrl are the only columns allowed to be NULL. Each operation closes the helper
 * afterwards only if it opened it, so calls nest inside a caller that already holds the
 * connection.
 */
package sk.alsato.admiralclub.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

import sk.alsato.admiralclub.entity.Coupon;

public class CouponStorageGen {
	public static final String DATABASE_TABLE = "Coupons";
	/**
	 * Shared helper whose database field is used directly, so the connection must be open before a
	 * query runs.
	 */
	private DbAdapterHelper _db;
	public CouponStorageGen() {
		_db = DbAdapterHelper.INSTANCE;
	}


	// ////////////////////////////////////////////////////////////////////////////
	// Col Names
	// ////////////////////////////////////////////////////////////////////////////
	public static final String COLUMN_ROWID = "RowId";
	public static final String COLUMN_COUPONID = "CouponId";
	public static final String COLUMN_TYPEID = "TypeId";
	public static final String COLUMN_CODE = "Code";
	public static final String COLUMN_CODETYPE = "CodeType";
	public static final String COLUMN_VALUE = "Value";
	public static final String COLUMN_IMAGEURL = "ImageUrl";
	/**
	 * The column is spelled Satet in the schema, in the JSON keys matched by CouponXMLStorage and
	 * in the selection of getUsageCoupon. Renaming it means changing all three together.
	 */
	public static final String COLUMN_SATET = "Satet";
	public static final String COLUMN_STATETIME = "StateTime";


	// ////////////////////////////////////////////////////////////////////////////
	// Columns
	// ////////////////////////////////////////////////////////////////////////////
	public static final String TABLE_CREATE = "create table " + DATABASE_TABLE + "(" + COLUMN_ROWID
			+ " Integer primary key autoincrement,"
			+ COLUMN_COUPONID + " Integer NOT NULL,"
			+ COLUMN_TYPEID + " Integer,"
			+ COLUMN_CODE + " Text NOT NULL,"
			+ COLUMN_CODETYPE + " Text NOT NULL,"
			+ COLUMN_VALUE + " Text NOT NULL,"
			+ COLUMN_IMAGEURL + " Text,"
			+ COLUMN_SATET + " Integer NOT NULL,"
			+ COLUMN_STATETIME + " Text NOT NULL" + ");";


	// ////////////////////////////////////////////////////////////////////////////

	protected Coupon fillEntity(Cursor c) {
		Coupon sm = new Coupon();

		// getColumnIndex returns -1 for a column missing from the cursor, so a partial rawQuery
		// leaves those Coupon fields at their defaults.
		int idx = c.getColumnIndex(COLUMN_ROWID);
		if (idx>-1) sm.setRowId(c.getInt(idx));
		idx = c.getColumnIndex(COLUMN_COUPONID);
		if (idx>-1) sm.setCouponId(c.getInt(idx));
		idx = c.getColumnIndex(COLUMN_TYPEID);
		if (idx>-1) sm.setTypeId(c.getInt(idx));
		idx = c.getColumnIndex(COLUMN_CODE);
		if (idx>-1) sm.setCode(c.getString(idx));
		idx = c.getColumnIndex(COLUMN_CODETYPE);
		if (idx>-1) sm.setCodeType(c.getString(idx));
		idx = c.getColumnIndex(COLUMN_VALUE);
		if (idx>-1) sm.setValue(c.getString(idx));
		idx = c.getColumnIndex(COLUMN_IMAGEURL);
		if (idx>-1) sm.setImageUrl(c.getString(idx));
		idx = c.getColumnIndex(COLUMN_SATET);
		if (idx>-1) sm.setSatet(c.getInt(idx));
		idx = c.getColumnIndex(COLUMN_STATETIME);
		if (idx>-1) sm.setStateTime(c.getString(idx));

		// Runs last, so an override sees every column already copied.
		afterFillEntity(c, sm);

		return sm;
	}


	// ////////////////////////////////////////////////////////////////////////////
	protected Cursor getCursor(String selection) {
		return getCursor(selection, null);
	}

	protected Cursor getCursor(String selection, String sortBy) {
		// The caller must have opened the connection. The argument true makes the query DISTINCT,
		// and selection is used as a raw where clause with no bound arguments, for example
		// "Satet=1".
		return _db.database.query(true, DATABASE_TABLE,
				new String[] {COLUMN_ROWID,
						COLUMN_COUPONID,
						COLUMN_TYPEID,
						COLUMN_CODE,
						COLUMN_CODETYPE,
						COLUMN_VALUE,
						COLUMN_IMAGEURL,
						COLUMN_SATET,
						COLUMN_STATETIME}, 
				selection, null, null, null, sortBy, null);
	}

	// ////////////////////////////////////////////////////////////////////////////
	/*
	 * throws SQLException if no item for primaryKey
	 */
	protected Coupon getEntityByRowId(int rowId) {
		Coupon ret = null;
		boolean f = _db.isOpen();
		_db.open();

		Cursor mCursor = getCursor(COLUMN_ROWID + " = " + rowId);
		// On an empty result, the cursor is closed, and the connection too if this call opened it,
		// before SQLException is thrown.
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
	protected ArrayList<Coupon> getEntities(String selection, String sortBy) {
		ArrayList<Coupon> ret = new ArrayList<Coupon>();
		boolean f = _db.isOpen();
		_db.open();
		Cursor mCursor = getCursor(selection, sortBy);
		// An empty result gives an empty list, never null.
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
	protected ArrayList<Coupon> getEntitiesFromQuery(String sql, String[] args) {
		ArrayList<Coupon> ret = new ArrayList<Coupon>();
		boolean f = _db.isOpen();
		_db.open();
		// Any columns may be selected; only those named like the column constants are copied into
		// each Coupon.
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
	// create a Coupon if successful
	// -------------------------------------------------------------------
	protected int insertEntity(Coupon sm) {
		// RowId is left out so that SQLite assigns it. ServerTime has no column, so it is never
		// written here.
		ContentValues cv = new ContentValues();

		cv.put(COLUMN_COUPONID, sm.getCouponId());
		cv.put(COLUMN_TYPEID, sm.getTypeId());
		cv.put(COLUMN_CODE, sm.getCode());
		cv.put(COLUMN_CODETYPE, sm.getCodeType());
		cv.put(COLUMN_VALUE, sm.getValue());
		cv.put(COLUMN_IMAGEURL, sm.getImageUrl());
		cv.put(COLUMN_SATET, sm.getSatet());
		cv.put(COLUMN_STATETIME, sm.getStateTime());

		boolean f = _db.isOpen();
		_db.open();
		// insert returns the new row id as a long, or -1 on failure, narrowed to int by the cast.
		int i = (int) this._db.database.insert(DATABASE_TABLE, null, cv);
		if (!f)
			_db.close();
		return i;
	}

	protected void afterFillEntity(Cursor c, Coupon sm) {

	}

	// -------------------------------------------------------------------
	// update the Coupon using the details in the entity
	// -------------------------------------------------------------------
	protected boolean updateEntity(Coupon sm) {
		ContentValues cv = new ContentValues();

		cv.put(COLUMN_COUPONID, sm.getCouponId());
		cv.put(COLUMN_TYPEID, sm.getTypeId());
		cv.put(COLUMN_CODE, sm.getCode());
		cv.put(COLUMN_CODETYPE, sm.getCodeType());
		cv.put(COLUMN_VALUE, sm.getValue());
		cv.put(COLUMN_IMAGEURL, sm.getImageUrl());
		cv.put(COLUMN_SATET, sm.getSatet());
		cv.put(COLUMN_STATETIME, sm.getStateTime());

		boolean ret = false;
		boolean f = _db.isOpen();
		_db.open();
		// Rewrites all columns except RowId. The result is true only when exactly one row had the
		// entity's RowId.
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
		// True only when exactly one row with this RowId was deleted.
		int d = _db.database.delete(DATABASE_TABLE, COLUMN_ROWID + " = " + rowId, null);
		ret = (d == 1);
		if (!f)
			_db.close();
		return ret;
	}






}
