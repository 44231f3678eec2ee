/*
 * Robolectric tests of Main's screen. The category buttons are checked to open
 * rssReader.MainActivity with a Type extra, the product rows to open ACTION_VIEW links, the
 * support icon to call only after Yes, and the suggestion field and the Sms screen to send SMS.
 * The click helper drains the main looper after each click and returns the next started activity.
 * The report helper replays the intent saved in clsSMS's sent PendingIntent as an ordered
 * broadcast, so the receiver sees the chosen result code.
 */
package com.syretor.dariche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private Main main;

	@Before
	public void start() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		// The default SmsManager's shadow keeps its last message across tests, so it is cleared
		// here; the assertNull in assertSendsTypedTextBySms relies on this.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	private Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Posted work, such as a started activity or a shown toast, only takes effect once the
		// main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The phone's answer to a send: the sent report, with the given result code. */
	private void report(TextSmsParams sms, int resultCode) {
		// The saved intent carries the SENT action that clsSMS's receiver filters on.
		Intent report = shadowOf(sms.getSentIntent()).getSavedIntent();
		// The initial result code of the ordered broadcast is what the receiver reads with
		// getResultCode: RESULT_OK leads to OnSent and any other code to OnNotSent.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(report, null,
				null, null, resultCode, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void categoryButtonsOpenTheFeedReaderWithTheirType() {
		int[] buttons = { R.id.btnAndroid, R.id.btnJava, R.id.btnIphone,
				R.id.btnSimbian, R.id.btnTricks, R.id.btnTops };
		for (int i = 0; i < buttons.length; i++) {
			Intent started = click(main, buttons[i]);
			assertEquals(rssReader.MainActivity.class.getName(), started
					.getComponent().getClassName());
			// Type is the button's position plus one, from 1 for btnAndroid to 6 for btnTops. The
			// default 0 makes a missing extra fail the check.
			assertEquals(i + 1, started.getIntExtra("Type", 0));
		}
	}

	@Test
	public void productRowsOpenTheirDownloadLinks() {
		int[] rows = { R.id.lSOS, R.id.lSOSHelp, R.id.lSOSFuel,
				R.id.lSOSTravel, R.id.lSOSKnowledge, R.id.lEducation,
				R.id.lCongress, R.id.lMOI, R.id.lYJC, R.id.lNarenji,
				R.id.lFrench, R.id.lItalian };
		// This array runs in parallel with rows: the first five rows all link to the same product
		// page.
		String[] products = { "4-magic-sos", "4-magic-sos", "4-magic-sos",
				"4-magic-sos", "4-magic-sos", "8-dariche",
				"5-iran-mobile-congress", "6-moi-rss-reader",
				"7-yjc-rss-reader", "1-narenji", "2-magicdic-france",
				"3-magicdic-italian" };
		for (int i = 0; i < rows.length; i++) {
			Intent started = click(main, rows[i]);
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertTrue(started.getDataString(), started.getDataString()
					.contains("/1-products/" + products[i] + "/"));
		}
		assertEquals("http://blog.vendor.example",
				click(main, R.id.btnEducate).getDataString());
	}

	/**
	 * An empty field is refused with the smserror toast; typed text is sent to R.string.Number,
	 * the field is cleared, and the sent report brings the smsDone toast.
	 */
	private void assertSendsTypedTextBySms(Activity activity, int field, int button) {
		click(activity, button);
		// With the field still empty, the click must send nothing and only show smserror.
		assertNull(lastSms());
		assertEquals(main.getString(R.string.smserror),
				ShadowToast.getTextOfLatestToast());

		EditText text = (EditText) activity.findViewById(field);
		text.setText("more feeds");
		click(activity, button);
		assertEquals(main.getString(R.string.Number), lastSms()
				.getDestinationAddress());
		assertEquals("more feeds", lastSms().getText());
		assertEquals("", text.getText().toString());
		report(lastSms(), Activity.RESULT_OK);
		assertEquals(main.getString(R.string.smsDone),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void suggestionIsSentBySmsAndConfirmedOnlyWhenSent() {
		assertSendsTypedTextBySms(main, R.id.txtSuggest, R.id.btnSuggest);

		((EditText) main.findViewById(R.id.txtSuggest)).setText("again");
		click(main, R.id.btnSuggest);
		// A failed send leads to OnNotSent.
		report(lastSms(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		// The only toasts so far are smserror and smsDone from the helper, so a count of 2 shows
		// that the failed send added no toast.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void callAsksFirstAndOnlyYesCallsSupport() {
		click(main, R.id.imgCall);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.CallText), shadowOf(dialog)
				.getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No means no call intent is started.
		assertNull(shadowOf(main).getNextStartedActivity());

		click(main, R.id.imgCall);
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + main.getString(R.string.userVoiceCallCenter),
				call.getDataString());
	}

	@Test
	public void smsScreenSendsWhatWasTyped() {
		Intent started = click(main, R.id.imgSMS);
		assertEquals(Sms.class.getName(), started.getComponent().getClassName());
		// The Sms screen is built from the intent that Main started, so it gets the same extras.
		Sms sms = Robolectric.buildActivity(Sms.class, started).setup().get();
		assertSendsTypedTextBySms(sms, R.id.txtSMSSending, R.id.btnSendingSMS);
	}
}
