package rssReader;

import android.os.Message;

/**
 * The first load of a type with nothing stored: shows the loading dialog, then asks the
 * activity's handler for the full load (arg1 == 0).
 */
public class FirstUse implements Runnable {
	MainActivity parent;

	public FirstUse(MainActivity parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		// The dialog must be shown on the UI thread. The handler message is sent right after,
		// without waiting for the dialog.
		parent.runOnUiThread(new Runnable() {
			public void run() {
				parent.showDialogLoading();
			}
		});
		Message message = parent.handler.obtainMessage();
		message.arg1 = 0;
		parent.handler.sendMessage(message);
	}
}
