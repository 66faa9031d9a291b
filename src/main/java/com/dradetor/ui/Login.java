/*
 * Logs a user in against the remote login endpoint and hands the resulting user id back to the
 * screen that started it. The login button checks that both fields are filled, shows a progress
 * dialog and submits the name and password through HttpUtil, which then calls loadResult.
 * loadResult passes the reply to parser. On success the id goes into MyApplication and the
 * credentials into SharedPreferencesUtil, which onResume reads back to prefill the form. The id is
 * then returned with RESULT_OK.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradetor.http.HttpUtil;
import com.dradetor.utils.SharedPreferencesUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements HttpUtil.loadFinishListener {

	private EditText nameInput;
	private EditText pswInput;
	private Button loginBtn;
	private Button regiserBtn;
	private Button backBtn;

	private ProgressDialog progressDialog;
	private HttpUtil util = new HttpUtil();
	
	private static final String LOGIN_BASE_URL = "http://mobile.casemaker.example/android/and_login.php?";
	
	private String name;
	private String psw;
	
	/**
	 * Set from the launching intent's "anim" extra; when true, every way of leaving (back button,
	 * system back, successful login) plays the push-up transition.
	 */
	private boolean isAnim = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		util.setLoadFinishListener(this);
		
		// The launching intent must carry extras, or getExtras returns null here; MyOpus passes
		// "anim" as true.
		isAnim = getIntent().getExtras().getBoolean("anim");
		
		nameInput = (EditText) findViewById(R.id.name);
		pswInput = (EditText) findViewById(R.id.psw);
		
		backBtn = (Button) findViewById(R.id.back) ;
		regiserBtn = (Button) findViewById(R.id.use_regisrer) ;
		loginBtn = (Button) findViewById(R.id.login);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("登录中...");
		
		regiserBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent() ;
				it.setClass(Login.this, Register.class) ;
				startActivity(it) ;
			}
		});
		
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				name = nameInput.getText().toString();
				psw = pswInput.getText().toString();
				if (name.equals("")) {
					Toast.makeText(Login.this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
				} else if (psw.equals("")) {
					Toast.makeText(Login.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					progressDialog.show();
					// URLEncoder.encode escapes spaces and separators so they cannot split the
					// query: for example "a b&c" becomes "a+b%26c".
					util.submit(LOGIN_BASE_URL + "userName=" + URLEncoder.encode(name) + "&passWord=" + URLEncoder.encode(psw)) ;
				}
			}

		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				if(isAnim){
					overridePendingTransition(R.anim.push_up_in_1, R.anim.push_up_out_1);
				}
			}
		}) ;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(isAnim){
			overridePendingTransition(R.anim.push_up_in_1, R.anim.push_up_out_1);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferencesUtil sp = new SharedPreferencesUtil(this) ;
		if (sp.getName() != null) {
			nameInput.setText(sp.getName());
		}

		if (sp.getPassWord() != null) {
			pswInput.setText(sp.getPassWord());
		}
		
	}

	

	@Override
	public void loadResult(String result, int state) {
		// Only state 0 with a non-null body is parsed; any other state, or a null body, shows the
		// generic failure toast, and the progress dialog is dismissed either way.
		if (state == 0 && result != null) {
			parser(result);
		} else {
			Toast.makeText(this, "登录失败!", Toast.LENGTH_LONG).show();
		}
		progressDialog.dismiss();
	}

	private void parser(String result) {
		try {

			JSONObject data = new JSONObject(result);
			// The reply must be a JSON object with a boolean "result". When it is true, the object
			// also needs "userid"; when false, it needs an "error" text, which is shown as it is.
			// A missing key throws JSONException and ends in the failure toast.
			boolean isSuc = data.getBoolean("result");
			if (isSuc) {

				String userId = data.getString("userid");
				((MyApplication) getApplication()).setUserId(userId);
				SharedPreferencesUtil sp = new SharedPreferencesUtil(this);
				sp.saveUserName(name);
				sp.savePassWord(psw);

				Bundle bd = new Bundle();
				bd.putString("userId", userId);
				// The returned intent carries "userId", which MyOpus.onActivityResult reads to
				// load that user's works.
				setResult(RESULT_OK, getIntent().putExtras(bd));
				finish();
				
				// Called right after finish so that the closing animation replaces the default
				// one.
				if(isAnim){
					overridePendingTransition(R.anim.push_up_in_1, R.anim.push_up_out_1);
				}
			} else {
				Toast.makeText(this, data.getString("error"), Toast.LENGTH_LONG)
						.show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("Login", "parser json failed");
			Toast.makeText(this, "登录失败!", Toast.LENGTH_LONG).show();
		}
	}

}
