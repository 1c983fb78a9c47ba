/*
 * Lists the stored user's codes with status 1 in a pull-to-refresh list, fetching one server page
 * at a time. A Runnable queues a Volley request for the current PageNo and appends each returned
 * price and endTime to the shared listitem list. It then reports the outcome to a main-thread
 * handler with a what code. The handler reacts by code and by whether the page was the first;
 * refresh resets the page and the list, and load-more moves to the next page.
 */
package com.example.tjgym.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.R;
import com.example.tjgym.adapter.PreCodeAdapter;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsePreCode extends Fragment implements XListView.IXListViewListener {
	private XListView uselist;
	private View view;
	/**
	 * Shared by the adapter and the response parser; rows are appended in place, so
	 * notifyDataSetChanged is enough to show later pages.
	 */
	private List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	private ProgressDialog dialog = null;
	/**
	 * Page number sent to the server: 1 at start and after refresh, raised by one on each
	 * load-more.
	 */
	private int PageNo = 1;
	private String UserID;
	private PreCodeAdapter MyAdapter;
	private String UserPhone;
	private RequestQueue mRequestQueue;
	private Handler handler;
	private Map<String,Object> itemMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mylistview, container, false);
		mRequestQueue = Volley.newRequestQueue(getActivity());
		//查询表 获取 userid
		UserService service1 = new UserDao(getActivity());
		String[] selectionArgs = { "1" };
		Map<String, Object> map = service1.viewUser(selectionArgs);
		UserID = (String) map.get("UserID");
		UserPhone = (String) map.get("UserPhone");
		// Plain handler for the 2-second delay used by refresh and load-more; it is created before
		// initView so the pull callbacks always find it.
		mHandler = new Handler();

		initView();
		return view;
	}

	private void initView() {
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle("提示");
		dialog.setMessage("正在加载,请稍后...");
		dialog.setCancelable(false);
		// Stays up until the first handler message, a JSON error or a request error dismisses it.
		dialog.show();
		uselist=(XListView) view.findViewById(R.id.xlv_consumption_list);
		uselist.setPullLoadEnable(true);
		uselist.setXListViewListener(this);
		MyAdapter = new PreCodeAdapter(getActivity(), listitem, 1);
		uselist.setAdapter(MyAdapter);
		// The Volley response reaches the main thread only after this method returns, so the
		// handler assigned below is set before the response uses it.
		new Thread(new MyHave()).start();
		handler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dialog.dismiss();
				// Codes: 1 is a first page with data, 2 a first page without data, 3 a later page
				// with data, and 4 a later page without data.
				switch(msg.what){
				case 1:
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> listitem1 = (List<Map<String, Object>>) msg.obj;
					System.out.println("---listitem1="+listitem1);
					// msg.obj is listitem itself, so the new adapter wraps the same list that
					// later pages append to.
					MyAdapter = new PreCodeAdapter(getActivity(), listitem1,1);
					uselist.setAdapter(MyAdapter);
					break;
				case 2:
					Toast.makeText(getActivity(),"暂无记录",3).show();
					break;
				case 3:
					MyAdapter.notifyDataSetChanged();
					onLoad();
					break;
				case 4:
					Toast.makeText(getActivity(), "暂无数据", 3).show();
					onLoad();
					break;
				}
			};
		};
	}
	private Handler mHandler;

	private void onLoad() {
		uselist.stopRefresh();
		uselist.stopLoadMore();
		uselist.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {

		// After 2 seconds the list restarts from page 1; clearing and notifying first removes the
		// old rows before the reload appends new ones.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				PageNo = 1;
				listitem.clear();
				MyAdapter.notifyDataSetChanged();
				new Thread(new MyHave()).start();
				// Stops the pull header as soon as the request is queued, not when the data
				// arrives.
				onLoad();

			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Example: after the first page, one pull raises PageNo to 2, and that response
				// then yields code 3 or 4.
				PageNo++;
				new Thread(new MyHave()).start();
				onLoad();
			}
		}, 2000);
	}

	public class MyHave implements Runnable {

		@Override
		public void run() {
			
			String url = "http://app-server.example/index.php?g=home&m=index&a=getCourtesyInfo&userPhone="+UserPhone+"&status=1&PageNo="+PageNo;
			System.out.println("----url="+url);
			StringRequest strRequest = new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Message msg=Message.obtain();
					try {
						// A Result other than "1000" takes the else branch; malformed JSON only
						// dismisses the dialog and sends no message.
						JSONObject jb = new JSONObject(response);
						String result = jb.getString("Result");//结果代码，1000：成功，其它：失败
						System.out.println("---result="+result);
							if(result.equals("1000")){
								JSONArray arr = jb.getJSONArray("Data");
								for ( int i=0; i<arr.length(); i++) {
									JSONObject jsonObject=(JSONObject) arr.get(i);
									itemMap = new HashMap<String, Object>();
									itemMap.put("price",jsonObject.getString("price"));
									itemMap.put("endTime",jsonObject.getLong("endTime"));
									listitem.add(itemMap);
								}
								msg.obj=listitem;
								msg.what=1;
								// Any page above 1 switches the code, so the handler notifies the
								// existing adapter instead of replacing it.
								if(PageNo>1){
									msg.what=3;
								}
							}else
							{
								msg.what=2;
								if (PageNo > 1) {
									msg.what = 4;
								}
								
							}
							handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network error the dialog closes and a toast is shown; no message
					// reaches the handler, so the list stays as it was.
					dialog.dismiss();
					Toast.makeText(view.getContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}
			});
			mRequestQueue.add(strRequest);
		}
		
	}
	
}
