/*
 * Shows a translucent, untitled dialog with a progress bar and a message line that the user cannot
 * dismiss, and lets the caller update or close it. A showDialog overload must run first: it builds
 * the Dialog and looks up the bar and text view that setProgress later writes to. Until then
 * dialog is null, so setProgress and cancel do nothing. Each showDialog call replaces the held
 * dialog, bar and text view with new ones.
 */
package sk.welvilor.common.controls;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import sk.welvilor.common.utils.LanguageHelper;
import sk.alsato.admiralclub.R;

public class LoadingProgressDialog {
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView messageText;
	
	/**
	 * Writes to the views found by the last showDialog call; progress is passed to ProgressBar as
	 * is, so it is read against that bar's maximum.
	 */
	public void setProgress(final int  progress, final String message){
		if (dialog !=null) {
			messageText.setText(message);
			progressBar.setProgress(progress);
		}
	}
	
	public void cancel(){
		if (dialog !=null) dialog.cancel();
	}
	
    public void showDialog(final Activity context, final String languageTag) 
	  {
		    dialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);

		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The language is applied only for a non-empty tag, and before the layout is inflated.
			if (languageTag!=null && languageTag.length()>0)LanguageHelper.SetLanguage(context, languageTag);

		    dialog.setCancelable(false);
		    dialog.setContentView(R.layout.loading_progress_dialog);

		    progressBar = (ProgressBar) dialog.findViewById(R.id.dialog_pb);
		    messageText = (TextView) dialog.findViewById(R.id.dialog_text);
		    
		    messageText.setText("");
		    progressBar.setProgress(0);

		    dialog.show();
	  }

    /**
     * The given layout must contain views with ids dialog_pb and dialog_text; if either is
     * missing, findViewById returns null and the reset below throws a NullPointerException.
     */
    public void showDialog(final Activity context,  final String languageTag, final int layout){
        dialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (languageTag!=null && languageTag.length()>0)LanguageHelper.SetLanguage(context, languageTag);

        dialog.setCancelable(false);
        dialog.setContentView(layout);

        progressBar = (ProgressBar) dialog.findViewById(R.id.dialog_pb);
        messageText = (TextView) dialog.findViewById(R.id.dialog_text);

        messageText.setText("");
        progressBar.setProgress(0);

        dialog.show();
    }
}
