/*
 * Runs the phone-number registration screen: the user fetches a captcha from the server, confirms
 * an image code to request an SMS code, then submits phone, password and that code. Submitting
 * posts to the register endpoint through Volley; on success the activity registers and logs into
 * the IMMyself messaging service, then logs into the gym server, saves the user through UserDao
 * and opens MyData or ShowMain. Background threads do the network work and pass results back
 * through Handlers or runOnUiThread, so fields such as strUser, strPass, StrCapt, verify_code,
 * session_id and list carry state between steps. The captcha fetch must run before the SMS
 * request, because it stores the session cookie that request sends back.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tigym.ui.CustomProgressDialog;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.util.CheckNetworkInfoUtils;
import com.example.tjgym.util.MyToastTop;
import com.example.tjgym.widget.RegistBiuEditText;
import com.example.tjgym.widget.RegistDialog;
import com.loopj.android.http.Base64;

import imsdk.data.IMMyself;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the captcha, register and dialog buttons, and for focus loss on the
 * username and password fields.
 */
public class RegisterActivity extends Activity implements View.OnClickListener ,View.OnFocusChangeListener { 
    //获取短信验证码按钮
	private Button btCaptcha,btregister;
	/**
	 * Bound to the same view id as Captcha in initView, so both fields refer to one input box.
	 */
	private EditText back_captcha;
	Animation animation;
	TextView toast_tv;
	Toast toast1;
	//图片验证码对话框 
	private  View Yanzhen_view;
	/**
	 * Holds Yanzhen_view; SendCaptcha dismisses it once the server accepts the image code.
	 */
	private Dialog yanzhenDialog;
	RegistDialog regisDilog;
	private ImageView yanzhen_iv;
	private ImageView yanzhen_close_iv;
	private Button queding_button;
	//图片验证码的确定按钮
	private Button queren_button;
	//得到输入图片验证码
	private EditText input_yanzhenma;
	/**
	 * Created in login(); inData sends it message 1 on both success and failure so the progress
	 * dialog is always dismissed.
	 */
	private Handler handlist =null;
	/**
	 * Filled by inData from the login response and read by handlist; for any result other than
	 * 1000 it holds only the Result entry.
	 */
	private Map<String,Object> list;
	int i=0;
	private RequestQueue mRequestQueue; 
	private Button mButton_getPhoe_ma;
	private RegistBiuEditText Username;
	private EditText Password,AgainPassword,Captcha;	
	private ImageView mRegist_ma;
	//验证码
	private  String StrCapt = "";//验证码
	//用户名密码
	private String strUser = "",strPass = "";  	
	/**
	 * Lower-cased image code typed in the dialog, sent by SendCaptcha as the verify_code query
	 * value.
	 */
	private String verify_code; 
	/**
	 * Created by get_captcha; message 1 carries a new SMS code into StrCapt.
	 */
	private Handler hand = null;
	/**
	 * Created by get_register; message 2 carries the first JSON object of the register response.
	 */
	private Handler handregister = null;
	//登录时的进度条
	private CustomProgressDialog progressLoading = null;
	/**
	 * Result code of the last register response, read later by if_succeed to decide whether to
	 * continue.
	 */
	private String resultRegister = "";
	/**
	 * Raw Set-Cookie header from getImageView, replayed as the Cookie header by SendCaptcha so
	 * both requests share one server session.
	 */
	private String session_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up its views with
		// findViewById.
		setContentView(R.layout.activity_register_layout);
		//volley 创建的初始化
		mRequestQueue = Volley.newRequestQueue(this);
		//透明状态栏和导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// Listeners are wired only after the request queue exists, because handlers started by
		// clicks add requests to mRequestQueue.
		initView();
	}

	/**
	 * Builds the shared top toast, inflates the image-captcha dialog with its buttons, and binds
	 * the form fields and their listeners.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.my_toast_view,null);
		toast_tv = (TextView)layout.findViewById(R.id.toast_tv);
		// A single custom toast reused by TiShi and the validation messages; only toast_tv's text
		// changes between uses.
		toast1 = new Toast(RegisterActivity.this);
		// toast  top
		toast1.setGravity(Gravity.TOP|Gravity.CENTER, 0, 0);
		toast1.setDuration(Toast.LENGTH_LONG);
		toast1.setView(layout);	

		//验证码布局 
		Yanzhen_view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.yanzhen_dilog, null);

		yanzhen_iv = (ImageView)Yanzhen_view.findViewById(R.id.yanzhen_iv);
		yanzhen_iv.setOnClickListener(this);
		yanzhen_close_iv = (ImageView)Yanzhen_view.findViewById(R.id.yanzhen_close_iv);
		yanzhen_close_iv.setOnClickListener(this); 

		chenger_iv_button = (Button)Yanzhen_view.findViewById(R.id.chenger_iv_button);
		chenger_iv_button.setOnClickListener(this); 

		queren_button = (Button)Yanzhen_view.findViewById(R.id.queren_button);
		queren_button.setOnClickListener(this); 

		input_yanzhenma = (EditText)Yanzhen_view.findViewById(R.id.input_yanzhenma);
		// The dialog reuses one inflated view, so its input and image keep their state between
		// showings.
		yanzhenDialog = new Dialog(this,R.style.CustomDialog);
		yanzhenDialog.setContentView(Yanzhen_view);

		queding_button = (Button)findViewById(R.id.queding_button);
		queding_button.setOnClickListener(this); 	
		//获取实例
		back_captcha = (EditText)findViewById(R.id.login_captcha);
		Username = (RegistBiuEditText)findViewById(R.id.login_username);
		Password = (EditText)findViewById(R.id.login_password);
		Username.setOnFocusChangeListener(this);
		Password.setOnFocusChangeListener(this);
		AgainPassword = (EditText)findViewById(R.id.login_again_password);
		Captcha = (EditText)findViewById(R.id.login_captcha);
		btCaptcha = (Button)findViewById(R.id.btn_get_captcha);
		mRegist_ma =(ImageView)findViewById(R.id.get_yanzm_regist);
		btCaptcha.setOnClickListener(this);
		btregister = (Button)findViewById(R.id.btn_register);
		btregister.setOnClickListener(this);

	}

	//注册
	@SuppressLint("HandlerLeak")
	private void get_register(){
		// Spaces are removed so a number typed as "158 1234 5678" is validated and sent as
		// "15812345678".
		strUser = Username.getText().toString();
		strUser = strUser.replaceAll(" ", "");

		strPass = Password.getText().toString();
		String strApass=AgainPassword.getText().toString();
		String strCaptcha = Captcha.getText().toString();

		// Accepts exactly 11 digits whose first three are 13x, 15x except 154, 17x or 18x; for
		// example "15812345678" matches while "15412345678" and "1581234567" do not.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
		// Checks run in order and stop at the first failure: empty phone, empty password, password
		// mismatch, phone pattern, then the typed code against StrCapt, so only one toast appears
		// per tap.
		Matcher m = p.matcher(strUser);

		//检查用户名密码
		if ( TextUtils.isEmpty(strUser)) {
			toast_tv.setText(R.string.error_username_empty);
			toast1.show();
		}
		else if ( TextUtils.isEmpty(strPass)) {
			toast_tv.setText(R.string.error_password_empty);
			toast1.show();
		}
		else if ( !strPass.equals(strApass)) {
			toast_tv.setText(R.string.error_again_password);
			toast1.show();
		}
		else if ( !m.matches()){
			toast_tv.setText(R.string.error_username_length_invalid);
			toast1.show();
		}
		//验证码匹配
		else if ( TextUtils.isEmpty(strCaptcha) || !strCaptcha.equals(StrCapt)) {
			toast_tv.setText(R.string.error_captcha);
			toast1.show();
		}
		else{
			//获取注册时数据
			new Thread(){
				@Override
				public void run() {
					// The phone goes in the URL query, while the password travels in the POST body
					// through getParams below.
					String Strurl = "http://gym-api.example/index.php?g=home&m=user&a=register&UserNum="+Uri.encode(strUser)+"&Type=0";
					StringRequest registerRequest = new StringRequest(Method.POST, Strurl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							System.out.println(response);
							JSONArray array;
							try {
								// The server replies with a JSON array; only its first object is
								// used, and a parse failure is only printed, so no message reaches
								// handregister.
								array = new JSONArray(response);
								JSONObject jb = (JSONObject) array.get(0);							
								Message msg = Message.obtain();
								msg.obj = jb;
								// what is set to 2, but handregister does not check it and treats
								// every message as a register result.
								msg.what = 2;
								handregister.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					},  new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println(error);
							TiShi("注册失败");
						} 
					}) {
						@Override
						protected Map<String, String> getParams() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("UserPassword", strPass);
							return params;
						}
					};

					mRequestQueue.add(registerRequest);
				}
			}.start();
			// Volley delivers the response on the main thread, and this handler is created there,
			// so the toasts and the IM calls run on the UI thread.
			handregister = new Handler(){
				public void handleMessage(android.os.Message msg) {
				try {
						JSONObject result = (JSONObject)msg.obj;
						resultRegister = result.getString("Result");
						// Result 2001 and 2002 each show a toast; any other code still falls
						// through to read the IM fields below.
						if(resultRegister.equals("2001")){
							Toast toast = Toast.makeText(RegisterActivity.this, "手机号已存在", Toast.LENGTH_LONG);
							// 显示在屏幕上方
							toast.setGravity(Gravity.TOP, 0, 3);
							toast.show();
						}else if(resultRegister.equals("2002")){
							Toast toast = Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG);
							// 显示在屏幕上方
							toast.setGravity(Gravity.TOP, 0, 3);
							toast.show();
						}
						// getString throws JSONException when a key is absent, which skips
						// if_succeed through the catch below.
						String IMSDKUserId = result.getString("IMSDKUserId");
						String IMSDKPassWord = result.getString("IMSDKPassWord");
						if_succeed(IMSDKUserId,IMSDKPassWord);
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				};
			};
		}

	}

	public void if_succeed(String IMSDKUserId,String IMSDKPassWord){
		// Continues only when the stored result is 2000; any other code ends the flow silently
		// here.
		if(resultRegister.equals("2000")){
			//注册成功，注册并登录消息服务器
			String IMSDKPassWord1 = new String(Base64.decode(IMSDKPassWord.getBytes(),Base64.DEFAULT));
			System.out.println("--IMSDKUserId@"+IMSDKUserId);
			IMMyself.setCustomUserID(IMSDKUserId);
			IMMyself.setPassword(IMSDKPassWord1);
			// Login is started only inside register's success callback, because logging in needs
			// the newly registered account.
			IMMyself.register(5, new IMMyself.OnActionListener() {

				@Override
				public void onSuccess() {
					IMMyself.login(5, new IMMyself.OnActionListener() {
						@Override
						public void onSuccess() {
							TiShi("注册成功");
							// login() reuses the strUser and strPass values captured by
							// get_register to sign in to the gym server.
							login();
						}
						@Override
						public void onFailure(String error) {
							if(error.equals("Timeout")){

							}else if(error.equals("Wrong Password")){
							}
							TiShi("消息服务器登录失败");
						}
					});
				}
				@Override
				public void onFailure(String error) {
					TiShi("消息服务器注册失败");
				}
			});
		}
	}



	/**
	 * Repeats the empty checks, then shows a non-cancelable progress dialog, starts inData on a
	 * thread and installs handlist to process its reply.
	 */
	private void login(){
		if ( TextUtils.isEmpty(strUser)) {
			Toast toast = Toast.makeText(RegisterActivity.this, R.string.error_username_empty, Toast.LENGTH_LONG);
			// 显示在屏幕上方
			toast.setGravity(Gravity.TOP, 0, 3);
			toast.show();
		}else if ( TextUtils.isEmpty(strPass))  { 
			Toast toast = Toast.makeText(RegisterActivity.this, R.string.error_password_empty, Toast.LENGTH_LONG);
			// 显示在屏幕上方
			toast.setGravity(Gravity.TOP, 0, 3);
			toast.show();
		}
		else
		{	
			// Made non-cancelable so the user cannot leave the dialog before handlist dismisses
			// it.
			progressLoading = CustomProgressDialog.createDialog(RegisterActivity.this);
			progressLoading.setMessage("");
			progressLoading.setCancelable(false);
			progressLoading.show();
			//登录应答后取消加载
			new Thread(){      
				@Override      
				public void run() {       
					//获取
					inData();
				}     
			}.start();
			handlist = new Handler(){
				@Override
				public void handleMessage(android.os.Message msg) {
					progressLoading.dismiss();
					switch(msg.what)
					{
					case 1: 
						// The constant-first equals also covers a list whose Result entry is
						// missing; a null list or any code other than 1000 shows the
						// phone-or-password error.
						if(list != null && "1000".equals(list.get("Result"))){
							String IMSDKUserId = (String)list.get("IMSDKUserId");
							String IMSDKPassWord = (String)list.get("IMSDKPassWord");
							String IMSDKPassWord1 = new String(Base64.decode(IMSDKPassWord.getBytes(),Base64.DEFAULT));
							IMMyself.setCustomUserID(IMSDKUserId);
							IMMyself.setPassword(IMSDKPassWord1);
							IMMyself.login(5, new IMMyself.OnActionListener() {
								@Override
								public void onSuccess() {
									//执行数据库存储
									UserService service = new UserDao(RegisterActivity.this);
									// Row values in order: the number 1, user id, nickname, head
									// image, IM user id, IM password still Base64-encoded as
									// received, phone, then an empty string.
									Object[] param={1,(String)list.get("UserId"),(String)list.get("UserNickName"),(String)list.get("UserHeadImg"),
											(String)list.get("IMSDKUserId"),(String)list.get("IMSDKPassWord"),(String)list.get("UserPhone"),""}; 
									service.addUser(param);
									String UserNickName = (String)list.get("UserNickName");
									String UserPhone = (String)list.get("UserPhone");
									// A missing or empty nickname or phone sends the user to
									// MyData to fill in the profile; otherwise ShowMain opens and
									// this screen finishes.
									if(UserNickName==null||UserNickName.equals("")||UserPhone==null||UserPhone.equals("")){
										first_login();
									}else{
										Intent intent = new Intent(RegisterActivity.this,ShowMain.class);
										startActivity(intent);
										RegisterActivity.this.finish();
									}
								}
								@Override
								public void onFailure(String error) {
									// Two known IM error strings are replaced with local messages;
									// any other error text is shown unchanged.
									if(error.equals("Timeout")){
										error = "登录超时";
									}else if(error.equals("Wrong Password")){
										error = "密码错误";
									}
									TiShi(error);
								}
							});


						}else{
							String Str = "手机号或密码错误";
							TiShi(Str);
						}
						break;
					}
				}


			};

		}

	}

	/**
	 * Opens MyData with the extra "MyData" set to "first"; unlike the ShowMain path, this activity
	 * is not finished.
	 */
	private void first_login(){
		Intent intent_first = new Intent(RegisterActivity.this,MyData.class);
		String mydata_class = "first";
		intent_first.putExtra("MyData", mydata_class);
		startActivity(intent_first);
	}

	private void inData(){
		// Posts phone in the query and password in the body, then turns the first JSON object of
		// the reply into the list map.
		String strUrl = "http://gym-api.example/index.php?g=home&m=user&a=login&UserPhone="+Uri.encode(strUser);
		StringRequest stringRequest = new  StringRequest(Method.POST, strUrl,
				new Response.Listener<String>() {  
			@Override  
			public void onResponse(String response) {  
				try {   
					//json解析
					JSONArray array = new JSONArray(response);
					JSONObject jsonObject = (JSONObject) array.get(0);
					String result = jsonObject.getString("Result") ;
					Log.d("TAG", result); 
					// A fresh map per response, so values from an earlier login never mix with the
					// current one.
					list = new HashMap<String, Object>();
					if(result.equals("1000")){
						System.out.println(jsonObject.getString("Result"));
						list.put("Result", jsonObject.getString("Result"));
						//用户主键Id
						list.put("UserId",jsonObject.getString("Id"));
						//用户昵称
						list.put("UserNickName", jsonObject.getString("UserNickName")); 
						//用户头像
						list.put("UserHeadImg", jsonObject.getString("UserHeadImg"));
						//用户性别
						list.put("UserSex", jsonObject.getString("UserSex"));
						//用户年龄
						list.put("UserAge", jsonObject.getString("UserAge"));
						//用户健身项目
						list.put("UserFitnessProject", jsonObject.getString("UserFitnessProject"));
						//个性签名
						list.put("UserSynopsis", jsonObject.getString("UserSynopsis"));
						//IMSDKUserId,
						list.put("IMSDKUserId", jsonObject.getString("IMSDKUserId"));
						//IMSDKPassWord,
						list.put("IMSDKPassWord", jsonObject.getString("IMSDKPassWord"));
						//手机号
						list.put("UserPhone", jsonObject.getString("UserPhone"));
					}else{
						list.put("Result", jsonObject.getString("Result"));
					} 
				} catch (JSONException e) {  
					e.printStackTrace();  
				} 
				// Sent even after a JSON error, so the dialog closes and handlist decides from
				// whatever list now holds.
				handlist.sendEmptyMessage(1);
			} 
		}, new Response.ErrorListener() {  
			@Override  
			public void onErrorResponse(VolleyError error) {  
				Log.e("TAG", "失败StringRequest");  
				// On a network error list keeps its previous value, which is null on the first
				// attempt and leads to the error toast.
				handlist.sendEmptyMessage(1);
			} 
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("UserPassword", strPass);
				return params;
			}
		};	
		mRequestQueue.add(stringRequest); 
	}

	@SuppressLint("HandlerLeak")
	private void get_captcha(){
		//发送短信，开启新线程
		new Thread(){
			@Override
			public void run() {
				SendCaptcha();
			}
		}.start();
		hand = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					// Only message 1 is handled; other values are ignored.
					StrCapt = (String) msg.obj; 
					new MyToastTop(RegisterActivity.this,"发送成功").show();
				}
			}
		};
	}

	// 再次调用验证码
	private CountDownTimer timer = new CountDownTimer(45000, 1000) {
		// Called each second for 45 seconds; with 44999 ms left the label shows 44, because
		// integer division drops the remainder.
		public void onTick(long millisUntilFinished) {
			btCaptcha.setEnabled(false);
			btCaptcha.setText((millisUntilFinished / 1000) + "秒后可重新获取");
		}

		// Re-enables the captcha button after the 45-second wait.
		public void onFinish() {
			btCaptcha.setEnabled(true);
			btCaptcha.setText("获取短信验证码");
		}
	};

	/**
	 * Fetches a fresh captcha off the main thread and starts the 45-second countdown; calling
	 * start again restarts the same timer.
	 */
	private void getResetTupian(){
		new Thread(){
			@SuppressLint("NewApi")
			@Override
			public void run() {
				getImageView();
			}
		}.start();
		timer.start();
	}

	//大写转小写
	public String getLowerCode(String str) {
		// Only characters below 'a' (code 97) are passed through toLowerCase, so "AbC1" becomes
		// "abc1"; digits and symbols there are unchanged.
		StringBuilder s1 = new StringBuilder();
		char[] c = str.toCharArray();// 将字符串转为字符数组
		for (int i = 0; i < str.length(); i++) {
			if (c[i] < 97) { 
				s1.append((c[i] + "").toLowerCase());// Character字符类型,转换为小写字母
			} else {
				s1.append(c[i] + "");
			}
		}
		Log.e("s1",s1.toString());
		return s1.toString();

	}

	@SuppressLint("NewApi")
	private void getImageView(){
		// Runs on a background thread: a plain GET to the captcha endpoint, with the reply read
		// fully before parsing.
		try {
			String Strurl = "http://gym-api.example/index.php?g=home&m=user&a=captcha&UserPhone="+Uri.encode(strUser);
			URL url = new URL(Strurl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			InputStream is = con.getInputStream();
			//获取sessionId
			String cookieString = con.getHeaderField("Set-Cookie");
			session_id = cookieString;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte buff[] = new byte[1024];
			int len=0;
			// Copies the body 1024 bytes at a time until read reports end of stream.
			while((len=is.read(buff))>0){
				bos.write(buff, 0, len);
			}
			bos.flush();
			is.close();

			byte[] result = bos.toByteArray();
			// Decoded with the platform default charset.
			final String res =new String(result);
			Log.e("ruels",res);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Parsing and the StrCapt update happen on the UI thread, the same thread
						// that compares StrCapt in get_register.
						JSONObject jsonObj = new JSONArray(res).getJSONObject(0);
						//获取返回码
						String resultCode = jsonObj.getString("Result");
						//获取Captcha
						String Captcha = jsonObj.optString("Captcha");
						// optString yields an empty string rather than null when Captcha is
						// missing, so only the 3000 check decides here.
						if (resultCode.equals("3000") && Captcha != null) {
							StrCapt = Captcha;				

						} 			
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	//发送请求事件
	@Override
	public void onClick(View v) {
		// Routes clicks by view id; the captcha and register buttons belong to the form, the other
		// two to the image-code dialog.
		switch (v.getId()) {
		case R.id.btn_get_captcha:  
			//验证账户
			if ( Username.getText().toString().isEmpty()) 
			{  
				new MyToastTop(RegisterActivity.this, "手机号不能为空").show();
			}else{
				//手机号		
				strUser = Username.getText().toString();
				// The stripped phone is stored before getResetTupian, because getImageView builds
				// its URL from strUser.
				strUser = strUser.replaceAll(" ", "");
				getResetTupian();
			}
			break;
		case R.id.btn_register:
			// Registration starts only when CheckNetworkInfoUtils reports a network; otherwise a
			// toast asks the user to check it.
			CheckNetworkInfoUtils checkNetworkInfoUtils = new CheckNetworkInfoUtils(this);
			if(checkNetworkInfoUtils.checkNetworkInfo()){
				get_register();//注册
			}
			else{
				new MyToastTop(RegisterActivity.this, "请检测你的网络哦").show();
			}

			break;  
		case R.id.chenger_iv_button: 
			//再次获取验证
			getResetTupian();
			break; 
		case R.id.queren_button:
			// An empty image code shows a toast; otherwise the code is lower-cased and the SMS
			// request starts.
			if( input_yanzhenma.getText().toString().isEmpty()){
				new MyToastTop(RegisterActivity.this, "请输入你的图片验证码").show();
			}else{
				String w = input_yanzhenma.getText().toString();
				// Lower-casing lets upper-case input match, for example "XY7k" is sent as "xy7k".
				verify_code =  getLowerCode(w);	
				//获得图片土验证码
				if(verify_code!=null){
					get_captcha();				
				} 
			} 
			break; 
		default:
			break;
		}
	}

	private void showDilog(){
	}

	/** 获取短信验证码，发起短信请求*/
	@SuppressLint("NewApi")
	private void SendCaptcha(){
		// Sends phone and lower-cased image code; it relies on verify_code from onClick and
		// session_id from getImageView being set first.
		String Strurl = "http://gym-api.example/index.php?g=home&m=user&a=captcha&UserPhone="+Uri.encode(strUser)+"&verify_code="+Uri.encode(verify_code);
		Log.e("verify_code",verify_code+"呵呵");
		try {
			URL url = new URL(Strurl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			// Replays the stored Set-Cookie value so the server can match this code to the captcha
			// it issued.
			con.addRequestProperty("Cookie", session_id);
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte buff[] = new byte[1024];
			int len = 0;
			while ((len = is.read(buff)) > 0) {
				bos.write(buff, 0, len);
			}
			bos.flush();
			is.close();

			byte[] result = bos.toByteArray();
			final String res = new String(result,0,result.length);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("result",res+"结局");
					try {
						JSONObject jsonObj = new JSONArray(res).getJSONObject(0);
						//获取返回码
						String resultCode = jsonObj.getString("Result");
						//获取Captcha
						String Captcha = jsonObj.getString("Captcha");
						// Result 3001 stores the SMS code in StrCapt, confirms with a toast and
						// closes the dialog.
						if (resultCode.equals("3001") && Captcha != null) {
							StrCapt = Captcha;
							new  MyToastTop(RegisterActivity.this, "验证码成功！").show();
							yanzhenDialog.dismiss();
						}else{
							LayoutInflater inflater = getLayoutInflater();
							View layout = inflater.inflate(R.layout.my_toast_view,null);
							TextView textView = (TextView)layout.findViewById(R.id.toast_tv);
							textView.setText("请你再次获取你的验证码！");
							Toast toast = new Toast(RegisterActivity.this);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.setDuration(Toast.LENGTH_LONG);
							toast.setView(layout);
							toast.show();
							// Any other result shows a centred toast and fetches a new captcha,
							// which also restarts the countdown.
							getResetTupian();
						}	
					} catch (Exception e) {
						// A malformed reply takes the same retry path through the shared toast and
						// getResetTupian.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toast_tv.setText("请你再次获取你的验证码！");
								toast1.show();
								getResetTupian();
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Declared here but bound and given its listener in initView with the other dialog views.
	 */
	private Button chenger_iv_button;  

	/**
	 * Shows a message through the shared top toast; the IM and Volley callbacks route their
	 * messages through here.
	 */
	public void TiShi(String Str){
		toast_tv.setText(Str);
		toast1.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the main menu resource into the action bar.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {  
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Validation runs only when a field loses focus, setting or clearing the inline error on
		// that field.
		switch (v.getId()) {
		case R.id.login_username://账号
			if (!hasFocus) {
				checkUserName();
			}
			break;
		case R.id.login_password://密码
			if (!hasFocus) {
				checkPassword(Password);
			}
			break;
		}

	}

	/** 检测用户名长度*/
	private boolean checkUserName() {
		// Strips spaces, stores the result in strUser, and accepts 3 to 16 characters; "ab" or a
		// 17-character name shows the length error.
		boolean isValid = false;
		strUser = Username.getText().toString().replaceAll(" ", "");
		if (TextUtils.isEmpty(strUser)) {
			Username.setError(getString(R.string.error_username_empty));
		} else {
			Username.setError(null);
			int usernameLength = strUser.length();
			// Both limits are inclusive, so lengths 3 and 16 pass.
			if (usernameLength < 3 || usernameLength > 16) {
				Username.setError(getString(R.string.error_username_length_invalid));
			} else {
				Username.setError(null);
				isValid = true;
			}
		}
		return isValid;
	}

	/** 密码不超过32位，不校验正则表达式了*/
	private boolean checkPassword(EditText _passwordEditText) {
		// Accepts any non-empty password of at most 32 characters; no pattern is checked.
		boolean isValid = false;
		String password = _passwordEditText.getText().toString();
		if (TextUtils.isEmpty(password)) {
			_passwordEditText.setError(getString(R.string.error_password_empty));
		} else {
			_passwordEditText.setError(null);
			if (password.length() > 32) {
				_passwordEditText.setError(getString(R.string.error_password_length_invalid));
			} else {
				_passwordEditText.setError(null);
				isValid = true;
			}
		}
		return isValid;
	}

	//异步加载
	private class MyAsyncTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			InputStream inputStream = null;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				URL url = new URL(params[0]);
				URLConnection conn = url.openConnection();
				conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				// 读取URL地址数据
				conn.connect();
				inputStream = conn.getInputStream();
				// 获取下载文件的大小
				long file_length = conn.getContentLength();
				// 定义网络数据长度
				int total_length = 0;
				// 定义读取的字节单位
				byte[] data = new byte[1024];
				int len = 0;
				// 遍历流中的字节数据
				while((len = inputStream.read(data)) != -1){
					total_length += len;
					// 计算并显示下载数据的百分比
					int value = (int) ((total_length / (float) file_length) * 100);
					publishProgress(value);
					outputStream.write(data, 0, len);
				}
				// 获取下载的数据字节数组
				byte[] result = outputStream.toByteArray();
				// The bitmap is stored in the static AlbumActivity.bitmap and that same field is
				// returned, so a failed download returns whatever it already held.
				AlbumActivity.bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
			} catch (Exception e) {
				e.printStackTrace();
			}  finally{
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return AlbumActivity.bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the UI thread and shows the downloaded bitmap in mRegist_ma.
			mRegist_ma.setImageBitmap(bitmap);
		}
	}

	private class MyAsyncTaskgetString extends AsyncTask<String, Integer, String> {
		@SuppressLint("ShowToast")
		@Override
		protected String doInBackground(String... params) {
			InputStream inputStream = null;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			String resultString = null;
			try {
				URL url = new URL(params[0]);
				URLConnection conn = url.openConnection();
				conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				// 读取URL地址数据
				conn.connect();
				inputStream = conn.getInputStream();
				// 获取下载文件的大小
				long file_length = conn.getContentLength();
				// 定义读取的字节单位
				byte[] data = new byte[1024];
				int len = 0;
				// 遍历流中的字节数据
				while((len = inputStream.read(data)) != -1){
					outputStream.write(data, 0, len);
				}
				// 获取下载的数据字节数组 
				byte[] result = outputStream.toByteArray();
				//转字符串
				resultString = new String(result, 0, result.length);	
				Log.e("reuslStirng",resultString);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Parses the first JSON object; result 3000 stores the code and forwards it to hand,
			// which must already exist from get_captcha.
			Log.e("reslut",result);
			try {
				JSONArray array = new JSONArray(result);
				JSONObject jb = (JSONObject) array.get(0);
				//获取返回码
				String resultCode = jb.getString("Result");
				// Message 1 is what hand expects before it stores the code and shows the sent
				// toast.
				if(resultCode.equals("3000")){
					//获取Captcha
					StrCapt = jb.getString("Captcha");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = StrCapt;
					hand.sendMessage(msg);
				}else if(resultCode.equals("3001")){
				Toast.makeText(RegisterActivity.this, "你后宫", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
