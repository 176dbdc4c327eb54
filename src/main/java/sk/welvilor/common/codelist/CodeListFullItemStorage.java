/*
 * Stores CodeListFulltem rows: it extends the base code-list storage with columns for a second
 * reference id, a unit, a min/max/step value range and two flags, reading them in fillCodeList,
 * writing them in getContentValues and declaring them in getCreateSql. Each override calls the
 * base version first and then adds its own columns, so base and extra fields share one row.
 */
package sk.welvilor.common.codelist;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CodeListFullItemStorage extends CodeListStorageGen<CodeListFulltem> {
    public static final String COLUMN_CODEREFID2 = "codeRefId2";
    public static final String COLUMN_UNIT = "unit";
    public static final String COLUMN_VALUEMIN ="valueMin";
    public static final String COLUMN_VALUEMAX = "valueMax";
    public static final String COLUMN_VALUESTEP = "valueStep";
    public static final String COLUMN_VALUE_LESS = "value_less";
    public static final String COLUMN_VALUE_MORE = "value_more";

    public CodeListFullItemStorage(String tableName, SQLiteDatabase db) {
        super(tableName, db);
    }

    /**
     * Returns the subclass type so items built for this storage are CodeListFulltem instances that
     * can hold the extra fields.
     */
    @Override
    protected CodeListItem newItem() {
        return new CodeListFulltem();
    }

    @Override
    public CodeListFulltem fillCodeList(Cursor c) {
        CodeListFulltem item =  super.fillCodeList(c);
        item.setCodeRefId2(c.getInt(c.getColumnIndex(COLUMN_CODEREFID2)));
        item.setUnit(c.getString(c.getColumnIndex(COLUMN_UNIT)));
        item.setValueMin(c.getFloat(c.getColumnIndex(COLUMN_VALUEMIN)));
        item.setValueMax(c.getFloat(c.getColumnIndex(COLUMN_VALUEMAX)));
        item.setvalueStep(c.getFloat(c.getColumnIndex(COLUMN_VALUESTEP)));
        // Flags are stored as integers; only a stored 1 reads back as true, any other value as
        // false.
        item.setValueLess(c.getInt(c.getColumnIndex(COLUMN_VALUE_LESS)) == 1);
        item.setValueMore(c.getInt(c.getColumnIndex(COLUMN_VALUE_MORE)) == 1);

        return item;
    }

    @Override
    protected ContentValues getContentValues(CodeListFulltem item) {
        ContentValues values = super.getContentValues(item);
        values.put(COLUMN_CODEREFID2, item.getCodeRefId2());
        values.put(COLUMN_UNIT, item.getUnit());
        values.put(COLUMN_VALUEMIN, item.getValueMin());
        values.put(COLUMN_VALUEMAX, item.getValueMax());
        values.put(COLUMN_VALUESTEP, item.getvalueStep());
        // Writes 1 or 0, which also satisfies the NOT NULL constraint on both flag columns in
        // getCreateSql.
        values.put(COLUMN_VALUE_LESS, item.getValueLess() ? 1 : 0);
        values.put(COLUMN_VALUE_MORE, item.getValueMore() ? 1 : 0);

        return values;
    }

    /**
     * Column names here must match the COLUMN_ constants and the base storage's columns, because
     * reads look columns up by name.
     */
    @Override
    public String getCreateSql() {
        return   "create table " + _tableName
                +"(row_id integer primary key autoincrement, "
                + "codeId integer NOT NULL, "
                + "codeRefId integer, "
                + "codeRefId2 integer2, "
                + "code text NOT NULL, "
                + "name text NOT NULL, "
                + "type text NULL, "
                + "unit text NULL, "
                + "valueMin float, "
                + "valueMax float, "
                + "valueStep float, "
                + "language text NOT NULL, "
                + "position integer NOT NULL, "
                + "value_less integer NOT NULL, "
                + "value_more integer NOT NULL "
                +");";

    }
}
