/*
 * Opens the address with java.net.URL on the worker thread, decodes the stream into a Bitmap, and
 * sets it on the view kept in imageView once back on the UI thread.
 */
package com.sybevel.modon.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image, such as a company logo, from its address into an ImageView and makes the view
 * visible. Started as execute(url, imageView, null, requestCode, requester). Only the first two
 * arguments are used: the requester is not called back, because JobDetail answers request code 4
 * by starting this task again.
 */
public class ImageDownloadService extends AsyncTask<Object, Void, Bitmap> {

	/**
	 * Written in doInBackground and read in onPostExecute, so one instance serves one download.
	 */
	private ImageView imageView;

	@Override
	protected Bitmap doInBackground(Object... argList) {
		String url = (String)argList[0];
		imageView = (ImageView)argList[1];
		try {
			InputStream in = new URL(url).openStream();
			// decodeStream gives null for data that isn't an image, which onPostExecute treats
			// like a failed download.
			Bitmap image = BitmapFactory.decodeStream(in);
			in.close();
			return image;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap image) {
		// A failed download leaves the view as it was, e.g. still hidden.
		if(image != null) {
			imageView.setImageBitmap(image);
			imageView.setVisibility(View.VISIBLE);
		}
	}
}
