/*
 * Fills an ImageView from a map of soft references, then from the SD cache, and otherwise
 * downloads on a three-thread pool and posts the bitmap to the main thread. List rows reuse views,
 * so waiting keeps the last URL asked for each view, and a finished download is shown only if that
 * view still wants it. One shared instance comes from getInstance.
 */
package com.dradetor.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dradetor.utils.ImageCache;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from memory, else from the SD card cache, else downloads them in the background.
 */
public class ImageLoader {
	private static ImageLoader instance;

	private Map<String, SoftReference<Bitmap>> memoryCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	// 每个ImageView当前等待的图片地址（列表项会被复用）
	private Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());
	private ImageCache imageCache = ImageCache.getInstance();

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void setImg(final String url, final ImageView view) {
		// Recorded before any lookup, so a later call for the same view overrides this one.
		waiting.put(view, url);
		Bitmap bitmap = fromMemory(url);
		if (bitmap == null && imageCache.getEnable()) {
			bitmap = imageCache.getBmpFromSd(url);
		}
		if (bitmap != null) {
			// A hit from memory or from the SD card is put back in memory, so the next request for
			// this URL skips the SD read.
			memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
			view.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap downloaded = download(url);
				// A failed download leaves the view showing whatever it had, and nothing is
				// retried.
				if (downloaded == null) {
					return;
				}
				memoryCache.put(url, new SoftReference<Bitmap>(downloaded));
				if (imageCache.getEnable()) {
					imageCache.saveBmpToSd(downloaded, url);
				}
				handler.post(new Runnable() {
					public void run() {
						// Example: a row view asks for A, then is reused for B. When A's download
						// arrives, waiting holds B, so A is cached but not shown.
						if (url.equals(waiting.get(view))) {
							view.setImageBitmap(downloaded);
						}
					}
				});
			}
		});
	}

	private Bitmap fromMemory(String url) {
		SoftReference<Bitmap> ref = memoryCache.get(url);
		// The soft reference may have been cleared under memory pressure, so a key that is present
		// can still give null.
		return ref == null ? null : ref.get();
	}

	private Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
