/*
 * Tests the code-list storages and CodeListHelper against a Sizes table in the app's database,
 * then the two selection dialogs and the loading dialogs. The @Before method builds the table from
 * the storage's own create statement and fills four rows with different languages, reference ids
 * and positions. It then closes the database, and the helper calls must leave it closed. The
 * helper results show that rows tagged "-" match every language asked for and that results come in
 * position order. The dialog tests tap list rows through Robolectric shadows and record what the
 * selection callback receives.
 */
package sk.welvilor.common.codelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sk.alsato.admiralclub.AppTestBase;
import sk.alsato.admiralclub.R;
import sk.alsato.admiralclub.storage.DbAdapterHelper;
import sk.welvilor.common.IDbAdapter;
import sk.welvilor.common.controls.LoadingDialog;
import sk.welvilor.common.controls.LoadingProgressDialog;

/** Code lists in the app's database, their dialogs, and the loading dialogs. */
public class CodeListTest extends AppTestBase {

    /**
     * Helper over the app database; sizes opens it to fill the table and closes it again.
     */
    private IDbAdapter db;
    private Activity activity;

    /**
     * Builds an item with every column the tests filter or sort on.
     */
    private static CodeListItem item(int codeId, int refId, String code, String name, String language, int position) {
        CodeListItem item = new CodeListItem();
        item.setCodeId(codeId);
        item.setCodeRefId(refId);
        item.setCode(code);
        item.setName(name);
        item.setLanguage(language);
        item.setPosition(position);
        return item;
    }

    /**
     * Adds ';' after each name and writes "null" for a null entry, so a list of one item reads
     * "Small;".
     */
    private static String names(List<? extends CodeListItem> items) {
        StringBuilder names = new StringBuilder();
        for (CodeListItem item : items) names.append(item == null ? "null" : item.getName()).append(';');
        return names.toString();
    }

    @Before
    public void sizes() {
        db = DbAdapterHelper.Create(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = db.open();
        CodeLisItemStorage storage = new CodeLisItemStorage("Sizes", database);
        database.execSQL(storage.getCreateSql());
        storage.insertCodeList(item(1, 10, "S", "Small", "en", 2));
        storage.insertCodeList(item(2, 10, "M", "Medium", "-", 1));
        // Grande is Spanish only, so English sees three sizes. The apostrophe in XL's name checks
        // that quoted text is stored and matched.
        storage.insertCodeList(item(3, 20, "L", "Grande", "es", 3));
        storage.insertCodeList(item(4, 20, "XL", "Extra's large", "en", 4));
        db.close();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void helperQueriesByLanguageReferenceAndNameInPositionOrder() {
        // Position order puts Medium (1) before Small (2) and Extra's large (4).
        assertEquals("[Medium, Small, Extra's large]", CodeListHelper.getNames("Sizes", db, "en").toString());
        // Spanish gets the language-neutral Medium and Grande, at positions 1 and 3.
        assertEquals("Medium;Grande;", names(CodeListHelper.getItems("Sizes", db, "es")));
        // Reference id 20 with English leaves only XL, since Grande is Spanish.
        assertEquals("Extra's large;", names(CodeListHelper.getItems("Sizes", db, 20, "en")));
        // The name filter "'s" contains a quote and still matches Extra's large.
        assertEquals("Extra's large;", names(CodeListHelper.getItems("Sizes", db, 20, "'s", "en")));
        assertEquals("Small;", names(CodeListHelper.getItems("Sizes", db, "en", "code='S'")));
        assertEquals("Small", CodeListHelper.getName("Sizes", db, 1, "en"));
        // Code id 3 exists only in Spanish, so an English lookup gives an empty string rather than
        // null.
        assertEquals("", CodeListHelper.getName("Sizes", db, 3, "en"));
        // Medium is tagged "-", so it is found under reference 10 for Slovak as well.
        assertEquals("Medium", CodeListHelper.getName("Sizes", db, 2, 10, "sk"));
        // The adapter holds the three rows visible in English.
        assertEquals(3, CodeListHelper.getAdapter(activity, 0, 0, "Sizes", db, "en").getCount());
        // After all these helper calls, the database is closed again.
        assertFalse(db.isOpen());
    }

    @Test
    public void storagesUpdateAndDeleteRows() {
        SQLiteDatabase database = db.open();
        CodeLisItemStorage storage = new CodeLisItemStorage("Sizes", database);
        CodeListItem small = storage.getCodeListByCode("S", "en");
        small.setName("Petite");
        assertTrue(storage.updateCodeList(small));
        assertEquals("Petite", storage.getCodeListByCodeId(1, "en").getName());
        // After the delete, a read by the same row id gives null.
        assertTrue(storage.deleteCodeListItem(small.getRowId()));
        assertNull(storage.getCodeListByRowId(small.getRowId()));
        // Code "007" must come back with its leading zeros.
        storage.insertCodeList(item(5, 0, "007", "Agent", "en", 5));
        assertEquals("007", storage.getCodeListByCodeId(5, "en").getCode());
        // deleteAllItems is true when it removes rows and false on the now empty table.
        assertTrue(storage.deleteAllItems());
        assertFalse(storage.deleteAllItems());

        // The full-item table adds a unit, a maximum value and less/more flags, and is created
        // from its own statement in the same way.
        CodeListFullItemStorage full = new CodeListFullItemStorage("Weights", database);
        database.execSQL(full.getCreateSql());
        CodeListFulltem kilo = new CodeListFulltem();
        kilo.setCodeId(1);
        kilo.setCode("KG");
        kilo.setName("Kilogram");
        kilo.setLanguage("-");
        kilo.setUnit("kg");
        kilo.setValueMax(2.5f);
        kilo.setValueLess(true);
        full.insertCodeList(kilo);
        // Kilogram is the only row, and as a "-" row it is found for English.
        CodeListFulltem read = full.getCodeLists(null, "en", null).get(0);
        assertEquals("kg", read.getUnit());
        assertEquals(2.5f, read.getValueMax(), 0f);
        assertTrue(read.getValueLess());
        // The more flag was never set and reads back false.
        assertFalse(read.getValueMore());
        read.setUnit("t");
        assertTrue(full.updateCodeList(read));
        // The updated unit is found under Slovak too, because the row is language-neutral.
        assertEquals("t", full.getCodeListByCode("KG", "sk").getUnit());
    }

    @Test
    public void codeListDialogHandsTheTappedItemUnderAnAllEntry() {
        List<String> picked = new ArrayList<>();
        CodeListDialog dialog = CodeListHelper.createCodeListDialog("Sizes", db, "en");
        // The all-items entry takes position 0, so the sizes sit at 1 to 3 in position order, and
        // position 2 is Small.
        dialog.AddAllItems = true;
        dialog.SetOnValueSelected((code, values) -> picked.add(code + " " + names(values)));
        dialog.showDialog(activity);
        Dialog shown = ShadowDialog.getLatestDialog();
        ListView list = shown.findViewById(R.id.classifier_list);
        assertEquals(activity.getString(R.string.all_items), list.getItemAtPosition(0).toString());
        assertEquals(4, list.getCount());
        shadowOf(list).performItemClick(2);
        // The callback gets the list code and a list holding just the tapped item. The dialog is
        // then closed.
        assertEquals("[Sizes Small;]", picked.toString());
        assertFalse(shown.isShowing());
    }

    @Test
    public void fromToDialogKeepsFromBelowToAndHandsTheRangeOrAll() {
        List<String> picked = new ArrayList<>();
        CodeListDialogFromTo dialog = new CodeListDialogFromTo();
        dialog.CodeListCode = "Weight";
        dialog.SelectedIds = new ArrayList<>();
        dialog.ItemsFrom = new ArrayList<>();
        dialog.ItemsTo = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            // Both lists hold 10 kg to 50 kg at list positions 0 to 4.
            dialog.ItemsFrom.add(item(i, 0, "" + i, i + "0 kg", "-", i));
            dialog.ItemsTo.add(item(i, 0, "" + i, i + "0 kg", "-", i));
        }
        dialog.SetOnValueSelected((code, values) -> picked.add(values == null ? "all" : names(values)));
        dialog.showDialog(activity);
        Dialog shown = ShadowDialog.getLatestDialog();
        ListView from = shown.findViewById(R.id.classifier_list_from);
        ListView to = shown.findViewById(R.id.classifier_list_to);

        // Position 3 in the from list is 40 kg.
        shadowOf(from).performItemClick(3);
        shadowOf(to).performItemClick(1);   // to 20 kg is below from 40 kg: from moves to 10 kg
        // OK hands over 10 kg and 20 kg. The second OK hands over 30 kg and 40 kg, and the third
        // only 30 kg once to is cleared.
        shown.findViewById(R.id.btn_ok).performClick();
        shadowOf(from).performItemClick(2); // from 30 kg is above to 20 kg: to moves to 40 kg
        shown.findViewById(R.id.btn_ok).performClick();
        shadowOf(to).performItemClick(3);   // a second tap clears to
        shown.findViewById(R.id.btn_ok).performClick();
        // The all button hands over null, recorded here as "all".
        shown.findViewById(R.id.btn_all).performClick();
        assertEquals("[10 kg;20 kg;, 30 kg;40 kg;, 30 kg;, all]", picked.toString());

        // The text has the form " from X unit  to Y unit". The unit is left out when it is null,
        // and a bound is left out when it is 0. When both bounds are 0, the result is "All".
        assertEquals(" from 10 kg  to 20 kg", CodeListDialogFromTo.getFormatedFromToString(10, 20, "kg", 0, activity));
        assertEquals(" to 5", CodeListDialogFromTo.getFormatedFromToString(0, 5, null, 0, activity));
        assertEquals("All", CodeListDialogFromTo.getFormatedFromToString(0, 0, "kg", 0, activity));
    }

    @Test
    public void loadingDialogsShowAndProgressShowsItsValueAndMessage() {
        // showDialog returns the dialog it shows; the second call passes a null language and a
        // different layout.
        Dialog loading = LoadingDialog.showDialog(activity, "en");
        assertTrue(loading.isShowing());
        assertTrue(LoadingDialog.showDialog(activity, null, R.layout.loading_dialog2).isShowing());

        LoadingProgressDialog progress = new LoadingProgressDialog();
        progress.showDialog(activity, "en");
        Dialog shown = ShadowDialog.getLatestDialog();
        // setProgress puts the value into the bar and the message into the text view; cancel
        // closes the dialog.
        progress.setProgress(40, "Downloading");
        assertEquals(40, ((ProgressBar) shown.findViewById(R.id.dialog_pb)).getProgress());
        assertEquals("Downloading", ((TextView) shown.findViewById(R.id.dialog_text)).getText().toString());
        progress.cancel();
        assertFalse(shown.isShowing());
    }
}
