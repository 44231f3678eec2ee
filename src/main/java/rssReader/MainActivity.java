/*
 * Shows one feed category, chosen by the int extra "Type", as a list that can switch to a
 * single-item view. show() reads the stored rows through DBManager and sorts them. refresh runs
 * RSSReader in the background, which updates the database and starts the Downloader; the handler
 * then redraws the list as images arrive. A ViewSwitcher holds the two screens, and singleRss
 * records which one is visible, so that back, the button and saved state all return to the right
 * one.
 */
package rssReader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.syretor.dariche.R;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements OnItemClickListener,
		OnClickListener {

	ArrayList<RSS> RSSs = new ArrayList<RSS>();
	private ListView mainListView;
	private ViewSwitcher vs;
	private TextView title;
	private TextView editor;
	private WebView dsc;
	private ImageAndTextAdapter listAdapter;
	/**
	 * The image download thread. RSSReader creates and starts it; the handler redraws for image
	 * messages only once it is set.
	 */
	public Thread dlT;
	ArrayList<ImageView> icons = new ArrayList<ImageView>();
	Button b;
	Button back;
	DBManager db;
	/**
	 * The rows currently listed, in the same order as the list, so a list position indexes
	 * straight into it.
	 */
	List<String[]> rss;
	AlertDialog.Builder loadingBuilder;
	Downloader dl;
	boolean singleRss = false;
	/**
	 * The HTML of the open item, kept so onSaveInstanceState can store it.
	 */
	String description = "";
	int type;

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

	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching Intent must carry the int extra "Type". It selects which stored rows show
		// and which feed link RSSReader fetches.
		type = getIntent().getExtras().getInt("Type");

		setContentView(R.layout.activity_main);

		dl = new Downloader(this);
		mainListView = (ListView) findViewById(R.id.listView1);
		vs = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		title = (TextView) findViewById(R.id.titleT);
		editor = (TextView) findViewById(R.id.dateT);
		dsc = (WebView) findViewById(R.id.dscT);
		back = (Button) findViewById(R.id.button1);
		vs.setSaveEnabled(true);
		back.setOnClickListener(this);
		editor.setOnClickListener(this);
		mainListView.setOnItemClickListener(this);

		dsc.getSettings().setAllowFileAccess(true);
		dsc.getSettings().setAppCacheEnabled(true);
		dsc.getSettings().setBuiltInZoomControls(true);

		Animation in = new AlphaAnimation(0.0f, 1.0f);
		in.setDuration(3000);
		Animation out = new AlphaAnimation(1.0f, 0.0f);
		out.setDuration(10);

		db = new DBManager(this);
		// Shows the stored list before any network work, so cached items appear right away;
		// show() also reads it into rss, sorted as the rows show it.
		show();

		boolean empty = false;

		// With nothing stored for this type, FirstUse runs on a new thread and the refresh prompt
		// is skipped.
		if (rss.size() == 0) {
			empty = true;
			FirstUse f = new FirstUse(this);
			Thread t = new Thread(f);
			t.start();
		}

		// onSaveInstanceState always writes "firstStarted", so its presence means the activity is
		// being recreated, not freshly launched. In that case the detail view is restored if it
		// was open.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("firstStarted")) {
			if (savedInstanceState.getBoolean("single")) {
				vs.showNext();
				title.setText(savedInstanceState.getString("title"));
				editor.setText(savedInstanceState.getString("editor"));
				description = savedInstanceState.getString("dsc");
				// The files-directory base URL lets image names in the description, which
				// RSSReader replaced with local file names, resolve to the saved images.
				dsc.loadDataWithBaseURL("File://" + getFilesDir() + "/",
						description, "text/html", "utf-8", null);
				singleRss = true;
			} else {
				singleRss = false;
			}
		} else {
			if (!empty)
				showDialogInitiateRefresh();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the presence of this key is checked, never its value.
		outState.putBoolean("firstStarted", false);
		if (singleRss) {
			outState.putBoolean("single", true);
			outState.putString("title", title.getText() + "");
			outState.putString("editor", editor.getText() + "");
			outState.putString("dsc", description + "");
		} else {
			outState.putBoolean("single", false);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reads the whole response 1024 chars at a time. When a read returns fewer, only the first c
	 * chars are kept, because the rest of the buffer still holds older text. For example, reads of
	 * 1024, 1024 and 452 chars append exactly 2500. On any exception the message is logged and
	 * whatever text was read so far is returned.
	 */
	public String getComments(String address) {

		String comments = "";
		try {
			URL url = new URL(address);
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			char[] buffer = new char[1024];
			int c;
			while (true) {
				c = isr.read(buffer);
				if (c <= 0)
					break;
				else {
					String s = String.valueOf(buffer);
					if (c < 1024)
						s = s.substring(0, c);
					comments += s;
				}
			}
			isr.close();
			comments.trim();

		} catch (Exception e) {
			Log.wtf("Test", e.getMessage());
		}
		return comments;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	private void show() {
		rss = db.selectAll(type);

		// Compares the date column (index 3) as plain strings, negated so the larger string comes
		// first. For example, "12 ..." sorts before "05 ...".
		Collections.sort(rss, new Comparator<String[]>() {
			@Override
			public int compare(String[] x, String[] y) {
				return x[3].compareTo(y[3]) * (-1);
			}
		});
		String[] mStrings = new String[rss.size()];
		String[] icons = new String[rss.size()];
		boolean[] bolds = new boolean[rss.size()];
		for (int i = 0; i < rss.size(); i++) {
			mStrings[i] = rss.get(i)[1];
			icons[i] = rss.get(i)[4];
			// Marks a row for the first font only while its read column is "false".
			bolds[i] = rss.get(i)[6].equals("false");
		}

		Context ctx = getApplicationContext();
		listAdapter = new ImageAndTextAdapter(ctx, R.layout.simple_row,
				mStrings, icons, bolds);
		mainListView.setAdapter(listAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		// The colour lasts only until show() rebuilds the rows.
		v.setBackgroundColor(Color.WHITE);
		vs.setInAnimation(getApplicationContext(), R.anim.in_anim_left);
		vs.setOutAnimation(getApplicationContext(), R.anim.out_anim_left);
		vs.showNext();
		title.setText(rss.get(position)[1]);
		description = rss.get(position)[2];
		description = "<style>img {width: 300px;height:auto} body{width:300px;margin-left:auto;margin-right:auto;;background-color:#fffef4;text-align:right}</style><html><head></head><body>"
				+ description + "</body></html>";
		dsc.loadDataWithBaseURL("File://" + getFilesDir() + "/", description,
				"text/html", "utf-8", null);
		editor.setText(rss.get(position)[5]);
		singleRss = true;
		// The title's font changes only when show() runs again on return to the list.
		db.setRead(rss.get(position)[0]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.closeM:
			showDialogClose();
			break;
		case R.id.RefreshM:
			showDialogRefresh(false);
			break;
		default:
			result = false;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// In the detail view, back returns to the list and rebuilds it from the database so the
		// new read state shows. In the list view, it closes the app.
		if (singleRss) {
			vs.setInAnimation(getApplicationContext(), R.anim.in_anim_right);
			vs.setOutAnimation(getApplicationContext(), R.anim.out_anim_right);
			vs.showPrevious();
			show();
			singleRss = false;
		} else
			showDialogClose();
	}

	/**
	 * n is ignored; the whole list is rebuilt.
	 */
	public void downloaded(int n) {
		show();
	}

	/**
	 * Used inside the anonymous AsyncTask, where this refers to the task.
	 */
	public MainActivity getThis() {
		return this;
	}

	private void close() {
		dl.close();
	}

	/**
	 * Shows no dialog: it removes a half-written image, then ends the process.
	 */
	public void showDialogClose() {
		close();
		System.exit(0);
	}

	/**
	 * init only picks the question text. Both answers refresh: yes also drops stored items missing
	 * from the feed, and no only adds new ones.
	 */
	public void showDialogRefresh(boolean init) {
		String title;
		if (init)
			title = getString(R.string.refreshQuestion2);
		else
			title = getString(R.string.refreshQuestion1);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setIcon(R.drawable.refresh);
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						refresh(true);
					}
				});

		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						refresh(false);
					}
				});
		
		builder.show();
	}

	/**
	 * Yes leads to the second question in showDialogRefresh; no does nothing.
	 */
	public void showDialogInitiateRefresh() {
		String title = getString(R.string.initRefreshRequest);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setIcon(R.drawable.refresh);
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDialogRefresh(true);

					}
				});

		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		
		builder.show();
	}

	public void showDialogLoading() {
		loadingBuilder = new AlertDialog.Builder(this);
		String title = "Loading...";
		loadingBuilder.setTitle(title);
		loadingBuilder.setIcon(R.drawable.loading);
		loadingBuilder.show();
	}

	// The RSSReader constructor does the network fetch on the calling thread, so it runs on
	// AsyncTask's thread and the list is shown after. erase=true also drops stored items that are
	// no longer in the feed.
	private void refresh(final boolean erase) {

		// Reopens the database if no manager exists yet.
		if (db == null)
			db = new DBManager(this);
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				new RSSReader(db, getThis(), erase, type);
				return null;
			}

			protected void onPostExecute(Void result) {
				show();
			}
		}.execute();
	}

	public void link(String url) {
		// Opens the URL in whatever app handles ACTION_VIEW for it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The on-screen button acts like back in the detail view.
		case R.id.button1:

			vs.setInAnimation(getApplicationContext(), R.anim.in_anim_right);
			vs.setOutAnimation(getApplicationContext(), R.anim.out_anim_right);
			vs.showPrevious();
			show();
			singleRss = false;
			break;
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there. A positive arg1 is an image index
	 * from Downloader; once the download thread exists, it redraws the rows so they reload their
	 * image files. Any other message, including index 0 and messages that never set arg1, starts a
	 * full refresh that erases items missing from the feed.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 > 0) {
				if (dlT != null)
					listAdapter.notifyDataSetChanged();
			} else {
				refresh(true);
				loadingBuilder = null;
			}
			super.handleMessage(msg);
		}
	};

}
