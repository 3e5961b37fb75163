/*
 * Handles presses on the activity's three SMS icon buttons by view ID: the toggle always flips the
 * SMS flag, while the contact and text buttons act only while it is on.
 */
package com.lorvanex.smsbell;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SmsBellButtonsTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// This cast requires each view to be hosted directly by the activity.
		SMSBellActivity smsBell = (SMSBellActivity)v.getContext();
		
		boolean smsEnabled = smsBell.isSmsEnabledIndicator();
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    switch (v.getId()){
		    	case R.id.smsEnable:
		    		smsBell.setSmsEnabledIndicator(!smsEnabled);
		    		return true;

		    	case R.id.contactsView:
		    		if (smsEnabled) {
		    			smsBell.readContact();
		    		}
		    		return true;

		    	case R.id.smsTextView:
		    		if (smsEnabled) {
		    			smsBell.changeSMSText();
		    		}
		    		return true;
		    }
		}

		Log.d("TEST", smsEnabled + "");
		return false;
	}

}
