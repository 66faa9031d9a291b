/*
 * Collects a delivery address and submits an order. On create it reads the order source from the
 * intent and the user id from the application. It then either opens Login for a result or requests
 * the saved address. HttpUtil reports back through loadResult, which fills the form or, after a
 * submit, confirms and closes the screen. Three cascading spinners pick province, city and county:
 * a province choice reloads the city list, a city choice reloads the county list, and each
 * listener stores its text in strProvince, strCity or strCounty, which submit later reads.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dradetor.http.HttpUtil;
import com.dradetor.http.JsonParse;
import com.dradetor.local.ShoppingFile;
import com.dradetor.vo.DetailItem;
import com.dradetor.vo.UserAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay extends Activity implements Constant,HttpUtil.loadFinishListener
{
	/**
	 * The user id is appended directly to this query string. Both the initial load and the
	 * post-login load use it.
	 */
	private static final String ADDRESS_URL = "http://mobile.example/android/pro_address.php?userid=";
	
	private Button backBtn;
	private Button submitBtn;
	private CheckBox payLatter;
	private CheckBox byAlipay;
	private EditText nameInput;
	private EditText phoneInput;
	private EditText addressInput;
	private Spinner province_spinner;
	private ArrayAdapter<CharSequence> province_adapter;
	private Spinner city_spinner;
	private ArrayAdapter<CharSequence> city_adapter;
	private Spinner county_spinner;
	private ArrayAdapter<CharSequence> county_adapter;
	/**
	 * Position in province_item of the current province. CitySpinner switches on it to pick the
	 * county array family, so it must be set before any city callback.
	 */
	private Integer provinceId;
	private Integer cityId;
	private String strProvince;
	private String strCity;
	private String strCounty;
	
	/**
	 * Sent with every packed order. Only the pay-later box sets it, and only to 1, so every order
	 * here goes out with mode 1.
	 */
	private int payMode = 1;
	/**
	 * Order source from the intent extras: "order", "diy", "myOpus" or "ShoppingCart". submit
	 * picks the payload by it, and loadResult clears the cart only for "ShoppingCart".
	 */
	private String from;
	/**
	 * A null value means no logged-in user. Both loginAndSubmit and loginAndGetDefaultAddress
	 * route through Login until onActivityResult supplies one.
	 */
	private String userId;
	private ProgressDialog progressDialog;
	private UserAddress info;
	private MyApplication application;
	/**
	 * One-shot flags that each spinner listener clears. While set, they suppress the cascade that
	 * would otherwise overwrite restored child lists.
	 */
	private boolean skipProvinceSelection = false;
	private boolean skipCitySelection = false;
	
	private HttpUtil util = new HttpUtil();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_address);
		init();
		
		// The extras are assumed to exist. A caller that starts Pay without a "from" extra fails
		// here.
		from = this.getIntent().getExtras().getString("from");
		// The listener must be registered before any request goes out, or the address response
		// would not reach loadResult.
		util.setLoadFinishListener(this);
		
		userId = application.getUserId_2();
		loginAndGetDefaultAddress();
	}
	
	/**
	 * Binds the views and wires the buttons. It also shows the loading dialog at once; that dialog
	 * stays up until loadResult dismisses it, including while the Login screen is open.
	 */
	private void init()
	{
		backBtn = (Button)findViewById(R.id.back);
		submitBtn = (Button)findViewById(R.id.submit);
		payLatter = (CheckBox)findViewById(R.id.payLatter);
		byAlipay = (CheckBox)findViewById(R.id.byAlipay);
		nameInput = (EditText)findViewById(R.id.name);
		phoneInput = (EditText)findViewById(R.id.phone);
		addressInput = (EditText)findViewById(R.id.address);
		province_spinner = (Spinner)this.findViewById(R.id.province_spinner);
		city_spinner = (Spinner)this.findViewById(R.id.city_spinner);
		county_spinner = (Spinner)this.findViewById(R.id.county_spinner);
		
		application = (MyApplication)getApplication();
		
		province_spinner.setPrompt("请选择省份");
		city_spinner.setPrompt("请选择城市");
		county_spinner.setPrompt("请选择县区");

		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("数据加载中...");
		progressDialog.show();
		
		backBtn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				Pay.this.finish();
			}
		});
		
		// Checks are made in order: name, then phone, then address. Only the first empty field is
		// reported. The province, city and county strings are not checked here.
		submitBtn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(nameInput.getText().toString().equals(""))
				{
					Toast.makeText(Pay.this, "姓名不能为空！", Toast.LENGTH_SHORT).show();
				}
				else if(phoneInput.getText().toString().equals(""))
				{
					Toast.makeText(Pay.this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
				}
				else if(addressInput.getText().toString().equals(""))
				{
					Toast.makeText(Pay.this, "地址不能为空！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					loginAndSubmit();
				}
			}
		});
		
		// Clicking this box always clears it again, so it can never stay selected and payMode is
		// left as it was.
		byAlipay.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				byAlipay.setChecked(false);
			}
		});
		
		// Re-checks the box on every click, so pay-later cannot be turned off by the user.
		payLatter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payMode = 1;
				payLatter.setChecked(true);
			}
		});
	}
	
	/**
	 * Result code 0 is the address query answer and 7 is a successful order submission. Any other
	 * code, or a null body, only closes the progress dialog.
	 */
	@Override
	public void loadResult(String json, int result) 
	{
		progressDialog.dismiss();
		
		if(result == 0 && json != null)
		{
			parser(json);
		}
		else if(result == 7 && json!= null)
		{
			Toast.makeText(this, "谢谢您的购物，祝您生活愉快", Toast.LENGTH_SHORT).show();
			// The cart is cleared only after the server accepted the order. Other sources have
			// already cleared their application-held order inside submit.
			if(from.equals("ShoppingCart"))
			{
				ShoppingFile.getInstance(this).clear();
			}
			
			// Closes the screen 1500 ms after the thank-you toast. The timer cancels itself so its
			// thread does not outlive the task.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{
				
				@Override
				public void run() {
					Pay.this.finish();
					timer.cancel();
				}
			}, 1500);
		}
	}
	
	/**
	 * Any failure falls back to loadSpinner: a false "result" flag, an address that JsonParse
	 * cannot build, or malformed JSON. The user then always gets empty, selectable spinners.
	 */
	private void parser(String json)
	{
		try {
			JSONObject object = new JSONObject(json);
			boolean result = object.getBoolean("result");
			if(result)
			{
				info = JsonParse.getAddressInfo(json);
				if(info != null)
				{	
					setDefaultAddress(info);
				}
				else
				{
					loadSpinner();
				}
			}
			else
			{
				loadSpinner();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("DiyActivity", "parser json failed");
			loadSpinner();
		}
	}
	
	/**
	 * Fills the text fields, then restores the three spinners by matching the saved names against
	 * the string arrays. For example, a province at position 2 selects city[2], and city position
	 * 3 then loads getDistrictId(2, 3).
	 */
	private void setDefaultAddress(UserAddress info)
	{
		nameInput.setText(info.getName());
		phoneInput.setText(info.getPhoneNum());
		addressInput.setText(info.getAddress());
		
		strProvince = info.getProvince();
		strCity = info.getCity();
		strCounty = info.getDistrict();
		
		// Any empty part of the saved region discards the whole restore and shows fresh spinners
		// instead. The name, phone and address text stays filled in.
		if(strProvince.equals("") || strCity.equals("") || strCounty.equals(""))
		{
			loadSpinner();
		}
		else
		{
			if(strProvince != null && strCity != null && strCounty != null)
			{
				String[] provineArray,cityArray,districtArray;
				int i = 0,provinceIndex = 0,cityIndex = 0;
				
				// Listeners go on before the adapters, so the first callback from each restored
				// spinner reaches the skipProvinceSelection/skipCitySelection check below.
				province_spinner.setOnItemSelectedListener(new ProvinceSpinner());
				city_spinner.setOnItemSelectedListener(new CitySpinner());
				county_spinner.setOnItemSelectedListener(new DistrictSpinner());
				
				provineArray = this.getResources().getStringArray(R.array.province_item);
				for(i = 0;i < provineArray.length;i++)
				{
					if(info.getProvince().equals(provineArray[i]))
					{		
						provinceIndex = i;
						province_adapter = ArrayAdapter.createFromResource(this, R.array.province_item, android.R.layout.simple_spinner_item); 
						province_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
						// The province spinner fires onItemSelected once for this restored
						// selection. skipProvinceSelection makes ProvinceSpinner skip that one
						// callback, so the city adapter built next is not replaced by a fresh list.
						skipProvinceSelection = true;
						province_spinner.setAdapter(province_adapter);
						province_spinner.setSelection(provinceIndex, false);  		
						break;
					}
				}
				
				// A saved province that is not in province_item falls back to the blank spinners.
				// If the saved city is not found, cityIndex stays 0 for the county search.
				if(i == provineArray.length)
				{
					loadSpinner();
					return;
				}
				cityArray = this.getResources().getStringArray(city[provinceIndex]);
				for(i = 0;i < cityArray.length;i++)
				{
					if(info.getCity().equals(cityArray[i]))
					{
						cityIndex = i;
						city_adapter = ArrayAdapter.createFromResource(this, city[provinceIndex], android.R.layout.simple_spinner_item); 
						city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
						// Same as skipProvinceSelection. The first CitySpinner callback is consumed,
						// so the restored county adapter and selection stay in place.
						skipCitySelection = true;
						city_spinner.setAdapter(city_adapter);
						city_spinner.setSelection(cityIndex, false);
						break;
					}
				}
				
				// cityIndex is 0 when the saved city was not matched, so the first city's county
				// list is searched.
				districtArray = this.getResources().getStringArray(getDistrictId(provinceIndex, cityIndex));
				for(i = 0;i < districtArray.length;i++)
				{
					if(info.getDistrict().equals(districtArray[i]))
					{
						// There is no break, so every matching entry re-creates the adapter. The
						// last match decides the selection.
						county_adapter = ArrayAdapter.createFromResource(this, getDistrictId(provinceIndex, cityIndex), android.R.layout.simple_spinner_item); 
						county_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
						county_spinner.setAdapter(county_adapter);
						county_spinner.setSelection(i, false);
					}
				}
			}
			else
			{
				loadSpinner();
			}
		}
	}
	
	/**
	 * Shows a confirm dialog. Only its positive button builds the address and order JSON and posts
	 * them together; the server reply arrives later in loadResult with code 7.
	 */
	private void submit()
	{
		new AlertDialog.Builder(this).setTitle("提示 ").setMessage("确定提交订单吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{// 显示确定按钮
					public void onClick(DialogInterface dialog,int which) 
					{ // 处理确定按钮点击事件
						dialog.dismiss();
						progressDialog.setMessage("订单提交中...");
						progressDialog.show();
						
						// Region values come from the spinner listeners, not from the loaded
						// address. They are whatever the spinners last reported.
						UserAddress info = new UserAddress();
						info.setProvince(strProvince);
						info.setCity(strCity);
						info.setDistrict(strCounty);
						info.setName(nameInput.getText().toString());
						info.setPhoneNum(phoneInput.getText().toString());
						info.setAddress(addressInput.getText().toString());
						String address = JsonParse.packAddressInfo(info, userId);
						
						if(from.equals("order"))
						{
							// A single bought or DIY item is wrapped in a one-element list so
							// packOrderList can serve both it and the cart. The held order is
							// cleared straight after the request is sent, before any server reply.
							List<DetailItem> list = new ArrayList<DetailItem>();
							list.add(application.getBuyOrder());
							util.submitAddressAndOrderList(address, JsonParse.packOrderList(list, userId,payMode));
							application.setBuyOrder(null);
						}
						else if(from.equals("diy"))
						{
							List<DetailItem> list = new ArrayList<DetailItem>();
							list.add(application.getDiyOrder());
							util.submitAddressAndOrderList(address, JsonParse.packOrderList(list, userId,payMode));
							application.setDiyOrder(null);
						}
						else if(from.equals("myOpus"))
						{
							util.submitAddressAndOrderList(address, JsonParse.packMyOpus(application.getMyOpus(), userId,payMode));
							application.setMyOpus(null);
						}
						else if(from.equals("ShoppingCart"))
						{
							// The cart is read here but cleared only on success, so a failed
							// submit leaves it intact.
							util.submitAddressAndOrderList(address, JsonParse.packOrderList(ShoppingFile.getInstance(Pay.this).getList(), userId,payMode));
						}
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which) {//响应事件
						dialog.dismiss();
					}
	
				}).show();//显示此对话框		
	}
	
	/**
	 * Request code 0 marks a login made for submitting. onActivityResult then calls submit
	 * directly.
	 */
	private void loginAndSubmit()
	{
		if(userId == null)
		{
			login(0);
		}
		else
		{
			submit();
		}
	}
	
	/**
	 * Request code 1 marks a login made to load the saved address.
	 */
	private void loginAndGetDefaultAddress()
	{
		if(userId == null)
		{
			login(1);
		}
		else
		{
			util.submit(ADDRESS_URL+userId);
		}
	}
	
	/**
	 * The "anim" extra and the push-up transition are applied on every login call, whatever the
	 * request code.
	 */
	private void login(int requestCode)
	{
		Intent intent = new Intent(this, Login.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("anim", true);
		intent.putExtras(bundle);
		startActivityForResult(intent,requestCode);
		overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
	}
	
	/**
	 * A null result, for example when Login is backed out of, closes Pay altogether. If a result
	 * arrives without a user id, nothing further happens and the loading dialog stays up.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(data == null)
		{
			Pay.this.finish();
		}
		else
		{
			userId = data.getExtras().getString("userId");
			
			if(requestCode == 0 && userId != null)
			{
				submit();
			}
			else if(requestCode == 1 && userId != null)
			{
				util.submit(ADDRESS_URL+userId);
			}
		}
		
	}

	/**
	 * Shows the full province list with no preselection. The listeners are attached after the
	 * adapter, but the spinner's first selection callback still arrives later and cascades into
	 * the city and county lists.
	 */
	private void loadSpinner()
	{
		province_adapter = ArrayAdapter.createFromResource(this, R.array.province_item, android.R.layout.simple_spinner_item); 
		province_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		province_spinner.setAdapter(province_adapter); 
		
		province_spinner.setOnItemSelectedListener(new ProvinceSpinner());
		city_spinner.setOnItemSelectedListener(new CitySpinner());
		county_spinner.setOnItemSelectedListener(new DistrictSpinner());
	}
	
	/**
	 * Maps a province position and a city position to the string-array resource of that city's
	 * counties. The arrays come through Constant, in the same order as province_item. For example,
	 * (0, 2) yields countyOfBeiJing[2]. An unknown province returns 0.
	 */
	private int getDistrictId(int provinceId,int cityId)
	{
		int countyId = 0;
		
		switch(provinceId)
		{
		case 0:
			countyId = countyOfBeiJing[cityId];
			break;
		case 1:
			countyId = countyOfTianJing[cityId];
			break;
		case 2:
			countyId = countyOfHeBei[cityId];
			break;
		case 3:
			countyId = countyOfShanXi1[cityId];
			break;
		case 4:
			countyId = countyOfNeiMengGu[cityId];
			break;
		case 5:
			countyId = countyOfLiaoNing[cityId];
			break;
		case 6:
			countyId = countyOfJiLin[cityId];
			break;
		case 7:
			countyId = countyOfHeiLongJiang[cityId];
			break;
		case 8:
			countyId = countyOfShangHai[cityId];
			break;
		case 9:
			countyId = countyOfJiangSu[cityId];
			break;
		case 10:
			countyId = countyOfZheJiang[cityId];
			break;
		case 11:
			countyId = countyOfAnHui[cityId];
			break;
		case 12:
			countyId = countyOfFuJian[cityId];
			break;
		case 13:
			countyId = countyOfJiangXi[cityId];
			break;
		case 14:
			countyId = countyOfShanDong[cityId];
			break;
		case 15:
			countyId = countyOfHeNan[cityId];
			break;
		case 16:
			countyId = countyOfHuBei[cityId];
			break;
		case 17:
			countyId = countyOfHuNan[cityId];
			break;
		case 18:
			countyId = countyOfGuangDong[cityId];
			break;
		case 19:
			countyId = countyOfGuangXi[cityId];
			break;
		case 20:
			countyId = countyOfHaiNan[cityId];
			break;
		case 21:
			countyId = countyOfChongQing[cityId];
			break;
		case 22:
			countyId = countyOfSiChuan[cityId];
			break;
		case 23:
			countyId = countyOfGuiZhou[cityId];
			break;
		case 24:
			countyId = countyOfYunNan[cityId];
			break;
		case 25:
			countyId = countyOfXiZang[cityId];
			break;
		case 26:
			countyId = countyOfShanXi2[cityId];
			break;
		case 27:
			countyId = countyOfGanSu[cityId];
			break;
		case 28:
			countyId = countyOfQingHai[cityId];
			break;
		case 29:
			countyId = countyOfNingXia[cityId];
			break;
		case 30:
			countyId = countyOfXinJiang[cityId];
			break;
		default:
			break;
		}
		
		return countyId;
	}
	
	/**
	 * Builds a fresh adapter from arrayId and sets it on spin. The adapter argument is only a
	 * local copy, so assigning it does not update the city_adapter or county_adapter fields.
	 */
	private void select(Spinner spin,ArrayAdapter<CharSequence> adapter,int arrayId)
	{
		adapter = ArrayAdapter.createFromResource(this, arrayId, android.R.layout.simple_spinner_item); 
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spin.setAdapter(adapter); 
	}
	
	/**
	 * Setting a new city adapter here makes the city spinner fire its own selection, which then
	 * reloads the counties. One province change therefore refreshes both lower lists.
	 */
	class ProvinceSpinner implements AdapterView.OnItemSelectedListener
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
		{
			// Province position and text are recorded even on the skipped callback. This lets
			// later city callbacks switch on the right province.
			provinceId = province_spinner.getSelectedItemPosition();
			strProvince =province_spinner.getSelectedItem().toString();
			
			if(skipProvinceSelection)
			{
				skipProvinceSelection = false;
			}
			else
			{
				select(city_spinner,city_adapter,city[provinceId]);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
		}
	}
		
	/**
	 * Selects the county array family by provinceId and the row by cityId. This is the same table
	 * as getDistrictId, kept in step by hand, so a change to one needs the same change to the
	 * other.
	 */
	class CitySpinner implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
		{
			// The new city adapter leads to one callback with position 0. In that case the first
			// county list of the province is loaded.
			cityId = city_spinner.getSelectedItemPosition();
			strCity = city_spinner.getSelectedItem().toString();
			
			if(skipCitySelection)
			{
				skipCitySelection = false;
			}
			else
			{
				switch(provinceId)
				{
				case 0:
					select(county_spinner,county_adapter,countyOfBeiJing[cityId]);
					break;
				case 1:
					select(county_spinner,county_adapter,countyOfTianJing[cityId]);
					break;
				case 2:
					select(county_spinner,county_adapter,countyOfHeBei[cityId]);
					break;
				case 3:
					select(county_spinner,county_adapter,countyOfShanXi1[cityId]);
					break;
				case 4:
					select(county_spinner,county_adapter,countyOfNeiMengGu[cityId]);
					break;
				case 5:
					select(county_spinner,county_adapter,countyOfLiaoNing[cityId]);
					break;
				case 6:
					select(county_spinner,county_adapter,countyOfJiLin[cityId]);
					break;
				case 7:
					select(county_spinner,county_adapter,countyOfHeiLongJiang[cityId]);
					break;
				case 8:
					select(county_spinner,county_adapter,countyOfShangHai[cityId]);
					break;
				case 9:
					select(county_spinner,county_adapter,countyOfJiangSu[cityId]);
					break;
				case 10:
					select(county_spinner,county_adapter,countyOfZheJiang[cityId]);
					break;
				case 11:
					select(county_spinner,county_adapter,countyOfAnHui[cityId]);
					break;
				case 12:
					select(county_spinner,county_adapter,countyOfFuJian[cityId]);
					break;
				case 13:
					select(county_spinner,county_adapter,countyOfJiangXi[cityId]);
					break;
				case 14:
					select(county_spinner,county_adapter,countyOfShanDong[cityId]);
					break;	
				case 15:
					select(county_spinner,county_adapter,countyOfHeNan[cityId]);
					break;
				case 16:
					select(county_spinner,county_adapter,countyOfHuBei[cityId]);
					break;
				case 17:
					select(county_spinner,county_adapter,countyOfHuNan[cityId]);
					break;
				case 18:
					select(county_spinner,county_adapter,countyOfGuangDong[cityId]);
					break;
				case 19:
					select(county_spinner,county_adapter,countyOfGuangXi[cityId]);
					break;
				case 20:
					select(county_spinner,county_adapter,countyOfHaiNan[cityId]);
					break;
				case 21:
					select(county_spinner,county_adapter,countyOfChongQing[cityId]);
					break;
				case 22:
					select(county_spinner,county_adapter,countyOfSiChuan[cityId]);
					break;
				case 23:
					select(county_spinner,county_adapter,countyOfGuiZhou[cityId]);
					break;
				case 24:
					select(county_spinner,county_adapter,countyOfYunNan[cityId]);
					break;
				case 25:
					select(county_spinner,county_adapter,countyOfXiZang[cityId]);
					break;
				case 26:
					select(county_spinner,county_adapter,countyOfShanXi2[cityId]);
					break;
				case 27:
					select(county_spinner,county_adapter,countyOfGanSu[cityId]);
					break;
				case 28:
					select(county_spinner,county_adapter,countyOfQingHai[cityId]);
					break;
				case 29:
					select(county_spinner,county_adapter,countyOfNingXia[cityId]);
					break;
				case 30:
					select(county_spinner,county_adapter,countyOfXinJiang[cityId]);
					break;
				default:
					break;
				}
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
		}
	}
		
	/**
	 * Only records the chosen county text. No other list depends on it.
	 */
	class DistrictSpinner implements AdapterView.OnItemSelectedListener
	{	
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,	int position, long id)
		{
			strCounty = county_spinner.getSelectedItem().toString();
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}
}
