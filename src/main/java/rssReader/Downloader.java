/*
 * Downloads queued images into the app's private files directory. Callers queue URL and file-name
 * pairs with addAddress, then run walks the queue in order. Any file that already exists is
 * skipped. Any other image is decoded, re-encoded as JPEG at quality 100 and saved, and the
 * activity's handler then gets a message whose arg1 is that item's index. finished becomes true
 * once the whole queue has been walked.
 */
package rssReader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class Downloader implements Runnable {
	MainActivity parent;
	int index;
	/**
	 * address and names are parallel lists; entry i of one pairs with entry i of the other.
	 */
	ArrayList<String> address = new ArrayList<String>();
	ArrayList<String> names = new ArrayList<String>();
	boolean finished = false;
	boolean finish = false;
	File f;

	public Downloader(MainActivity parent) {
		this.parent = parent;
	}

	public void addAddress(String address, String name) {
		this.address.add(address);
		this.names.add(name);

	}

	@Override
	public void run() {
		index = 0;
		// The size is read again on each pass, so pairs added while run is looping are still
		// processed.
		while (index < names.size()) {
			saveFile(address.get(index), names.get(index), index);
			index++;
		}
		finished = true;
	}

	public void saveFile(String adr, String fileName, int index) {
		try {
			// f keeps the file being written, so close can remove it if the write is cut short.
			f = new File(parent.getFilesDir() + "/" + fileName);
			if (!f.exists()) {

				finish = false;
				URL url = new URL(adr);

				FileOutputStream fOut = parent.getApplicationContext()
						.openFileOutput(fileName,
								Context.MODE_PRIVATE);
				InputStream in = url.openStream();
				Bitmap originalImage = BitmapFactory.decodeStream(in);
				in.close();
				originalImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.close();
				Message message = parent.handler.obtainMessage();
				message.arg1 = index;
				parent.handler.sendMessage(message);
				finish = true;
			}
		} catch (Exception e) {
			// On any failure, the file that was being written is removed, so a later run retries
			// it rather than skipping it as existing.
			close();
			e.printStackTrace();
		}
	}

	public String editFileName(String fileName) {
		// Turns a path tail such as "a/b/photo.php?id=123" into the single file name
		// "a_b_photo.php_id=123".
		String editedFileName = fileName.replace('/', '_');
		editedFileName = editedFileName.replace('?', '_');
		return editedFileName;
	}
	
	public void close()
	{
		if(!finish)
		{
			if(f!=null)
				f.delete();
		}
	}
}
