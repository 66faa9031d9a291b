package com.dradetor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "shop" preferences file, which stores a user name, a password and a first-run
 * flag. One editor is created in the constructor and reused for every save. Each save commits at
 * once and returns whether the commit succeeded.
 */
public class SharedPreferencesUtil {
	private SharedPreferences sp;
	
	private SharedPreferences.Editor editor;
	private static final String SP_NAME = "shop";

	private final static int MODE = Context.MODE_PRIVATE;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences(SP_NAME, MODE);
		// One shared editor, so each commit also writes any puts still pending from earlier calls.
		editor = sp.edit();
	}
	
	//保存用户名
	public boolean saveUserName(String name){
		editor.putString("name", name);
		return editor.commit();
	}
	
	//保存用户密码
	public boolean savePassWord(String passWord){
		editor.putString("pwd", passWord);
		return editor.commit();
	}
	
	//获取用户名
	public String getName(){
		return sp.getString("name", null);
	}
	
	//获取用户密码
	public String getPassWord(){
		return sp.getString("pwd",null);
	}
	
	//程序在第一次运行时
	public boolean isFirst(){
		// Defaults to true when the flag has never been saved.
		return sp.getBoolean("first", true);
	}
	
	//程序在第一次运行后
	public boolean setFirst(boolean first){
		editor.putBoolean("first", first);
		return editor.commit();
	}
	
}
