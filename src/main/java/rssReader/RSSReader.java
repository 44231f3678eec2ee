/*
 * Fetches one category's feed and merges it into the database, all inside the constructor, so it
 * must run off the main thread. The type number picks a link resource. Each item's image address,
 * taken from its content by parser.getPic, is queued on the activity's Downloader under a short
 * local file name, and the content refers to that name instead. Items are matched to stored rows
 * only by their edited date string. After the merge, the download thread is started unless one is
 * still running.
 */
package rssReader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.syretor.dariche.R;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RSSReader {
	static final String KEY_ITEM = "item";
	static final String KEY_DSCRP = "content:encoded";
	static final String KEY_TITLE = "title";
	static final String KEY_CREATOR = "dc:creator";
	static final String KEY_DATE = "pubDate";
	MainActivity parent;
	int type;
	/**
	 * The stored rows for this type, loaded once, so insert's duplicate check does not see rows
	 * added during this same run.
	 */
	List<String[]> rss;

	public RSSReader(final DBManager db, MainActivity parent, boolean del,
			int type) {
		this.type = type;
		this.parent = parent;
		XMLParser parser = new XMLParser();
		String xml = "";
		// A type outside 1 to 6 leaves xml empty and leads to the error dialog.
		switch (type) {
		case 1:
			xml = parser.getXmlFromUrl(parent.getResources().getString(
					R.string.androidLink));
			break;
		case 2:
			xml = parser.getXmlFromUrl(parent.getResources().getString(
					R.string.javaLink));
			break;
		case 3:
			xml = parser.getXmlFromUrl(parent.getResources().getString(
					R.string.iphoneLink));
			break;
		case 4:
			xml = parser.getXmlFromUrl(parent.getResources().getString(
					R.string.simbianLink));
			break;
		case 5:
			xml = parser.getXmlFromUrl(parent.getResources().getString(
					R.string.tarfandLink));
			break;
		case 6:
			xml = parser.getXmlFromUrl(parent.getResources().getString(
					R.string.topsLink));
			break;
		}
		if (xml != "") {
			ArrayList<String[]> records = new ArrayList<String[]>();
			Document doc = parser.getDomElement(xml);
			NodeList nl = doc.getElementsByTagName(KEY_ITEM);

			for (int i = 0; i < nl.getLength(); i++) {
				String title;
				String dsc;
				String date;
				String editor;
				String picAddress;
				String picName;
				Element e = (Element) nl.item(i);
				// Each item must contain all four tags, since item(0) of a missing tag is null.
				title = e.getElementsByTagName(KEY_TITLE).item(0)
						.getTextContent();
				dsc = e.getElementsByTagName(KEY_DSCRP).item(0)
						.getTextContent();
				date = e.getElementsByTagName(KEY_DATE).item(0).getTextContent();
				editor = e.getElementsByTagName(KEY_CREATOR).item(0)
						.getTextContent();
				picAddress = parser.getPic(dsc);

				// Keeps the last 20 chars of the address, or all of it if shorter. For example, a
				// tail "a/b/photo.php?id=123" becomes "a_b_photo.php_id=123.jpg", since it lacks a
				// jpeg, jpg or png ending in either case. An empty address stays empty and gets no
				// suffix.
				picName = picAddress.substring(
						picAddress.length() - 20 > 0 ? picAddress.length() - 20
								: 0, picAddress.length());
				picName = parent.dl.editFileName(picName);
				if (!picName.equals("")
						&& !(picName.endsWith(".jpeg") || picName
								.endsWith(".JPEG")
								|| picName.endsWith(".jpg")
								|| picName.endsWith(".JPG")
								|| picName.endsWith(".png") || picName
									.endsWith(".PNG")))
					picName += ".jpg";
				
				parent.dl.addAddress(picAddress, picName);
				// The HTML now names the local file, which the WebView resolves against the files
				// directory.
				dsc = dsc.replace(picAddress, picName);

				date = editDate(date);

				// When erasing, items are collected so that stored rows can be compared against
				// the whole feed first. Otherwise each item is inserted now, skipping dates
				// already stored.
				if (del) {
					String arr[] = new String[5];
					arr[0] = title;
					arr[1] = dsc;
					arr[2] = date;
					arr[3] = picName;
					arr[4] = editor;
					records.add(arr);
				} else
					insert(title, dsc, date, picName, editor);
			}
			// Deletes stored rows of this type whose date (rs[3]) matches no fetched date
			// (rec[2]), then inserts the fetched items whose dates were not already stored.
			if (del) {
				rss = db.selectAll(type);
				for (String[] rs : rss) {
					boolean contain = false;
					for (String[] rec : records) {
						if (rs[3].equals(rec[2])) {
							contain = true;
							break;
						}
					}
					if (!contain)
						db.deleteRecord(rs[0]);
				}
				for (String[] rec : records)
					insert(rec[0], rec[1], rec[2], rec[3], rec[4]);
			}
			// If a download is still running, it is left to pick up the newly queued pairs.
			// Otherwise a new thread restarts the same Downloader from index 0, which skips files
			// already saved.
			if (parent.dlT != null && !parent.dl.finished)
				return;
			else {
				parent.dlT = new Thread(parent.dl);
				parent.dlT.start();
				return;
			}
		} else {
			// This constructor runs on a background thread, so the dialog is built on the UI
			// thread.
			parent.runOnUiThread(new Runnable() {
				public void run() {
					showDialogDownloadError();
				}
			});
		}
	}
	/**
	 * Skips the item when any cached row has the same date string, because the date serves as the
	 * item's key.
	 */
	private void insert(String title, String dsc, String date, String picName,
			String editor) {
		if (rss == null)
			rss = parent.db.selectAll(type);
		boolean match = false;
		for (String[] ss : rss) {
			if (ss[3].equals(date)) {
				match = true;
				break;
			}
		}
		if (!match)
			parent.db.insert(title, dsc, date, picName, editor, type);
	}

	public void showDialogDownloadError() {
		String title = parent.getString(R.string.downloadErrorTitle);
		String message = parent.getString(R.string.downloadErrorMessage);
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(parent);

		helpBuilder.setTitle(title);
		helpBuilder.setMessage(message);
		helpBuilder.setIcon(android.R.drawable.ic_dialog_alert);

		helpBuilder.setNegativeButton(parent.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing but close the dialog
					}

				});

		// The positive button opens the system Wi-Fi settings; the negative one only closes the
		// dialog.
		helpBuilder.setPositiveButton(
				parent.getString(R.string.connectToNetwork),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								android.provider.Settings.ACTION_WIFI_SETTINGS);
						parent.startActivity(intent);
					}
				});

		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}

	/**
	 * Expects an RFC 822 date such as "Tue, 05 Feb 2013 10:00:00 +0000": cutting 5 chars drops
	 * "Tue, " and the last 5 drop the zone offset. The month name becomes its number.
	 */
	public String editDate(String date) {

		// After the weekday is cut, the text after the first space starts with the month. For
		// example, "05 Feb ..." gives "Feb", which replace turns into "05 2 ...". An unrecognised
		// month leaves the text unchanged.
		String editedDate = date.substring(5);
		String month = editedDate.substring(editedDate.indexOf(' ')).substring(1, 4);
		if (month.equals("Jan"))
			editedDate = editedDate.replace("Jan", "1");
		else if (month.equals("Feb"))
			editedDate = editedDate.replace("Feb", "2");
		else if (month.equals("Mar"))
			editedDate = editedDate.replace("Mar", "3");
		else if (month.equals("Apr"))
			editedDate = editedDate.replace("Apr", "4");
		else if (month.equals("May"))
			editedDate = editedDate.replace("May", "5");
		else if (month.equals("Jun"))
			editedDate = editedDate.replace("Jun", "6");
		else if (month.equals("Jul"))
			editedDate = editedDate.replace("Jul", "7");
		else if (month.equals("Aug"))
			editedDate = editedDate.replace("Aug", "8");
		else if (month.equals("Sep"))
			editedDate = editedDate.replace("Sep", "9");
		else if (month.equals("Oct"))
			editedDate = editedDate.replace("Oct", "10");
		else if (month.equals("Nov"))
			editedDate = editedDate.replace("Nov", "11");
		else if (month.equals("Dec"))
			editedDate = editedDate.replace("Dec", "12");

		// Dropping the last 5 chars removes the offset but keeps the space before it.
		editedDate = editedDate.substring(0, editedDate.length() - 5);

		return editedDate;

	}
}
