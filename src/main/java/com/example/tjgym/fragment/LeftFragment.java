/*
 * Builds the account side menu. It reads the stored user row from the local database and shows
 * either the logged-in or the logged-out panel, depending on whether a user id was found. Two
 * background loads follow. An OkHttp call decides whether the merchant row is shown and keeps a
 * foot_id for it. A Volley call fills in the avatar, nickname, signature and coach badge through a
 * main-thread handler. Taps on menu rows open other screens, some only after a login check, and
 * the contact row fetches a phone number before opening the dialer.
 */
package com.example.tjgym.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.MainActivity;
import com.example.tjgym.MallSelected;
import com.example.tjgym.MyActivityCenter;
import com.example.tjgym.MyData;
import com.example.tjgym.MyDynamic;
import com.example.tjgym.PreCode;
import com.example.tjgym.R;
import com.example.tjgym.Record;
import com.example.tjgym.RegisterActivity;
import com.example.tjgym.SystemSet;
import com.example.tjgym.YUyue;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.util.CheckNetworkInfoUtils;
import com.example.tjgym.widget.AlertDialog;
import com.example.tjgym.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LeftFragment extends Fragment implements View.OnClickListener{
	
	private  View view;
	private RelativeLayout mypersonalCenter;
	private ImageView mydata;
	private FrameLayout myset;
	private TextView single;
	private String recordclass;
	private ImageView coach_photo;
	/**
	 * Bound to the main looper so the OkHttp callbacks, which run on OkHttp's own threads, can
	 * post view changes back to the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private String UserId;
	private String UserPhone;
	private String UserHeadImg;
	private String UserNickName;
	private String UserGoldNum;
	private String  UserCardNum;
	private FrameLayout myexchange;
	/**
	 * Last phone number returned by GetTel; the posted Runnable reads it when building the dial
	 * intent.
	 */
	private String tel;
	/**
	 * Assigned in initView; getUserInfo sends it one empty message after storing the profile
	 * fields, and its handleMessage copies them into the views.
	 */
	private Handler handler;
	private RequestQueue mRequestQueue;
	/**
	 * Starts as an empty string rather than null, so the badge check in the handler stays hidden
	 * unless the server returns "1".
	 */
	private String UserCoach="";
	private String UserSynopsis;
	private TextView user_name;
	private CircularImage user_photo;
	private RelativeLayout rl_have_login;
	private RelativeLayout rl_have_no_login;
	private TextView tv_mine_register;
	private TextView tv_mine_login;
	private  CheckNetworkInfoUtils checkNetUtils;
	private FrameLayout recharge_record;
	private FrameLayout consumption;
	private FrameLayout messagecenter;
	private FrameLayout myfriend;
	private FrameLayout mydynamics;
	private FrameLayout mypackage;
	private FrameLayout coursecenter;
	private FrameLayout shanghu;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.left_fragment, container,false);
		//读取本地保存的用户信息
		UserService service1 =new UserDao(getActivity());
		// Selects the single stored user row; viewUser returns its columns as a map, and a missing
		// UserID means nobody is logged in.
		String[] selectionArgs={"1"};
		Map<String,Object> map=service1.viewUser(selectionArgs);
		UserPhone=(String) map.get("UserPhone");
		UserId=(String) map.get("UserID");
		// Queue used only by getUserInfo; the other two network calls use OkHttp instead.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		// Must run before the visibility switch below, because it is what binds rl_have_login and
		// rl_have_no_login.
		initView();
		// A non-null id is the only login test in this class; onClick gates several rows on the
		// same field.
		if(UserId!=null){
			rl_have_login.setVisibility(View.VISIBLE);
			rl_have_no_login.setVisibility(View.GONE);
		}else{
			rl_have_login.setVisibility(View.GONE);
			rl_have_no_login.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	private void initView() {
		
		// Used by the login row in onClick to refuse opening the login screen without a network.
		checkNetUtils = new CheckNetworkInfoUtils(getActivity());
		single = (TextView) view.findViewById(R.id.tv_my_signature);
		mydata = (ImageView) view.findViewById(R.id.mydata);
		myset = (FrameLayout) view.findViewById(R.id.myset);
		coach_photo = (ImageView) view.findViewById(R.id.coach_photo);
		mypersonalCenter = (RelativeLayout) view.findViewById(R.id.mypersonalCenter);
		recharge_record = (FrameLayout) view.findViewById(R.id.recharge_record);
		consumption = (FrameLayout) view.findViewById(R.id.consumption);
		messagecenter= (FrameLayout) view.findViewById(R.id.messagecenter);
		myfriend = (FrameLayout) view.findViewById(R.id.myfriend);
		mydynamics = (FrameLayout) view.findViewById(R.id.mydynamics);
		mypackage = (FrameLayout) view.findViewById(R.id.mypackage);
		coursecenter = (FrameLayout) view.findViewById(R.id.coursecenter);
		activitycenter=(FrameLayout) view.findViewById(R.id.activitycenter);
		myreservation=(FrameLayout) view.findViewById(R.id.myreservation);
		myexchange=(FrameLayout) view.findViewById(R.id.myexchange);
		shanghu= (FrameLayout) view.findViewById(R.id.shangjiacenter);
		lianxiwomen= (FrameLayout) view.findViewById(R.id.lianxiwomen);
		user_photo= (CircularImage) view.findViewById(R.id.user_photo);
		user_name= (TextView) view.findViewById(R.id.user_name);
		//设置是否登录显示
		rl_have_login = (RelativeLayout) view.findViewById(R.id.rl_have_login);
		rl_have_no_login = (RelativeLayout) view.findViewById(R.id.rl_have_no_login);
		tv_mine_register = (TextView) view.findViewById(R.id.tv_mine_register);
		tv_mine_login = (TextView) view.findViewById(R.id.tv_mine_login);
		// Starts the merchant lookup before any listener is set; until it answers, foot_id stays 0
		// and the merchant row keeps its layout visibility.
		GetData();
		tv_mine_register.setOnClickListener(this);
		tv_mine_login.setOnClickListener(this);
		mydata.setOnClickListener(this);
		myset.setOnClickListener(this);
		mypersonalCenter.setOnClickListener(this);
		recharge_record.setOnClickListener(this);
		consumption.setOnClickListener(this);
		messagecenter.setOnClickListener(this);
		myfriend.setOnClickListener(this);
		mydynamics.setOnClickListener(this);
		mypackage.setOnClickListener(this);
		coursecenter.setOnClickListener(this);
		activitycenter.setOnClickListener(this);
		myreservation.setOnClickListener(this);
		myexchange.setOnClickListener(this);
		shanghu.setOnClickListener(this);
		lianxiwomen.setOnClickListener(this);
		// getUserInfo only queues a Volley request, so this thread ends almost at once; the
		// response itself comes back on the main thread.
		new Thread(){
			public void run() {
				super.run();
				
				getUserInfo();
			};
		}.start();
		// Assigned after the thread starts but still in time: Volley posts its response to the
		// main thread, which is busy in this method until it returns, so handler is set before
		// onResponse can use it.
		this.handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Appending "?" plus the current millisecond count gives the avatar URL a
				// different form on every load, so ImageLoader does not serve an older cached
				// image stored under the same address.
				String times="?"+String.valueOf(System.currentTimeMillis());
				ImageLoader.getInstance().displayImage(UserHeadImg+times, user_photo);
				user_name.setText(UserNickName);
				// optString turns a JSON null into the text "null", so that case clears the
				// signature instead of printing the word.
				if (UserSynopsis.equals("null")) {
					single.setText("");
				}else{
					single.setText(UserSynopsis);
				}
				// Only the exact value "1" shows the coach badge; empty or any other value hides
				// it.
				if (UserCoach.equals("1")) {
					coach_photo.setVisibility(View.VISIBLE);
				}else{
					coach_photo.setVisibility(View.GONE);
				}
			};
		};
	}
	public void inData() {
		
	}
	public void GetTel() {
		
		String strUrl = "http://app-server.example/index.php?g=home&m=tag&a=tel";
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(strUrl).build();
		Call call = okHttpClient.newCall(request);
		// enqueue runs the request off the main thread and delivers both callbacks on an OkHttp
		// worker thread.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// Failures are only logged; no dialer opens and tel keeps whatever it held before.
				System.out.println("------>" + request.toString());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String returndata = response.body().string();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(returndata);
					// getString throws JSONException when "tel" is absent, which skips the dialer
					// entirely.
					tel = jsonObject.getString("tel");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// ACTION_DIAL opens the dialer with the number filled in; the user
							// still has to place the call.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The answer can arrive after the fragment is detached, and
							// startActivity on a detached fragment throws, so the intent is
							// dropped in that case.
							if (isAdded()) {
								startActivity(intent);
							}
						}

					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}
	
	/**
	 * Set by GetData through optInt, so it is 0 when the field is absent or the request has not
	 * finished; onClick sends it to the merchant screen.
	 */
	private int foot_id;
	private FrameLayout activitycenter;
	private FrameLayout myreservation;
	private FrameLayout lianxiwomen;
	public void GetData() {

		// Concatenation writes the text "null" into the query when no user id is stored.
		String strUrl = "http://app-server.example/index.php?g=home&m=footbusiness&a=business&user_id="+UserId;
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(strUrl).build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				System.out.println("------>" + request.toString());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String returndata = response.body().string();
				JSONArray arr;
				try {
					arr = new JSONArray(returndata);
					// Only the first array element is read; an empty array throws JSONException
					// and leaves the merchant row as it was.
					JSONObject	jsonObject=arr.getJSONObject(0);
					// getInt throws when the key is missing, which also skips setting foot_id;
					// optInt below falls back to 0 instead.
					final int shanghu=jsonObject.getInt("shanghu");
					foot_id=jsonObject.optInt("foot_id");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Example: a shanghu value of 1 shows the merchant row, while 0 or any
							// other number hides it.
							if (shanghu==1) {
								// The local final shanghu shadows the field of the same name,
								// which is why the view is reached through LeftFragment.this.
								LeftFragment.this.shanghu.setVisibility(View.VISIBLE);
							}else{
								LeftFragment.this.shanghu.setVisibility(View.GONE);
							}
						}
						
						});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}
	private void getUserInfo() {
		// The profile is looked up by the stored phone number, not by the user id.
		String url = "http://app-server.example/index.php?g=home&m=user&a=user&UserNum="+UserPhone+"&Type=0";
		StringRequest request = new StringRequest(url, new com.android.volley.Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONArray jsonArray;
				
				try {
					jsonArray = new JSONArray(response);
					// Only the first array element is used; optString gives an empty string for
					// any missing key instead of throwing.
					JSONObject jobj = (JSONObject) jsonArray.get(0);
					UserHeadImg = jobj.optString("UserHeadImg");
					UserNickName = jobj.optString("UserNickName");
					UserGoldNum = jobj.optString("UserGoldNum");
					UserCardNum=jobj.optString("UserCardNum");
					UserCoach=jobj.optString("UserCoach");
					UserSynopsis=jobj.optString("UserSynopsis");
					// The message carries no data; the handler reads the fields assigned just
					// above.
					Message msg = new Message();
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		mRequestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		// Rows for per-user screens (reservations, messages, friends, package, courses) check
		// UserId and show the login prompt when it is null; the remaining rows open directly.
		switch (v.getId()) {
			case R.id.myreservation://我的预约
				if (UserId!=null) {
					Intent MyReservation = new Intent(getActivity(), YUyue.class);
					startActivity(MyReservation);
				}else{
					go_login();
				}
				break;
			case R.id.consumption://消费记录
				Intent record_consumption = new Intent(getActivity(), Record.class);
				recordclass = "consumption";
				record_consumption.putExtra("record", recordclass);
				startActivity(record_consumption);
				break;
				
				case R.id.mydata://我的账户
					Intent MyData = new Intent(getActivity(), MyData.class);
					String mydata_class = "nofirst";
					MyData.putExtra("MyData", mydata_class);
					startActivity(MyData);
				break;
				
				case R.id.mypersonalCenter://我的主页
					Intent PersonCenter = new Intent(getActivity(),com.example.tjgym.PersonCenter.class);
					startActivity(PersonCenter);
					break;
					
				case R.id.tv_mine_register:
					startActivity(new Intent(getActivity(), RegisterActivity.class));
					break;
					
				case R.id.tv_mine_login:
					// The login screen opens only when the helper reports a network; otherwise a
					// toast asks the user to check the connection.
					if (checkNetUtils.checkNetworkInfo()) {
						startActivity(new Intent(getActivity(), MainActivity.class));
					} else {
						Toast.makeText(getActivity(), "请检查你的网络哦！", Toast.LENGTH_SHORT).show();
					}
					break;
					
				case R.id.messagecenter:   //消息中心
					if (UserId!=null) {
						Intent MessageCenter = new Intent(getActivity(),com.example.tjgym.MessageCenter.class);
						startActivity(MessageCenter);
					}else{
						go_login();
					}
					break;
				case R.id.myfriend:
					if (UserId!=null) {
						Intent MyFriends = new Intent(getActivity(),com.example.tjgym.MyFriends.class);
						startActivity(MyFriends);
					}else{
						go_login();
					}
					break;
				case R.id.mydynamics://我的动态
					Intent MyDynamic = new Intent(getActivity(),MyDynamic.class);
					// This row is not gated, so UserId is passed even when it is null.
					MyDynamic.putExtra("PersonId",UserId);
					startActivity(MyDynamic);
					break;
				case R.id.mypackage:
					if (UserId!=null) {
						Intent mypackage = new Intent(getActivity(),com.example.tjgym.MyPackage.class);
						mypackage.putExtra("from","main");
						startActivity(mypackage);
					}else{
						go_login();
					}
					break;
				case R.id.coursecenter://我的课程
					if (UserId!=null) {
					Intent MyLessonCenter = new Intent(getActivity(),com.example.tjgym.MyLessonCenter.class);
					startActivity(MyLessonCenter);
					}else{
						go_login();
					}
					break;
				case R.id.shangjiacenter:
					Intent  shangjia = new Intent(getActivity(),MallSelected.class);
					Bundle bundles = new Bundle();
					// The merchant screen receives foot_id as text; for example, it gets "0" if
					// GetData has not answered yet.
					String foot_ids = String.valueOf(foot_id);
					bundles.putString("foot_id",foot_ids);
					shangjia.putExtras(bundles);
					startActivity(shangjia);
					break;
				case R.id.lianxiwomen:
					// No intent is started here; GetTel opens the dialer once the number arrives.
					GetTel();
					break;
				case R.id.myset: //系统设置
					Intent systemset = new Intent(getActivity(), SystemSet.class);
					startActivity(systemset);					
					break;
				case R.id.activitycenter:	//我的活动		
					Intent	MyActivityCenter = new Intent(getActivity(), MyActivityCenter.class); 
					startActivity(MyActivityCenter);
					break;					
				case R.id.myexchange:	//我的优惠码	
					Intent MyPreCode = new Intent(getActivity(), PreCode.class); 
					startActivity(MyPreCode);
				break;
			default:
				break;
		}

	}
	/**
	 * Returns true when either the mobile or the Wi-Fi network is connected or still connecting,
	 * so a link that is being set up already counts as available.
	 */
	public boolean checkNetworkInfo() {
		boolean flag = false;
		ConnectivityManager conMan = (ConnectivityManager) getActivity().
				getSystemService(getActivity().CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (mobile == NetworkInfo.State.CONNECTED ||
				mobile == NetworkInfo.State.CONNECTING) {
			flag = true;
		} else if (wifi == NetworkInfo.State.CONNECTED ||
				wifi == NetworkInfo.State.CONNECTING) {
			flag = true;
		}
		return flag;
	}
	//未登录，请先登录
		public void go_login(){
			// Built as not cancelable, so the user must pick one of the two buttons.
			new com.example.tjgym.widget.AlertDialog(getActivity()).builder()
					.setTitle("是否登录").setCancelable(false)
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent_login = new Intent(getActivity(),MainActivity.class);
							startActivity(intent_login);
							// Finishing the host activity takes this menu off the back stack, so
							// Back from the login screen does not return to it.
							getActivity().finish();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						// Cancel adds no action of its own.
						@Override
						public void onClick(View v) {

					}
				}).show();
		}
}
