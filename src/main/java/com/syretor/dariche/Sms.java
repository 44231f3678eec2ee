/*
 * Screen with one text field and a send button that texts the typed message to the number in
 * R.string.Number through clsSMS. Empty text is refused with the smserror toast and nothing is
 * sent. The smsDone toast appears only when the sent report comes back with RESULT_OK; the other
 * four listener calls do nothing. The EasyTracker start and stop calls are paired with onStart and
 * onStop.
 */
package com.syretor.dariche;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Sends the typed message by SMS to R.string.Number, the way Main sends a suggestion.
 */
public class Sms extends Activity implements View.OnClickListener {

	EditText txtSMS;

	Button send;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms);

		txtSMS = (EditText) findViewById(R.id.txtSMSSending);
		send = (Button) findViewById(R.id.btnSendingSMS);
		send.setOnClickListener(this);
	}

	public void onClick(View v) {
		String text = txtSMS.getText().toString();
		if (text.equals("")) {
			toast(R.string.smserror);
			return;
		}
		// The receivers for the reports are registered on the application context, and each one
		// unregisters itself through the context it is handed.
		new clsSMS(getApplicationContext(), getString(R.string.Number)).sendSMS(
				text, new clsSMS.smsListener() {

					public void OnSent() {
						toast(R.string.smsDone);
					}

					public void OnSending() {
					}

					public void OnNotSent() {
					}

					public void OnNotDelivered() {
					}

					public void OnDelivered() {
					}
				});
		// The field is cleared as soon as the send is handed to SmsManager, before any report
		// arrives, so it is empty even if the send later fails.
		txtSMS.setText("");
	}

	private void toast(int message) {
		Toast.makeText(getApplicationContext(), getString(message),
				Toast.LENGTH_SHORT).show();
	}
}
