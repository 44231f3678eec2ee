/*
 * Robolectric tests of rssReader.MainActivity, opened the way the program opens it, through Main's
 * Android button. Feed files and pictures are written into a temporary folder and served by
 * SiteStub, which the JVM reaches as its HTTP proxy. AsyncTask work is captured in refreshes
 * instead of being run. awaitImages then runs each captured task on a plain thread and joins the
 * activity's dlT download thread, repeating until no new work appears. Then the tests check the
 * list's order, the bold unread rows, the stored pictures, the refresh dialogs, recreation and
 * DBManager.selectAll.
 */
package rssReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.syretor.dariche.Main;
import com.syretor.dariche.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import site.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class FeedReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SiteStub site;
	private ActivityController<MainActivity> controller;
	/** The feed fetches that the activity hands to AsyncTask, not yet run. */
	private static final List<Runnable> refreshes = new ArrayList<Runnable>();

	@Before
	public void startSite() throws Exception {
		// The list is static, so it would keep tasks from an earlier test unless it is emptied
		// here.
		refreshes.clear();
		// From here on every AsyncTask execution only queues its Runnable, so a fetch runs only
		// when awaitImages starts it.
		ShadowPausedAsyncTask.overrideExecutor(refreshes::add);
		site = new SiteStub(folder.getRoot());
		// Requests made through URL.openStream go to the local server. SiteStub binds port 0, so
		// the real port has to be read from getPort.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + site.getPort());
	}

	@After
	public void stopSite() {
		site.stop();
		// The properties are cleared so that code run after this test does not reach for the
		// stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** A feed item of 2013-02-day, whose description shows the picture at pic. */
	private static String item(int day, String pic) {
		// The single-digit "0" + day keeps the date valid only for days 1 to 9, the same range for
		// which serve writes pictures. The CDATA keeps the img tag as text, so XMLParser.getPic
		// can find its src.
		return "<item><title>Item " + day + "</title><pubDate>Tue, 0" + day
				+ " Feb 2013 10:00:00 +0000</pubDate><dc:creator>Editor " + day
				+ "</dc:creator><content:encoded><![CDATA[<p>Text " + day
				+ "</p><img src=\"http://blog.vendor.example" + pic
				+ "\"/>]]></content:encoded></item>";
	}

	private static String item(int day) {
		return item(day, "/images/item" + day + ".png");
	}

	/** The Android feed and the pictures of its items, served by the stand-in site. */
	private void serve(String... items) throws Exception {
		// The server maps the request path straight onto the folder, so this file answers the
		// Android feed's path.
		File feed = new File(folder.getRoot(), "category/android/feed");
		feed.getParentFile().mkdirs();
		Files.write(feed.toPath(), ("<?xml version=\"1.0\"?><rss version=\"2.0\""
				+ " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>"
				+ String.join("", items) + "</channel></rss>").getBytes("UTF-8"));
		File images = new File(folder.getRoot(), "images");
		images.mkdirs();
		BufferedImage picture = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		// The file "pic" answers "/pic?id=2", because the handler looks only at the path and
		// ignores the query.
		ImageIO.write(picture, "png", new File(folder.getRoot(), "pic"));
		for (int day = 1; day < 10; day++)
			ImageIO.write(picture, "png", new File(images, "item" + day + ".png"));
	}

	/** Opens the Android feed the way the program does: with Main's category button. */
	private MainActivity open() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.btnAndroid).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// The controller is kept so that recreationKeepsTheOpenItem can recreate the same
		// activity.
		controller = Robolectric.buildActivity(MainActivity.class, started).setup();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the feed of items 1 and 2 for the first time, and waits until it is loaded. */
	private MainActivity openLoaded() throws Exception {
		serve(item(1), item(2));
		MainActivity activity = open();
		awaitFirstLoad(activity);
		return activity;
	}

	private static void clickRow(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Waits until FirstUse's loading dialog, the first dialog, was shown and the full load has run. */
	private static void awaitFirstLoad(MainActivity activity) throws Exception {
		// Polls at most 1000 times with 10 ms sleeps, about ten seconds, until a dialog has been
		// shown and loadingBuilder is null.
		for (int i = 0; i < 1000; i++) {
			idle();
			if (ShadowAlertDialog.getLatestAlertDialog() != null
					&& activity.loadingBuilder == null)
				break;
			Thread.sleep(10);
		}
		awaitImages(activity);
	}

	/** Runs the waiting fetches and the image downloads, and those that the handler's reloads start. */
	private static void awaitImages(MainActivity activity) throws Exception {
		Thread downloads;
		do {
			while (!refreshes.isEmpty()) {
				// Each task runs on its own thread and is joined before the next one starts, so
				// the fetches run one at a time, in order, and off the main looper.
				Thread refresh = new Thread(refreshes.remove(0));
				refresh.start();
				refresh.join();
			}
			downloads = activity.dlT;
			if (downloads != null)
				downloads.join(10000);
			idle();
		} while (downloads != activity.dlT || !refreshes.isEmpty());
	}

	private static void answer(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Prefixing "" turns the CharSequence title, even a null one, into a String for the
		// comparison.
		assertEquals(title, "" + shadowOf(dialog).getTitle());
		dialog.getButton(button).performClick();
		idle();
	}

	private static String titles(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		String titles = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles += list.getAdapter().getItem(i) + ";";
		return titles;
	}

	private static boolean bold(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		TextView row = (TextView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.rowTextView);
		// A row counts as bold when its typeface family contains "btitr"; the tests expect unread
		// rows to be bold.
		return shadowOf(row.getTypeface()).getFontDescription().getFamilyName()
				.contains("btitr");
	}

	@Test
	public void firstUseLoadsTheFeedNewestFirstWithItsImages() throws Exception {
		// Item 2's picture has a query and no image extension, and item 3's picture is not served,
		// so its request gets a 404.
		serve(item(1), item(2, "/pic?id=2"), item(3, "/images/missing.png"));
		MainActivity activity = open();
		awaitFirstLoad(activity);

		assertEquals("Loading...", "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Item 3;Item 2;Item 1;", titles(activity));
		assertTrue(bold(activity, 0) && bold(activity, 1));
		File files = activity.getFilesDir();
		// The name is the last 20 characters of the picture URL, "ple/images/item1.png", with each
		// '/' made '_'.
		assertTrue(new File(files, "ple_images_item1.png").exists());
		// No image extension: ".jpg" is added to the last 20 characters, '/' and '?' made '_'.
		assertTrue(new File(files, "dor.example_pic_id=2.jpg").exists());
		// A picture that fails to download leaves no half-written file.
		assertFalse(new File(files, "e_images_missing.png").exists());
	}

	@Test
	public void anOpenedItemShowsItsTextAndIsMarkedRead() throws Exception {
		MainActivity activity = openLoaded();
		// Row 0 holds Item 2, because the list is newest first.
		clickRow(activity, 0);

		assertEquals("Item 2", ((TextView) activity.findViewById(R.id.titleT)).getText().toString());
		// The dateT view shows the item's dc:creator.
		assertEquals("Editor 2", ((TextView) activity.findViewById(R.id.dateT)).getText().toString());
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(
				(android.webkit.WebView) activity.findViewById(R.id.dscT))
				.getLastLoadDataWithBaseURL();
		// The page's base URL is the files folder, so the stored picture name in the img tag
		// resolves to the downloaded file.
		assertEquals("File://" + activity.getFilesDir() + "/", page.baseUrl);
		assertTrue(page.data, page.data.contains("<img src=\"ple_images_item2.png\"/>"));

		// button1 goes back to the list. The opened Item 2 is no longer bold, while Item 1 stays
		// bold.
		activity.findViewById(R.id.button1).performClick();
		assertEquals("Item 2;Item 1;", titles(activity));
		assertFalse(bold(activity, 0));
		assertTrue(bold(activity, 1));
	}

	@Test
	public void refreshWithYesDropsGoneItemsAndWithNoOnlyAdds() throws Exception {
		MainActivity activity = openLoaded();

		serve(item(2), item(3));
		shadowOf(activity).clickMenuItem(R.id.RefreshM);
		answer(activity.getString(R.string.refreshQuestion1), DialogInterface.BUTTON_NEGATIVE);
		// The feed is fetched off the UI thread: the answer alone leaves the list as it was.
		assertEquals("Item 2;Item 1;", titles(activity));
		awaitImages(activity);
		// Item 2 is stored already: it is not added a second time.
		assertEquals("Item 3;Item 2;Item 1;", titles(activity));

		serve(item(3), item(4));
		shadowOf(activity).clickMenuItem(R.id.RefreshM);
		answer(activity.getString(R.string.refreshQuestion1), DialogInterface.BUTTON_POSITIVE);
		awaitImages(activity);
		// With Yes, items 1 and 2, which the new feed lacks, are dropped.
		assertEquals("Item 4;Item 3;", titles(activity));
	}

	@Test
	public void storedItemsShowAtOnceAndThenTheRefreshPrompt() throws Exception {
		openLoaded();

		serve(item(2), item(3));
		// The items stored by openLoaded are still in the database, so the second open lists them
		// before any fetch is run.
		MainActivity activity = open();
		assertEquals("Item 2;Item 1;", titles(activity));
		// A tapped row opens the item that it shows.
		clickRow(activity, 0);
		assertEquals("Item 2", ((TextView) activity.findViewById(R.id.titleT)).getText().toString());
		// The initRefreshRequest prompt comes first and is followed by refreshQuestion2; both are
		// answered Yes.
		answer(activity.getString(R.string.initRefreshRequest), DialogInterface.BUTTON_POSITIVE);
		answer(activity.getString(R.string.refreshQuestion2), DialogInterface.BUTTON_POSITIVE);
		awaitImages(activity);
		assertEquals("Item 3;Item 2;", titles(activity));
	}

	@Test
	public void anUnreachableFeedOffersTheWifiSettings() throws Exception {
		// Nothing is served, so the feed request gets a 404 and the dialog that follows the load
		// is the download error.
		MainActivity activity = open();
		awaitFirstLoad(activity);
		answer(activity.getString(R.string.downloadErrorTitle), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity)
				.getNextStartedActivity().getAction());
	}

	@Test
	public void recreationKeepsTheOpenItem() throws Exception {
		MainActivity activity = openLoaded();
		clickRow(activity, 1);

		activity = controller.recreate().get();
		// singleRss is still true after recreation, so the item view stays open.
		assertTrue(activity.singleRss);
		assertEquals("Item 1", ((TextView) activity.findViewById(R.id.titleT)).getText().toString());
		assertEquals("File://" + activity.getFilesDir() + "/", shadowOf(
				(android.webkit.WebView) activity.findViewById(R.id.dscT))
				.getLastLoadDataWithBaseURL().baseUrl);
	}

	@Test
	public void selectAllKeepsOneType() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// Column 1 of each row returned by selectAll holds insert's first argument, and the last
		// argument is the type that selectAll filters on.
		db.insert("android", "", "01 2 2013", "", "", 1);
		db.insert("java", "", "01 2 2013", "", "", 2);
		List<String[]> java = db.selectAll(2);
		assertEquals(1, java.size());
		assertEquals("java", java.get(0)[1]);
	}
}
