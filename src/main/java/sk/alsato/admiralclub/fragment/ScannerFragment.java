/*
 * Camera scanner fragment that accepts only QR codes and hands the decoded text back to its host
 * activity. onCreateView builds the ZXingScannerView and takes flash, autofocus and camera id from
 * the saved bundle, or from defaults when there is none. onResume registers this fragment as the
 * result handler and starts the camera, and onPause stops it. On a scan the text goes into a
 * result intent under the CODE extra with RESULT_OK, and the activity finishes.
 */
package sk.alsato.admiralclub.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerFragment extends Fragment implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    private boolean mFlash;
    private boolean mAutoFocus;
    private int mCameraId = -1;

    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String CAMERA_ID = "CAMERA_ID";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mScannerView = new ZXingScannerView(getActivity());
        if(savedInstanceState != null) {
            mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
            mAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
            mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mCameraId = -1;
        }
        // Called after mScannerView is assigned, because setupFormats does nothing while the view
        // is null.
        setupFormats();
        return mScannerView;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered again on each resume so that scans reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        mScannerView.setFlash(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the fragment is paused; onResume starts it again.
        mScannerView.stopCamera();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FLASH_STATE, mFlash);
        outState.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
        outState.putInt(CAMERA_ID, mCameraId);
    }

    @Override
    public void handleResult(Result rawResult) {
        try {

            Intent i = new Intent();
            i.putExtra("CODE", rawResult.getText());
            // Whoever started the host activity for a result receives the scanned text under CODE.
            getActivity().setResult(Activity.RESULT_OK, i);
            this.getActivity().finish();

            Log.w("QR", rawResult.getText());

        } catch (Exception e) {
        }
    }
    
    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);

        if(mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }
    
}
