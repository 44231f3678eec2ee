package com.syretor.dariche;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

/**
 * Sends a text to one number with Android's SmsManager and turns the sent and delivered reports
 * into the listener's calls.
 */
public class clsSMS {
	static final String SENT = "com.syretor.dariche.SMS_SENT";
	static final String DELIVERED = "com.syretor.dariche.SMS_DELIVERED";
	Context context;
	String number;

	public interface smsListener {
		void OnSending();

		void OnSent();

		void OnNotSent();

		void OnDelivered();

		void OnNotDelivered();
	}

	public clsSMS(Context context, String number) {
		this.context = context;
		this.number = number;
	}

	public void sendSMS(String text, final smsListener listener) {
		// OnSending runs on the caller's thread before any receiver exists.
		listener.OnSending();
		// The sent and delivered PendingIntents differ only by their action, which is what keeps
		// the two reports and their receivers apart.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				new Intent(SENT), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
				new Intent(DELIVERED), 0);

		// Each report is heard once: the receiver leaves as soon as its report comes.
		context.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				c.unregisterReceiver(this);
				// Any code but RESULT_OK counts as a failure. For example,
				// SmsManager.RESULT_ERROR_GENERIC_FAILURE gives OnNotSent.
				if (getResultCode() == Activity.RESULT_OK)
					listener.OnSent();
				else
					listener.OnNotSent();
			}
		}, new IntentFilter(SENT));

		context.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				c.unregisterReceiver(this);
				if (getResultCode() == Activity.RESULT_OK)
					listener.OnDelivered();
				else
					listener.OnNotDelivered();
			}
		}, new IntentFilter(DELIVERED));

		SmsManager.getDefault().sendTextMessage(number, null, text, sentPI,
				deliveredPI);
	}
}
