/*
 * Shows a paged list of activities fetched as JSON from a server, with login-gated detail views
 * and bottom-menu navigation. initView starts a worker thread that calls initData, which only
 * queues a Volley request. The response callback appends one map per item to the shared listitem.
 * After a 2000 ms sleep the thread posts message 1, and the handler binds an adapter over that
 * same list. Pull-to-refresh resets PageNo to 1 and rebinds, while load-more increments PageNo and
 * posts message 2 to notify the adapter and stop the indicators. Row taps and publishing need a
 * UserID read from the local user store.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tigym.ui.CustomProgressDialog;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.SVProgressHUD;
import com.example.tjgym.widget.XListView;
import com.example.tjgym.widget.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ActivityCenter extends Activity implements IXListViewListener,
		OnClickListener {

	@SuppressWarnings("unused")
	private static int refreshCnt = 0;
	private Handler handler;
	private Handler mHandler;
	private ImageView go_back;
	/**
	 * Rebuilt for every JSON element, so each row added to listitem is a separate map.
	 */
	private Map<String, Object> list;
	/**
	 * Null means no stored user, and then row taps and the publish button show the login prompt
	 * instead.
	 */
	private String UserID;

	private XListView mXlist;
	private RelativeLayout btn_ac_w;
	private RelativeLayout btn_ac_p;
	@SuppressWarnings("unused")
	private int start = 0;
	private ActivityAdapter aAdapter;
	/**
	 * Shared by the response callback, the adapter and onRefresh, and the adapter keeps this same
	 * reference. Appended rows therefore appear after a notifyDataSetChanged without rebinding.
	 */
	private List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	private RelativeLayout venuebook;
	private LinearLayout fabu;
	private ProgressDialog dialog;
	private RelativeLayout ll_bottom_menu_mine;
	private LinearLayout lesson;
	private RelativeLayout showmain;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_center);
		((TextView) findViewById(R.id.top_title))
				.setText(R.string.title_myActivityCenter);
		// 半透明的状态栏和导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initView();
	}

	private void initView() {
		// The HUD stays up until the handler receives its first message, whatever the message's
		// what value is.
		SVProgressHUD.showWithMaskType(ActivityCenter.this,
				SVProgressHUD.SVProgressHUDMaskType.ClearCancel);
		SVProgressHUD.show(this);
		btn_ac_p = (RelativeLayout) findViewById(R.id.activi);
		// 底部
		ll_bottom_menu_mine = (RelativeLayout) findViewById(R.id.ll_bottom_menu_mine);
		ll_bottom_menu_mine.setOnClickListener(this);

		venuebook = (RelativeLayout) findViewById(R.id.venuebook);
		venuebook.setOnClickListener(this);
		fabu = (LinearLayout) findViewById(R.id.fabu);
		fabu.setOnClickListener(this);
		lesson = (LinearLayout) findViewById(R.id.lesson);
		lesson.setOnClickListener(this);
		showmain = (RelativeLayout) findViewById(R.id.showmain);
		showmain.setOnClickListener(this);
		mXlist = (XListView) findViewById(R.id.xlv_activity_list);
		// initData returns at once because the request is asynchronous. The 2000 ms sleep gives
		// the response time to arrive before message 1 binds the adapter. A later response still
		// shows up, because the callback notifies the adapter once it exists.
		new Thread() {
			public void run() {
				initData();
				Message msg = new Message();
				msg.what = 1;
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();
		// Created on the main thread, so handleMessage runs on the UI thread. Message 1 creates
		// and binds the adapter. Message 2 assumes the adapter already exists and only refreshes
		// it and stops the indicators.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				SVProgressHUD.dismiss(ActivityCenter.this);
				switch (msg.what) {
				case 1:
					aAdapter = new ActivityAdapter(ActivityCenter.this,
							listitem);
					mXlist.setAdapter(aAdapter);
					aAdapter.notifyDataSetChanged();
					break;
				case 2:
					aAdapter.notifyDataSetChanged();
					onLoad();
					break;
				default:
					break;
				}
			};
		};

		mXlist.setPullLoadEnable(true);
		// Registers this activity, so pull-down calls onRefresh and the footer calls onLoadMore.
		mXlist.setXListViewListener(this);

		// -- 这里将用户名取出过来
		UserService service1 = new UserDao(this);
		String[] selectionArgs = { 1 + "" };
		// Reads the user record selected by the argument "1". The cast assumes the stored UserID
		// is a String.
		UserID = (String) service1.viewUser(selectionArgs).get("UserID");
		go_back = (ImageView) findViewById(R.id.go_back);
		go_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityCenter.this.finish();
			}
		});
		mXlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (UserID != null) {
					Intent intent = new Intent(ActivityCenter.this,
							ActivityWebview.class);
					// The click position is one ahead of the listitem index, so a tap at position
					// 3 opens the activity in listitem.get(2).
					String Act_Id = (String) listitem.get(position - 1).get("Activity_Id");
					intent.putExtra("Activity_Id", Act_Id);
					startActivity(intent);
				} else {
					go_login();
				}
			}
		});

	}

	// 加载数据

	private void initData() {

		RequestQueue mRequestQueue = Volley

		.newRequestQueue(ActivityCenter.this);

		// A null UserID is concatenated as the text "null". PageNo 2 yields "&PageNo=2", and Type
		// is always 0.
		String strUrl = "http://gym-server.example"
				+ "/index.php?g=home&m=activity&a=activity&UserId=" + UserID
				+ "&PageNo=" + PageNo + "&Type=0";

		StringRequest stringRequest = new StringRequest(strUrl,

		new Response.Listener<String>() {

			// Volley delivers this on the main thread. Each of the twelve fields is read with
			// getString, which throws JSONException when a key is absent. The catch below then
			// stops the page partway, keeping the rows already appended.
			public void onResponse(String response) {
				try {
					JSONArray arr = new JSONArray(response);
					if (arr.length() > 0) {
						list = new HashMap<String, Object>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = (JSONObject) arr.get(i);
							list = new HashMap<String, Object>();
							list.put("Activity_Id",
									jsonObject.getString("Activity_Id"));
							list.put("Activity_Name",
									jsonObject.getString("Activity_Name"));
							list.put("Activity_Img",
									jsonObject.getString("Activity_Img"));
							list.put("Activity_PNum",
									jsonObject.getString("Activity_PNum"));

							list.put("Activity_RegStartTime",
									jsonObject.getString("Activity_RegStartTime"));
							list.put("Activity_RegEndTime",
									jsonObject.getString("Activity_RegEndTime"));
							list.put("Activity_Money",
									jsonObject.getString("Activity_Money"));
							list.put("Activity_State",
									jsonObject.getString("Activity_State"));
							list.put("IS_Join",
									jsonObject.getString("IS_Join"));
							list.put("Activity_Timed",
									jsonObject.getString("Activity_Timed"));
							list.put("Activity_TimeH",
									jsonObject.getString("Activity_TimeH"));
							list.put("Activity_Timei",
									jsonObject.getString("Activity_Timei"));
							// Rows are always appended, so only onRefresh's clear removes earlier
							// pages.
							listitem.add(list);
						}
						// The adapter is still null until message 1 arrives, and binding then
						// reads whatever has already been appended.
						if (aAdapter != null) {
							aAdapter.notifyDataSetChanged();
						}
					} else if (PageNo == 1) {
						// An empty first page replaces the field with null, and onRefresh starts a
						// new list. An empty later page leaves the list as it is.
						listitem = null;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},

		new Response.ErrorListener() {
			// A failed request only shows a toast. The list is left as it is, and the worker
			// thread still posts its message.
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ActivityCenter.this, "网络异常",
						2).show();
			}
		});

		// The request is queued on a new queue created for this call alone.
		mRequestQueue.add(stringRequest);

	};

	@Override
	public void onRefresh() {
		// Runs on the main thread after 2000 ms. The list is cleared and rebound right away, and
		// the first page is appended to the same list object once its response arrives, which
		// then notifies the bound adapter.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(listitem!=null){
					listitem.clear();
				}else{
					listitem = new ArrayList<Map<String, Object>>();
				}
				// Must be reset before initData, because the request URL reads PageNo when it is
				// built.
				PageNo = 1;
				initData();
				aAdapter = new ActivityAdapter(ActivityCenter.this, listitem);
				mXlist.setAdapter(aAdapter);
				aAdapter.notifyDataSetChanged();

				onLoad();
			}
		}, 2000);

	}

	/**
	 * Stops both the pull-down header and the load-more footer, and sets the last-refresh label to
	 * "just now".
	 */
	private void onLoad() {
		mXlist.stopRefresh();
		mXlist.stopLoadMore();
		mXlist.setRefreshTime("刚刚");
	}

	/**
	 * Starts at 1, is incremented by onLoadMore, is reset by onRefresh and is read by initData
	 * when it builds the URL.
	 */
	private int PageNo = 1;

	@Override
	public void onLoadMore() {
		new Thread() {
			public void run() {
				// Incremented before the request, so the first load-more asks for page 2.
				PageNo = PageNo + 1;
				initData();
				Message msg = new Message();
				msg.what = 2;
				try {
					// If the sleep is interrupted, no message 2 is sent and the load-more
					// indicator keeps spinning.
					sleep(2000);
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			};
		}.start();

	}

	private Handler handlist = null;
	private CustomProgressDialog progressLoading = null;

	/**
	 * Renders each map from the list it is given by key. A null list counts as zero rows.
	 */
	private class ActivityAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> data;
		private String state_text;
		private String goldnum;
		private String Act_Id;

		public ActivityAdapter(Context context, List<Map<String, Object>> data) {
			mContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			// Inflates and caches child views only for new rows, and recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_activity, null);
				holder.venuetime = (TextView) convertView
						.findViewById(R.id.venue_time);
				holder.xianshi = (ImageView) convertView
						.findViewById(R.id.xianshi);
				holder.venue_name = (TextView) convertView
						.findViewById(R.id.venue_name);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.venuephoto = (ImageView) convertView
						.findViewById(R.id.venuephoto);
				holder.stime = (TextView) convertView.findViewById(R.id.stime);
				holder.etime = (TextView) convertView.findViewById(R.id.etime);
				holder.goldnum = (TextView) convertView
						.findViewById(R.id.goldnum);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.actityid = (LinearLayout) convertView
						.findViewById(R.id.actityid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 加载网路图片
			String Url = (String) data.get(position).get("Activity_Img");
			ImageLoader.getInstance().displayImage(Url, holder.venuephoto);

			holder.stime.setText((String) data.get(position).get(
					"Activity_RegStartTime"));
			holder.venue_name.setText((String) data.get(position).get(
					"Activity_Name"));
			holder.num.setText("已报名：" + data.get(position).get("Activity_PNum") + "人");

			// Compared as text. With Timed "2", TimeH "5" and Timei "30" the row reads 2天5小时30分,
			// while Timei "0" shows the ended text instead.
			if (data.get(position).get("Activity_Timei").toString().equals("0")) {
				holder.venuetime.setText("活动剩余时间：0分（已结束）");
			} else {
				// 活动剩余时间：
				holder.venuetime.setText("活动剩余时间："
						+ data.get(position).get("Activity_Timed")
						+ "天" + data.get(position).get("Activity_TimeH") 
						+ "小时" + data.get(position).get("Activity_Timei")
						+ "分");
			}

			// An Activity_Money of "50" becomes "50金币".
			goldnum = data.get(position).get("Activity_Money") + "金币";
			holder.goldnum.setText(goldnum);

			// States "0" to "4" map to labels. Any other value leaves whatever text the recycled
			// row had before. Only state "4" shows the ended marker.
			state_text = (String) data.get(position).get("Activity_State");
			// Hidden first, so a recycled row that last showed the ended marker does not keep it.
			holder.xianshi.setVisibility(View.GONE);
			if (state_text.equals("0")) {
				holder.state.setText("即将开始");
			} else if (state_text.equals("2")) {
				holder.state.setText("报名已结束");
			} else if (state_text.equals("1")) {
				holder.state.setText("报名中");
			} else if (state_text.equals("3")) {
				holder.state.setText("活动进行中");
			} else if (state_text.equals("4")) {
				holder.state.setText("活动结束");
				holder.xianshi.setVisibility(View.VISIBLE);
			}
			Act_Id = (String) data.get(position).get("Activity_Id");
			return convertView;
		}
	}

	private class ViewHolder {
		private ImageView venuephoto, xianshi;
		private TextView stime, venuetime, etime, goldnum, venue_name, num,
				state;
		private LinearLayout actityid;
	}

	public void go_login() {
		// Confirming opens MainActivity. Cancelling does nothing beyond closing the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否登录");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent_login = new Intent(ActivityCenter.this,
						MainActivity.class);
				startActivity(intent_login);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		// Only the publish button checks UserID. Lessons, show, venue booking and mine open
		// without a login check.
		switch (v.getId()) {
		case R.id.lesson:
			Intent intent_lesson = new Intent(this, LessonCenter.class);
			this.startActivity(intent_lesson);
			break;
		case R.id.fabu:
			if (UserID != null) {
				Intent intent_publish_dynamic = new Intent(this,
						publish_dynamic.class);
				startActivity(intent_publish_dynamic);
			} else {
				go_login();
			}
			break;
		case R.id.showmain:
			Intent intent_showmain = new Intent(this, ShowMain.class);
			startActivity(intent_showmain);
			break;
		case R.id.venuebook:
			Intent intentVenueBook = new Intent(ActivityCenter.this,
					VenueSearch1.class);
			startActivity(intentVenueBook);
			break;
		case R.id.ll_bottom_menu_mine:
			startActivity(new Intent(ActivityCenter.this, ActivityMine.class));
			break;
		}
	}
}
