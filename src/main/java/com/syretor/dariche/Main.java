/*
 * Hosts the home screen. onCreate inflates the main layout, looks up each tappable view and
 * registers this activity as the single click listener for all of them, so every tap arrives in
 * onClick, which branches on the view id. The six image buttons open the rssReader MainActivity
 * with an integer "Type" extra from 1 to 6. The layout rows open fixed web addresses in whatever
 * app handles ACTION_VIEW, the suggest button sends the typed text as an SMS, the call icon asks
 * for confirmation before dialing, and the SMS icon opens the Sms activity. onStart and onStop
 * report when the screen becomes visible or hidden to the analytics tracker.
 */
package com.syretor.dariche;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import rssReader.MainActivity;

public class Main extends Activity implements View.OnClickListener {

	/**
	 * These view fields exist so onCreate can attach listeners to them; they stay null until
	 * onCreate has run.
	 */
	ImageButton btnAndroid, btnJava, btnSimbian, btnIphone, btnTricks, btnTops;

	LinearLayout sos, sosHelp, sosFuel, sosTravel, sosKnowledge, dariche,
			congress, moi, yjc, narenji, french, italian;

	Button suggest, educate;

	ImageView call, sms;

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the tracker records each period in which this
		// screen is visible; the super call comes first, as the platform requires for lifecycle
		// callbacks.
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
		// This must run before any findViewById, because those lookups search the content view set
		// here; without it every lookup returns null and the setOnClickListener calls below throw.
		setContentView(R.layout.main);

		btnAndroid = (ImageButton) findViewById(R.id.btnAndroid);
		btnJava = (ImageButton) findViewById(R.id.btnJava);
		btnSimbian = (ImageButton) findViewById(R.id.btnSimbian);
		btnIphone = (ImageButton) findViewById(R.id.btnIphone);
		btnTricks = (ImageButton) findViewById(R.id.btnTricks);
		btnTops = (ImageButton) findViewById(R.id.btnTops);

		btnAndroid.setOnClickListener(this);
		btnJava.setOnClickListener(this);
		btnSimbian.setOnClickListener(this);
		btnIphone.setOnClickListener(this);
		btnTricks.setOnClickListener(this);
		btnTops.setOnClickListener(this);

		sos = (LinearLayout) findViewById(R.id.lSOS);
		sosHelp = (LinearLayout) findViewById(R.id.lSOSHelp);
		sosFuel = (LinearLayout) findViewById(R.id.lSOSFuel);
		sosTravel = (LinearLayout) findViewById(R.id.lSOSTravel);
		sosKnowledge = (LinearLayout) findViewById(R.id.lSOSKnowledge);

		dariche = (LinearLayout) findViewById(R.id.lEducation);
		congress = (LinearLayout) findViewById(R.id.lCongress);
		moi = (LinearLayout) findViewById(R.id.lMOI);
		yjc = (LinearLayout) findViewById(R.id.lYJC);
		narenji = (LinearLayout) findViewById(R.id.lNarenji);
		french = (LinearLayout) findViewById(R.id.lFrench);
		italian = (LinearLayout) findViewById(R.id.lItalian);

		suggest = (Button) findViewById(R.id.btnSuggest);
		educate = (Button) findViewById(R.id.btnEducate);

		call = (ImageView) findViewById(R.id.imgCall);
		sms = (ImageView) findViewById(R.id.imgSMS);

		sos.setOnClickListener(this);
		sosHelp.setOnClickListener(this);
		sosFuel.setOnClickListener(this);
		sosTravel.setOnClickListener(this);
		sosKnowledge.setOnClickListener(this);

		dariche.setOnClickListener(this);
		congress.setOnClickListener(this);
		moi.setOnClickListener(this);
		yjc.setOnClickListener(this);
		narenji.setOnClickListener(this);
		french.setOnClickListener(this);
		italian.setOnClickListener(this);

		suggest.setOnClickListener(this);
		educate.setOnClickListener(this);

		call.setOnClickListener(this);
		sms.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu be shown, although no items are added to it here.
		return true;
	}

	/**
	 * Two switches handle the tap. The first covers the six category buttons and the second covers
	 * every other view. No id appears in both, so each tap triggers at most one action, and an id
	 * listed in neither does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAndroid:
			// The number sent depends on the case, not on the order of the fields: for example,
			// btnJava sends 2 and btnIphone sends 3.
			startNextActivity(1);
			break;
		case R.id.btnIphone:
			startNextActivity(3);
			break;
		case R.id.btnJava:
			startNextActivity(2);
			break;
		case R.id.btnSimbian:
			startNextActivity(4);
			break;
		case R.id.btnTricks:
			startNextActivity(5);
			break;
		case R.id.btnTops:
			startNextActivity(6);
			break;
		}

		switch (v.getId()) {
		case R.id.lSOS:
			// The five SOS rows each build their own intent, even though they open the same
			// address, so editing one case leaves the other four unchanged.
			Intent sosIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://vendor.example/index.php/component/jdownloads/finish/1-products/4-magic-sos/0?Itemid=0"));
			startActivity(sosIntent);
			break;
		case R.id.lSOSHelp:
			Intent sosHelpIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://vendor.example/index.php/component/jdownloads/finish/1-products/4-magic-sos/0?Itemid=0"));
			startActivity(sosHelpIntent);
			break;
		case R.id.lSOSFuel:
			Intent sosFuelIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://vendor.example/index.php/component/jdownloads/finish/1-products/4-magic-sos/0?Itemid=0"));
			startActivity(sosFuelIntent);
			break;
		case R.id.lSOSTravel:
			Intent sosTravelIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://vendor.example/index.php/component/jdownloads/finish/1-products/4-magic-sos/0?Itemid=0"));
			startActivity(sosTravelIntent);
			break;
		case R.id.lSOSKnowledge:
			Intent sosKnowledgeIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://vendor.example/index.php/component/jdownloads/finish/1-products/4-magic-sos/0?Itemid=0"));
			startActivity(sosKnowledgeIntent);
			break;
		case R.id.lEducation:
			Intent educationIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://vendor.example/index.php/component/jdownloads/finish/1-products/8-dariche/0?Itemid=0"));
			startActivity(educationIntent);
			break;
		case R.id.lCongress:
			Intent congressIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://vendor.example/index.php/component/jdownloads/finish/1-products/5-iran-mobile-congress/0?Itemid=0"));
			startActivity(congressIntent);
			break;
		case R.id.lMOI:
			Intent moiIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://vendor.example/index.php/component/jdownloads/finish/1-products/6-moi-rss-reader/0?Itemid=0"));
			startActivity(moiIntent);
			break;
		case R.id.lYJC:
			Intent yjcIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://vendor.example/index.php/component/jdownloads/finish/1-products/7-yjc-rss-reader/0?Itemid=0"));
			startActivity(yjcIntent);
			break;
		case R.id.lNarenji:
			Intent narenjiIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://vendor.example/index.php/component/jdownloads/finish/1-products/1-narenji/0?Itemid=0"));
			startActivity(narenjiIntent);
			break;
		case R.id.lFrench:
			Intent frenchIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://vendor.example/index.php/component/jdownloads/finish/1-products/2-magicdic-france/0?Itemid=0"));
			startActivity(frenchIntent);
			break;
		case R.id.lItalian:
			Intent italianIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://vendor.example/index.php/component/jdownloads/finish/1-products/3-magicdic-italian/0?Itemid=0"));
			startActivity(italianIntent);
			break;
		case R.id.btnSuggest:
			// The text field is looked up again on each tap instead of being kept in a field.
			final EditText et = (EditText) findViewById(R.id.txtSuggest);
			// When the field is empty, nothing is sent and the smserror toast is shown. Otherwise
			// the text goes to smsSender and the field is cleared right after, so a second tap
			// does not resend it.
			if (!et.getText().toString().equals("")) {
				smsSender(et.getText().toString());
				et.setText("");
			} else
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.smserror),
								Toast.LENGTH_SHORT).show();
					}
				});
			break;
		case R.id.btnEducate:
			Intent blogIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://blog.vendor.example"));
			startActivity(blogIntent);
			break;
		case R.id.imgCall:
			showDialogCall();
			break;
		case R.id.imgSMS:
			Intent smsIntent = new Intent(Main.this, Sms.class);
			startActivity(smsIntent);
			break;
		}
	}

	/**
	 * Builds a clsSMS with the application context and the number from the Number string resource,
	 * then sends the text. Only the OnSent callback does anything, showing the smsDone toast; the
	 * sending, not-sent, delivered and not-delivered callbacks are left empty.
	 */
	private void smsSender(String string) {
		clsSMS obj = new clsSMS(getApplicationContext(),
				getString(R.string.Number));

		obj.sendSMS(string, new clsSMS.smsListener() {

			public void OnSent() {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.smsDone),
						Toast.LENGTH_SHORT).show();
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
	}

	/**
	 * Only the positive button starts a call; the negative button's listener is empty, so it just
	 * closes the dialog.
	 */
	public void showDialogCall() {
		final String mess = getResources().getString(R.string.CallText);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(mess);

		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials the userVoiceCallCenter number directly rather than
						// opening the dialer, and the platform allows this only if the app holds
						// the CALL_PHONE permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"
								+ getString(R.string.userVoiceCallCenter)));
						startActivity(callIntent);
					}

				});

		builder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}

				});
		builder.show();
	}

	private void startNextActivity(int type) {
		Intent i = new Intent(this,
				MainActivity.class);
		// The receiving activity must read this value as an int under the same "Type" key to learn
		// which category was chosen.
		i.putExtra("Type", type);
		startActivity(i);
	}
}
