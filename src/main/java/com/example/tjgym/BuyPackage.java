/*
 * Loads a paged list of packages from a server with Volley and opens a purchase screen for the one
 * the user taps. onCreate reads the stored user id and wires the views. initView then starts a
 * worker thread that queues the first page request and, one second later, posts message 1 to
 * HandlerList, which hides the HUD and binds MyAdapter to the shared listItems. Pull-down refresh
 * resets PageNo to 1 and rebuilds the adapter. Pull-up increments PageNo and posts message 2.
 * Volley's response listener appends rows to listItems, so rows may land before or after the
 * handler message that shows them.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tigym.ui.CustomProgressDialog;
import com.example.tigym.ui.MyApplication;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.SVProgressHUD;
import com.example.tjgym.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyPackage extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private XListView listview;
	/**
	 * Rows shared by inData, the click listener and the adapter, one map per package keyed by the
	 * JSON field names; it becomes null after an empty first page.
	 */
	private List<Map<String, Object>> listItems;
	private Button btn;
	/**
	 * Row map currently being filled by the response listener; a fresh map is made for each JSON
	 * element.
	 */
	private Map<String, Object> item;
	// 下拉刷新
	private Handler mHandler;
	// 上拉刷新
	private Handler HandlerList;

	private MyAdapter mAdapter;
	// Volley 网络请求队列
	private RequestQueue mRequestQueue;

	private UserService userService;
	private String userID;
	// 返回键按钮
	private ImageButton go_back;

	// “说明”
	private TextView package_rule;

	/**
	 * Set from T_Directions on each successful response.
	 */
	private String pack_title = "";

	/**
	 * Page number sent to the server; 1 on first load and after refresh, incremented by
	 * onLoadMore.
	 */
	private int PageNo = 1;

	private ProgressDialog dialog = null;

	// 选择的套餐数据集
	private String T_Id = "";
	private String T_Name;
	private String T_Img;
	private String T_Money;
	private String T_Content;
	private String T_UseState;
	private MyApplication myApplication;
	private TextView top_title;

	private CustomProgressDialog progressLoading = null;

	/**
	 * Static handle to the running screen, assigned in onCreate before initView.
	 */
	public static BuyPackage instance = null;

	@Override
	@SuppressLint({ "InflateParams", "InlinedApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_package);
		myApplication = (MyApplication) getApplication();
		userService = new UserDao(this);
		// Looks up the local user record with argument "1" and takes its "UserID" value, which
		// goes into every list request URL.
		String[] UserArgs = new String[] { "1" };
		userID = (String) userService.viewUser(UserArgs).get("UserID");

		mRequestQueue = Volley.newRequestQueue(BuyPackage.this);

		// item_tag.xml中的textview
		package_rule = (TextView) LayoutInflater.from(this).inflate(
				R.layout.item_tag, null).findViewById(R.id.package_rule);

		// 确认购买
		btn = (Button) findViewById(R.id.but_buy);

		// 返回键按钮
		go_back = (ImageButton) findViewById(R.id.go_back);

		// 页面标题
		top_title = (TextView) findViewById(R.id.top_title);

		// 优约套餐页
		listview = (XListView) findViewById(R.id.buypack);
		
		btn.setOnClickListener(this);
		go_back.setOnClickListener(this);

		top_title.setText(R.string.title_buyPackage);

		// 透明状态栏和导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		instance = this;
		initView();
	};

	@SuppressLint("HandlerLeak")
	private void initView() {
		dialog = new ProgressDialog(BuyPackage.this);
		dialog.setTitle("提示");
		dialog.setMessage("");
		dialog.setCancelable(false);

		// The HUD shown here stays up until message 1 reaches HandlerList.
		SVProgressHUD
				.showWithMaskType(
						BuyPackage.this,
						SVProgressHUD.SVProgressHUDMaskType.ClearCancel);

		SVProgressHUD.show(BuyPackage.this);

		listItems = new ArrayList<Map<String, Object>>();

		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		mHandler = new Handler();

		new Thread() {
			public void run() {
				inData();
				Message msg = new Message();
				msg.what = 1;
				try {
					Thread.sleep(1000);
					HandlerList.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		HandlerList = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					SVProgressHUD.dismiss(BuyPackage.this);
					// listItems is null here only when the first page came back with an empty
					// package array.
					if (listItems != null) {
						mAdapter = new MyAdapter(BuyPackage.this, listItems);
						listview.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getApplicationContext(), "暂无数据",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					// Relies on mAdapter having been made by message 1 or onRefresh; the pause
					// before this message lets the next page arrive, and onLoad then closes the
					// footer.
					mAdapter.notifyDataSetChanged();
					onLoad();
					break;
				}
			}
		};

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带有下拉刷新头，位置需减一
				int i = position - 1;
				// Only ids "6" and "20" navigate: "6" opens BuyInfoTwo and "20" opens BuyInfo,
				// both with the row's fields and from_act "package"; a tap on any other id does
				// nothing.
				String T_Id = (String) listItems.get(i).get("T_Id");
				if (T_Id.equals("6")) {
					Intent intent = new Intent(BuyPackage.this,
							BuyInfoTwo.class);
					intent.putExtra("T_Id", (String) listItems.get(i)
							.get("T_Id"));
					intent.putExtra("T_Name",
							(String) listItems.get(i).get("T_Name"));
					intent.putExtra("T_Img", (String) listItems.get(i)
							.get("T_Img"));
					intent.putExtra("T_Money",
							(String) listItems.get(i).get("T_Money"));
					intent.putExtra("T_Content",
							(String) listItems.get(i).get("T_Content"));
					intent.putExtra("T_UseState",
							(String) listItems.get(i).get("T_UseState"));
					intent.putExtra("from_act", "package");
					startActivity(intent);

				} else if (T_Id.equals("20")) {
					Intent intent = new Intent(BuyPackage.this, BuyInfo.class);
					intent.putExtra("T_Id", (String) listItems.get(i)
							.get("T_Id"));
					intent.putExtra("T_Name",
							(String) listItems.get(i).get("T_Name"));
					intent.putExtra("T_Img", (String) listItems.get(i)
							.get("T_Img"));
					intent.putExtra("T_Money",
							(String) listItems.get(i).get("T_Money"));
					intent.putExtra("T_Content",
							(String) listItems.get(i).get("T_Content"));
					intent.putExtra("T_UseState",
							(String) listItems.get(i).get("T_UseState"));
					intent.putExtra("from_act", "package");
					// 跳转界面
					startActivity(intent);

				}
			}
		});

	}

	// 加载套餐数据
	private void inData() {
		// The user id and current page go into the query string, e.g. PageNo 2 asks for the second
		// page.
		String url = "http://app.example/index.php?g=home&m=combo&a=cate&user_id="
				+ this.userID + "&PageNo=" + PageNo;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Expects a JSON array whose first object holds T_Directions and the
							// T_PackageArray of packages.
							JSONArray jsonArray = new JSONArray(response);
							JSONObject jsonObject = (JSONObject) jsonArray
									.get(0);
							pack_title = jsonObject.getString("T_Directions");

							JSONArray jsonAr = jsonObject.getJSONArray("T_PackageArray");
							if (jsonAr.length() > 0) {
								for (int i = 0; i < jsonAr.length(); i++) {
									item = new HashMap<String, Object>();
									JSONObject job = (JSONObject) jsonAr.get(i);
									item.put("T_Id", job.getString("T_Id"));
									item.put("T_Type", job.getString("T_Type"));
									item.put("T_Name", job.getString("T_Name"));
									item.put("T_Img", job.getString("T_Img"));
									item.put("T_Money",
											job.getString("T_Money"));
									item.put("T_Content",
											job.getString("T_Content"));
									item.put("T_UseState",
											job.getString("T_UseState"));
									item.put("T_Time", job.getString("T_Time"));

									// T_yifen must be numeric text: rows where it parses to 1 are
									// skipped, and a non-numeric value throws
									// NumberFormatException, which the JSONException handler below
									// does not catch.
									String T_yifen = (String) job
											.get("T_yifen");
									if (Integer.parseInt(T_yifen) != 1) {
										listItems.add(item);
									}
								}
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
							} else if (PageNo == 1) {
								// An empty first page sets listItems to null. Message 1 then
								// shows the "no data" toast instead of an adapter, and onRefresh
								// creates a new list. An empty later page leaves the list as it is.
								listItems = null;
							}
						} catch (JSONException e) {
							// Malformed JSON is only logged; rows parsed before the failure stay
							// in listItems.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or server error is only logged, so the list keeps its previous
						// rows.
						Log.e("TAG", "失败StringRequest");
					}
				});
		mRequestQueue.add(stringRequest);
	}

	// 时间戳转日期
	public String TimeStamp2Date1(String timeString) {
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd ");
		// Appends "000" to turn a seconds timestamp into milliseconds, then formats it in the
		// device time zone as year-month-day followed by a space; non-numeric input throws
		// NumberFormatException.
		String sd2 = sdf2.format((new Date(Long.parseLong(timeString + "000"))));
		return sd2;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id: back closes the screen and the buy button runs buy().
		switch (v.getId()) {

		case R.id.go_back:
			finish();
			break;

		case R.id.but_buy:
			buy();
			break;

		}
	}

	// 点击“确认购买”
	private void buy() {
		// 判断是哪个套餐并跳转
		if (T_Id != "" && T_Id.contains("12")) {
			// Taken when the id contains "12"; this is tested before "6", so an id such as "126"
			// opens BuyInfo and not BuyInfoTwo.
			Intent intent = new Intent(BuyPackage.this, BuyInfo.class);
			intent.putExtra("T_Id", T_Id);
			intent.putExtra("T_Name", T_Name);
			intent.putExtra("T_Img", T_Img);
			intent.putExtra("T_Money", T_Money);
			intent.putExtra("T_Content", T_Content);
			intent.putExtra("T_UseState", T_UseState);
			intent.putExtra("from_act", "package");
			// 跳转界面
			startActivity(intent);
		} else if (T_Id != "" && T_Id.contains("6")) {
			// Taken for any other id containing "6", such as "6" or "16".
			Intent intent = new Intent(BuyPackage.this, BuyInfoTwo.class);
			intent.putExtra("T_Id", T_Id);
			intent.putExtra("T_Name", T_Name);
			intent.putExtra("T_Img", T_Img);
			intent.putExtra("T_Money", T_Money);
			intent.putExtra("T_Content", T_Content);
			intent.putExtra("T_UseState", T_UseState);
			intent.putExtra("from_act", "package");
			startActivity(intent);
		} else {
			// An empty id, or one without "12" or "6", only shows the "choose a package" toast.
			Toast.makeText(getApplicationContext(), "请选择套餐", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Ends both the pull-down header and the load-more footer and labels the last refresh time
	 * "刚刚".
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// 下拉刷新
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A new list is needed when an empty first page left listItems null; otherwise the
				// same list is emptied so old rows do not stay.
				if (listItems != null) {
					listItems.clear();
				} else {
					listItems = new ArrayList<Map<String, Object>>();
				}
				PageNo = 1;
				// The request is only queued, so the new adapter starts empty and rows appear once
				// the response listener fills the same list and notifies the adapter.
				inData();
				mAdapter = new MyAdapter(BuyPackage.this, listItems);
				listview.setAdapter(mAdapter);
				// The refresh header closes as soon as the request is queued, not when the data
				// arrives.
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// 上拉加载更多
		new Thread() {
			@Override
			public void run() {
				// Runs on the worker thread, so PageNo is changed off the main thread before the
				// next request is queued.
				PageNo++;
				inData();
				Message msg = new Message();
				msg.what = 2;
				try {
					Thread.sleep(1000);
					HandlerList.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Binds package rows to item_package_info views; it keeps the list it was given, so rows added
	 * to that list show after notifyDataSetChanged, while a list the activity makes later is not
	 * seen.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater listContainer;

		private List<Map<String, Object>> listItems;
		private HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		/**
		 * One false entry per row present at construction; rows appended later get no entry.
		 */
		private List<Boolean> mchecked;

		/**
		 * data must be non-null, which message 1 checks before building the adapter.
		 */
		public MyAdapter(Context context, List<Map<String, Object>> data) {
			this.mchecked = new ArrayList<Boolean>();
			this.listItems = data;
			listContainer = LayoutInflater.from(context);
			for (int i = 0; i < data.size(); i++) {
				mchecked.add(false);
			}
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row id is simply the position.
			return position;
		}

		/**
		 * 提取每个item的布局
		 */
		@SuppressLint({ "InflateParams", "CutPasteId" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and caches the child views only when no recycled view is passed in;
			// recycled rows reuse the ViewHolder stored as the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_package_info,
						null);
				// 套餐名称布局
				holder.package_class = (TextView) convertView
						.findViewById(R.id.package_class);
				// 套餐金额布局
				holder.package_money = (TextView) convertView
						.findViewById(R.id.package_money);
				// 套餐图片布局
				holder.package_img = (ImageView) convertView
						.findViewById(R.id.package_img);
				// “单选按钮”布局
				holder.package_choice = (RadioButton) convertView
						.findViewById(R.id.package_choice);
				// 套餐内容布局
				holder.package_info = (TextView) convertView
						.findViewById(R.id.package_info);
				// 套餐时限布局
				holder.package_time = (TextView) convertView
						.findViewById(R.id.package_time);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// 套餐ID
			String T_Id = listItems.get(position).get("T_Id").toString();
			// 套餐金额
			String T_money = "¥" + listItems.get(position).get("T_Money");
			// 套餐时限
			String T_Time = "使用有效期：" + listItems.get(position).get("T_UseState")
					+ "天";

			// Id "6" shows its T_UseState day count and id "20" a fixed expiry text; other ids
			// leave the time text as it is.
			if (T_Id.equals("6")) {
				// 套餐时限
				holder.package_time.setText(T_Time);
			} else if (T_Id.equals("20")) {
				// 固定的有效期
				String T_Time1 = "使用有效期至2017年12月31号";
				// 套餐时限
				holder.package_time.setText(T_Time1);
			}

			// 套餐名称
			String T_Type = (String) listItems.get(position).get("T_Type");
			String T_Name = "";
			// T_Type picks the bracketed prefix, e.g. type "2" with name "Gold" gives " 【VIP】
			// Gold"; any other type leaves the name empty.
			if (T_Type.equals("0")) {
				T_Name = " 【优选】 " + listItems.get(position).get("T_Name");
			} else if (T_Type.equals("1")) {
				T_Name = " 【精选】 " + listItems.get(position).get("T_Name");
			} else if (T_Type.equals("2")) {
				T_Name = " 【VIP】 " + listItems.get(position).get("T_Name");
			}

			holder.package_class.setText(T_Name);

			// Id "6" shows the price with a yuan sign, e.g. T_Money "99" gives "¥99"; id "20"
			// shows none.
			if (T_Id.equals("6")) {
				// 套餐金额
				holder.package_money.setText(T_money);
			} else if (T_Id.equals("20")) {
				holder.package_money.setText("");
			}
			// 套餐图片
			ImageLoader.getInstance().displayImage(
					(String) listItems.get(position).get("T_Img"),
					holder.package_img);
			if (T_Id.equals("20")) {
				// 转换购买时间（结果未使用）
				TimeStamp2Date1((String) listItems.get(position).get("T_Time"));
				holder.package_info.setText("");
			} else if (T_Id.equals("6")) {
				// 套餐内容
				holder.package_info.setText("");
			}
			// The radio button is hidden on every row, so a package is chosen by tapping the row.
			holder.package_choice.setVisibility(View.GONE);

			return convertView;
		}

		/**
		 * Holds the six child views found once per inflated row, so getView skips findViewById on
		 * recycled rows.
		 */
		public final class ViewHolder {

			// 套餐名称布局
			public TextView package_class;
			// 套餐金额布局
			public TextView package_money;
			// 套餐图片布局
			public ImageView package_img;
			// “单选按钮”布局
			public RadioButton package_choice;
			// 套餐内容布局
			public TextView package_info;
			// 套餐时限布局
			public TextView package_time;

		}
	}
}
