/*
 * Shows a translucent, untitled loading dialog with either the app's default loading layout or a
 * layout id the caller passes. When a non-empty language is given, the activity's language is set
 * before the content view is set.
 */
package sk.welvilor.common.controls;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import sk.welvilor.common.utils.LanguageHelper;
import sk.alsato.admiralclub.R;

public class LoadingDialog {
	public static Dialog showDialog(Activity activity,
			String language) {

		Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (language != null && language.length() > 0)
			LanguageHelper.SetLanguage(activity, language);

		// Not cancelable, so back cannot close it; the caller must dismiss the returned dialog.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.loading_dialog);

		dialog.show();
		return dialog;
	}
	
	public static Dialog showDialog(Activity activity,
								 String language, final int layout) {
		
				Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				if (language != null && language.length() > 0)
					LanguageHelper.SetLanguage(activity, language);
		
				dialog.setCancelable(false);
				dialog.setContentView(layout);
		
				dialog.show();
				return dialog;
	}
}
