/*
 * Keeps the owning Activity and, when that activity also implements View.OnClickListener, uses it
 * as the click handler for views that subclasses attach. The empty init, executeAction and state
 * hooks are for subclasses to override.
 */
package sk.welvilor.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class ModelBase
{
	protected Activity modelActivity;
	private View.OnClickListener onClickListener;
	
	public ModelBase(Activity _modelActivity)
	{
		modelActivity = _modelActivity;
		try
		{
			// An activity without the interface makes this cast throw, so the catch leaves
			// onClickListener null.
			onClickListener = (View.OnClickListener)modelActivity;
		}
		catch(Exception e)
		{
		}
	}
	
	protected void attachOnClickAction(View view)
	{
		// The error is only logged; the view still gets a null listener.
		if (onClickListener==null)
		{
			Log.e("WELVILOR ERROR","Add implements OnClickListener to activity");
		}
		view.setOnClickListener(onClickListener);
	}
	
	public void init(Bundle savedInstanceState)
	{
		
	}	
	
	public void executeAction(int action, Object param)
	{
		
	}
	
	public void onSaveInstanceState (Bundle outState)
	{
		
	}
	
	public void onRestoreInstanceState (Bundle savedInstanceState)
	{
		
	}
}
