/*
 * Registers a new account: the user enters a name that must look like an email address or a phone
 * number, plus a password, and the pair is sent as query parameters through HttpUtil. onCreate
 * makes this activity HttpUtil's load-finish listener, so the reply arrives in loadResult, which
 * passes a usable body to parser. The name and password are kept in fields when the button is
 * clicked because parser saves those same values to SharedPreferencesUtil once the JSON reply
 * reports success. On success parser also stores the returned userid in MyApplication and closes
 * the screen.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradetor.http.HttpUtil;
import com.dradetor.utils.SharedPreferencesUtil;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity implements HttpUtil.loadFinishListener {
	private static final String REGISTER_BASE_URL = "http://mobile.shop.example/android/and_register.php?userName=";
	private HttpUtil util = new HttpUtil();
	private EditText nameInput;
	private EditText pswInput;
	private Button registerBtn, backBtn;
	private String name, psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		backBtn = (Button) findViewById(R.id.back);
		nameInput = (EditText) findViewById(R.id.name);
		pswInput = (EditText) findViewById(R.id.password);
		registerBtn = (Button) findViewById(R.id.register);
		util.setLoadFinishListener(this);

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number may return null, and the check below also skips the value "0", so the
		// name field is prefilled only when a number is actually reported.
		String phoneId = tm.getLine1Number();

		if (phoneId != null && !phoneId.equals("0")) {
			// Drops the +86 prefix, so for example +8613812345678 becomes 13812345678, which then
			// fits the patterns in checkPhone.
			nameInput.setText(phoneId.replace("+86", ""));
		}

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Register.this.finish();
			}
		});

		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// format is 0 for a rejected name, 1 for an email and 2 for a phone number; the
				// phone check runs second, so it would win if both matched, and the number goes to
				// the server as the format parameter.
				int format = 0;
				name = nameInput.getText().toString();
				psw = pswInput.getText().toString();

				if (name.equals("")) {
					Toast.makeText(Register.this, "用户名不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (emailCheck(name)) {
					format = 1;
				}
				if (checkPhone(name)) {
					format = 2;
				}
				if (format == 0) {
					Toast.makeText(Register.this, "用户名不合法", Toast.LENGTH_SHORT)
							.show();
				} else if (psw.equals("")) {
					Toast.makeText(Register.this, "密码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Name and password are URL-encoded so characters such as & or spaces cannot
					// split the query string; the request is sent only once the name is valid and
					// the password is non-empty.
					util.submit(REGISTER_BASE_URL + URLEncoder.encode(name) + "&passWord=" + URLEncoder.encode(psw)
							+ "&format=" + format);
				}
			}
		});
	}

	private boolean checkPhone(String phoneNumber) {
		boolean phone = false;
		// Both patterns need exactly 11 digits, optionally with the first three in parentheses and
		// dash or space separators: 3-3-5 here and 3-4-4 below, so 138-123-45678 and 138 1234 5678
		// both pass.
		final String REGEX_MOBILE = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
		final String REGEX_PHONE = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";

		Pattern p_mobile, p_phone;
		Matcher m_mobile, m_phone;
		CharSequence inputStr = phoneNumber;
		p_mobile = Pattern.compile(REGEX_MOBILE);
		m_mobile = p_mobile.matcher(inputStr);
		p_phone = Pattern.compile(REGEX_PHONE);
		m_phone = p_phone.matcher(inputStr);

		if (m_mobile.matches() || m_phone.matches()) {
			phone = true;
		}
		return phone;
	}

	// Email合法性验证
	private boolean emailCheck(String name) {
		// matches() requires the whole name to fit, so a.b@c-d.com passes while a@b fails for
		// lacking a dot after the @.
		String str = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern pattern = Pattern.compile(str);
		Matcher mc = pattern.matcher(name);
		return mc.matches();
	}

	@Override
	public void loadResult(String result, int code) {
		// Only code 0 with a non-null body is parsed; any other outcome shows the same failure
		// message used for malformed JSON.
		if (code == 0 && result != null) {
			parser(result);
		} else {
			Toast.makeText(this, "注册失败!", Toast.LENGTH_LONG).show();
		}
	}

	private void parser(String result) {
		JSONObject jobject;
		boolean state;
		try {
			jobject = new JSONObject(result);
			// getBoolean throws JSONException when result is missing or not a boolean, which lands
			// in the catch block below; on false the server's error text is shown as is.
			state = jobject.getBoolean("result");
			if (state) {
				Toast.makeText(this, "注册成功!", Toast.LENGTH_LONG).show();
				((MyApplication)getApplication()).setUserId(jobject.getString("userid"));
				SharedPreferencesUtil util = new SharedPreferencesUtil(this);
				util.saveUserName(name);
				util.savePassWord(psw);
				finish();
			} else {
				Toast.makeText(this, jobject.getString("error"), Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("Register", "parser json failed");
			Toast.makeText(this, "注册失败!", Toast.LENGTH_LONG).show();
		}
	}

}
