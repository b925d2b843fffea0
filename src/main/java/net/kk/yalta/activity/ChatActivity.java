/*
 * Shows one consultation thread to a doctor and lets them reply to it. onCreate reads the thread
 * ids from the Intent and builds the views, then onResume calls loadData. Its listener fills
 * ChatAdapter, shows or hides the accept, comment and report areas according to the returned
 * status, and marks the chat as read. The doctor can send text or image replies, accept the case,
 * or open the referral, quick-reply and analysis-report screens, and every successful send calls
 * loadData again to redraw the whole thread. The isReLoad flag is cleared before a picker or
 * quick-reply screen is launched, so returning from it does not reload. The progressDialog field
 * holds whichever loading dialog was opened last.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.ChatAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.ChatBean;
import net.kk.yalta.bean.OrderReceiveBean;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.DeviceManagerUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.ViewUtils;
import net.kk.yalta.view.AlertDialog;

import org.apache.http.Header;

/**
 * 咨询页面 消息列表
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv_conversation;
	private ChatAdapter chatAdapter;
	private ImageView iv_back;
	private Button text_send;
	private EditText text_input;
	private ArrayList<ChatBean> mData;
	/**
	 * Numeric form of the "id" extra; it is the thread id sent with the getinfo, read-marker and
	 * accept requests and with the referral screen.
	 */
	private int id;
	/**
	 * Copied from each loaded response and passed as "patientId" to the analysis report screen.
	 */
	private int reaskid;
	private String stringId;
	private int caseid;
	private TextView exchange_title;
	/**
	 * Thread id returned by the server and used as the target of text and image replies; it stays
	 * 0 until the first load succeeds.
	 */
	private int questionId;
	private LinearLayout ll_photo;
	private LinearLayout ll_gallery;
	private LinearLayout ll_expand;
	private LinearLayout ll_comment;
	private Uri imageUri;
	/**
	 * Mirrors whether ll_expand is visible; the attachment button and list taps flip it together
	 * with the visibility.
	 */
	private boolean isExpand;
	private LinearLayout ll_referral;
	private LinearLayout ll_reply;
	private int caseId;
	/**
	 * When false, the next onResume skips loadData; onResume then sets it back to true, so only
	 * one resume is skipped.
	 */
	private boolean isReLoad;
	private RequestQueue mRequestQueue;
	/**
	 * Shared by every request; each new dialog overwrites the reference, and each listener closes
	 * whatever the field holds at that moment.
	 */
	private Dialog progressDialog;
	private ImageView add_msg_photo;
	private RelativeLayout ll_update;
	private ImageView iv_analysisreport;
	/**
	 * List height measured by the layout listener, compared with the content height to choose
	 * between top and bottom stacking.
	 */
	private int viewHeight;
	/**
	 * Keeps onResume from registering the layout listener again on every later resume.
	 */
	private boolean layoutListenerAdded;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Starts as true so that the first onResume after creation loads the thread.
		isReLoad = true;//判断是否需要在onresume中刷新数据
		mData = new ArrayList<ChatBean>();
		mRequestQueue = Volley.newRequestQueue(this);
		stringId = getIntent().getStringExtra("id");
		// The "id" extra must be a decimal string; Integer.parseInt throws NumberFormatException
		// for null or non-numeric text.
		id = Integer.parseInt(stringId);
		caseid = getIntent().getIntExtra("caseid", 0);
		caseId = getIntent().getIntExtra("caseId", 0);
	
		// Runs after id is set because initView builds ChatAdapter with it.
		initView();
	}
	/**
	 * 请求数据
	 */
	private void loadData() {
		// A value of -1 from getAPNType means no connection; the method returns before any dialog
		// is shown.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this,R.string.network_failed);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("action", "ask.getinfo");
		params.put("id", id + "");
		params.put("accesstoken", accesstoken);
		// HashMap.putAll replaces existing keys, so a default parameter with the same name as one
		// above wins.
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<ChatBean> gsonRequest = new GsonRequest<ChatBean>(url,ChatBean.class, null, LoadDataListener(),DataErrorListener());
		Util.logErro("kktest","ask.getinfo");
		System.out.println("````````````ask.getinfo");
		// 20-second initial timeout, one retry, backoff multiplier 1.0.
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(gsonRequest);
		// Shown after the request is queued; closed by LoadDataListener or DataErrorListener.
		progressDialog=ProgressDialogUtils.showDialog(this,"正在加载中，请稍后...", true);
	}

	/**
	 * Shared error handler for the load, text-send and accept requests; it closes the current
	 * dialog and shows the network-failure toast.
	 */
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(progressDialog);
				ToastUtils.ShowShort(getApplicationContext(),R.string.network_failed);
				
			}
		};
	}

	/**
	 * Code 4 opens the login prompt; code 3 shows a toast that the case was already taken and
	 * finishes the screen; any other code renders data when it is present.
	 */
	private Response.Listener<ChatBean> LoadDataListener() {
		return new Response.Listener<ChatBean>() {
			private View view;
			@Override
			public void onResponse(ChatBean response) {
				ProgressDialogUtils.Close(progressDialog);
				if(response.code==4){
					Util.showGoLoginDialog(ChatActivity.this);
				}else if(response.code==3){
					Toast.makeText(getApplicationContext(), "病历已被抢答", 0).show();
					finish();
				}else{
					if(response.data!=null){	
						// Visibility by status, e.g. status 2: accept bar shown, comment bar and
						// report icon hidden; status 5: comment bar shown; status 8: report icon
						// hidden; status 10: comment bar and report icon hidden.
						ll_comment.setVisibility(View.VISIBLE);
						if(response.data.status<3){
							ll_update.setVisibility(View.VISIBLE);
							ll_comment.setVisibility(View.GONE);
							iv_analysisreport.setVisibility(View.GONE);
						}
						if(response.data.status>9){
							ll_comment.setVisibility(View.GONE);
						}
						if(response.data.status>6){
							iv_analysisreport.setVisibility(View.GONE);
						}
						reaskid = response.data.reaskid;
						questionId = response.data.id;
						// The adapter is attached here rather than in initView, so the list stays
						// empty until the first successful load.
						lv_conversation.setAdapter(chatAdapter);
						chatAdapter.setData(response.data);
						chatAdapter.notifyDataSetChanged();
						int totalHeightofListView = getTotalHeightofListView(lv_conversation);
						// Short threads stack from the top and long ones stick to the bottom so
						// the newest message is visible; e.g. viewHeight 1200 and content 800
						// gives top stacking.
						if(totalHeightofListView<viewHeight){
							lv_conversation.setStackFromBottom(false);
						}else{
							lv_conversation.setStackFromBottom(true);
						}
						Util.logErro("kktest", totalHeightofListView+"++++++++++++++++");
						exchange_title.setText(response.data.userinfo.name);
						// Marks the thread read only after it has been shown.
						sendReadData(id+"");
					}
				}
			}
		};
	}
	/**
	 * Unlike loadData, this request carries no default parameters; its success is only logged and
	 * its failure shows a toast.
	 */
	private void sendReadData(String askid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "ask.setchatinforead");
		params.put("accesstoken", BaseApplication.getInstance().getUserInfoBean().accesstoken);
		params.put("id", askid);
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<Object> gsonRequest=new GsonRequest<Object>(url, Object.class, null, sendReadDataListener(), errorListener());
		mRequestQueue.add(gsonRequest);
	}
	public Response.Listener<Object> sendReadDataListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				Util.logDebug("AndPatientAdvisoryActivity", response.toString());
			}
		};
	}
	public Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.ShowShort(getApplicationContext() , R.string.network_failed);
			}
		};
	}
	@Override
	public void onResume() {
		super.onResume();
		// Skipped once after a gallery, camera or quick-reply launch, so text restored from quick
		// reply is not lost to a reload.
		if(isReLoad){//是否重新加载数据
			loadData();
		}
		isReLoad = true;
		if (!layoutListenerAdded) {
		layoutListenerAdded = true;
		ViewTreeObserver viewTreeObserver = lv_conversation.getViewTreeObserver();
		// The listener stays registered and refreshes viewHeight on every layout pass, so loadData
		// compares against the latest measured size.
		viewTreeObserver.addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {                  
	            @Override
	            public void onGlobalLayout() {
	            	
	              int viewWidth = lv_conversation.getMeasuredWidth();
	                    viewHeight = lv_conversation.getMeasuredHeight();
	                    Util.logErro("kktest",viewHeight+"..................");
	            }
	      });
		}
		
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		ll_referral = (LinearLayout) findViewById(R.id.ll_referral);
		ll_referral.setOnClickListener(this);
		ll_reply = (LinearLayout) findViewById(R.id.ll_reply);
		ll_reply.setOnClickListener(this);
		ll_expand = (LinearLayout) findViewById(R.id.ll_expand);
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		ll_photo.setOnClickListener(this);
		ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
		ll_gallery.setOnClickListener(this);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_update = (RelativeLayout) findViewById(R.id.ll_update);
		ll_update.setOnClickListener(this);
		iv_analysisreport = (ImageView) findViewById(R.id.iv_analysisreport);
		iv_analysisreport.setOnClickListener(this);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// 标题聚焦
		exchange_title = (TextView) findViewById(R.id.exchange_title);
		ViewUtils.focusView(exchange_title);
		iv_back.setOnClickListener(this);
		text_input = (EditText) findViewById(R.id.text_input);
		text_send = (Button) findViewById(R.id.text_send);
		text_send.setOnClickListener(this);
		lv_conversation = (ListView) findViewById(R.id.lv_conversation);
		// Built with the thread id but attached to the list only in LoadDataListener.
		chatAdapter = new ChatAdapter(this,id);
		add_msg_photo = (ImageView) findViewById(R.id.add_msg_photo);
		add_msg_photo.setOnClickListener(this);
		if (id == caseid) {
			Bundle bundl = getIntent().getExtras();
			String nickname = bundl.getString("nickname");
		} else if (id == caseId) {
			String que_name = getIntent().getStringExtra("que_name");
		}
		
		// Tapping any message hides the soft keyboard and collapses the attachment panel.
		lv_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				if (isExpand) {
					ll_expand.setVisibility(View.GONE);
					isExpand = false;
				}
			}
		});
	}

	/**
	 * 点击按钮的响应事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_analysisreport:
			// Request code 1; a result code of 100 from any child screen is handled in
			// onActivityResult as an image to upload.
			Intent intent = new Intent(this,AnalysisReportActivity.class);
			intent.putExtra("patientId", reaskid+"");
			startActivityForResult(intent, 1);
			break;
		case R.id.add_msg_photo:
			if(isExpand){
				ll_expand.setVisibility(View.GONE);
				isExpand = false;
			}else{
				ll_expand.setVisibility(View.VISIBLE);
				isExpand = true;
			}break;
		case R.id.text_send:
			// Disabled for 1000 ms against double taps; the Handler re-enables it on the main
			// thread.
			text_send.setClickable(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					text_send.setClickable(true);
				}
			}, 1000);
			String content = text_input.getText().toString().trim();
			if((content!=null)&&(content.length()!=0)){
				if (CheckNetUtils.getAPNType(this) == -1) {
					ToastUtils.ShowShort(this,R.string.network_failed);
					// Returning here skips the clearing of the input below, so the typed text
					// remains.
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("action","ask.addreply");
				params.put("id",questionId + "");
				params.put("accesstoken", BaseApplication.getInstance().getUserInfoBean().accesstoken);
				// Type "1" marks a text reply; updataImage sends type "2" for images to the same
				// action.
				params.put("type", "1");
				params.put("content", content);
				params.putAll(UrlBuilder.getInstance().getDefaultParams());
				UrlBuilder.getInstance();
				String url = YaltaConstants.KEIV_URL;
				// Sent as a POST with params in the body to KEIV_URL, not as a query built by
				// makeRequestV2.
				GsonRequestPost<ChatBean> gsonRequest = new GsonRequestPost<ChatBean>(url,ChatBean.class, null, LoadSendDataListener(),DataErrorListener(), params);
				progressDialog=ProgressDialogUtils.showDialog(this,"正在加载信息,请稍等...");
				Util.logErro("kktest",url);
				mRequestQueue.add(gsonRequest);
			}else{
				Toast.makeText(getApplicationContext(), "消息不能为空", 0).show();
			}
			// The input is cleared whether or not the text was sent, including when it was empty.
			text_input.setText("");
		break;
		case R.id.ll_gallery:
			isReLoad = false;
			Intent picture=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picture, 200);
			break;
		case R.id.ll_photo:
			isReLoad = false;
			Intent camera =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// The camera writes to a fixed file aa.png at the external storage root, which
			// onActivityResult reads back under request code 201.
			imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"aa.png"));
			camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(camera, 201);
			break;
		case R.id.ll_reply:
			isReLoad = false;
			Intent intent1 = new Intent(this,QuicklyReplyActivity.class);
			// The reply text comes back under result code 202, not request code 202, with the
			// extra "content".
			startActivityForResult(intent1, 202);
			break;
		case R.id.ll_referral:
			Intent intent2 = new Intent(this,ReferralActivity.class);
			intent2.putExtra("askid", id);
			startActivity(intent2);
			break;
		case R.id.ll_update:
			// A status other than 1 shows the pending-review dialog; status 1 shows the accept
			// confirmation.
			if(BaseApplication.getInstance().getStatus() != 1){
				showNoAcceptDialog();
				
			}else{
				showDialog();
				break;
			}
			
		default:
			break;
		}
	}
	private void showNoAcceptDialog() {
		new AlertDialog(this).builder()
			.setTitle("待审核")
			.setMsg("您的医生资质正在审核中\n审核通过后才能使用本功能" )
			.setCancelable(true)
			.setNegativeButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
	}
	/**
	 * 接单按钮的弹出框
	 */
	private void showDialog() {
		// The positive button, labelled "not now", does nothing; the negative button, labelled
		// "accept", sends ask.acceptnew.
		new AlertDialog(this).builder() 
		.setMsg("\n您确定接单，回复此问题？\n").setCancelable(true)
		.setPositiveButton("暂不接单", new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
			}
		}).setNegativeButton("接单", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
				params.put("action", "ask.acceptnew");
				params.put("accesstoken", accesstoken);
				params.put("id", id + "");
				String url = UrlBuilder.getInstance().makeRequestV2(params);
				// params is used both to build the query URL and as the request's fourth argument.
				GsonRequest<OrderReceiveBean> gsonRequest = new GsonRequest<OrderReceiveBean>(url,OrderReceiveBean.class, params, loadListener(),DataErrorListener());
				Util.logErro("kktest","ask.acceptnew");
				mRequestQueue.add(gsonRequest);
				progressDialog=ProgressDialogUtils.showDialog(ChatActivity.this ,"正在加载信息,请稍等...");
			}
		}).show();
	}
	/**
	 * @return 更新医生接单的状态，确定接单的数据监听
	 */
	private Response.Listener<OrderReceiveBean> loadListener() {
		return new Response.Listener<OrderReceiveBean>() {
			@Override
			public void onResponse(OrderReceiveBean response) {
				ProgressDialogUtils.Close(progressDialog);
				// On code 1 the case is accepted: the report icon and comment bar appear and the
				// accept bar hides. Code 4 opens the login prompt.
				if(response.code == 1){
					iv_analysisreport.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(), response.msg, 0).show();
					ll_update.setVisibility(View.GONE);
					ll_comment.setVisibility(View.VISIBLE);
				}else if (response.code == 4) {
					Util.showGoLoginDialog(getApplicationContext());
				}
			}
		};
	}
	
	/**
	 * 发送文字消息的结果监听
	 */
	private Response.Listener<ChatBean> LoadSendDataListener() {
		return new Response.Listener<ChatBean>() {
			@Override
			public void onResponse(ChatBean response) {
				ProgressDialogUtils.Close(progressDialog);
				// A successful send reloads the whole thread through loadData instead of appending
				// the message locally.
				if(response.code==1){
					Util.logErro("kktest",response.msg);
					loadData();
				}else if (response.code == 4) {
					Util.showGoLoginDialog(getApplicationContext());
				}
			}		
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Resolves the gallery content Uri to a file path through the MediaStore DATA column, then
		// uploads that file.
		if(requestCode==200&&resultCode==RESULT_OK&&data!=null){
			Uri selectedImage =data.getData();
			 String[] filePathColumns={MediaStore.Images.Media.DATA};
			 Cursor c=getContentResolver().query(selectedImage,filePathColumns, null,null,null);  
			 c.moveToFirst();  
			 int columnIndex=c.getColumnIndex(filePathColumns[0]);  
			 String picturePath=c.getString(columnIndex);  
			 c.close(); 
			 File f = new File(picturePath);
			 updataImage(f);
		
		}
		if(requestCode==201&&resultCode==RESULT_OK){
			String picturePath = imageUri.toString().split("//")[1];
			File f = new File(picturePath);
			updataImage(f);
		}
		// Dispatches on resultCode, independent of requestCode: 100 uploads the file at "urlPath",
		// and 202 puts quick-reply text into the input.
		switch (resultCode) {
		case 100:
			String urlPath = data.getStringExtra("urlPath");
			File f = new File(urlPath);
			updataImage(f);
			break;
		case 202:
			if(data!=null){
				String content = data.getStringExtra("content");
				text_input.setText(content);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public String getBitmapUrl(Bitmap bm, String picName) {
		File f = new File(Environment.getExternalStorageDirectory(), picName);
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "file://" + f.getAbsolutePath();
	}
	@Override
	protected void onDestroy() {
		ProgressDialogUtils.Close(progressDialog);
		// Stopping the queue halts its dispatchers, so queued requests are not processed after the
		// screen is gone.
		mRequestQueue.stop();
		super.onDestroy();
	}
	/**
	 * @param f
	 * 发送图片的数据请求
	 */
	private void updataImage(File f) {
		progressDialog=ProgressDialogUtils.showDialog(this ,"正在加载信息,请稍等...");
		RequestParams params = new RequestParams();
		params.put("action", "ask.addreply");
		params.put("accesstoken", BaseApplication.getInstance().getUserInfoBean().accesstoken);
		try {
			// RequestParams.put throws FileNotFoundException for a missing file; the catch closes
			// the dialog, shows a toast and sends nothing.
			params.put("filedata", f);
		} catch (FileNotFoundException e1){
			e1.printStackTrace();
			ProgressDialogUtils.Close(progressDialog);
			Toast.makeText(getApplicationContext(), "图片不存在或无法读取", 0).show();
			return;
		}
		params.put("id", questionId+"");
		params.put("type", "2");
		params.put("devicetype", DeviceManagerUtils.type);
		params.put("devicename", DeviceManagerUtils.name);
		params.put("deviceid", DeviceManagerUtils.id);
		params.put("appversion", DeviceManagerUtils.version);
		AsyncHttpClient client = new AsyncHttpClient();
		UrlBuilder.getInstance();
		String url = YaltaConstants.KEIV_URL;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				Util.logErro("kktest",new String(content));
				ProgressDialogUtils.Close(progressDialog);
					// Success reloads the thread; failure only closes the dialog and shows no
					// message.
					loadData();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable e) {		
				ProgressDialogUtils.Close(progressDialog);
			}
		});
	}
	/** 
	 * @param listView
	 * @Description计算listview的高度
	 */
	public static int getTotalHeightofListView(ListView listView) {   
	    int totalHeight = 0;  
	    ListAdapter mAdapter = listView.getAdapter();   
	    if (mAdapter == null) {   
	        return 0;
	    }     
	    for (int i = 0,len = mAdapter.getCount(); i<len; i++) {   
	        View mView = mAdapter.getView(i, null, listView);  
	        	//不限制宽高，测量每个item的实际高度
	        int widthMeasureSpec=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
	        int heightMeasureSpec=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
	        mView.measure(widthMeasureSpec, heightMeasureSpec);  
	        totalHeight += mView.getMeasuredHeight();   
	        Log.w("HEIGHT"+i, String.valueOf(totalHeight)); 
	    }    
	    return  totalHeight+ (listView.getDividerHeight() * (mAdapter.getCount() - 1));
	}
}
