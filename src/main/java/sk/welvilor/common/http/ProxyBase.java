/*
 * Runs a named proxy call on a background AsyncTask and reports the outcome to up to two
 * listeners; it also shows error dialogs tied to an activity. executeProxyMethod starts a fresh
 * task and returns its request id at once. doInBackground calls executeProxyMethodAsynch, and
 * onPostExecute passes the ProxyRetVal, or an error in its place, to each listener that is set.
 * Listeners are read in onPostExecute, so they must be set before the task finishes.
 */
package sk.welvilor.common.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import java.util.UUID;

import sk.welvilor.common.utils.LanguageHelper;
import sk.alsato.admiralclub.R;

public class ProxyBase {
    public void setProxyAsynchListener(ProxyAsynchListener listener) {
        this.listener = listener;
    }
    public void setProxyAsynchListener2(ProxyAsynchListener2 listener) {
        this.listener2 = listener;
    }

    /**
     * Creates a new task for each call, since an AsyncTask instance can run only once; the
     * returned UUID lets the listener match the later callback to this request.
     */
    public UUID executeProxyMethod(String methodName, Object... params) {
        return new RunAsynchTask().executeMethod(methodName, params);
    }

    private ProxyAsynchListener listener;
    private ProxyAsynchListener2 listener2;
    private class RunAsynchTask extends AsyncTask<Object, Integer, Void> {
        private ProxyRetVal _retVal;
        private UUID _requestId;
        private String _methodName;
        /**
         * The id and method name are stored before execute, so both the background callback and
         * the UI-thread callback see them.
         */
        public UUID executeMethod(String methodName, Object... params) {
            _requestId = UUID.randomUUID();
            this._methodName = methodName;
            this.execute(params);
            return _requestId;
        }

        /**
         * Runs on the UI thread. A null or error result is reported with the method name "Error",
         * zero count and state, and the failed method name as data; the exception text is not
         * passed on. For example, a failing "GetUser" call gives onLoadCompleted("Error", id, 0,
         * 0, "GetUser").
         */
        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
            if (_retVal !=  null && !_retVal.isError)
                listener.onLoadCompleted(_methodName, _requestId, _retVal.count, _retVal.state, _retVal.data);
            else
                listener.onLoadCompleted("Error", _requestId, 0,0, _methodName);
            }
            if (listener2 != null) {
                if (_retVal !=  null && !_retVal.isError)
                    listener2.onLoadCompleted(_methodName, _requestId, _retVal);
                else {
                    ProxyRetVal pr = new ProxyRetVal();
                    pr.data = _methodName;
                    pr.count = 0;
                    pr.state = 0;
                       listener2.onLoadCompleted("Error", _requestId, pr);
                }
            }
        }
        /**
         * Any exception from the call becomes an error ProxyRetVal holding ex.toString(), so
         * failures reach onPostExecute instead of escaping the worker thread.
         */
        @Override
        protected Void doInBackground(Object... objects) {
            try {
                _retVal = executeProxyMethodAsynch(_methodName, _requestId, objects);
            } catch (Exception ex) {
                _retVal = new ProxyRetVal();
                _retVal.isError = true;
                _retVal.data = ex.toString();
                Log.e("RunAsynchTask", Log.getStackTraceString(ex));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
    /**
     * Returning null here makes onPostExecute report an error for the request.
     */
    protected ProxyRetVal executeProxyMethodAsynch(String methodName, UUID requestId, Object... params) throws Exception {
        return null;
    }

    /**
     * Shared by both dialog methods. The back-key and OK handlers read it when they fire, so they
     * finish the activity stored by the most recent call.
     */
    private Activity dialogActivity;
    /**
     * With finish set to true, both OK and the back key close the activity as well as the dialog;
     * otherwise OK only dismisses the dialog. When HttpHelper.isOnline reports online, the message
     * is the communication error; otherwise it is the no-internet message.
     */
    public void showComminicationError(Activity activity, boolean finish){
        dialogActivity = activity;
        AlertDialog.Builder ad = new AlertDialog.Builder(dialogActivity);
        if (HttpHelper.isOnline(activity))
        ad.setMessage(R.string.error_communication);
        else
            ad.setMessage(R.string.error_internet);

        ad.setTitle(R.string.title_error);
        if (finish){
            ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key, so no further back handling runs.
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        dialogActivity.finish();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }});
            ad.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogActivity.finish();
                }
            });
        }
        else
            ad.setNeutralButton(R.string.btn_ok, null);
        ad.show();
    }
    /**
     * Shows the same dialog using string resource ids supplied by the caller. A non-empty language
     * is applied first, and a titleId of 0 leaves the dialog without a title.
     */
    public void showComminicationError(Activity activity, boolean finish, int titleId, int internetError, int communicationError, String language){
        dialogActivity = activity;
        AlertDialog.Builder ad = new AlertDialog.Builder(dialogActivity);
        if(language != null && language.length() > 0) {
            LanguageHelper.SetLanguage(dialogActivity, language);
        }
        if (HttpHelper.isOnline(activity))
            ad.setMessage(communicationError);
        else
            ad.setMessage(internetError);
        if(titleId != 0)
            ad.setTitle(titleId);
        if (finish){
            ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        dialogActivity.finish();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }});
            ad.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogActivity.finish();
                }
            });
        }
        else
            ad.setNeutralButton(R.string.btn_ok, null);
        ad.show();
    }
}
