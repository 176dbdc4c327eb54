/*
 * Pages a plain ListView in the same way as the pull-to-refresh variant, but without a refresh
 * listener. Paging on scroll also requires the list to be visible. initList wires the listeners
 * and adapter and flags a first load, which onResume runs with a cleared list. Each load records
 * whether it cleared the items, shows a LoadingDialog and calls the overridable loadItems. Here
 * loading is only set to true, so further scroll loads wait until other code clears it.
 */
package sk.welvilor.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.UUID;

import sk.welvilor.common.controls.LoadingDialog;

public class ModelBaseListNoRefresh <T>  extends ModelBase 
{
	public String languageCode;

	public int pageNumber=1;
	public int maxItemsCount;
	public boolean loading;
	public ListView itemList;
	public ArrayList<T> items;
	public ArrayAdapter<T> itemAdapter;
	public boolean needLoadItems=false;
	public Dialog progress;
	public View noData;
	
	public boolean lastActionClear;
	
	public int loadingDialogResId;	
	
	public UUID id;	
	
	public ModelBaseListNoRefresh(Activity activity)
	{
		super(activity);
	}
	
	/**
	 * Both itemList and items must be assigned before this call.
	 */
	public void initList(ArrayAdapter<T> adapter)
	{
		initActions();
		itemAdapter=adapter;
		itemList.setAdapter( itemAdapter ); 
		needLoadItems=true;
	}
	
	private void initActions()
	{		
		
		 itemList.setOnItemClickListener(new AdapterView.OnItemClickListener()
         {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
             {
                  // Failures in showDetailItem are printed and swallowed, so a tap never crashes
                  // the activity.
                  try
                  {
                	  showDetailItem(position);
                  }
                  catch(Exception ex)
                  {
                	  System.out.println("Nay, cannot get the selected index");
                  }                    
             }
         });
		 
		 itemList.setOnScrollListener(new AbsListView.OnScrollListener() 
		 {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) 
				{
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
				{
					// The visibility check stops a hidden list from paging. Example: 30 items,
					// maxItemsCount 100, firstVisible 25, visibleCount 5, totalCount 30 gives
					// 30>=30, so a load is triggered.
					boolean loadMore =  itemList.getVisibility()==View.VISIBLE &&	maxItemsCount > items.size() && firstVisibleItem+visibleItemCount >= totalItemCount;
					// The loading check keeps repeated scroll events from advancing the page
					// twice.
					if ( loadMore && !loading )
					{
						loadMoreItems();
					}
				}
		});		 
	}
	
	public void onResume()
	{
		if (needLoadItems)
		{
			// The flag is reset first so that only the first resume after initList loads.
			needLoadItems=false;
			loadItemsInternal(true);
		}		
	}
	
	
	public void showDetailItem(int position)
	{
		showDetailItem(itemList.getItemAtPosition(position));
	}
	
    public void showDetailItem(Object item)
    {
    }	
	
    public void loadItems()
    {
    	
    }
    
    public void loadMoreItems()
	{
		pageNumber++;
		loadItemsInternal(false);
	}	
	
	public void loadItemsInternal(boolean clearItems)
	{
		// This records whether the current load replaces the list (true) or appends a page
		// (false), for the code handling the results.
		lastActionClear=clearItems;
		loading=true;		
		if (noData!=null)
		{
			noData.setVisibility(View.GONE);
		}	
		
		if (clearItems)
		{		
			pageNumber=1;
			if (items.size()>0)
			{
				items.clear();
				// The adapter is notified so that the cleared rows leave the screen.
				itemAdapter.notifyDataSetChanged();
			}			
		}		
		
		loadItemsInternal();
	}
	
	public void loadItemsInternal()
	{
		
		// A resource id of 0 or less falls back to the default dialog text.
		if (loadingDialogResId>0)
		{
			progress = LoadingDialog.showDialog(modelActivity, languageCode, loadingDialogResId);
		}
		else
		{
			progress = LoadingDialog.showDialog(modelActivity, languageCode);
		}	
		loadItems();
	}
}
