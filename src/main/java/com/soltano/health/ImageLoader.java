package com.soltano.health;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads a remote picture into an ImageView in the background. Pictures are kept in memory by URL
 * when asked to; a picture that cannot be fetched leaves the view as it was.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView, final boolean useCache) {
		Bitmap cached;
		synchronized (cache) {
			cached = useCache ? cache.get(url) : null;
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setTag(R.id.hid, url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(10000);
					try (InputStream in = c.getInputStream()) {
						return BitmapFactory.decodeStream(in);
					} finally {
						c.disconnect();
					}
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null)
					return;
				if (useCache) {
					synchronized (cache) {
						cache.put(url, bitmap);
					}
				}
				// The view may have been recycled for another picture meanwhile.
				if (url.equals(imageView.getTag(R.id.hid)))
					imageView.setImageBitmap(bitmap);
			}
		}.execute();
	}
}
