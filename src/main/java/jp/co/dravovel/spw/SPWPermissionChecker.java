/*
 * Asks at runtime for whichever of the phone-state and external-storage permissions are still
 * missing. It then finishes and returns an Intent whose "result" extra is
 * PermissionsResult.SUCCESS or FAILURE. onCreate builds one request from the permissions not yet
 * granted, and the system answers through onRequestPermissionsResult, which chooses the outcome.
 * Every outcome sets RESULT_OK, so a caller must read the extra to tell success from failure.
 */
package jp.co.dravovel.spw;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.spw.Constant.PermissionsResult;

public class SPWPermissionChecker extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback 
{
	/**
	 * The two flag values serve both as indices into checker and as addends: 1 and 2 add up to a
	 * distinct code for each combination of missing permissions.
	 */
	static final int CK_READ_PHONE_STATE 		= 1;
	static final int CK_WRITE_EXTERNAL_STORAGE 	= 2;
	static final int REQUEST_CODE 				= 1;
	
	private static Activity m_activity = null;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.start);

        m_activity = this;
        // Index 0 receives the combined code. Indices 1 and 2 hold a flag's own value when that
        // permission is missing and stay 0 otherwise.
        int[] checker = new int[3];

        int _READ_PHONE_STATE         = ActivityCompat.checkSelfPermission(m_activity, Manifest.permission.READ_PHONE_STATE);
        if (_READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED)
        {
            checker[CK_READ_PHONE_STATE] = CK_READ_PHONE_STATE;
        }

        int _WRITE_EXTERNAL_STORAGE   = ActivityCompat.checkSelfPermission(m_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (_WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED)
        {
            checker[CK_WRITE_EXTERNAL_STORAGE] = CK_WRITE_EXTERNAL_STORAGE;
        }

        // Example: only storage missing gives 0 + 2 = 2, and both missing gives 1 + 2 = 3. With
        // none missing the sum is 0, which falls to the default branch.
        checker[0] = checker[CK_READ_PHONE_STATE] + checker[CK_WRITE_EXTERNAL_STORAGE];
        switch (checker[0]) 
        {
	        case 1:
	        	ActivityCompat.requestPermissions(m_activity, new String[]{ Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
	        	break;
	        case 2:
	        	ActivityCompat.requestPermissions(m_activity, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
	        	break;
	        case 3:
	        	ActivityCompat.requestPermissions(m_activity, new String[]{ Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE);
	        	break;
	        default:
	        	// Nothing is missing (granted meanwhile): reported as all granted.
	        	Intent data = new Intent();
	        	data.putExtra("result", PermissionsResult.SUCCESS);
	        	setResult(RESULT_OK, data);
	        	finish();
		}
        
    }
	
	// -------------------------------------------------------------------
	// 許可の選択
	// -------------------------------------------------------------------
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the request code sent from onCreate is handled. Any other code leaves the activity
		// open without setting a result.
		switch (requestCode)
		{
    		case REQUEST_CODE:
    			// An empty grantResults array (the request was cancelled) counts as not granted.
    			int len = grantResults.length;
    			int permissons = 0;
    			// Counts the grants so that success needs every requested permission. For example,
    			// two requested and one granted gives 1 of 2 and reports FAILURE.
    			for(int i=0; i<len; i++){
    				if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
    					permissons++;
    				}
    			}
    			if (len > 0 && permissons == len)
    			{
    				Intent data = new Intent();
    				Bundle bundle = new Bundle();
    				bundle.putInt("result", PermissionsResult.SUCCESS);
    				data.putExtras(bundle);
    				setResult(RESULT_OK, data);
    				finish();
    			}
    			else
    			{
    				Intent data = new Intent();
    				Bundle bundle = new Bundle();
    				bundle.putInt("result", PermissionsResult.FAILURE);
    				data.putExtras(bundle);
    				// FAILURE still returns RESULT_OK, because StartActivity treats a non-OK code
    				// as an interrupted step and launches this checker again.
    				setResult(RESULT_OK, data);
    				finish();
    			}

    		default:
    			break;
		}
	}

	
} // SPWPermissionChecker
