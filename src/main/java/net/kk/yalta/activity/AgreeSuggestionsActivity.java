/*
 * Lets a user pick one or more suggestion options from a server-provided list, type a remark of up
 * to 200 characters, and submit both for the case and doctor passed in through the Intent.
 * onCreate fills the doctor header from Intent extras and loads the option list with a Volley
 * request. The adapter's checkboxes add and remove 1-based row positions in the shared options
 * string, and the submit button sends that string with the encoded remark. Both requests share one
 * dialog field and one error listener, and onDestroy stops the queue.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.SuggestData;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.MyListView;

public class AgreeSuggestionsActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_head;
	private TextView tv_Name;
	private EditText et_agree_suggestion;
	private TextView tv_et_count;
	private MyListView lv_agree_suggestion;
	private Button btn_agree_suggestion;
	private MyAdapter mAdapter;
	private Dialog dialog;
	private long doctorId;//    医生Id	
	private long askId;//   	问题Id		
	/**
	 * Comma-terminated list of the 1-based positions of checked rows, for example "1,3," after
	 * checking the first and third rows; while it is empty, submission is refused.
	 */
	private String options = "";//	选项Id	
	/**
	 * The adapter reads this field on every call, so replacing the reference and notifying the
	 * adapter is enough to show a new list.
	 */
	private ArrayList<SuggestData.Suggest> datas;
	private RequestQueue mRequestQueue;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so the window pans rather than resizes when
		// the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreesuggestions);
		
		Intent intent = getIntent();
		// Must run before the Intent extras are applied below, because it assigns tv_Name and
		// iv_head.
		initView();
		BaseApplication.getInstance().addActivity(this);
		
		askId = intent.getLongExtra("caseId", 0);
		doctorId = intent.getLongExtra("doctorId", 0);
		tv_Name.setText(intent.getStringExtra("doctorName"));
		imageLoader.displayImage(intent.getStringExtra("doctorImgUrl"),iv_head,DisplayOptions.getOption());
		
		// The queue has to exist before loadData adds to it.
		mRequestQueue = Volley.newRequestQueue(this);
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(dialog);
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}
	
	private void initView(){
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("赞同并建议");
		iv_head = (ImageView) findViewById(R.id.iv_doctor);
		tv_Name = (TextView) findViewById(R.id.tv_doctor_name);
		et_agree_suggestion = (EditText) findViewById(R.id.et_agree_suggestion);
		et_agree_suggestion.addTextChangedListener(textWatcher);
		lv_agree_suggestion = (MyListView) findViewById(R.id.lv_agree_suggestion);
		tv_et_count = (TextView) findViewById(R.id.tv_et_count);
		btn_agree_suggestion = (Button) findViewById(R.id.btn_agree_suggestion);
		btn_agree_suggestion.setOnClickListener(this);
		
		
		// Starts empty so getCount returns 0 until the option list arrives.
		datas = new ArrayList<SuggestData.Suggest>();
		mAdapter = new MyAdapter();
		lv_agree_suggestion.setAdapter(mAdapter);
	}
	
	/**
	 * Caps the remark at 200 characters. onTextChanged keeps the latest text in temp, and
	 * afterTextChanged either updates the "n/200" counter or, past the limit, shows a toast and
	 * trims the text.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		private CharSequence temp;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_agree_suggestion.getSelectionStart();
			editEnd = et_agree_suggestion.getSelectionEnd();
			if (temp.length() > 200) {
				Toast.makeText(AgreeSuggestionsActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
				// Removes the range from one before the selection start up to the selection end.
				// Typing a 201st character at the end gives start 201 and end 201, so the range
				// 200..201, which holds that character, is removed. The field is then rewritten
				// and setSelection is called with the saved start.
				s.delete(editStart-1, editEnd);
				int tempSelection = editStart;
				et_agree_suggestion.setText(s);
				et_agree_suggestion.setSelection(tempSelection);
			}else{
				tv_et_count.setText(temp.length()+"/200");
			}
		}
	};
	
	/**
	 * Builds the adddoctoradvice request from the encoded access token, doctor and case ids,
	 * checked options and URL-encoded remark. With no option checked it only shows a toast, so no
	 * request is sent and no dialog opens.
	 */
	private void suggestData(String description){
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "doctor.adddoctoradvice");
		String accesstoken = URLEncoderUtils.encoder(BaseApplication.getInstance().getUserInfoBean().accesstoken);
		params.put("accesstoken", accesstoken);
		params.put("doctoruserid", doctorId+"");
		params.put("askid", askId+"");
		if (options.equals("")) {
			Toast.makeText(getApplicationContext(), "选项不能为空……", Toast.LENGTH_SHORT).show();
		}else{
			params.put("options", options);
			params.put("description", URLEncoderUtils.encoder(description));
			
			String url = UrlBuilder.getInstance().makeRequestV2(params);

			GsonRequest<SuggestData> gsonRequest = new GsonRequest<SuggestData>(url, SuggestData.class,
					null, getSuggestListener(), DataErrorListener());
			mRequestQueue.add(gsonRequest);
			// Stored in the shared field so the success and error listeners can close it.
			dialog = ProgressDialogUtils.showDialog(this, "正在请求数据，请稍等....", true);
		}
	}
	
	private Response.Listener<SuggestData> getSuggestListener() {
		return new Response.Listener<SuggestData>() {

			@Override
			public void onResponse(SuggestData response) {
				// The server message is shown for every code. Code 1 then closes the screen, code
				// 4 opens the login dialog, and any other code leaves the user here to try again.
				Toast.makeText(AgreeSuggestionsActivity.this, response.msg+"", Toast.LENGTH_SHORT).show();
				ProgressDialogUtils.Close(dialog);
				if (response.code == 1) {
					finish();
				}else if (response.code == 4) {
					Util.showGoLoginDialog(AgreeSuggestionsActivity.this);
				}
				
			}
		};
	}
	
	private void loadData(){
		Map<String, String> params = new HashMap<String, String>();
		// Fetches the option list; unlike submission, this request carries no access token.
		params.put("action", "doctor.getadvicetype");
		String url = UrlBuilder.getInstance().makeRequestV2(params);

		GsonRequest<SuggestData> gsonRequest = new GsonRequest<SuggestData>(url, SuggestData.class,
				null, getSuggestListListener(), DataErrorListener());
		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(this, "正在请求数据，请稍等....");
	}
	
	private Response.Listener<SuggestData> getSuggestListListener() {
		return new Response.Listener<SuggestData>() {

			@Override
			public void onResponse(SuggestData response) {
				Log.d("SolutionsCaseActivity", ".......................");
				if (response.code == 1) {
					// Replaces the list wholesale rather than appending, so a repeated load never
					// duplicates rows.
					datas = response.data;
					mAdapter.notifyDataSetChanged();
				}else if (response.code == 4) {
					Util.showGoLoginDialog(AgreeSuggestionsActivity.this);
				}else {
					Toast.makeText(AgreeSuggestionsActivity.this, response.msg+"", Toast.LENGTH_SHORT).show();
				}
				// Closed for every code, including the failure branches above.
				ProgressDialogUtils.Close(dialog);
			}
		};
	}
	
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
				ProgressDialogUtils.Close(dialog);
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_agree_suggestion:
			Util.logDebug("AgreeSuggestionbActivity", options);
			suggestData(et_agree_suggestion.getText().toString().trim());
			break;
		default:
			break;
		}
	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AgreeSuggestionsActivity.this).inflate(
						R.layout.item_list_agree_suggestion, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.tv_item_list_agree_suggestion);
				holder.cb = (CheckBox) convertView
						.findViewById(R.id.rb_item_list_agree_suggestion);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(datas.get(position).name);
			// Set again on every bind, so a recycled row's checkbox reports the position it
			// currently shows.
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if (isChecked) {
						options = options +(position+1)+",";
					}else {
						// The string is wrapped in a leading comma so that the first entry also
						// matches ",n,". Unchecking 1 in "1,3," gives ",1,3,", then ",3,", and
						// after dropping the added comma "3,". Unchecking 3 gives ",1," and then
						// "1,".
						options = ("," + options).replace("," + (position+1) + ",", ",").substring(1);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv;
			CheckBox cb;
		}
	}
}
