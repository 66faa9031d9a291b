package com.dradetor.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Runs a GET on a new thread and hands the result to the callback on the thread that built this
 * object. The context argument is not kept.
 */
public class HttpRequest {
	private Handler m_handler;

	public interface HttpRequestResult{
		public abstract void RequestResult(String json_msg, int ercode);
	}

	public HttpRequest(Context context){
		init();
	}

	private void init() {
		// The Handler binds to the Looper of the constructing thread, so build this object on a
		// thread that has one, such as the main thread.
		m_handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Each message carries the callback of its own request.
					HttpRequestResult callback = (HttpRequestResult) msg.obj;
					if (callback != null)
					{
						String json_msg = msg.getData().getString("json");
						int ercode = msg.arg1;
						callback.RequestResult(json_msg, ercode);
					}
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};
	}

	/**
	 * get 请求
	 * @param url
	 * @param callback 结果回调
	 */
	public void httpGet(final String url, final HttpRequestResult callback) {
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = callback;
				HttpURLConnection urlConnection = null;
				try {
					urlConnection = (HttpURLConnection) new URL(url)
							.openConnection();
					urlConnection.setDoInput(true);
					urlConnection.connect();
					InputStream inputStream = urlConnection.getInputStream();
					BufferedReader buffReader = new BufferedReader(
							new InputStreamReader(inputStream), 512);
					StringBuilder builder = new StringBuilder();
					String inputline = null;
					while ((inputline = buffReader.readLine()) != null) {
						builder.append(inputline);
					}
					inputStream.close();
					// A 0 in arg1 means success, and the data's "json" holds the body with its line
					// breaks dropped by readLine. A 1 means failure, and "json" stays null.
					msg.arg1 = 0;
					msg.getData().putString("json", builder.toString());
				} catch (MalformedURLException e) {
					// 处理url 异常
					e.printStackTrace();
					msg.arg1 = 1;
				} catch (IOException e) {
					// IO 通信异常
					e.printStackTrace();
					msg.arg1 = 1;
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
					// 将数据发送出去
					m_handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
