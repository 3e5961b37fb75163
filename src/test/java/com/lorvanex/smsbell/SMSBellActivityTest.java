/*
 * Robolectric tests that start the app's launcher activity, drive it with touch events and dialog
 * clicks, and check the bell and toggle images, toasts, texts sent through the default SmsManager,
 * started pick activities and the "settings" preferences. Each test may seed preferences with
 * store() and must do so before open(), since the expected first toast shows the stored values as
 * the screen starts. The touch, tap and lookup helpers act on the screen that the latest open()
 * produced. The contacts test also registers PhoneProvider so that the activity's lookup of the
 * picked phone finds one known row.
 */
package com.lorvanex.smsbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.ads.AdView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowToast;

/** Drives the screen as a user does: opened from the launcher entry, then touched. */
@RunWith(RobolectricTestRunner.class)
public class SMSBellActivityTest {

	/**
	 * Kept so a test can pause, stop and destroy the screen; each open() replaces both fields.
	 */
	private ActivityController<? extends Activity> controller;
	private Activity screen;

	/** The default SmsManager outlives a test, and with it the last message it sent. */
	@Before
	public void forgetSentMessages() {
		// Without this, a test asserting that nothing was sent could see a message left by an
		// earlier test.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/** Opens the screen the way the launcher does, through the manifest's launcher entry. */
	private void open() throws Exception {
		// The launch intent comes from the manifest; if there were no launcher entry it would be
		// null and getComponent() would throw.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lorvanex.smsbell");
		Class<? extends Activity> start =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs the activity through create, start and resume, so the start-up toast
		// already exists when open() returns.
		controller = Robolectric.buildActivity(start, launch).setup();
		screen = controller.get();
	}

	private static void store(String text, String number, String name, boolean enabled) {
		// commit() writes synchronously, so the values are in place before the next open() reads
		// them.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("text", text).putString("number", number).putString("name", name)
				.putBoolean("smsEnabled", enabled).commit();
	}

	private void touch(int viewId, int action) {
		// The event is built with zero times, coordinates and meta state, so the handler can only
		// use its action.
		screen.findViewById(viewId).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private void tap(int viewId) {
		// A press followed by a release; the bell tests expect the release, not the press, to send
		// the text.
		touch(viewId, MotionEvent.ACTION_DOWN);
		touch(viewId, MotionEvent.ACTION_UP);
	}

	private int shown(int viewId) {
		// Compares the resource id the drawable was created from, not its pixels, so results match
		// R.drawable constants.
		return shadowOf(((ImageView) screen.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	private void assertLook(boolean enabled) {
		// All three icons must switch together with the enabled flag.
		assertEquals(enabled ? R.drawable.message : R.drawable.messageoff, shown(R.id.smsEnable));
		assertEquals(enabled ? R.drawable.contacts : R.drawable.contactsdisabled, shown(R.id.contactsView));
		assertEquals(enabled ? R.drawable.text : R.drawable.textdisabled, shown(R.id.smsTextView));
	}

	private static TextSmsParams lastSms() {
		// Null until something is sent after the clear in forgetSentMessages().
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private static void assertSent(String number, String text) {
		assertEquals(number, lastSms().getDestinationAddress());
		assertEquals(text, lastSms().getText());
	}

	@Test
	public void opensScreenFromLauncher() throws Exception {
		open();
		String toast = ShadowToast.getTextOfLatestToast();
		System.out.println("Screen opened; toast: " + toast);
		// With nothing stored, the expected toast shows the default text "Please come here", an
		// empty name and number, and sending off.
		assertEquals("Message Text: Please come here\nRecipient Name: \nRecipient Number: \nSMS Enabled: false", toast);
		assertEquals(R.drawable.servicebellup, shown(R.id.bellImage));
		assertLook(false);
	}

	@Test
	public void loadsAdIntoBanner() throws Exception {
		open();
		assertEquals("Ad", ((AdView) screen.findViewById(R.id.ad)).getText().toString());
	}

	@Test
	public void bellRingsAtMediaVolumeAndSendsNothingWhileDisabled() throws Exception {
		store("Please come here", "5550100", "Ann", false);
		open();
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		// The ring should play at this volume as a fraction of the maximum on both channels; for
		// example, with a maximum of 15 that is 7/15, about 0.467.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		float max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		touch(R.id.bellImage, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.servicebelldown, shown(R.id.bellImage));
		// Reads the activity's soundPool field directly, so that field must stay visible to this
		// package.
		Playback ring = shadowOf(((SMSBellActivity) screen).soundPool).getResourcePlaybacks(R.raw.bell).get(0);
		assertEquals(7 / max, ring.leftVolume, 0.001f);
		assertEquals(7 / max, ring.rightVolume, 0.001f);

		touch(R.id.bellImage, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.servicebellup, shown(R.id.bellImage));
		// A number is stored, so nothing is sent only because sending is off.
		assertNull(lastSms());
	}

	@Test
	public void releaseTextsStoredNumber() throws Exception {
		store("Come now", "5550100", "Ann", true);
		open();
		tap(R.id.bellImage);
		assertSent("5550100", "Come now");
		assertEquals("Sending message \"Come now\" to contact Ann on 5550100", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void releaseWithoutNumberSendsNothing() throws Exception {
		// Sending is on but the number is empty, so the release must warn instead of sending.
		store("Come now", "", "", true);
		open();
		tap(R.id.bellImage);
		assertNull(lastSms());
		assertEquals("No number selected - please select a contact", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsEnablePressTogglesFlagAndIcons() throws Exception {
		open();
		tap(R.id.smsEnable);
		assertTrue(((SMSBellActivity) screen).isSmsEnabledIndicator());
		assertLook(true);
		tap(R.id.smsEnable);
		assertFalse(((SMSBellActivity) screen).isSmsEnabledIndicator());
		assertLook(false);
	}

	/** Serves one phone row in place of the phone's contacts app. */
	public static class PhoneProvider extends ContentProvider {
		/**
		 * Map.of rejects null values and duplicate keys; TYPE is held as an Integer.
		 */
		private static final Map<String, Object> ROW =
				Map.of(Phone.NUMBER, "5550199", Phone.TYPE, Phone.TYPE_MOBILE, Phone.DISPLAY_NAME, "Bob");

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has exactly the requested columns, in request order, and one row; a
			// column not in ROW gets null. The uri, selection and arguments are ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			MatrixCursor.RowBuilder row = cursor.newRow();
			for (String column : projection) {
				row.add(ROW.get(column));
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Gives the phone item type for every uri.
			return Phone.CONTENT_ITEM_TYPE;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactsPressPicksRecipient() throws Exception {
		Robolectric.buildContentProvider(PhoneProvider.class).create("test.phones");
		store("Come now", "5550100", "Ann", true);
		open();
		tap(R.id.contactsView);
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Equals Phone.CONTENT_ITEM_TYPE, the type PhoneProvider reports.
		assertEquals("vnd.android.cursor.item/phone_v2", pick.intent.getType());

		// A cancelled pick must leave the stored recipient, 5550100, in place.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		tap(R.id.bellImage);
		assertSent("5550100", "Come now");

		// On success the activity queries PhoneProvider through this uri and takes its number,
		// 5550199, and its name, Bob.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://test.phones/1")));
		assertEquals("Number selected: 5550199", ShadowToast.getTextOfLatestToast());
		tap(R.id.bellImage);
		assertSent("5550199", "Come now");
		assertEquals("Sending message \"Come now\" to contact Bob on 5550199", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void disabledButtonsOpenNothing() throws Exception {
		open();
		tap(R.id.contactsView);
		tap(R.id.smsTextView);
		// With sending off, neither the contact pick nor the text dialog may open.
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private EditText editText() {
		tap(R.id.smsTextView);
		// The dialog's own view is the text field, prefilled with the stored text.
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// The dialog passes button clicks to its listeners through a message on the main looper,
		// so the looper must run before the result can be checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void textPressEditsMessage() throws Exception {
		store("Come now", "5550100", "Ann", true);
		open();
		EditText entry = editText();
		assertEquals("Come now", entry.getText().toString());
		entry.setText("Never mind");
		// Cancelling throws away the edit, so the old text is still sent.
		click(DialogInterface.BUTTON_NEGATIVE);
		tap(R.id.bellImage);
		assertSent("5550100", "Come now");

		editText().setText("Ring twice");
		click(DialogInterface.BUTTON_POSITIVE);
		tap(R.id.bellImage);
		assertSent("5550100", "Ring twice");

		// An empty text is accepted by the dialog, but the release then refuses to send, so the
		// last message stays "Ring twice".
		editText().setText("");
		click(DialogInterface.BUTTON_POSITIVE);
		tap(R.id.bellImage);
		assertEquals("No Text entered - please enter some text", ShadowToast.getTextOfLatestToast());
		assertSent("5550100", "Ring twice");
	}

	@Test
	public void settingsKeptAcrossScreens() throws Exception {
		open();
		tap(R.id.smsEnable);
		editText().setText("Knock");
		click(DialogInterface.BUTTON_POSITIVE);
		// The test expects pausing to write the flag and text to preferences; they are read back
		// before the screen is destroyed.
		controller.pause();
		Map<String, ?> saved = RuntimeEnvironment.getApplication()
				.getSharedPreferences("settings", Context.MODE_PRIVATE).getAll();
		assertEquals("Knock", saved.get("text"));
		assertEquals(true, saved.get("smsEnabled"));
		// The screen is destroyed before reopening, so the second screen can only know the values
		// through the preferences.
		controller.stop().destroy();

		open();
		// Name and number stay empty because this test never stored them.
		assertEquals("Message Text: Knock\nRecipient Name: \nRecipient Number: \nSMS Enabled: true",
				ShadowToast.getTextOfLatestToast());
		assertLook(true);
	}
}
