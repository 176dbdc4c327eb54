/*
 * Specializes CodeListStorageGen for CodeListItem, passing the database name and handle to the
 * base.
 */
package sk.welvilor.common.codelist;

import android.database.sqlite.SQLiteDatabase;

public class CodeLisItemStorage extends CodeListStorageGen<CodeListItem> 
{

	public CodeLisItemStorage(String dbName, SQLiteDatabase db) 
	{
		super(dbName, db);
	}
}
