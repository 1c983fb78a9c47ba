/*
 * Lists the year cards of the user stored in the local database. onCreateView reads the user id,
 * shows a loading overlay, starts a thread that calls inData, and installs handlist. The Volley
 * response listener fills arrayList from the JSON array and posts message 1. The handler then
 * dismisses the overlay and binds a MyAdapter, or shows a toast when arrayList was set to null for
 * an empty reply. Each row shows the card's name, image, state label, validity in years and card
 * number.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_yearcard extends Fragment {
	
	private RequestQueue mRequestQueue;
	private ProgressDialog dialog=null;
	
	/**
	 * Read from the first row of the local user table and appended to the URL as it is.
	 */
	private String UserID;
	/**
	 * Set to null when the server returns an empty array; the handler tests exactly that to choose
	 * the toast.
	 */
	private List<Map<String, Object>> arrayList=new ArrayList<Map<String, Object>>();	
	private CustomProgressDialog progressLoading = null; 
	public static Fragment_yearcard instance=null;
	private Map<String,Object> item;
	private ListView lv;
	private MyAdapter myAdapter;
	private Handler handlist;
	/**
	 * Never changes here, so only page 1 is fetched.
	 */
	private int PageNo=1;
	
	public Fragment_yearcard() {
	}
 

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.yearcard, container, false);
    	UserService service1=new UserDao(getActivity());
		String[] selectionArgs={"1"};//比如查索引是1的列的信息
		Map<String, String> params=service1.viewUser(selectionArgs);
		UserID=params.get("UserID");
		// A fresh list per view creation, so rows from a previous load are not shown twice.
		arrayList=new ArrayList<Map<String, Object>>();
        
		
		mRequestQueue = Volley.newRequestQueue(getActivity());
		SVProgressHUD.showWithMaskType(getContext(), SVProgressHUD.SVProgressHUDMaskType.ClearCancel);
		SVProgressHUD.show(getContext());//注意加载动画
		
		lv=(ListView) view.findViewById(R.id.lv);
		  
		// The thread only enqueues the request. Volley posts the callbacks to the main thread, so
		// they run after handlist below is assigned.
		new Thread(){
			public void run() {
				inData();//下载数据，应答后把数据传入
				};
			
		}.start();
		  
		 handlist=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Skips UI work if the fragment lost its activity while the request was in flight.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case 1:
					SVProgressHUD.dismiss(getActivity());
					// A request error or a parse failure leaves a non-null list, which binds an
					// adapter with zero or partial rows and shows no toast.
					if(arrayList!=null){
						//下载完毕后把数据传入MyAdapter
						
						myAdapter=new MyAdapter(getActivity(), arrayList);//列表对象
						lv.setAdapter(myAdapter);//绑定对象
						myAdapter.notifyDataSetChanged();
						
					}
					else {
						Toast.makeText(getActivity(), "对不起，您还没有购买年卡", Toast.LENGTH_SHORT).show();
					}
                     
					break;
				// Needs myAdapter from an earlier message 1.
				case 2:
					myAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			
			};
			
		};
		
        return view;
        
    }
    
  //下来数据，老一套
  	private void inData()
  	{
  		String strUrl="http://api.example/index.php?g=home&m=combo&a=year&PageNo="+PageNo+"&UserId="+UserID+"";
  		StringRequest stringRequest = new StringRequest(strUrl,
  				new Response.Listener<String>() {
  			@Override
  			public void onResponse(String response) {
  				try {
  					JSONArray arr = new JSONArray(response);
  					System.out.print("hhhhhh"+arr);
  					// Only an empty array produces null; a reply that is not a JSON array throws
  					// and keeps the list.
  					if (arr.length() > 0) {
  						for (int i = 0; i < arr.length(); i++) {
  							JSONObject jsonObject = (JSONObject) arr.get(i);
  							item = new HashMap<String, Object>();
  							
  							item.put("T_Img", jsonObject.getString("T_Img"));
  							item.put("T_Name", jsonObject.getString("T_Name"));
  							item.put("T_long", jsonObject.getString("T_long"));
  							item.put("T_State", jsonObject.getString("T_State"));
  							item.put("T_yearcard", jsonObject.getString("T_yearcard"));

  							arrayList.add(item);
  						}
  					}
  					else {
  						arrayList=null;
  					  }
  				} catch (JSONException e) {
  					e.printStackTrace();
  				}
  				// Sent after the try block, so the overlay always goes away once a reply arrives.
  				handlist.sendEmptyMessage(1);
  			}
  		}, new Response.ErrorListener() {
  			@Override
  			public void onErrorResponse(VolleyError error) {
  				// The error path sends the same message, so the overlay is dismissed without a
  				// toast.
  				handlist.sendEmptyMessage(1);
  			}
  		});
  		mRequestQueue.add(stringRequest);
  		}
    
  	public class MyAdapter extends BaseAdapter
  	{

  		private LayoutInflater listContainer;  // 试图容器
  	
  		/**
  		 * The same list object as the fragment's arrayList, so later appends are visible after
  		 * notifyDataSetChanged.
  		 */
  		private List<Map<String, Object>> listItems;    // 数据集合
  		public MyAdapter(Context context, List<Map<String, Object>> list)
  		{
  			listContainer = LayoutInflater.from(context); // 创建视图容器对象
  			this.listItems=list;
  		}
  		@Override
  		public int getCount() {
  			return listItems.size();
  		}
  		@Override
  		public Object getItem(int position) {
  			return null;
  		}
  		@Override
  		public long getItemId(int position) {
  			return 0;
  		}

  		@SuppressLint("InflateParams")
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {

  			ViewHolder holder=null;

  			if(convertView==null)
  			{
  				holder=new ViewHolder();
  				// 获取list_item布局文件的视图
  				convertView = listContainer.inflate(R.layout.item_cardyearhead, null);
  				holder.T_Name = (TextView) convertView.findViewById(R.id.T_Name);
  				holder.T_long = (TextView) convertView.findViewById(R.id.T_long);
  				holder.T_Img = (ImageView) convertView.findViewById(R.id.T_Img);
  				holder.T_State = (TextView) convertView.findViewById(R.id.T_State);
   			
  				// The card number goes into the view whose id is T_add_time.
  				holder.T_yearcard = (TextView) convertView.findViewById(R.id.T_add_time);

  			
  				convertView.setTag(holder);

  			}
  			else
  			{
  				holder= (ViewHolder)convertView.getTag();
  			}
      
  		
  			// Codes "0", "1" and "2" give a label and colour. Other codes blank the label and keep
  			// the recycled row's colour.
  			String sta=(String) listItems.get(position).get("T_State");
  			String str = null;
  			if (sta.equals("0")) {
				str = "正常";
				holder.T_State.setTextColor(Color.parseColor("#31C37C"));
			}else if (sta.equals("1")) {
				str = "冻结";
				holder.T_State.setTextColor(Color.parseColor("#f49d46"));
			}else if (sta.equals("2")) {
				str = "到期";
				holder.T_State.setTextColor(Color.parseColor("#99a1a3"));
			}

  			String T_Name=(String) listItems.get(position).get("T_Name");
  			holder.T_Name.setText(T_Name);
 
  			holder.T_State.setText(str);
  			
  			String str_url=(String) listItems.get(position).get("T_Img");
  			
  			// ic_empty is shown until Picasso finishes loading the image into this row.
  			Picasso.with(getActivity()).load(str_url).placeholder(R.drawable.ic_empty).into(holder.T_Img);
  			
  			
  			// For example, T_long "2" shows "使用有效期：2年".
  			holder.T_long.setText("使用有效期："+listItems.get(position).get("T_long")+"年");
  			holder.T_yearcard.setText("年卡编号："+listItems.get(position).get("T_yearcard"));

  			return convertView;
  		}
  	
  	}
  	/**
  	 * Caches a row's views in its tag so getView looks them up only once per inflated row.
  	 */
  	public final class ViewHolder {

  		public TextView T_Name;
  		public TextView T_State;
		public ImageView T_Img;
		public TextView T_long;
		public TextView T_yearcard;		
  		
  	}

  	
  	
    
}
