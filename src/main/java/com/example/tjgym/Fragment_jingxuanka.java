/*
 * Lists the package cards of the user stored in the local database. onCreateView reads the user
 * id, shows a loading overlay, starts a thread that calls inData, and then installs handlist. The
 * Volley response listener parses each JSON element into a map in listItems and posts message 1.
 * The handler then dismisses the overlay and either binds a MyAdapter over listItems or, if
 * listItems was set to null, shows a toast. MyAdapter turns each map into a row, mapping the state
 * and type codes to labels and colours.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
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

public class Fragment_jingxuanka extends Fragment {

	private RequestQueue mRequestQueue;
	public Fragment_jingxuanka() {
	}
	
	/**
	 * Taken from the first row of the local user table and put unescaped into the query string, so
	 * a missing value is sent as the text "null".
	 */
	private String UserID;
	private MyAdapter myAdapter;
	private Handler handlist;
	/**
	 * Stays 1 in this code, so only the first page is requested.
	 */
	private int PageNo=1;
	private Map<String, Object> item;
	/**
	 * Shared by the response listener and the handler: rows are appended here, and it is set to
	 * null when the server returns an empty array.
	 */
	private List<Map<String, Object>> listItems=new ArrayList<Map<String, Object>>();
	private CustomProgressDialog progressLoading = null;    
	private ListView xlv_mypack;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.jingxunaka, container, false);
    	UserService service1=new UserDao(getActivity());
		String[] selectionArgs={"1"};//比如查索引是1的列的信息
		Map<String, String> params=service1.viewUser(selectionArgs);
		UserID=params.get("UserID");
		// Reset on every view creation, so a recreated view does not keep rows from an earlier
		// load.
		listItems=new ArrayList<Map<String, Object>>();
		
		
		mRequestQueue = Volley.newRequestQueue(getActivity());
		// The overlay stays up until message 1 reaches the handler, which both the success path
		// and the error path send.
		SVProgressHUD.showWithMaskType(getContext(), SVProgressHUD.SVProgressHUDMaskType.ClearCancel);
		SVProgressHUD.show(getContext());//注意加载动画
		
		xlv_mypack=(ListView) view.findViewById(R.id.xlv_mypack);
		  
		// The thread only enqueues the request. Volley delivers callbacks on the main thread,
		// which cannot happen before this method returns and handlist is assigned.
		new Thread(){
			public void run() {
				inData();//下载数据，应答后把数据传入
				};
			
		}.start();
		

		
		  
		 handlist=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The fragment may be detached before the response arrives, and the UI calls below
				// need an activity.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case 1:
					SVProgressHUD.dismiss(getContext());
					// Null means the server sent an empty array. A failed request keeps an empty
					// but non-null list, so it binds a zero-row adapter and shows no toast.
					if(listItems!=null){
						
						myAdapter=new MyAdapter(getActivity(), listItems);//列表对象
						xlv_mypack.setAdapter(myAdapter);//绑定对象
						myAdapter.notifyDataSetChanged();
						
					}
					else {
						Toast.makeText(getActivity(), "对不起，您还没有购买套餐卡", Toast.LENGTH_SHORT).show();
					}
                     
					break;
                // Only refreshes the current adapter, so it relies on case 1 having created
                // myAdapter.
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
  		String strUrl="http://api.example/index.php?g=home&m=combo&a=combo&UserId="+UserID+"&PageNo="+PageNo+""; 
  		StringRequest stringRequest = new StringRequest(strUrl,
  				new Response.Listener<String>() {
  			@Override
  			public void onResponse(String response) {
  				try {
  					JSONArray arr = new JSONArray(response);
  					System.out.print("hhhhhh"+arr);
  					// An empty array becomes null rather than an empty list; that is the only
  					// signal the handler uses for "no cards".
  					if (arr.length() > 0) {
  						for (int i = 0; i < arr.length(); i++) {
  							JSONObject jsonObject = (JSONObject) arr.get(i);
  							item = new HashMap<String, Object>();
  							
  							// getString throws if a key is missing. The loop then stops, rows
  							// already added stay in the list, and message 1 is still sent.
  							item.put("T_Id", jsonObject.getString("T_Id"));
  							item.put("T_Type", jsonObject.getString("T_Type"));
  							item.put("T_Name", jsonObject.getString("T_Name"));
  							item.put("T_Img", jsonObject.getString("T_Img"));
  							item.put("T_StartTime", jsonObject.getString("T_StartTime"));
  							item.put("T_EndTime", jsonObject.getString("T_EndTime"));
  							item.put("T_State", jsonObject.getString("T_State"));
  							item.put("T_UseState", jsonObject.getString("T_UseState"));

  							listItems.add(item);
  						}
  					}
  					else {
  						listItems=null;
  					  }
  				} catch (JSONException e) {
  					e.printStackTrace();
  				}
  				// Sent after the try block, so the overlay is dismissed even when parsing fails.
  				handlist.sendEmptyMessage(1);
  			}
  		}, new Response.ErrorListener() {
  			@Override
  			public void onErrorResponse(VolleyError error) {
  				handlist.sendEmptyMessage(1);
  			}
  		});
  		mRequestQueue.add(stringRequest);
  		}

  	
  	/**
  	 * Keeps the list reference it is given, so rows appended later appear after
  	 * notifyDataSetChanged.
  	 */
  	public class MyAdapter extends BaseAdapter
  	{

  		private LayoutInflater listContainer;  // 试图容器
  	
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

  			// A recycled row already has its ViewHolder in its tag, so the lookups run only when a
  			// row is first inflated.
  			if(convertView==null)
  			{
  				holder=new ViewHolder();
  				// 获取list_item布局文件的视图
  				convertView = listContainer.inflate(R.layout.item_package, null);
  				holder.bb_package= (LinearLayout) convertView.findViewById(R.id.bb_package);
  				holder.package_class = (TextView) convertView.findViewById(R.id.package_class);
  				holder.package_money = (TextView) convertView.findViewById(R.id.package_money);
  				holder.package_img = (ImageView) convertView.findViewById(R.id.package_img);
  				holder.package_start_time = (TextView) convertView.findViewById(R.id.package_start_time);
  				holder.package_end_time = (TextView) convertView.findViewById(R.id.package_end_time);
  				holder.package_time = (TextView) convertView.findViewById(R.id.package_time);

  			
  				convertView.setTag(holder);

  			}
  			else
  			{
  				holder= (ViewHolder)convertView.getTag();
  			}
    
  			// Codes "0", "1" and "2" pick a label and colours. Any other code leaves str null,
  			// which blanks the state text and keeps the colours of the recycled row.
  			String sta=(String) listItems.get(position).get("T_State");
  			String str = null;
  			if (sta.equals("0")) {
				str = "正常";
				holder.package_money.setTextColor(Color.parseColor("#31C37C"));
				holder.package_time.setTextColor(Color.parseColor("#eb6877"));
			}else if (sta.equals("1")) {
				str = "冻结";
				holder.package_money.setTextColor(Color.parseColor("#f49d46"));
				holder.package_time.setTextColor(Color.parseColor("#eb6877"));
			}else if (sta.equals("2")) {
				str = "到期";
				holder.package_money.setTextColor(Color.parseColor("#99a1a3"));
				holder.package_time.setTextColor(Color.parseColor("#99a1a3"));
			}



  			// An unknown type gives an empty prefix. For example, type "2" with name "Gold" shows
  			// "【VIP】Gold".
  			String T_Type=(String) listItems.get(position).get("T_Type");
  			String type_str = "";
  			if (T_Type.equals("0")) {
  				type_str = "【优选】";
			}else if (T_Type.equals("1")) {
				type_str = "【精选】";
			}else if (T_Type.equals("2")) {
				type_str = "【VIP】";
			}
  		
  			
  			String T_Name=type_str+listItems.get(position).get("T_Name");
  			holder.package_class.setText(T_Name);
 
  			holder.package_money.setText(str);
  	
  	String str_url=(String) listItems.get(position).get("T_Img");
  			
  			// Shows ic_empty until the image loads into this row's ImageView.
  			Picasso.with(getActivity()).load(str_url).placeholder(R.drawable.ic_empty).into(holder.package_img);
  			
  			System.out.println("--position="+position+"--str_url="+str_url+"--T_Name="+T_Name);
  			holder.package_start_time.setText("开始时间："+listItems.get(position).get("T_StartTime"));
  		holder.package_end_time.setText("到期时间："+listItems.get(position).get("T_EndTime"));
  			// T_UseState is shown as a day count, for example "30" gives "使用有效期：30天".
  			holder.package_time.setText("使用有效期："+listItems.get(position).get("T_UseState")+"天");

  			return convertView;
  		}
  	
  	}
  	/**
  	 * Holds the views of one row so getView does not look them up again.
  	 */
  	public final class ViewHolder {

  		public LinearLayout bb_package;
                           
  		public TextView package_class;
  		public TextView package_money;
		public ImageView package_img;
		public TextView package_start_time;
		public TextView package_end_time;
		public TextView package_time;		
  		
  	}

  	 
  	
    
}
