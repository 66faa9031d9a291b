/*
 * Builds a custom phone skin from three cached images (overlay, phone, mask) whose URLs arrive in
 * the intent, and overlays a photo the user takes with the camera or picks from the gallery. A
 * decoded photo enables the save and pay buttons. Either button needs a user id and opens Login
 * with request code 2 when there is none. It then uploads the composed image and a thumbnail
 * through HttpUtil. The JSON reply comes back in loadResult. The buy flag, set when the button was
 * tapped, decides whether a diy order is built and Pay opens, or the activity just finishes.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.http.HttpUtil;
import com.dradetor.utils.ImageCache;
import com.dradetor.view.DiyModel;
import com.dradetor.view.DiyView;
import com.dradetor.vo.DetailItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyActivity extends Activity implements View.OnClickListener,
		HttpUtil.loadFinishListener {

	private DiyView diyView;// 手机皮肤图像显示View

	private HttpUtil httpUtil;// HttpUtil引用

	private String userId;
	
	/**
	 * Phone model id from the "MId" extra, sent to the upload as an integer.
	 */
	private String typeId;
	
	/**
	 * Price string from the "Price" extra, copied into the order when paying.
	 */
	private String price;
	
	private ProgressDialog progressDialog;// 加载动画
	
	private ImageButton saveBtn;
	
	private ImageButton payBtn;
	
	/**
	 * Set by the tap that starts a save or pay and read when the upload reply is parsed.
	 */
	private boolean buy = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before init because init registers this activity as its load listener.
		httpUtil = new HttpUtil();
		setContentView(R.layout.diy);
		init();
		
		Bundle extra = getIntent().getExtras();
		typeId = extra.getString("MId");
		price = extra.getString("Price");
		TextView title = (TextView) findViewById(R.id.textView1);
		title.setText(extra.getString("Title"));
		ArrayList<String> list = extra.getStringArrayList("diyResUrlList");
		ImageCache imageCache = ImageCache.getInstance();

		Bitmap cover = null;
		Bitmap phone = null;
		Bitmap mask = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// ARGB_8888 keeps the alpha channel of the overlay and the mask. The phone image is
		// decoded with default options.
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The list must hold at least three URLs in this order: overlay, phone image, mask.
		// Each is looked up in the SD card cache. If the cache is disabled or any file is missing,
		// no model is set and the user is asked to clear the cache.
		String coverUrl = imageCache.getUrlFromSd(list.get(0));
		String phoneUrl = imageCache.getUrlFromSd(list.get(1));
		String maskUrl = imageCache.getUrlFromSd(list.get(2));
		if (imageCache.getEnable() && coverUrl != null) {
			cover = BitmapFactory.decodeFile(coverUrl, opts);
		}
		if (imageCache.getEnable() && phoneUrl != null) {
			phone = BitmapFactory.decodeFile(phoneUrl);
		}
		if (imageCache.getEnable() && maskUrl != null) {
			mask = BitmapFactory.decodeFile(maskUrl, opts);
		}
		if (cover != null && phone != null && mask != null) {
			// The model takes phone, mask and overlay in that order, which differs from the list
			// order.
			diyView.setDiyModel(new DiyModel(phone, mask, cover));
		} else {
			Toast.makeText(this, "图片加载错误,清空缓存后再次尝试！",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Save and pay start inactive with their press images. onActivityResult enables them once a
	 * photo has decoded.
	 */
	private void init() {
		diyView = (DiyView) findViewById(R.id.diyView);
		saveBtn = (ImageButton) findViewById(R.id.saveBtn);
		payBtn = (ImageButton) findViewById(R.id.payBtn);
		findViewById(R.id.loadBtn).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		httpUtil.setLoadFinishListener(this);
		userId = ((MyApplication) getApplication()).getUserId_2();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在保存,请稍等...");
		saveBtn.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so disabling has to come after it, as it does
		// here.
		saveBtn.setClickable(false);
		saveBtn.setImageResource(R.drawable.save_press);
		payBtn.setOnClickListener(this);
		payBtn.setClickable(false);
		payBtn.setImageResource(R.drawable.pay_press);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.loadBtn) {
			loadPhoto();
		} else if (v.getId() == R.id.saveBtn) {
			buy = false;
			loginAndUpLoad();
		} else if (v.getId() == R.id.payBtn) {
			buy = true;
			loginAndUpLoad();
		} else if (v.getId() == R.id.back) {
			finish();
		}
	}

	/**
	 * When no user id is known, Login opens with request code 2, and onActivityResult resumes the
	 * upload after it returns.
	 */
	private void loginAndUpLoad() {
		if (userId == null) {
			Intent intent = new Intent(this, Login.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("anim", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} else {
			upLoad();
		}
	}

	/**
	 * 上传数据
	 */
	private void upLoad() {
		// The dialog stays up until loadResult dismisses it.
		progressDialog.show();
		// The composed image is copied into an immutable bitmap with the same config and uploaded
		// together with a 400 by 400 thumbnail.
		Bitmap image = diyView.getDiyModel().decorateImage(true);
		image = image.copy(image.getConfig(), false);
		Bitmap thumb = diyView.getDiyModel().getThumbImage(400, 400);
		// userId and typeId must be decimal integer strings, because Integer.valueOf throws
		// NumberFormatException on anything else.
		httpUtil.uploadPhoto(Integer.valueOf(userId), Integer.valueOf(typeId), image, thumb);
	}

	private void loadPhotoFromGallery() {
		Intent intent = new Intent("android.intent.action.PICK",
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 0; the picked content URI returns in data.
		startActivityForResult(intent, 0);
	}

	/**
	 * Longest side in pixels allowed before the photo is downscaled.
	 */
	private static final int MAXWIDTH = 1200;

	/**
	 * Opens the stream twice: first to read only the bounds, then to decode pixels with a sample
	 * size from the larger side ratio. For 3000 by 2000 the ratios are 2.5 and about 1.67, so sca
	 * is 2.5 and inSampleSize is (int) 3.0 = 3. On an IOException the trace is printed and null is
	 * returned.
	 */
	private Bitmap decodeImage(Uri selectedImage) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream is = getContentResolver().openInputStream(selectedImage);
			BitmapFactory.decodeStream(is, null, opts);
			is.close();
			float sca = 0;
			if (opts.outWidth > MAXWIDTH || opts.outHeight > MAXWIDTH) {
				float w = opts.outWidth / (float) MAXWIDTH;
				float h = opts.outHeight / (float) MAXWIDTH;
				sca = Math.max(w, h);
			}
			opts.inJustDecodeBounds = false;
			// Adding 0.5 rounds to the nearest whole number: 1201 by 800 gives about 1.5008, which
			// becomes 1. An image within 1200 keeps sca 0, and a sample size of 0 decodes at full
			// size.
			opts.inSampleSize = (int) (0.5f + sca);
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			is = getContentResolver().openInputStream(selectedImage);
			bm = BitmapFactory.decodeStream(is, null, opts);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Camera photos are written under DCIM/Camera on external storage.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * Set just before the camera starts. The camera writes the photo to this file, so the camera
	 * result reads it from here rather than from data.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes are 2 for login, 0 for gallery and 1 for camera. Login and gallery results
		// need data, but the camera result does not.
		if (requestCode == 2 && data != null) {
			userId = data.getExtras().getString("userId");
			if (userId != null) {
				upLoad();
			}
		} else if (requestCode == 0 && data != null) {
			Uri selectedImage = data.getData();
			if (selectedImage == null) {
				Toast
						.makeText(this, "图片获取失败,使用拍照试试！",
								Toast.LENGTH_LONG).show();
			} else {
				Bitmap bm = decodeImage(selectedImage);
				if (bm == null) {
					Toast.makeText(this, "图片获取失败,使用拍照试试！",
							Toast.LENGTH_LONG).show();
				} else {
					// The decoded photo goes into the model, and save and pay become active with
					// their normal images.
					diyView.getDiyModel().setBitmap(bm);
					saveBtn.setClickable(true);
					payBtn.setClickable(true);
					saveBtn.setImageResource(R.drawable.diy_save);
					payBtn.setImageResource(R.drawable.diy_pay);
				}
			}
		} else if (requestCode == 1) {
			if (mCurrentPhotoFile == null) {
				Toast.makeText(this, "图片获取失败,选择本地文件试试！",
						Toast.LENGTH_LONG).show();
			} else {
				Uri selectedImage = Uri.fromFile(mCurrentPhotoFile);
				Bitmap bm = decodeImage(selectedImage);
				// A camera photo that fails to decode shows no message and leaves the buttons as
				// they were.
				if (bm != null) {
					diyView.getDiyModel().setBitmap(bm);
					saveBtn.setClickable(true);
					payBtn.setClickable(true);
					saveBtn.setImageResource(R.drawable.diy_save);
					payBtn.setImageResource(R.drawable.diy_pay);
				}
			}
		}
	}

	/**
	 * 图片加载的逻辑
	 */
	private void loadPhoto() {
		// Index 0 takes a photo and index 1 opens the gallery; the switch on which follows this
		// order.
		String[] choices = new String[] { "拍照", "从相册中选择" };
		new AlertDialog.Builder(this).setTitle("选择图片").setIcon(
				android.R.drawable.ic_dialog_info).setSingleChoiceItems(choices,
				0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// Taking a photo needs mounted external storage; otherwise this choice
							// does nothing.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								takePhoto();
							}
							break;
						case 1:
							loadPhotoFromGallery();
							break;
						default:
							break;
						}
					}
				}).setNegativeButton("取消", null).show();
	}
	/**
	 * 开启相机拍取照照片
	 */
	private void takePhoto() {
		try {
			// The directory is created before the camera is given a file inside it.
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有找到相机,选择本地文件试试！", Toast.LENGTH_LONG).show();
		}
	}
	// 获得照片文件名字
	private String getPhotoFileName() {
		// Names the file after the current time in milliseconds, for example "1000.jpg" at 1000
		// ms.
		return new StringBuilder().append(System.currentTimeMillis()).append(".jpg")
				.toString();
	}

	@Override
	public void loadResult(String json, int result) {
		// Dismissed first, for every reply, whether it succeeded or failed.
		progressDialog.dismiss();
		// Only result 0 with a body reaches the parser; anything else shows the upload failure
		// message.
		if(result == 0 && json != null) {
			parser(json);
		} else {
			Toast.makeText(this, "上传失败!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Expects a boolean "result". When it is true and buy is set, "PId" gives the order id; when
	 * it is false, the "error" text is shown. A missing key or a malformed body raises
	 * JSONException, which shows the failure toast.
	 */
	private void parser(String json) {
		try {
			JSONObject object = new JSONObject(json);
			boolean result = object.getBoolean("result");
			if(result) {
				if(buy) {
					// The diy order gets count 1, the price from the intent, the id from the reply
					// and diy flag 2. It is stored on the application, and Pay opens with
					// from=diy.
					DetailItem order = new DetailItem();
					order.setCount(1);
					order.setPrice(price);
					order.setId(object.getString("PId"));
					order.setDiy(2);
					((MyApplication) getApplication()).setDiyOrder(order);
					Intent intent = new Intent(DiyActivity.this, Pay.class);
					intent.putExtra("from", "diy");
					startActivity(intent);
				} else {
					Toast.makeText(DiyActivity.this, "保存成功！", Toast.LENGTH_LONG).show();
					// A save ends the activity, while a pay leaves it open underneath Pay.
					finish();
				}
			} else {
				Toast.makeText(DiyActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("DiyActivity", "parser json failed");
			Toast.makeText(this, "上传失败！", Toast.LENGTH_LONG).show();
		}
	}
}
