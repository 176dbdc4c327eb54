/*
 * Static helpers that load code-list rows for one table and language, ordered by the position
 * column, and turn them into names, single items, adapters or selection dialogs. Each database
 * helper notes whether the adapter was already open, opens it, queries through a
 * CodeListStorageGen and closes it again only if it had been closed, so a caller's open connection
 * stays open. The createCodeListDialog variants use the code-list code as the table name and give
 * the loaded items to a new CodeListDialog, while the createSelectDialog variants work on a given
 * SQLiteDatabase without opening or closing it.
 */
package sk.welvilor.common.codelist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import sk.welvilor.common.IDbAdapter;
import sk.alsato.admiralclub.R;

public class CodeListHelper {
    /**
     * Returns an empty string when codeId is 0, which skips the lookup, or when no single matching
     * row exists.
     */
    public static String getName(final String tableName, final IDbAdapter dbAdapter, final int codeId, final String language) {
        if (codeId != 0) {
            final CodeListItem item = getItem(tableName, dbAdapter, language, codeId);
            if (item != null) {
                return item.getName();
            }
        }

        return "";
    }

    /**
     * Same as the other getName, but the row must also match codeRefId.
     */
    public static String getName(final String tableName, final IDbAdapter dbAdapter, final int codeId, final int codeRefId, final String language) {
        if (codeId != 0) {
            final CodeListItem item = getItem(tableName, dbAdapter, language, codeId, codeRefId);
            if (item != null) {
                return item.getName();
            }
        }

        return "";
    }

    /**
     * Names come back in the same order as getItems returns the items, so an index in one list
     * matches the other.
     */
    public static ArrayList<String> getNames(final String tableName, final IDbAdapter dbAdapter, final String language) {
        final boolean isOpen = dbAdapter.isOpen();
        final SQLiteDatabase database = dbAdapter.open();

        final CodeListStorageGen<CodeListItem> storage = new CodeListStorageGen<CodeListItem>(tableName, database);
        final ArrayList<CodeListItem> items = storage.getCodeLists(null, language, "position");

        if (!isOpen) {
            dbAdapter.close();
        }

        final ArrayList<String> result = new ArrayList<String>();
        for (final CodeListItem item: items) {
            result.add(item.getName());
        }

        return result;
    }

    public static ArrayList<CodeListItem> getItems(final String tableName, final IDbAdapter dbAdapter, final String language) {
        final boolean isOpen = dbAdapter.isOpen();
        final SQLiteDatabase database = dbAdapter.open();

        final CodeListStorageGen<CodeListItem> storage = new CodeListStorageGen<CodeListItem>(tableName, database);
        final ArrayList<CodeListItem> items = storage.getCodeLists(null, language, "position");

        if (!isOpen) {
            dbAdapter.close();
        }

        return items;
    }

    /**
     * whereExpression goes to the storage as is, so it must be a valid condition for this table.
     */
    public static ArrayList<CodeListItem> getItems(final String tableName, final IDbAdapter dbAdapter, final String language, final String whereExpression) {
        final boolean isOpen = dbAdapter.isOpen();
        final SQLiteDatabase database = dbAdapter.open();

        final CodeListStorageGen<CodeListItem> storage = new CodeListStorageGen<CodeListItem>(tableName, database);
        final ArrayList<CodeListItem> items = storage.getCodeLists(whereExpression, language, "position");

        if (!isOpen) {
            dbAdapter.close();
        }

        return items;
    }

    /**
     * Returns null unless exactly one row matches; no row and duplicate rows for the same codeId
     * both give null.
     */
    public static CodeListItem getItem(final String tableName, final IDbAdapter dbAdapter, final String language, final int codeId) {
        final boolean isOpen = dbAdapter.isOpen();
        final SQLiteDatabase database = dbAdapter.open();

        final CodeListStorageGen<CodeListItem> storage = new CodeListStorageGen<CodeListItem>(tableName, database);
        final ArrayList<CodeListItem> items = storage.getCodeLists("codeId=" + codeId, language, "position");

        if (!isOpen) {
            dbAdapter.close();
        }

        return items.size() == 1 ? items.get(0) : null;
    }

    /**
     * Same rule as the single-id getItem: exactly one row matching both codeId and codeRefId,
     * otherwise null.
     */
    public static CodeListItem getItem(final String tableName, final IDbAdapter dbAdapter, final String language, final int codeId, final int codeRefId) {
        final boolean isOpen = dbAdapter.isOpen();
        final SQLiteDatabase database = dbAdapter.open();

        final CodeListStorageGen<CodeListItem> storage = new CodeListStorageGen<CodeListItem>(tableName, database);
        final ArrayList<CodeListItem> items = storage.getCodeLists("codeId=" + codeId + " AND codeRefId=" + codeRefId,
                                                                    language, "position");

        if (!isOpen) {
            dbAdapter.close();
        }

        return items.size() == 1 ? items.get(0) : null;
    }

    /**
     * Only rows whose codeRefId equals the argument; 0 selects rows with codeRefId 0, not all
     * rows.
     */
    public static ArrayList<CodeListItem> getItems(final String tableName, final IDbAdapter dbAdapter, final int codeRefId, final String language) {
        final boolean isOpen = dbAdapter.isOpen();
        final SQLiteDatabase database = dbAdapter.open();

        final CodeListStorageGen<CodeListItem> storage = new CodeListStorageGen<CodeListItem>(tableName, database);
        final ArrayList<CodeListItem> items = storage.getCodeLists("codeRefId=" + codeRefId, language, "position");

        if (!isOpen) {
            dbAdapter.close();
        }

        return items;
    }

    public static ArrayList<CodeListItem> getItems(final String tableName, final IDbAdapter dbAdapter, final int codeRefId, final String filter, final String language) {
        final boolean isOpen = dbAdapter.isOpen();
        final SQLiteDatabase database = dbAdapter.open();

        // The name must contain the filter anywhere, e.g. filter "ab" adds name LIKE '%ab%'; a
        // null or empty filter leaves only the codeRefId condition.
        String whereClause = "codeRefId=" + codeRefId;
        if (filter != null && filter.length() > 0) {
            // Quotes are doubled so the filter stays inside the SQL string literal
            whereClause += String.format(" AND %s LIKE '%%%s%%' ", "name", filter.replace("'", "''"));
        }

        final CodeListStorageGen<CodeListItem> storage = new CodeListStorageGen<CodeListItem>(tableName, database);
        final ArrayList<CodeListItem> items = storage.getCodeLists(whereClause, language, "position");

        if (!isOpen) {
            dbAdapter.close();
        }

        return items;
    }

    /**
     * A resources of 0 falls back to the plain item layout; a dropDownResources of 0 or less keeps
     * drop-down rows on the same layout as list rows.
     */
    public static CodeListItemAdapter getAdapter(final Context context, final int resources, final int dropDownResources, final String tableName, final IDbAdapter dbAdapter, final String language) {
        final boolean isOpen = dbAdapter.isOpen();
        final SQLiteDatabase database = dbAdapter.open();

        final CodeListStorageGen<CodeListItem> storage = new CodeListStorageGen<CodeListItem>(tableName, database);
        final ArrayList<CodeListItem> items = storage.getCodeLists(null, language, "position");

        if (!isOpen) {
            dbAdapter.close();
        }

        final CodeListItemAdapter adapter = new CodeListItemAdapter(context, resources == 0 ? R.layout.code_list_simple_item : resources, items);

        if (dropDownResources > 0) {
            adapter.setDropDownViewResource(dropDownResources);
        }

        return adapter;
    }

    /**
     * Uses the given database directly, so it must already be open.
     */
    public static AlertDialog createSelectDialog(final String title, final Context context, final DialogInterface.OnClickListener listener,
                                                 final String tableName, final SQLiteDatabase database, final String language) {
        final CodeListStorageGen<CodeListItem> dbStorage = new CodeListStorageGen<CodeListItem>(tableName, database);
        final ArrayList<CodeListItem> items = dbStorage.getCodeLists(null, language, "position");
        return createSelectDialog(items, title, context, listener);
    }

    public static AlertDialog createSelectDialog(final ArrayList<CodeListItem> items, final String title, final Context context,
                                                 final DialogInterface.OnClickListener listener) {
        // list[i] is the name of items.get(i), so the index the listener receives maps straight
        // back into items.
        final String[] list = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            list[i] = items.get(i).getName();
        }

        // setItems shows a plain list that reports the tapped index to the listener and closes the
        // dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(list, listener);

        return builder.create();
    }

    /**
     * Resolves the title resource to a string and delegates.
     */
    public static AlertDialog createSelectDialog(final int titleId, final Context context, final DialogInterface.OnClickListener listener,
                                                 final String tableName, final SQLiteDatabase database, final String language) {
        return createSelectDialog(context.getResources().getString(titleId), context, listener, tableName, database, language);
    }

    public static AlertDialog createSelectDialog(final ArrayList<CodeListItem> items, final int titleId, final Context context,
                                                 final DialogInterface.OnClickListener listener) {

        return createSelectDialog(items, context.getResources().getString(titleId), context, listener);
    }

    public static CodeListDialog createCodeListDialog(final String codeListCode, final IDbAdapter dbAdapter, final String language) {
        final ArrayList<CodeListItem> items = CodeListHelper.getItems(codeListCode, dbAdapter, language);
        final CodeListDialog codedDialog = new CodeListDialog();
        codedDialog.CodeListCode = codeListCode;
        codedDialog.Items = items;

        return codedDialog;
    }

    /**
     * Same as the basic variant, but also stores listResources in the dialog's adpaterResources
     * field.
     */
    public static CodeListDialog createCodeListDialog(final String codeListCode, final IDbAdapter dbAdapter, final String language, final int listResources) {
        final ArrayList<CodeListItem> items = CodeListHelper.getItems(codeListCode, dbAdapter, language);
        final CodeListDialog codedDialog = new CodeListDialog();
        codedDialog.CodeListCode = codeListCode;
        codedDialog.adpaterResources = listResources;
        codedDialog.Items = items;

        return codedDialog;
    }

    /**
     * With codeRefId 0 and no reference required, every item is loaded; otherwise only items with
     * that codeRefId, so a required reference of 0 limits the list to rows whose codeRefId is 0.
     */
    public static CodeListDialog createCodeListDialog(final String codeListCode, final IDbAdapter dbAdapter, final String language, final int codeRefId, final boolean isRefRequired) {
        ArrayList<CodeListItem> items;
        if (codeRefId == 0 && !isRefRequired) {
            items = CodeListHelper.getItems(codeListCode, dbAdapter, language);
        } else {
            items = CodeListHelper.getItems(codeListCode, dbAdapter, codeRefId, language);
        }

        final CodeListDialog codedDialog = new CodeListDialog();
        codedDialog.CodeListCode = codeListCode;
        codedDialog.Items = items;

        return codedDialog;
    }

    /**
     * Uses the caller's items, with no database access.
     */
    public static CodeListDialog createCodeListDialog(final String codeListCode, final ArrayList<CodeListItem> items) {
        final CodeListDialog codedDialog = new CodeListDialog();
        codedDialog.CodeListCode = codeListCode;
        codedDialog.Items = items;

        return codedDialog;
    }

    public static CodeListDialog createCodeListDialog(final String codeListCode, final IDbAdapter dbAdapter, final String language, final String whereExpression) {
        final ArrayList<CodeListItem> items = CodeListHelper.getItems(codeListCode, dbAdapter, language, whereExpression);
        final CodeListDialog codedDialog = new CodeListDialog();
        codedDialog.CodeListCode = codeListCode;
        codedDialog.Items = items;

        return codedDialog;
    }
}
