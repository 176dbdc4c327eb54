/*
 * Shows a single-choice dialog over a copy of Items, optionally led by an "all" entry with empty
 * code and id 0. A tap sends the chosen item, in a one-element list, together with CodeListCode to
 * the registered listener, then closes the dialog. Unless automaticSize is set, the dialog is
 * sized to fractions of the screen.
 */
package sk.welvilor.common.codelist;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import sk.alsato.admiralclub.R;

public class CodeListDialog
{
	public int TitleResId;
	public ArrayList<CodeListItem> Items;
	public String SelectedIds;
	public int adpaterResources;
	public boolean AddAllItems;
	public String CodeListCode;
	public float dialogWidth;
	public float dialogHeight;
	public boolean automaticSize;
	
	private ListView listView;
	private CodeListItemAdapter adapter;

	private CodeListValueSelectedListener OnValueSelected;
	
	public int AllResourceId;

	public void SetOnValueSelected(CodeListValueSelectedListener listener)
	{
		OnValueSelected = listener;
	}

	public void showDialog(Activity activity)
	{
		final Dialog dialog = new Dialog(activity);		

		// A TitleResId of 0 means no title bar, which must be requested before setContentView.
		if (TitleResId != 0)
		{
			dialog.setTitle(activity.getResources().getString(TitleResId));
		}
		else
		{
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		dialog.setContentView(R.layout.code_list_dialog);
		
		ArrayList<CodeListItem> values = new ArrayList<CodeListItem>();

		// Items must be non-null. It is copied so that the "all" entry never enters the caller's
		// list.
		for (CodeListItem item : Items)
		{
			values.add(item);
		}
		
		if (AddAllItems)
		{
			CodeListItem item = new CodeListItem();
			item.setCode("");
			// An AllResourceId of 0 falls back to R.string.all_items.
			item.setName(activity.getResources().getString(AllResourceId!=0 ? AllResourceId : R.string.all_items));
			item.setCodeId(0);
			values.add(0, item);
		}

		listView = (ListView)dialog.findViewById(R.id.classifier_list);
		
		adapter = new CodeListItemAdapter(activity,
				adpaterResources == 0 ? R.layout.code_list_simple_item
						: adpaterResources, values);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				try
				{
					CodeListItem item=(CodeListItem)listView.getItemAtPosition(position);					
				
					ArrayList<CodeListItem>  values = new ArrayList<CodeListItem>();
					values.add(item);
					
					// If no listener was registered, this call throws, the catch prints a message
					// and the dialog stays open.
					OnValueSelected.onValueSelected(CodeListCode, values);
					dialog.hide();
					dialog.dismiss();
				}
				catch (Exception ex)
				{
					System.out.println("Nay, cannot get the selected index");
				}
			}
		});
		
		if (!automaticSize)
		{
			// A size of 0 counts as unset and defaults to 80 percent of the screen.
			if (dialogWidth==0)
			{
				dialogWidth=0.8f;
			}
			
			if (dialogHeight==0)
			{
				dialogHeight=0.8f;
			}
			
	        DisplayMetrics displaymetrics = new DisplayMetrics();
	        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        // Example: a 1080x1920 screen at 0.8 gives 864x1536, with the int cast truncating any
	        // fraction.
	        int height = (int) (displaymetrics.heightPixels * dialogHeight);
	        int width = (int) (displaymetrics.widthPixels * dialogWidth);
	        dialog.getWindow().setLayout(width, height);
		}		

		dialog.show();
	}
}
