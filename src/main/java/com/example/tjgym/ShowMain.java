/*
 * Runs the app's main screen: it loads the locally stored user, signs that user in to the IM SDK
 * and JPush, checks the server for a coupon and shows promotional dialogs, then wires the bottom
 * menu, the side drawer and the search, scan and publish buttons. Network work goes through a
 * Volley RequestQueue; the response callbacks store results in fields and post a Message to a
 * matching Handler (handler, handler_coupon, handler_msg), which updates the UI. Every click also
 * starts an update check that can download a new APK and hand it to the system installer.
 * Double-pressing Back within two seconds ends the process.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tigym.ui.CustomProgressDialog;
import com.example.tigym.ui.MyApplication;
import com.example.tjgym.db.MsgDao;
import com.example.tjgym.db.MsgService;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.fragment.Findfragment;
import com.example.tjgym.fragment.Findfragment1;
import com.example.tjgym.fragment.FindfragmentTiaoZao;
import com.example.tjgym.widget.AlertDialog;
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.CustomDialog;
import com.example.tjgym.widget.CustomDialogGet;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import imsdk.data.IMMyself;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

@SuppressLint("HandlerLeak")
public class ShowMain extends Activity implements OnClickListener {
    private DrawerLayout mDrawerLayout;
	/**
	 * UserUrl, Username and UserCoach are written by the profile response in getUserInfo and read
	 * by handler. UserCoach starts as "" so the equals check in handler never sees null.
	 */
	private String UserUrl;
	private String Username;
	private String UserCoach="";
    private ImageView iv_showman, iv_show_coach_photo, btn_show_p;
    private TextView tv_min_log_set,user_name, queding_dilog, quxiao_dilog, btn_show_w, 
            title_dilog, tv_top_right_plus;
    private RelativeLayout ll_bottom_menu_mine,venuebook,activi;
    private LinearLayout fabu,lesson,main_ye;
    private CircularImage cover_user_photo;
    private CustomProgressDialog progressLoading;
    private Dialog saomiao_dilog;
    private LinearLayout head_icon;
	private RequestQueue myRequestQueue;
	private View view_dialog;
	private Findfragment findfragment;
	private FindfragmentTiaoZao findfragmentTiaoZao;
	private Findfragment1 findfragment1;
	private IWXAPI msgApi;
	private Fragment newFragment;
	private Intent intentSaoma;
	private Intent TiaoZaoIntent;
	private Handler handler,handler_coupon,handler_msg;

	StringBuilder Stringbuilder;
    /**
     * Set to 1 by the message sync in handler_msg when the server has messages newer than the
     * local database. This class only writes it.
     */
    public static int if_read=0;
    private TextView tv_close,tv_scan_activity,tv_scan_venue;
    private TextView but_search,but_sao;
    /**
     * Result code of the coupon request. It is written in the Volley callback and read in
     * handler_coupon, which only acts on 1000, 1001 and 1002.
     */
    private int resultCoupon;
    private String UserID;
    private String IMSDKUserId;
    private String IMSDKPassWord;
    private String user_phone;
    private MyApplication myApplication;
    private  MyApplication myApplicationTiaoZao;
    private String TypeTiaoZao;
    /**
     * SERVER_ADDRESS is the POST target for the version check. UPDATESOFTADDRESS is the APK that
     * downFile fetches.
     */
    public static final String SERVER_IP = "http://fitness.example/static/";
    public static final String SERVER_ADDRESS = SERVER_IP + "index.php";
    String m_appNameStr;                                //软件存储的文件名
    long m_newVerCode;                                  //最新版本Code
    String m_newVerName;                                //最新版本Name
    public static final String UPDATESOFTADDRESS = SERVER_IP+"apk/tjGym.apk";         //新软件
    String versionJson ;                            //服务器返回的Json数据
    /**
     * Created on the main thread in onCreate, so down() can use it to get from the download thread
     * back to the UI thread.
     */
    Handler m_mainHandler;
    ProgressDialog m_progressDlg;
    private int what_int;
    /**
     * listItems_msg holds the parsed message list from getUserMsg, one map per message with five
     * string fields. list_msg is the map being filled. The list becomes null when the server
     * returns an empty array.
     */
    private HashMap<String, Object> list_msg;
    private List<Map<String, Object>> listItems_msg = new ArrayList<Map<String, Object>>();
    private final CharSequence[] items = {"场馆", "活动"};
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // requestWindowFeature must come before setContentView, or the framework rejects it.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_find_main);
		myRequestQueue = Volley.newRequestQueue(this);
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		myApplication = (MyApplication) getApplication();
        m_mainHandler = new Handler();
        m_progressDlg = new ProgressDialog(this);
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDlg.setIcon(R.drawable.log_72);
        m_progressDlg.setIndeterminate(false);
        m_progressDlg.setCancelable(false);
        m_progressDlg.setCanceledOnTouchOutside(false);
        m_progressDlg.setProgressNumberFormat("%1d KB/%2d KB");
        // The same file name is used by downFile to write the APK and by update() to open it, so
        // both must agree.
        m_appNameStr = "51gym.apk";
		//--------用户数据
		UserService service1 = new UserDao(ShowMain.this);
		// Reads the local user row with key "1". A null UserID below means nobody is logged in, so
		// the coupon check and IM/push sign-in are skipped.
		String[] selectionArgs = new String[] { "1" };
		Map<String, Object> map = service1.viewUser(selectionArgs);
		user_phone = (String) map.get("UserPhone");
		UserID = (String) map.get("UserID");
		if(UserID!=null){
			netWorkCoupon();
			IMSDKUserId = (String) map.get("IMSDKUserId");
			IMSDKPassWord = (String) map.get("IMSDKPassWord");
			// The IM password is stored Base64-encoded and is decoded to plain text before it goes
			// to IMMyself.
			IMSDKPassWord =  new String(Base64.decode(IMSDKPassWord.getBytes(), Base64.DEFAULT));
			IMMyself.setCustomUserID(IMSDKUserId);
			IMMyself.setPassword(IMSDKPassWord);	
        	// Push registration happens only after the IM login succeeds. If the login fails, no
        	// alias or tags are set, because both failure branches do nothing.
        	IMMyself.login(5, new IMMyself.OnActionListener() {
				
				@Override
				public void onSuccess() {
		            //	登录成功
					Log.e("UserID", UserID);
		           	Log.e("User_pHONE", user_phone);
		           	final Set<String> tags = new HashSet<>();
		           	tags.add(user_phone);
		           	tags.add(UserID);
		           	Log.e("用户ID", UserID);
		           	Log.e("用户手机", user_phone);
					// Registers two things with JPush: an alias built as "JG" plus the user id,
					// and a second call carrying alias "jg" and a tag set with the phone and the
					// user id.
					JPushInterface.setAlias(getApplicationContext(), "JG" +UserID, new TagAliasCallback() {
						
						@Override
						public void gotResult(int i, String s, Set<String> set) {
							Log.e("alias", "set alias result is" + i);
						}
					});
					JPushInterface.setAliasAndTags(getApplicationContext(), "jg", tags, new TagAliasCallback() {
						@Override
						public void gotResult(int i, String s, Set<String> set) {
							if (i == 0) {
								Log.e("tags", tags.toString());
							}
						}
					});
					
				}
				

				@Override
				public void onFailure(String error) {
					//登录失败
					if (error.equals("Timeout")) {
						//登录超时
					} else if (error.equals("Wrong Password")) {
						//密码错误
					}
				}
				
			});
		}
		what_int=1;
		iv_showman = (ImageView) findViewById(R.id.iv_showman);
		iv_showman.setBackgroundResource(R.drawable.xiuchang11);
        // The package promotion dialog opens on every creation of this activity, before the views
        // are wired.
        showDialog();
        main_ye=(LinearLayout) findViewById(R.id.main_ye);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // initEvents needs mDrawerLayout, which is assigned on the line above, so these calls must
        // stay in this order.
        initEvents();
		initView();
		
	}
	
	/**
	 * Binds the menu views to this activity's onClick, installs the default fragment, and starts
	 * the profile load. The result comes back through handler, which is created after the thread
	 * starts. That works because Volley delivers responses on the main thread, and the callback
	 * cannot run until this method returns.
	 */
	private void initView() {
		ll_bottom_menu_mine = (RelativeLayout) findViewById(R.id.ll_bottom_menu_mine);
		venuebook = (RelativeLayout) findViewById(R.id.venuebook);
		fabu = (LinearLayout) findViewById(R.id.fabu);
		lesson = (LinearLayout) findViewById(R.id.lesson);
		activi = (RelativeLayout) findViewById(R.id.activi);
		tv_top_right_plus = (TextView) findViewById(R.id.tv_top_right_plus);
		but_search = (TextView) findViewById(R.id.but_search);
		but_sao = (TextView) findViewById(R.id.but_sao);	
		tv_min_log_set = (TextView) findViewById(R.id.tv_min_log_set);
	
		venuebook.setOnClickListener(this);
		tv_min_log_set.setOnClickListener(this);
		fabu.setOnClickListener(this);
		lesson.setOnClickListener(this);
		activi.setOnClickListener(this);
		ll_bottom_menu_mine.setOnClickListener(this);
		tv_top_right_plus.setOnClickListener(this);	
		// The top-right plus is wired up but hidden. Publishing stays reachable through the fabu
		// button, which has the same login check.
		tv_top_right_plus.setVisibility(View.GONE);
		but_search.setOnClickListener(this);
		but_sao.setOnClickListener(this);
		//左上角头像
		iv_show_coach_photo = (ImageView) findViewById(R.id.iv_show_coach_photo);
		head_icon = (LinearLayout) findViewById(R.id.qwe);
		head_icon.setOnClickListener(this);
		cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
        user_name = (TextView) findViewById(R.id.user_name);
		// setDefaultFragment shows Findfragment1 in R.id.mainfragment. The other two fragments are
		// only created there.
		setDefaultFragment();
		
		//加载头像
		new Thread() {
			public void run() {
				super.run();
				
				getUserInfo();
			};

		}.start();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Adds the current time as a query string, so each bind uses a different URL and
				// an image cached for the plain URL is not reused. For example, "...head.jpg"
				// becomes "...head.jpg?1700000000000".
				String times = "?"+String.valueOf(System.currentTimeMillis());
				x.image().bind(cover_user_photo, UserUrl+times);
				user_name.setText(Username);
		        // Only the exact value "1" shows the coach badge. Any other value, including ""
		        // from optString when the key is missing, hides it.
		        if (UserCoach.equals("1")){
		        	iv_show_coach_photo.setVisibility(View.VISIBLE);
		        }else{
		        	iv_show_coach_photo.setVisibility(View.GONE);
		        }
			};
		};
		
	
	}
	private CustomDialog packageDialog;
	/**
	 * Buying needs a logged-in user. With a null UserID the login prompt is shown instead of
	 * BuyPackage. The close button only dismisses the dialog.
	 */
	private void showDialog(){
        packageDialog = new CustomDialog(this, R.style.CustomDialog,
                new CustomDialog.LeaveMyDialogListener(){
            @Override 
            public void onClick(View view) {              
                switch (view.getId()) {
                case R.id.ib_buy_pac_btn:
                	if(UserID == null){
        				go_login();
        			}else{
        				startActivity(new Intent(ShowMain.this, BuyPackage.class));	
        			}			
                    break;
                case R.id.ib_buy_pac_close:
                	closePackageDialog();
                	break;
                default:
                    break;
                }
            }
        });
        packageDialog.show(); 
	}
	private void closePackageDialog(){	
   	    packageDialog .dismiss();		
	} 
	
	private CustomDialogGet couponDialog;
	/**
	 * Shown only when the coupon check returns 1000. Both buttons dismiss it first, and the get
	 * button then opens BuyPackage.
	 */
	private void showDialogGet(){
        couponDialog = new CustomDialogGet(this, R.style.CustomDialogGet,
                new CustomDialogGet.LeaveMyDialogListener(){
            @Override 
            public void onClick(View view) {              
                switch (view.getId()) {
                case R.id.ib_get_btn:
                	closeCouponDialog();
                	startActivity(new Intent(ShowMain.this, BuyPackage.class));
                    break;
                case R.id.ib_get_close:
                	closeCouponDialog();
                	break;
                default:
                    break;
                }
            }
        });
        couponDialog.show(); 
	}
	private void closeCouponDialog(){	
   	    couponDialog .dismiss();		
	} 
	@Override
	protected void onResume() {
		super.onResume();
	}	

    /**
     * Clears isExit two seconds after the first Back press (the delay is posted in exit), which
     * closes the window for a second press.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    /**
     * Static, so the flag outlives this instance. It is true only between the first Back press and
     * the delayed reset.
     */
    private static boolean isExit = false;


    /**
     * Only called from onCreate when UserID is set. The thread just queues the Volley request.
     * handler_coupon is assigned right after, which is before the main-thread response can run.
     */
    private void netWorkCoupon(){
		new Thread(){
			public void run() {
				super.run();		
				getCoupon();	
			};

		}.start();
		handler_coupon = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what == 1 marks a coupon reply. A result of 0, or any code other than 1000 to
				// 1002, shows nothing.
				if (msg.what==1) {
					if (resultCoupon==0) {

					} else {
						switch(resultCoupon) {
						case 1000:
							showDialogGet();
							break;
						case 1001:
							//获取失败
							Toast.makeText(ShowMain.this, "用户不存在", Toast.LENGTH_SHORT).show();
							break;
						case 1002:
							//获取失败
							Toast.makeText(ShowMain.this, "您已经领取过此优惠券", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}
			};
		};
	}
	private void setDefaultFragment()
	{
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();		
		findfragment = new Findfragment();
		findfragment1 = new Findfragment1();
		findfragmentTiaoZao = new FindfragmentTiaoZao();
		Log.e("tiaozaoType", myApplicationTiaoZao.TiaoZaoType+"----->");
    	// Replaces whatever is in the container and commits at once. newFragment is not updated
    	// here.
    	transaction.replace(R.id.mainfragment, findfragment1);
    	transaction.commit();
	}
	
	
	//获取消息并存入本地数据库
	private void head_icon_click(){
		// Message sync: getUserMsg fills listItems_msg, and handler_msg then copies new messages
		// into the local MsgDao database.
		new Thread() {
			public void run() {
				super.run();
				getUserMsg();
			};

		}.start();
		
		handler_msg = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					MsgService service2 = new MsgDao(ShowMain.this);
					int New_Msg_Id = 0;
					// The stored row comes back as a string map. An empty map means the local
					// table has no messages yet.
					Map<String, String> result_msg = service2.viewMsg(null, null);
					if(result_msg.isEmpty()){						
					    // JSONArray wraps each Map in listItems_msg as a JSONObject, which is why
					    // the casts below work and the values are read back as strings.
					    JSONArray arr_type = new JSONArray(listItems_msg);
					    if (arr_type.length()>0) {
					        JSONObject jsonObject_type;
					        ContentValues values;
						    // Walks from the last element to the first, so the server's last entry
						    // is inserted first. Msg_Id and Msg_ItemId are parsed to int, and a
						    // non-numeric value throws NumberFormatException, which this catch
						    // does not handle.
						    for (int i = arr_type.length()-1; i >= 0; i--) {
						        jsonObject_type = (JSONObject) arr_type.get(i);
						    	values =  new ContentValues();
							    values.put("Msg_Id", Integer.parseInt(jsonObject_type.getString("Msg_Id")));
						        values.put("Msg_Type", jsonObject_type.getString("Msg_Type"));
							    values.put("Msg_Content", jsonObject_type.getString("Msg_Content"));
							    values.put("Msg_ItemId", Integer.parseInt(jsonObject_type.getString("Msg_ItemId")));
							    values.put("Msg_Time", jsonObject_type.getString("Msg_Time"));
							    service2.addMsg(values);	
						    }
					    }
					    if_read = 1;
					}else{
						JSONArray arr_type = new JSONArray(listItems_msg);
						JSONObject jsonObject_type;
						// Old_Msg_Id is the id of the stored row. Only server messages with a
						// larger id are inserted. Example: stored 40 and server ids [43, 42, 41,
						// 40] insert 41, 42 and 43, in that order.
						int Old_Msg_Id = Integer.parseInt(result_msg.get("Msg_Id"));
						ContentValues values;
					    if (arr_type.length()>0) {
						    for (int i = arr_type.length()-1; i >= 0; i--) {
						        jsonObject_type = (JSONObject) arr_type.get(i);
						    	New_Msg_Id = Integer.parseInt(jsonObject_type.getString("Msg_Id"));
						    	if(New_Msg_Id>Old_Msg_Id){
						            values =  new ContentValues();
								    values.put("Msg_Id", Integer.parseInt(jsonObject_type.getString("Msg_Id")));
							        values.put("Msg_Type", jsonObject_type.getString("Msg_Type"));
								    values.put("Msg_Content", jsonObject_type.getString("Msg_Content"));
								    values.put("Msg_ItemId", Integer.parseInt(jsonObject_type.getString("Msg_ItemId")));
								    values.put("Msg_Time", jsonObject_type.getString("Msg_Time"));
								    service2.addMsg(values);						    		
						    	}
						    }
					    }				 
					    // The unread flag depends only on the first element. In the example above,
					    // 43 > 40 sets if_read to 1.
					    jsonObject_type = (JSONObject) arr_type.get(0);
					    New_Msg_Id = Integer.parseInt(jsonObject_type.getString("Msg_Id"));
					    if (New_Msg_Id>Old_Msg_Id) {
						    if_read = 1;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		
	}
	/**
	 * Non-cancelable prompt. Confirming opens MainActivity and finishes this screen; cancelling
	 * only closes the prompt.
	 */
	public void go_login() {
		new AlertDialog(this).builder().setTitle("是否登录")
				.setCancelable(false)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {	
						Intent intent_login = new Intent(ShowMain.this,MainActivity.class);
						startActivity(intent_login);
						finish();
					}	
				})
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}
	/** 添加或者显示碎片* */
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		// newFragment tracks the visible fragment. The given transaction is committed here, so
		// each call needs a fresh transaction. Asking for the visible fragment again does nothing.
		if (newFragment == fragment)
			return;

		// The first switch to a fragment adds it to R.id.mainfragment. Later switches only show
		// it, so its state is kept while it is hidden.
		if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
			transaction.hide(newFragment)
					.add(R.id.mainfragment, fragment).commit();
		} else {
			transaction.hide(newFragment).show(fragment).commit();
		}
		newFragment = fragment;
	}

	/**
	 * Scales and shifts the content and the menu while a drawer slides, and locks the left drawer
	 * once it closes.
	 */
	private void initEvents() {
		mDrawerLayout.setDrawerListener(new DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			/**
			 * 回调方法：当抽屉被滑动的状态改变时调用此方法
			 * 
			 * @param drawerView
			 *            表示当前拖动的 View
			 * @param slideOffset
			 *            在[0,1]之间，0表示完全关闭，1表示完全打开
			 */
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Child 0 of the DrawerLayout is the main content, and drawerView is the drawer
				// being dragged.
				View mContent = mDrawerLayout.getChildAt(0);
				View mMenu = drawerView;
				// slideOffset runs from 0 (closed) to 1 (open), so scale runs the other way.
				// Content shrinks from 1.0 to 0.8: at offset 0.5, rightScale is 0.8 + 0.5 × 0.2 =
				// 0.9.
				float scale = 1 - slideOffset;
				float rightScale = 0.8f + scale * 0.2f;
				// The drawer view needs a tag. This branch runs for the one tagged "LEFT", and
				// every other drawer takes the right-side branch.
				if (drawerView.getTag().equals("LEFT")) {
					// The left menu grows from 0.7 to 1.0 as it opens. At offset 0.5 that gives 1
					// − 0.3 × 0.5 = 0.85.
					float leftScale = 1 - 0.3f * scale;

					ViewHelper.setScaleX(mMenu, leftScale);
					ViewHelper.setScaleY(mMenu, leftScale);
					// Alpha goes from 0.6 when closed to 1.0 when fully open.
					ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
					// Pushes the content right by the open fraction of the menu width. With the
					// pivot at the left edge and vertical middle, the content shrinks toward the
					// menu.
					ViewHelper.setTranslationX(mContent, mMenu
							.getMeasuredWidth() * (1 - scale));
					ViewHelper.setPivotX(mContent, 0);
					ViewHelper.setPivotY(mContent,
							mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
				} else {
					// Mirror of the left case: the content moves left by the menu width times the
					// offset and shrinks about its right edge.
					ViewHelper.setTranslationX(mContent, -mMenu
							.getMeasuredWidth() * slideOffset);
					ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
					ViewHelper.setPivotY(mContent,
							mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
				}

			}

			/**
			 * 回调方法：当抽屉完全打开的时候调用此方法
			 * 
			 * @param drawerView
			 *            表示当前拖动的 View
			 */
			@Override
			public void onDrawerOpened(View drawerView) {
			}

			/**
			 * 回调方法：当抽屉完全关闭的时候调用此方法
			 * 
			 * @param drawerView
			 *            表示当前拖动的 View
			 */
			@Override
			public void onDrawerClosed(View drawerView) {
				// After closing, swipes can no longer open the left drawer. The head icon opens it
				// again through openDrawer, which is not blocked by the lock.
				mDrawerLayout.setDrawerLockMode(
						DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
						Gravity.LEFT);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to exit() and the superclass handler is never reached for it. Other keys
		// keep their default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void exit() {
		// On the first press the flag is set, a toast appears and mHandler is scheduled to clear
		// the flag after 2000 ms. A second press inside that window takes the else branch.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);

		} else {
			// Finishes the activity, then ends the whole process with System.exit(0).
			finish();
			System.exit(0);
		}
	}
	
	
	/**
	 * Profile request keyed by the phone number. The first element of the returned JSON array
	 * supplies the avatar URL, nickname and coach flag.
	 */
	private void getUserInfo() {
		String url = "http://fitness.example/index.php?g=home&m=user&a=user&UserNum=" + user_phone+ "&Type=0";
		
	     StringRequest request = new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
          		    JSONArray the_array = new JSONArray(response);
	        		JSONObject jobj = (JSONObject) the_array.get(0);
	        		// optString returns "" for missing keys, so the handler always gets non-null
	        		// strings.
	        		UserUrl = jobj.optString("UserHeadImg");
	        		Username = jobj.optString("UserNickName");
	        		UserCoach = jobj.optString("UserCoach");   	
	        		Message msg = new Message();
	        		// The empty Message only wakes handler. The data itself travels through the
	        		// fields set above.
	        		handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		myRequestQueue.add(request);
	}
	
	/**
	 * Asks the server about the coupon for this user. The integer "result" field is kept in
	 * resultCoupon and reported with what = 1.
	 */
	private void getCoupon() {
		String url = "http://fitness.example/index.php?g=home&m=index&a=usercourtesy&user_id=" + UserID;
	     StringRequest request = new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject data = new JSONObject(response);
					resultCoupon=data.getInt("result");
					Message msg = new Message();
					msg.what = 1;
					handler_coupon.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		myRequestQueue.add(request);
	}
	
	/**
	 * Fetches the first page of up to 30 messages for this user and rebuilds listItems_msg.
	 */
	private void getUserMsg() {
		String url = "http://fitness.example/index.php?g=home&m=message&a=index&PageSize=30&PageNo=1&UserId=" + UserID;
        StringRequest request = new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Handles the null left by an earlier empty reply by allocating a new list.
					// Otherwise the old list is reused after clearing.
					if (listItems_msg != null) {
				        listItems_msg.clear();
				    } else {
				        listItems_msg = new ArrayList<Map<String, Object>>();
				    }
					JSONArray arr_type = new JSONArray(response);
	        	    JSONObject jsonObject_type;
				    if (arr_type.length()>0) {
				    	// Each message keeps five fields as strings. Numeric parsing happens later
				    	// in handler_msg.
				    	for (int i = 0; i < arr_type.length(); i++) {
				    	    jsonObject_type = (JSONObject) arr_type.get(i);
				    	    list_msg = new HashMap<String, Object>();
						    list_msg.put("Msg_Id", jsonObject_type.getString("Msg_Id"));
						    list_msg.put("Msg_Type", jsonObject_type.getString("Msg_Type"));
							list_msg.put("Msg_Content", jsonObject_type.getString("Msg_Content"));
							list_msg.put("Msg_ItemId", jsonObject_type.getString("Msg_ItemId"));
							list_msg.put("Msg_Time", jsonObject_type.getString("Msg_Time"));
						    listItems_msg.add(list_msg);	
						}				  
				    }else{
				    	// An empty reply leaves the list null, not empty. A later response
				    	// recreates it through the check above.
				    	listItems_msg = null;
				    }	   
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent even when parsing failed, so handler_msg runs once per response with
				// whatever listItems_msg holds. A network error sends nothing.
				Message msg = new Message();
				handler_msg.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		myRequestQueue.add(request);
	}

	/**
	 * Each click, whatever the view, first starts a new update check in the background.
	 */
	@Override
	public void onClick(View v) {
		new checkNewestVersionAsyncTask().execute();
		FragmentManager manager = getFragmentManager();
		manager.beginTransaction();
		switch (v.getId()) {
		// The head icon opens the left drawer and darkens the main area. When logged in it syncs
		// messages, otherwise it prompts for login.
		case R.id.qwe:
			mDrawerLayout.openDrawer(Gravity.LEFT);
			main_ye.setBackgroundColor(Color.BLACK);
		    if(UserID != null){
		        head_icon_click();
		    }else{
		    	go_login();
		    }
			break;
		case R.id.tv_top_right_plus: // 点击右上角 ＋ 号键
			if(UserID!=null){
				Intent intent_publish_dynamic = new Intent(this,publish_dynamic.class);
				startActivity(intent_publish_dynamic);
			}else{
				go_login();
			}
			break;
		case R.id.lesson:
			startActivity(new Intent(this,LessonCenter.class));
			break;
		// Opens a scan chooser built from item_dialog. The listeners are attached after show(),
		// using views taken from the inflated layout.
		case R.id.but_sao:
			android.app.AlertDialog.Builder builder  = new android.app.AlertDialog.Builder(ShowMain.this);
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.item_dialog, null, false);
			builder.setView(view);
			final android.app.AlertDialog alertDialog = builder.setCancelable(true).create();
			alertDialog.show();
			// Go by the bindings, not the ids: ib_wel_dia_regi closes the dialog, ib_wel_dia_login
			// starts an activity scan, and ib_wel_dia_close starts a venue scan.
			tv_close = (TextView) view.findViewById(R.id.ib_wel_dia_regi);
			tv_scan_activity = (TextView) view.findViewById(R.id.ib_wel_dia_login);
			tv_scan_venue = (TextView) view.findViewById(R.id.ib_wel_dia_close);
			tv_close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
	                
				}
			});
			// MipcaActivityCapture gets the scan target through the "classid" extra, "venue" or
			// "activity".
			tv_scan_venue.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					Intent Mipca=new Intent(ShowMain.this,MipcaActivityCapture.class);
					Mipca.putExtra("classid", "venue");
					startActivity(Mipca);
				}
			});
			tv_scan_activity.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					Intent Mipca=new Intent(ShowMain.this,MipcaActivityCapture.class); 
					Mipca.putExtra("classid", "activity");
					startActivity(Mipca);
				}
			});
			break;

		case R.id.tv_min_log_set: // 点击右上角设置键
			startActivity(new Intent(this,ActivityMine.class));
			break;
		case R.id.fabu: //	点击＋ 号键
			if(UserID==null){
				go_login();
			}else{
				Intent intent_publish_dynamic = new Intent(this,publish_dynamic.class);
				startActivity(intent_publish_dynamic);
			}
			break;
		case R.id.venuebook: //...............点击场馆按钮.........................
			Intent intentVenueBook = new Intent(this, VenueSearch1.class);
			startActivity(intentVenueBook);
			break;
		case R.id.activi: //点击活动按钮
			// Sets a shared field on MyApplication before launching ActivityCenter. No Intent
			// extra is passed here.
			myApplication.Hot_HUATI_Title = "shouye";
			Intent intentActivityCenter = new Intent(this,ActivityCenter.class);
			startActivity(intentActivityCenter);
			break;	
		case R.id.ll_bottom_menu_mine:
			Intent intent_activity_mine = new Intent(this,ActivityMine.class);
			startActivity(intent_activity_mine);
			break;
		case R.id.queding_tv:
			saomiao_dilog.dismiss();
			break;
		}
		 
		
	}
	/**
	 * Parses versionJson without a network call. Only a first element with id 1 supplies the new
	 * name and code. Any exception resets them to "" and -1, so a later comparison with the
	 * installed code cannot report an update.
	 */
	private Boolean postCheckNewestVersionCommand2Server(){
	    try{
	        if (versionJson!=null) {
	        	JSONArray jsonArray = new JSONArray(versionJson);
	            // The same id == 1 rule is applied in the async task's response listener.
	            if(jsonArray.length() > 0 && jsonArray.getJSONObject(0).getInt("id") == 1){
	            	m_newVerName = jsonArray.getJSONObject(0).getString("verName");
	            	m_newVerCode = jsonArray.getJSONObject(0).getLong("verCode");
	            	return true;
	            }
			}
        }
        catch(Exception e){
        	m_newVerName = "";
        	m_newVerCode = -1;
        	return false;
        }
        return false;
	}
	/**
	 * Shows the installed and new name/code and asks whether to update. Confirming starts the
	 * download. Declining clears myApplication.flag, which makes onPostExecute skip this dialog
	 * while the flag stays false.
	 */
	private void doNewVersionUpdate(){
        int verCode = Common.getVerCode(getApplicationContext());
        String verName = Common.getVerName(getApplicationContext());
        String str = "当前版本："+verName+" Code："+verCode
        		+"\n发现新版本："+m_newVerName+" Code："+m_newVerCode+"\n是否更新？";
        new AlertDialog(this).builder().setTitle("软件更新").setCancelable(false).setMsg(str)
		.setPositiveButton("更新",new OnClickListener(){
			@Override
			public void onClick(View v) {
               m_progressDlg.setTitle("正在下载");
               m_progressDlg.setMessage("请稍候...");
				downFile(UPDATESOFTADDRESS);
				
			}
		}).setNegativeButton("暂不更新", new OnClickListener(){
			@Override
			public void onClick(View v) {
				myApplication.flag = false;
			}
		}).show();              
	}
	/**
	 * Shows the installed version with a message that it is already the latest. Its only button
	 * does nothing beyond closing.
	 */
	private void notNewVersionDlgShow(){
        int verCode = Common.getVerCode(this);
        String verName = Common.getVerName(this);
        String str = "当前版本："+verName+" Code："+verCode+"\n已是最新版本，无需更新！";
        Dialog dialog = new android.app.AlertDialog.Builder(this)
			.setTitle("软件更新")
		    .setMessage(str)
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) { }
			})
			.create();			
		dialog.show();
	}
	/**
	 * 异步检查最新版本
	 * */
	class checkNewestVersionAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on a worker thread. It posts action=checkNewestVersion to SERVER_ADDRESS on its own
		 * queue and blocks until a reply or an error releases the latch. It then returns whether
		 * the reported verCode is higher than the installed one.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			final List<NameValuePair> vps = new ArrayList<NameValuePair>();
			vps.add(new BasicNameValuePair("action",
					"checkNewestVersion"));
			// A separate queue is used so the request can be stopped right after the reply without
			// touching myRequestQueue.
			RequestQueue versionQueue = Volley.newRequestQueue(ShowMain.this);
			// Count 1: both the success and the error listener count down, so await() returns in
			// either case.
			final CountDownLatch replied = new CountDownLatch(1);

			StringRequest versionRequest = new StringRequest(Method.POST, SERVER_ADDRESS,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (response != null) {
						    	versionJson = response;
						        try {
							        JSONArray jsonArray = new JSONArray(versionJson);
							        if(jsonArray.length() > 0 && jsonArray.getJSONObject(0).getInt("id") == 1){
							        	m_newVerName = jsonArray.getJSONObject(0).getString("verName");
							        	m_newVerCode = jsonArray.getJSONObject(0).getLong("verCode");
							        }
							    } catch (JSONException e) {
							       e.printStackTrace();
							    }
							} else {
								Toast.makeText(ShowMain.this, "连接服务请求有误...", Toast.LENGTH_SHORT).show();
							}
							// Counted down after parsing, so m_newVerCode is already set when the
							// waiting thread reads it.
							replied.countDown();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							replied.countDown();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();

					// Sends the single action pair as the POST form body.
					params.put(vps.get(0).getName(), vps.get(0).getValue());
					return params;
				}
			};

			versionQueue.add(versionRequest);
			try {
				// If interrupted, the thread carries on and compares whatever m_newVerCode
				// currently holds.
				replied.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Stops the temporary queue, so each check leaves no running dispatcher threads.
			versionQueue.stop();
					
					// Example: server verCode 12 and installed 11 return true. An error reply
					// leaves m_newVerCode unchanged, so an earlier value or the initial 0 is
					// compared.
					int vercode = Common.getVerCode(getApplicationContext());
		            if(m_newVerCode>vercode)
		            	return true;
		            else
		            	return false;

			}

		
		@Override
		protected void onPostExecute(Boolean result) {
			// The update dialog needs both a newer version and myApplication.flag still true.
			if (result&&myApplication.flag) {
				doNewVersionUpdate();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Shows the progress dialog, then downloads on a plain thread with HttpClient and writes the
	 * file to external storage under m_appNameStr. down() is called when the copy finishes.
	 */
	private void downFile(final String url) {
        m_progressDlg.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // Bytes are converted to KB with integer division, for example 5,242,880 bytes
                    // becomes 5120 KB. An unknown length of -1 becomes 0, which disables progress
                    // updates below.
                    long length = entity.getContentLength()/1024;   //单位转换为KB
                    // The maximum is in KB to match the "%1d KB/%2d KB" number format set in
                    // onCreate.
                    m_progressDlg.setMax((int)length);              //设置进度条的总长度
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                m_appNameStr);
                        Log.e("file", file.getAbsolutePath() + "");
                        fileOutputStream = new FileOutputStream(file);
                        // Copies in 1 KB chunks. count holds total bytes, so progress is shown in
                        // whole KB: after 3,000 bytes it shows 2.
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            // A zero maximum means the length was unknown or under 1 KB, and the
                            // bar is left alone.
                            if (length > 0) {
                                m_progressDlg.setProgress(count/1024);
                            }
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }

                    // Only reached when the copy completes. An I/O exception skips the installer
                    // and leaves the progress dialog open.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Moves to the main thread through m_mainHandler before dismissing the dialog and launching
     * the installer.
     */
    private void down() {
        m_mainHandler.post(new Runnable() {
            public void run() {
                m_progressDlg.cancel();
                update();
            }
        });

    }

    void update() {
        // Opens the downloaded file with the APK MIME type, so the system package installer
        // handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), m_appNameStr)),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }
    /**
     * Queues a request whose response fills UserUrl and Username with getString, which throws on
     * missing keys and skips both assignments. It sends no Message, so the header is not redrawn
     * from this result.
     */
    public class MyGetMsg implements Runnable{

		@Override
		public void run() {
			String url = "http://fitness.example/index.php?g=home&m=message&a=index&PageSize=" + user_phone + "&Type=0";
			
		     StringRequest request = new StringRequest(url, new Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
	          		    JSONArray the_array = new JSONArray(response);
		        		JSONObject jobj = (JSONObject) the_array.get(0);
		        		UserUrl = jobj.getString("UserHeadImg");
		        		Username = jobj.getString("UserNickName");    	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			myRequestQueue.add(request);
			
		}
		
	}
}
