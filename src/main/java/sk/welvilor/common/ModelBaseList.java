/*
 * Drives a paged list on a pull-to-refresh control. initList wires the refresh, click and scroll
 * listeners, sets the adapter and flags a first load, which onResume then runs. A refresh or first
 * load clears items and restarts at page 1. Scrolling to the end while fewer than maxItemsCount
 * items are held moves to the next page. Each load shows a LoadingDialog and then calls the
 * overridable loadItems. Here loading is only ever set to true, so scroll loads stay blocked until
 * other code clears it.
 */
package sk.welvilor.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.UUID;

import sk.welvilor.common.controls.LoadingDialog;
import sk.welvilor.common.controls.PullToRefreshListView;

public class ModelBaseList<T>  extends ModelBase 
{
	public String languageCode;

	public int pageNumber=1;
	public int maxItemsCount;
	public boolean loading;
	public PullToRefreshListView itemList;
	public ArrayList<T> items;
	public ArrayAdapter<T> itemAdapter;
	public boolean needLoadItems=false;
	public Dialog progress;
	public View noData;
	
	public int loadingDialogResId;	
	
	public UUID id;	
	
	public ModelBaseList(Activity activity)
	{
		super(activity);
	}
	
	/**
	 * Both itemList and items must be assigned first, since the listeners and the load path
	 * dereference them.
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
		itemList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh() 
			{
				loadItemsInternal(true);
			}
		});		
		
		 itemList.setOnItemClickListener(new AdapterView.OnItemClickListener()
         {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
             {
                  // Any exception from showDetailItem, including one from a subclass override, is
                  // printed and swallowed.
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
					// Example: maxItemsCount 50, 20 items, firstVisible 15, visibleCount 5,
					// totalCount 20 gives 15+5>=20 and 50>20, so the next page loads.
					boolean loadMore =  maxItemsCount > items.size() && firstVisibleItem+visibleItemCount >= totalItemCount;
					// Without the loading guard, every scroll event during a pending load would
					// bump pageNumber again.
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
			// The flag is cleared first so that later resumes do not reload.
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
		// The increment comes before the load so that loadItems sees the new page number.
		pageNumber++;
		loadItemsInternal(false);
	}	
	
	public void loadItemsInternal(boolean clearItems)
	{
		loading=true;		
		if (noData!=null)
		{
			noData.setVisibility(View.GONE);
		}	
		
		if (clearItems)
		{			
			// pageNumber resets to 1 even when the list is already empty.
			if (items.size()>0)
			{
				items.clear();
				// The adapter is notified so that the list stops showing the removed rows.
				itemAdapter.notifyDataSetChanged();
			}			
			pageNumber=1;
		}		
		
		loadItemsInternal();
	}
	
	public void loadItemsInternal()
	{
		
		// A positive resource id selects the custom-message overload. The returned dialog is kept
		// in progress so that completion code can dismiss it.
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
