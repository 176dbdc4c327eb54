/*
 * Gives the app one shared handle to its local SQLite database through the IDbAdapter interface.
 * Create builds a DbAdapterHelper once and hands back the same INSTANCE afterwards. open caches
 * the database handle in a field that isOpen and close also use. The nested SQLiteOpenHelper
 * subclass builds the Cards and Coupons tables with their indexes when the file is first made,
 * then runs the version-2 script. On upgrade from version 1 it runs only that script, which it
 * reads from a raw resource and executes statement by statement.
 */
package sk.alsato.admiralclub.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sk.welvilor.common.IDbAdapter;
import sk.alsato.admiralclub.R;

public class DbAdapterHelper implements IDbAdapter {

    private DBOpenHelper dbHelper;

    private static final String DATABASE_NAME = "admiralclub.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files with the old and new
     * numbers; onUpgrade only knows how to move to version 2.
     */
    private static final int DATABASE_VERSION = 2;

    private Context context;

    public static DbAdapterHelper INSTANCE = null;

    /**
     * Public method for creating DbAdapterHelper single instance
     */
    public static DbAdapterHelper Create(Context context) {
        // Once INSTANCE is set, later calls return it and ignore the context they pass.
        if (INSTANCE == null)
            INSTANCE = new DbAdapterHelper(context);
        return DbAdapterHelper.INSTANCE;
    }

    /**
     * private constructor
     */
    private DbAdapterHelper(Context context) {
        this.context = context;
        dbHelper = new DBOpenHelper(this.context, DATABASE_NAME, null,
                DATABASE_VERSION);
    }

    @Override
    public void close() {
        // Precondition: open has run at least once, because database starts out null.
        database.close();
    }

    /**
     * Cached handle shared by open, isOpen and close; it is replaced only when it is null or has
     * been closed.
     */
    public SQLiteDatabase database;

    @Override
    public SQLiteDatabase open() throws SQLiteException {
        if (database == null || !database.isOpen()) {
            try {
                database = dbHelper.getWritableDatabase();
            } catch (SQLiteException ex) {
                // If the writable open throws SQLiteException, a read-only handle is tried
                // instead; if that also throws, the exception reaches the caller of open.
                database = dbHelper.getReadableDatabase();
            }
        }
        return database;
    }

    @Override
    public boolean isOpen() {
        return (database != null && database.isOpen());
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {

        private Context _context;

        public DBOpenHelper(Context context, String dbName,
                            SQLiteDatabase.CursorFactory factory, int version) {
            super(context, dbName, factory, version);
            _context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.w(DbAdapterHelper.class.getSimpleName(), "Creating database " + DATABASE_NAME);
            // Runs only when the database file does not exist yet; these statements give the
            // version-1 schema.
            db.execSQL("create table Cards(RowId Integer primary key autoincrement,CardId Integer NOT NULL,Code Text NOT NULL,CodeType Text NOT NULL,State Integer NOT NULL,StateTime Text NOT NULL);");
            db.execSQL("create table Coupons(RowId Integer primary key autoincrement,CouponId Integer NOT NULL,Code Text NOT NULL,CodeType Text NOT NULL,Value Text NOT NULL,Satet Integer NOT NULL,StateTime Text NOT NULL);");
            db.execSQL("CREATE INDEX Cards_1 ON Cards(RowId)");
            db.execSQL("CREATE INDEX Cards_2 ON Cards(CardId)");
            db.execSQL("CREATE INDEX Cards_3 ON Cards(Code)");
            db.execSQL("CREATE INDEX Coupons_1 ON Coupons(RowId)");
            db.execSQL("CREATE INDEX Coupons_2 ON Coupons(CouponId)");
            db.execSQL("CREATE INDEX Coupons_3 ON Coupons(Code)");
            // Applying the version-2 script after the base tables gives new installs the same
            // schema as databases upgraded from version 1.
            upgradeVersion2(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(DbAdapterHelper.class.getSimpleName(), "Upgrading " + DATABASE_NAME + " from version "
                    + oldVersion + " to " + newVersion);
            // For example, oldVersion 1 and newVersion 2 runs the script; a database already at 2
            // skips it.
            if(oldVersion < 2 && newVersion >= 2)
                upgradeVersion2(db);
        }

        private void upgradeVersion2(SQLiteDatabase db)
        {
            runScripts(db, R.raw.alter_v2);
        }

        private void runScripts(SQLiteDatabase db, int rawResource)
        {
            InputStream is = _context.getResources().openRawResource(
                    rawResource);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            try {
                int bb = is.read();
                while (bb != -1) {
                    bao.write(bb);
                    bb = is.read();
                }
                is.close();
            } catch (IOException e) {
                // On a read error the trace is printed and any bytes already read are still split
                // and executed below.
                e.printStackTrace();
            }

            // Bytes are decoded with the platform default charset.
            String txt = bao.toString();
            txt = txt.replace("\r", ""); // strip carriage returns from the script
            // Every semicolon ends a statement, so the script must not contain semicolons inside
            // string literals or statement bodies.
            String[] statements = txt.split(";");

            for (String statement : statements) {
                // Skips blank pieces such as the whitespace after the final semicolon.
                if (statement.trim().length() > 0)
                    db.execSQL(statement);
            }
        }
    }

}
