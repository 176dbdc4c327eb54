/*
 * Public Card repository over the Cards table. Each method hands its work to CardStorageGen. It
 * adds helpers that return only the first element of a query list, and a bulk delete that uses
 * DbAdapterHelper.INSTANCE directly.
 */
package sk.alsato.admiralclub.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import sk.alsato.admiralclub.entity.Card;

public class CardStorage extends CardStorageGen {

	// ////////////////////////////////////////////////////////////////////////////
	// Custom construction and method
	// ////////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////
	// for custom use - read
	// ///////////////////////////////////////////////////////////////////
	public Card getCardByrowId(int rowId) {
		// Throws SQLException from the base class when no row has this RowId; it does not return
		// null.
		return super.getEntityByRowId(rowId);
	}

	public ArrayList<Card> getCards(String selection, String orderBy) {
		return super.getEntities(selection, orderBy);
	}

	public ArrayList<Card> getCards(String selection) {
		return super.getEntities(selection, null);
	}

	public Card getFirstCards() {
		// With no selection and no ordering, the first card is whichever row SQLite returns first.
		// The result is null when the table is empty.
		ArrayList<Card> lst = super.getEntities(null, null);
		if (lst.size()>0)
			return  lst.get(0);
		return null;
	}

	
	public Card getCard(String selection) {
		// All matches of selection are loaded, but only the first is returned; the result is null
		// when nothing matches.
		ArrayList<Card> lst = super.getEntities(selection, null);
		if (lst.size()>0)
			return  lst.get(0);
		return null;
	}

	// ///////////////////////////////////////////////////////////////////
	// for custom use - write
	// ///////////////////////////////////////////////////////////////////
	public int insertCard(Card sm) {
		return super.insertEntity(sm);
	}

	protected void afterFillEntity(Cursor c, Card sm) {
		super.afterFillEntity(c, sm);
	}

	public boolean updateCard(Card sm) {

		return super.updateEntity(sm);
	}

	public boolean deleteCard(int rowId) {
		return super.deleteEntity(rowId);
	}

	public boolean deleteCards() {
		boolean ret = false;
		// Remembers whether the shared connection was already open, so it is closed afterwards
		// only if this call opened it. A null where clause deletes every row, and the result is
		// true when at least one row was removed.
		boolean f = DbAdapterHelper.INSTANCE.isOpen();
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
