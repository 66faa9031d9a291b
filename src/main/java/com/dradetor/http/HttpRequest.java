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
			public void handleMessage(Message paramMessage) {
				switch (paramMessage.what) {
				case 1:
					// Each message carries the callback of its own request.
					HttpRequestResult request = (HttpRequestResult) paramMessage.obj;
					if (request != null)
					{
						String json_msg = paramMessage.getData().getString("json");
						int ercode = paramMessage.arg1;
						request.RequestResult(json_msg, ercode);
					}
					break;
				default:
					super.handleMessage(paramMessage);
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
					URL url1 = new URL(url.toString());
					urlConnection = (HttpURLConnection) url1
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
