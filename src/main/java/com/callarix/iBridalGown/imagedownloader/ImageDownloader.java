package com.callarix.iBridalGown.imagedownloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches images over HTTP away from the UI thread and sets them into their ImageView on the UI
 * thread. Rows are recycled, so a view remembers the URL it last asked for and only that image
 * is set into it.
 */
public class ImageDownloader {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void download(final String url, final ImageView imageView) {
		imageView.setTag(url);
		imageView.setImageDrawable(null);

		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null)
					return;
				mHandler.post(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	private Bitmap fetch(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
