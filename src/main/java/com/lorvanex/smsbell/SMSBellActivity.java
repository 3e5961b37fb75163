/*
 * Runs a one-screen service bell: pressing the bell image plays a bell sound, and on release, if
 * the SMS option is on, it texts a stored message to a stored number. Three icon buttons, handled
 * by SmsBellButtonsTouchListener, turn the SMS option on or off, pick a recipient through the
 * phone-number picker (readContact, then onActivityResult) and edit the text in a dialog
 * (changeSMSText). The message, number, name and on/off flag are fields shared by all these paths.
 * loadSettings fills them from the private "settings" preferences before the UI is built, and
 * saveSettings writes them back on pause and on destroy.
 */
package com.lorvanex.smsbell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.Editable;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class SMSBellActivity extends Activity  implements View.OnTouchListener {
	
	/**
	 * onCreate replaces this initial value through loadSettings, whose default when nothing is
	 * stored is "Please come here".
	 */
	private String message = "Please come";
	/**
	 * An empty string means no recipient has been chosen, and sendSMS then refuses to send.
	 */
	private String number = "";
	private String name = "";
	private Uri uriContact;
	private String contactID = "";
	/**
	 * Decides whether releasing the bell sends the SMS and whether the contact and text buttons
	 * react; the three icons show its state.
	 */
	private boolean smsEnabledIndicator = false;
	
	private Drawable bellUp;
	private Drawable bellDown;
	private ImageView bellImage;
	private GestureDetector gestures;
	

	private RelativeLayout layout;
	
	private MenuItem messageMenuItem;
	private MenuItem contactsMenuItem;
	
	private ImageView smsEnabledView;
	private ImageView smsTextView;
	private ImageView smsContactView;
	private Drawable smsEnabledDrawable;
	private Drawable smsEnabledOffDrawable;
	private Drawable smsContactDrawable;
	private Drawable smsContactDisabledDrawable;
	private Drawable smsTextDrawable;
	private Drawable smsTextDisabledDrawable;
	
	SoundPool soundPool;
	/**
	 * The sample ID returned by SoundPool.load, passed to play on each bell press.
	 */
	int sound;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_smsbell);
        
        // Must run before updateSmsEnabledButton and the summary toast below, so that both use the
        // saved values and not the field initializers.
        loadSettings();
        
		bellImage = (ImageView) this.findViewById(R.id.bellImage);
		bellUp = getResources().getDrawable(R.drawable.servicebellup);
		bellDown = getResources().getDrawable(R.drawable.servicebelldown);
		layout = (RelativeLayout) this.findViewById(R.id.layout);
		bellImage.setOnTouchListener(this);
        
		smsEnabledView = (ImageView) this.findViewById(R.id.smsEnable);
		smsTextView = (ImageView) this.findViewById(R.id.smsTextView);
		smsContactView = (ImageView) this.findViewById(R.id.contactsView);
		
		smsEnabledDrawable = getResources().getDrawable(R.drawable.message);
		smsEnabledOffDrawable = getResources().getDrawable(R.drawable.messageoff);
		
		smsContactDrawable = getResources().getDrawable(R.drawable.contacts);
		smsContactDisabledDrawable = getResources().getDrawable(R.drawable.contactsdisabled);
		
		smsTextDrawable = getResources().getDrawable(R.drawable.text);
		smsTextDisabledDrawable = getResources().getDrawable(R.drawable.textdisabled);
		
		// Each button gets its own listener instance, and the listener tells the buttons apart by
		// view ID.
		smsEnabledView.setOnTouchListener(new SmsBellButtonsTouchListener());
		smsContactView.setOnTouchListener(new SmsBellButtonsTouchListener());
		smsTextView.setOnTouchListener(new SmsBellButtonsTouchListener());
		
		// Must come after all three views and their six drawables are assigned, because it sets
		// images on them.
		updateSmsEnabledButton(smsEnabledIndicator);
		
		// Allows up to 10 sounds at once on the music stream; the last argument is the sample-rate
		// conversion quality.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		
		sound = soundPool.load(this, R.raw.bell, 1);
		
		
	    // Look up the AdView as a resource and load a request.
	    AdView adview = (AdView) findViewById(R.id.ad);
	    
  	  // Loads an ad into the layout's AdView with a default request.
  	  AdRequest adRequest = new AdRequest();
  	  adview.loadAd(adRequest);
	    
	    Toast.makeText(this, "Message Text: " + message + "\nRecipient Name: " + name + "\nRecipient Number: " + number + "\nSMS Enabled: " + smsEnabledIndicator, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	saveSettings();
    	
    	bellUp = null;
    	bellDown = null;

    	smsEnabledDrawable = null;
    	smsTextDrawable = null;
    	smsContactDrawable = null;
    	
    	smsEnabledOffDrawable = null;
    	smsTextDisabledDrawable = null;
    	smsContactDisabledDrawable = null;
    	
    	System.gc();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	saveSettings();
    }
    
    /**
     * Writes the four shared fields under the keys name, number, text and smsEnabled. loadSettings
     * reads the same keys, so renaming one here loses the stored value on the next launch. commit
     * writes synchronously.
     */
    private void saveSettings() {
		//Here we write the preferences
    	SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("name", name);
		editor.putString("number", number);
		editor.putString("text", message);
		
		editor.putBoolean("smsEnabled", smsEnabledIndicator);
		
		editor.commit();
	}
	
	private void loadSettings() {
		//Here we read the preferences
		SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		message = settings.getString("text", "Please come here");
		number = settings.getString("number", "");
		name = settings.getString("name", "");

		smsEnabledIndicator = settings.getBoolean("smsEnabled", false);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A press shows the pressed bell and plays the sound. A release restores the raised bell
		// and, only while SMS is on, sends the stored message. Returning true consumes the press,
		// so the matching up event also reaches this listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			bellImage.setImageDrawable(bellDown);
			playBellSound();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			bellImage.setImageDrawable(bellUp);
	
			if (smsEnabledIndicator)
				sendSMS(number, message);
		}
		bellImage.invalidate();
		layout.invalidate();
		return true;
	}
	
	public void readContact() {
		try {
			// Opens a picker for a single phone entry. The choice arrives in onActivityResult with
			// request code 1, not here.
			Intent intent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
			intent.setType("vnd.android.cursor.item/phone_v2");
			startActivityForResult(intent, 1);
	     }
	     catch(Exception e) {
	        e.printStackTrace();
	     }
	}
	
	/**
	 * Reads the picked phone row. The projection order fixes the column indexes: 0 is the number,
	 * 1 the type and 2 the display name. A null intent, a null URI or an empty cursor leaves
	 * number and name unchanged, and the finally block closes the cursor even if reading throws.
	 */
	protected void onActivityResult(int requestCode, int resultCode,  
		     Intent data) {
		    if (data != null) {
		        Uri uri = data.getData();

		        if (uri != null) {
		            Cursor c = null;
		            try { 
		                c = getContentResolver().query(uri, new String[]{ 
		                        Phone.NUMBER,  
		                        Phone.TYPE ,
		                        Phone.DISPLAY_NAME}, null, null, null);

		                if (c != null && c.moveToFirst()) {
		                    number = c.getString(0);
		                    name = c.getString(2);
		                    int type = c.getInt(1);
		                    setNewNumber(type, number);
		                }
		            } finally {
		                if (c != null) {
		                    c.close();
		                }
		            }
		        }
		    }
		}

		/**
		 * Shows the chosen number and stores it; onActivityResult has already written the same
		 * value to the field.
		 */
		public void setNewNumber(int type, String number) {
		    Toast.makeText(this, "Number selected: " + number, Toast.LENGTH_LONG).show();	    
		    this.number = number;
		}

	public boolean isSmsEnabledIndicator() {
		return smsEnabledIndicator;
	}
	
	public void playBellSound() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC);
		// Scales playback to the current music volume. For example, level 7 of a maximum of 15
		// gives 7/15 ≈ 0.47 for both channels.
		float volume = actualVolume / maxVolume;
		
		// Play the sound with the correct volume
		soundPool.play(sound, volume, volume, 0, 0, 1f);
	}

	/**
	 * Called by the toggle button's listener; it repaints the three icons to match the new flag.
	 */
	public void setSmsEnabledIndicator(boolean smsEnabledIndicator) {
		this.smsEnabledIndicator = smsEnabledIndicator;
		updateSmsEnabledButton(this.smsEnabledIndicator);
	}
	
	/**
	 * Chooses the normal or greyed icon set for all three buttons according to the
	 * smsEnabledIndicator field.
	 */
	private void updateSmsEnabledButton(boolean smsEnabled) {
		if (smsEnabledIndicator) {
			smsEnabledView.setImageDrawable(smsEnabledDrawable);
			smsContactView.setImageDrawable(smsContactDrawable);
			smsTextView.setImageDrawable(smsTextDrawable);
		}
		else {
			smsEnabledView.setImageDrawable(smsEnabledOffDrawable);
			smsContactView.setImageDrawable(smsContactDisabledDrawable);
			smsTextView.setImageDrawable(smsTextDisabledDrawable);
		}
	}
	
	/**
	 * Checks for a missing recipient first and then for empty text, showing a toast for the first
	 * check that fails and sending nothing. Otherwise it sends one text through the default
	 * SmsManager with no sent or delivery callbacks.
	 */
	public void sendSMS(String phoneNumber, String message) {
		if (number.equals(""))
			Toast.makeText(this, "No number selected - please select a contact", Toast.LENGTH_LONG).show();	
		else
		if ("".equals(message))
			Toast.makeText(this, "No Text entered - please enter some text", Toast.LENGTH_LONG).show();	
		else
		{
			Toast.makeText(this, "Sending message \"" + message + "\" to contact " + name + " on " + phoneNumber, Toast.LENGTH_LONG).show();	
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(phoneNumber, null, message, null, null);
		}
	}

	private String retrieveContactNumber() {
		String contactNumber = "";
		// getting contacts ID
		Cursor cursorID = getContentResolver().query(uriContact,
				new String[]{ContactsContract.Contacts._ID},
				null, null, null);

		if (cursorID.moveToFirst()) {

			contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
		}

		cursorID.close();

		// Using the contact ID now we will get contact phone number
		Cursor cursorPhone = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},

				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + 

						ContactsContract.CommonDataKinds.Phone.TYPE + " = " + 

						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, new String[]{contactID},
						null);

		if (cursorPhone.moveToFirst()) {
			contactNumber = cursorPhone.getString(cursorPhone.
					getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		}
		cursorPhone.close();

		return contactNumber;
	}
	
	/**
	 * Shows a dialog prefilled with the current text. OK replaces message and Cancel leaves it as
	 * it was. The new text is persisted only at the next saveSettings call.
	 */
	public void changeSMSText() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Enter message text");

		final EditText input = new EditText(this);
		input.setText(message);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  Editable value = input.getText();
		  message = value.toString();
		  }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		});
		
		alert.show();
	}
}
