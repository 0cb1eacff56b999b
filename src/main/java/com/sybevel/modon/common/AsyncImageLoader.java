package com.sybevel.modon.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.sybevel.modon.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a picture in the background and shows it in the given ImageView. If the download
 * fails the view keeps what it showed before.
 */
public class AsyncImageLoader extends AsyncTask<String, Void, Bitmap> {

	private final ImageView imageView;

	public AsyncImageLoader(ImageView imageView) {
		this.imageView = imageView;
		imageView.setTag(R.id.friend_pic, this);
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			InputStream in = new URL(urls[0]).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// a recycled row shows the picture of the last load started for it
		if (bitmap != null && imageView.getTag(R.id.friend_pic) == this)
			imageView.setImageBitmap(bitmap);
	}
}
