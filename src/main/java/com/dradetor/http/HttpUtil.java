/*
 * Talks to the shop server over HttpURLConnection. Public calls build a URL, a form body or a
 * multipart body, then request runs open and read on a worker thread. post then delivers the reply
 * text with a result code. open turns any body into a POST and throws for a non-200 status, so
 * every network, status or parse failure ends as code 1, or as code 3 for downloads.
 * downDiyResource skips request and writes each fetched file into the ImageCache directory. One
 * listener field serves every call, so overlapping requests are told apart only by their codes.
 */
package com.dradetor.http;

import android.graphics.Bitmap;
import android.os.Handler;

import com.dradetor.utils.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Runs each request on a new thread and hands the result to the listener on the thread that built
 * this object, like HttpRequest.
 */
public class HttpUtil {
	private static final String BASE_URL = "http://mobile.shop.example/android/";
	private static final String ORDER_URL = BASE_URL + "pro_order.php";
	private static final String UPLOAD_URL = BASE_URL + "diy_upload.php";
	/**
	 * Fixed once, when the class loads, from the clock. writePart and uploadPhoto both use this
	 * same value, so the boundary in the Content-Type header matches the separators in the body.
	 */
	private static final String BOUNDARY = "----dradetor" + System.currentTimeMillis();

	private loadFinishListener listener;
	private Handler handler = new Handler();

	/**
	 * resultCode: 0 loaded, 1 failed, 2 download done, 3 download failed, 7 order accepted.
	 */
	public interface loadFinishListener {
		public void loadResult(String result, int resultCode);
	}

	public void setLoadFinishListener(loadFinishListener listener) {
		this.listener = listener;
	}

	/** get 请求 */
	public void httpGet(final String url) {
		request(url, null, null, 0);
	}

	/** post 请求，参数在url中 */
	public void submit(final String url) {
		// The empty array still makes open set doOutput and POST. The parameters already in url
		// reach the server as a POST with nothing in its body.
		request(url, "application/x-www-form-urlencoded", new byte[0], 0);
	}

	/** 提交收货地址和订单 */
	public void submitAddressAndOrderList(String address, String orderList) {
		try {
			String form = "address=" + URLEncoder.encode(address, "UTF-8") + "&orderList="
					+ URLEncoder.encode(orderList, "UTF-8");
			// Code 7 makes request accept the reply only when its JSON field result is true. Any
			// other reply reports 1.
			request(ORDER_URL, "application/x-www-form-urlencoded", form.getBytes("UTF-8"), 7);
		} catch (IOException e) {
			e.printStackTrace();
			post(null, 1);
		}
	}

	/** 上传DIY作品及缩略图 */
	public void uploadPhoto(int userId, int typeId, Bitmap image, Bitmap thumb) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			writePart(body, "userid", null, String.valueOf(userId).getBytes("UTF-8"));
			writePart(body, "typeid", null, String.valueOf(typeId).getBytes("UTF-8"));
			writePart(body, "image", "image.png", png(image));
			writePart(body, "thumb", "thumb.png", png(thumb));
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		request(UPLOAD_URL, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray(), 0);
	}

	/** 下载DIY资源图片到图片缓存目录 */
	public void downDiyResource(final ArrayList<String> urls) {
		new Thread() {
			public void run() {
				// A failed URL clears done, but the loop goes on with the rest, so one bad picture
				// does not stop the others from being saved. An empty list reports 2.
				boolean done = true;
				ImageCache cache = ImageCache.getInstance();
				for (String url : urls) {
					try {
						byte[] data = read(open(url, null, null));
						File file = new File(ImageCache.getDirectory(), cache.convertUrlToFileName(url, false));
						OutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						done = false;
					}
				}
				// Reported once, after all URLs: 2 when every file was saved, 3 when at least one
				// failed. The result text is always null here.
				post(null, done ? 2 : 3);
			}
		}.start();
	}

	/**
	 * A null body makes a GET. With okCode 7 the reply counts only when its "result" is true.
	 */
	private void request(final String url, final String type, final byte[] body, final int okCode) {
		new Thread() {
			public void run() {
				String result = null;
				try {
					result = new String(read(open(url, type, body)), "UTF-8");
					// A reply that is not JSON throws and lands in the catch. A reply whose result
					// field is missing or false becomes null. Example: {"result":true} gives code
					// 7, while {"result":false} gives code 1.
					if (okCode == 7 && !new JSONObject(result).optBoolean("result")) {
						result = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				// Any null result becomes code 1, so a listener never gets null text with a
				// success code.
				post(result, result == null ? 1 : okCode);
			}
		}.start();
	}

	private HttpURLConnection open(String url, String type, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", type);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		// Any status other than 200, for example 204 or 404, becomes an IOException carrying the
		// status and the URL.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		conn.disconnect();
		return out.toByteArray();
	}

	private static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static void writePart(ByteArrayOutputStream body, String name, String fileName, byte[] data)
			throws IOException {
		// Text fields get only a Content-Disposition line. File parts also get a filename and an
		// image/png Content-Type. The blank line ends the headers, and each part's data is
		// followed by CRLF before the next boundary.
		String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "\r\n\r\n" : "; filename=\"" + fileName + "\"\r\nContent-Type: image/png\r\n\r\n");
		body.write(head.getBytes("UTF-8"));
		body.write(data);
		body.write("\r\n".getBytes("UTF-8"));
	}

	private void post(final String result, final int resultCode) {
		handler.post(new Runnable() {
			public void run() {
				// The listener is read when this Runnable runs, not when the request began, so a
				// listener set or cleared in the meantime decides who hears the result.
				if (listener != null) {
					listener.loadResult(result, resultCode);
				}
			}
		});
	}
}
