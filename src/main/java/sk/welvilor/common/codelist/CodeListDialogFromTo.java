/*
 * Shows a dialog with two side-by-side code-list columns for picking a lower ("from") and an upper
 * ("to") bound, and formats such a range as text. The caller fills ItemsFrom, ItemsTo, SelectedIds
 * and CodeListCode, registers a listener, then calls showDialog. Clicks in either list toggle the
 * IsChecked flags on that list's items, keep at most one checked per list and adjust the other
 * list so the range stays ordered, and the adapters redraw from those flags. OK turns the checked
 * positions into an item list for the listener, All passes null, and both then close the dialog.
 */
package sk.welvilor.common.codelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import sk.alsato.admiralclub.R;

public class CodeListDialogFromTo {
    /**
     * Items of the "from" column; the dialog reads and writes their IsChecked flags directly, so
     * the selection lives in these objects and is still there after the dialog closes.
     */
    public ArrayList<CodeListItem> ItemsFrom;
    private ListView listViewFrom;
    private CodeListItemAdapter adapterFrom;

    public ArrayList<CodeListItem> ItemsTo;
    private ListView listViewTo;
    private CodeListItemAdapter adapterTo;

    /**
     * Handed back unchanged as the first argument of every listener call.
     */
    public String CodeListCode;
    public int AllResourceId;
    /**
     * Code ids to scroll to on opening: index 0 for the from list, index 1 for the to list. Must
     * be non-null; any size other than 2 skips the scrolling.
     */
    public ArrayList<Integer> SelectedIds;

    public int TitleResId;

    /**
     * Must be set before either button is clicked, as both buttons call it without a null check.
     */
    private CodeListValueSelectedListener OnValueSelected;

    public boolean AddAllItems;

    public void SetOnValueSelected(CodeListValueSelectedListener valueSelected) {
        OnValueSelected = valueSelected;
    }

    /**
     * The fields must be filled first, because both adapters are built from ItemsFrom and ItemsTo
     * here.
     */
    public void showDialog(Activity context) {
        final  Dialog dialog = new Dialog(context);

        // A zero TitleResId means no title, so the title bar is removed instead;
        // requestWindowFeature has to run before setContentView.
        if (TitleResId != 0) {
            dialog.setTitle(context.getResources().getString(TitleResId));
        } else {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setContentView(R.layout.code_list_from_to_dialog);

        listViewFrom = (ListView) dialog.findViewById(R.id.classifier_list_from);
        adapterFrom = new CodeListItemAdapter(context, R.layout.code_list_simple_item, ItemsFrom);
        listViewFrom.setAdapter(adapterFrom);

        listViewTo = (ListView) dialog.findViewById(R.id.classifier_list_to);
        adapterTo = new CodeListItemAdapter(context, R.layout.code_list_simple_item, ItemsTo);
        listViewTo.setAdapter(adapterTo);

        // Only scrolls each list to the item with the matching code id; it does not set IsChecked,
        // so highlighting comes only from flags already on the items.
        if (SelectedIds.size() == 2) {
            int pos = 0;
            for (final CodeListItem item: ItemsFrom) {
                if (item.getCodeId() == SelectedIds.get(0)) {
                    listViewFrom.setSelection(pos);
                    break;
                }
                pos++;
            }

            pos = 0;
            for (final CodeListItem item: ItemsTo) {
                if (item.getCodeId() == SelectedIds.get(1)) {
                    listViewTo.setSelection(pos);
                    break;
                }
                pos++;
            }
        }

        Button btnAll = (Button) dialog.findViewById(R.id.btn_all);
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A null item list stands for no bound at all, unlike the OK button's list, which
                // may be empty.
                OnValueSelected.onValueSelected(CodeListCode, null);
                dialog.hide();
                dialog.dismiss();
            }
        });

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ArrayList<CodeListItem> items = new ArrayList<CodeListItem>();

                // Finds the first checked item in each list by position, with -1 meaning none; the
                // click handlers keep at most one checked per list.
                int pos = 0;
                int posFrom = -1;
                for (final CodeListItem item: ItemsFrom) {
                    if (item.IsChecked) {
                        posFrom = pos;
                        break;
                    }
                    pos++;
                }

                pos = 0;
                int posTo = -1;
                for (final CodeListItem item: ItemsTo) {
                    if (item.IsChecked) {
                        posTo = pos;
                        break;
                    }
                    pos++;
                }

                // Compares positions, not code ids: posFrom 2 and posTo 5 gives [from, to];
                // posFrom 5 and posTo 2 gives only [from], because a to position below the from
                // one is dropped.
                if (posFrom >= 0 && posTo >= 0) {
                    items.add(adapterFrom.getItem(posFrom));
                    if (posTo >= posFrom) {
                        items.add(adapterTo.getItem(posTo));
                    }
                } else {
                    // With one side unset: only from checked gives [from]; only to checked gives
                    // [null, to], so the to item stays at index 1; nothing checked gives an empty
                    // list.
                    if (posFrom >= 0) {
                        items.add(adapterFrom.getItem(posFrom));
                    } else if (posTo >= 0) {
                        items.add(null);
                    }

                    if (posTo >= 0) {
                        items.add(adapterTo.getItem(posTo));
                    }
                }

                OnValueSelected.onValueSelected(CodeListCode, items);
                dialog.hide();
                dialog.dismiss();
            }
        });

        listViewTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Get the Item from ListView
                try {
                    // Clicking the checked item clears it; clicking another item moves the single
                    // check to it.
                    CodeListItem itemToSelect = (CodeListItem) listViewTo.getItemAtPosition(position);
                    boolean isAlreadySelected = itemToSelect.IsChecked;

                    // Remove selections
                    for (final CodeListItem item : ItemsTo) {
                        item.IsChecked = false;
                    }

                    // Set selection
                    if (!isAlreadySelected) {
                        itemToSelect.IsChecked = true;
                    }

                    // Check FROM item if is still lower as TO item. If is not set the lower value
                    if (!isAlreadySelected) {
                        for (final CodeListItem item : ItemsFrom) {
                            if (item.IsChecked) {
                                if (item.getCodeId() > itemToSelect.getCodeId()) {
                                    item.IsChecked = false;
                                    ItemsFrom.get(Math.max(0, position - 1)).IsChecked = true;
                                    listViewFrom.smoothScrollToPosition(Math.max(0, position - 1));
                                }

                                break;
                            }
                        }
                    }

                    // Either list's flags may have changed, so both redraw; any exception in the
                    // handler is caught and printed.
                    adapterFrom.notifyDataSetChanged();
                    adapterTo.notifyDataSetChanged();
                } catch (Exception ex) {
                    System.out.println("Nay, cannot get the selected index");
                }
            }
        });

        listViewFrom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Get the Item from ListView
                try {
                    CodeListItem itemToSelect = (CodeListItem) listViewFrom.getItemAtPosition(position);
                    boolean isAlreadySelected = itemToSelect.IsChecked;

                    // Remove selections
                    for (final CodeListItem item: ItemsFrom) {
                        item.IsChecked = false;
                    }

                    //Set selection
                    if (!isAlreadySelected) {
                        itemToSelect.IsChecked = true;
                    }

                    // Check TO item if is still higher as FROM item. If is not set the higher value
                    if (!isAlreadySelected) {
                        for (final CodeListItem item : ItemsTo) {
                            if (item.IsChecked) {
                                if (item.getCodeId() <= itemToSelect.getCodeId()) {
                                    item.IsChecked = false;
                                    if (ItemsTo.size() > position + 1) {
                                        ItemsTo.get(position + 1).IsChecked = true;
                                        listViewTo.smoothScrollToPosition(position + 1);
                                    }
                                }

                                break;
                            }
                        }
                    }

                    adapterFrom.notifyDataSetChanged();
                    adapterTo.notifyDataSetChanged();
                } catch (Exception ex) {
                    System.out.println("Nay, cannot get the selected index");
                }
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The dialog takes 80% of the screen each way, e.g. 1080 by 1920 pixels gives 864 by 1536.
        int height = (int) (metrics.heightPixels * 0.8);
        int width = (int) (metrics.widthPixels * 0.8);

        dialog.getWindow().setLayout(width, height);
        dialog.show();
    }

    /**
     * Each bound appears only when above zero, with its localized label and the unit if given.
     * From 10, to 20, unit "m" gives " <from> 10 m  <to> 20 m", with a leading space and two
     * spaces between parts. With no bound, the text of allResourceId is returned, or the default
     * all-values string when allResourceId is not positive.
     */
    @SuppressLint("DefaultLocale")
    public static String getFormatedFromToString(int valueFrom, int valueTo, String unit, int allResourceId, Context context) {
        String result = "";

        if (valueFrom > 0) {
            result = String.format(" %s %d", context.getResources().getString(R.string.code_list_from), valueFrom);
            if (unit != null && unit.length() > 0) {
                result += " " + unit;
            }
        }

        if (valueTo > 0) {
            if (valueFrom > 0) {
                result += " ";
            }

            result += String.format(" %s %d", context.getResources().getString(R.string.code_list_to), valueTo);
            if (unit != null && unit.length() > 0) {
                result += " " + unit;
            }
        }

        if (result.length() == 0) {
            result = context.getResources().getString(allResourceId > 0 ? allResourceId : R.string.code_list_from_to_all);
        }

        return result;
    }
}
