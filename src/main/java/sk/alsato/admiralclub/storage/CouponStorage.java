/*
 * Public Coupon repository over the Coupons table. Each operation is handed to CouponStorageGen.
 * It adds a lookup of the coupon in use and a bulk delete that uses DbAdapterHelper.INSTANCE
 * directly.
 */
package sk.alsato.admiralclub.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import sk.alsato.admiralclub.entity.Coupon;

public class CouponStorage extends CouponStorageGen {

	// ////////////////////////////////////////////////////////////////////////////
	// Custom construction and method
	// ////////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////
	// for custom use - read
	// ///////////////////////////////////////////////////////////////////
	public Coupon getCouponByrowId(int rowId) {
		// Throws SQLException from the base class when no row has this RowId.
		return super.getEntityByRowId(rowId);
	}

	public ArrayList<Coupon> getCoupons(String selection, String orderBy) {
		return super.getEntities(selection, orderBy);
	}

	public ArrayList<Coupon> getCoupons(String selection) {
		return super.getEntities(selection, null);
	}

	public Coupon getUsageCoupon() {
		// Selects rows whose Satet column equals 1 and returns the first. No ordering is passed,
		// so it is the first row SQLite returns. The result is null when no row matches.
		ArrayList<Coupon> lst = super.getEntities("Satet=1", null);
		if (lst.size()>0)
			return  lst.get(0);
		return null;
	}
	
	
	// ///////////////////////////////////////////////////////////////////
	// for custom use - write
	// ///////////////////////////////////////////////////////////////////
	public int insertCoupon(Coupon sm) {
		return super.insertEntity(sm);
	}

	protected void afterFillEntity(Cursor c, Coupon sm) {
		super.afterFillEntity(c, sm);
	}

	public boolean updateCoupon(Coupon sm) {

		return super.updateEntity(sm);
	}

	public boolean deleteCoupon(int rowId) {
		return super.deleteEntity(rowId);
	}

	public boolean deleteCoupons() {
		boolean ret = false;
		boolean f = DbAdapterHelper.INSTANCE.isOpen();
		// Opens the shared connection for this call only if it was closed. The null where clause
		// removes every coupon, and the result is true when any row was deleted.
		DbAdapterHelper.INSTANCE.open();
		int d = DbAdapterHelper.INSTANCE.database.delete(DATABASE_TABLE, null, null);
		ret = d > 0;
		if (!f)
			DbAdapterHelper.INSTANCE.close();
		return ret;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Database Create/Upgrade
	// ////////////////////////////////////////////////////////////////////////////
	public static void UpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
