package sk.welvilor.common;

import android.database.sqlite.SQLiteDatabase;

/**
 * A database that callers open and close around their work.
 */
public interface IDbAdapter {
	SQLiteDatabase open();

	void close();

	boolean isOpen();
}
