/*
 * Backs the feed list with three parallel arrays: row titles, image file names and a per-row flag
 * that selects the font. Each row is inflated from the given layout. It shows the image from the
 * app's files directory when that file exists, and sets its title in one of two asset fonts. The
 * count and the items come from the title array, so the other two arrays must be at least as long.
 */
package rssReader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syretor.dariche.R;

import java.io.File;

public class ImageAndTextAdapter extends ArrayAdapter<String> {

	private LayoutInflater mInflater;
	private String[] mStrings;
	private String[] mIcons;
	private int mViewResourceId;
	private boolean[] bolds;
	Context ctx;

	public ImageAndTextAdapter(Context ctx, int textViewResourceId,
			String[] strings, String[] bitmaps,boolean[] b) {
		super(ctx, textViewResourceId, strings);
		this.ctx = ctx;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mStrings = strings;
		mIcons = bitmaps;
		mViewResourceId = textViewResourceId;
		bolds = b;
	}

	@Override
	public int getCount() {
		return mStrings.length;
	}

	@Override
	public String getItem(int position) {

		return mStrings[position];
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call, and its image is decoded from disk each time. Once
		// the downloader writes a missing file, the next redraw shows it; until then the row keeps
		// the layout's default image.
		convertView = mInflater.inflate(mViewResourceId, null);

		ImageView iv = (ImageView) convertView.findViewById(R.id.icon);

		File imgFile = new File(ctx.getFilesDir().getPath() + "/"
				+ mIcons[position]);

		if (imgFile.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());
			iv.setImageBitmap(myBitmap);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.rowTextView);

		tv.setText(mStrings[position]);

		AssetManager am;
		Typeface tf = null;
		// MainActivity sets this flag for unread rows, so unread titles use the first asset font
		// and read ones use the second.
		if (bolds[position]) {
			am = ctx.getAssets();
			tf = Typeface.createFromAsset(am, "fonts/btitr.ttf");
		} else {
			am = ctx.getAssets();
			tf = Typeface.createFromAsset(am, "fonts/btraffic.ttf");
		}
		tv.setTypeface(tf);
		return convertView;

	}
}
