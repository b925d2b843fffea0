/*
 * Shows the user's bank card returned by the user.getbankcard action, or an add-card prompt when
 * no card data comes back, and links to screens that add or change the card. Each onResume calls
 * loadData, so returning from those screens fetches the card again. The progress dialog opened in
 * loadData is closed by either the success or the error listener, and the queue created in
 * onCreate is stopped in onDestroy.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.BankBean;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;

public class MyAcountActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_change;
	private RelativeLayout rl_bank;
	private TextView tv_bankname;
	private TextView tv_card;
	private TextView tv_nocard;
	private Dialog dialog;
	private ImageView iv_back;
	private TextView tv_return;
	private RequestQueue mRequestQueue;
	private ImageView iv_addacount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myacount);
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
	}
	
	/**
	 * When getAPNType reports -1, only the network-failed toast is shown, and the method returns
	 * before opening a dialog or queuing a request.
	 */
	private void loadData() {
		if (CheckNetUtils.getAPNType(MyAcountActivity.this) == -1) {// 没有网络
			ToastUtils.ShowShort(MyAcountActivity.this, R.string.network_failed);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "user.getbankcard");
		params.put("accesstoken", BaseApplication.getInstance().getUserInfoBean().accesstoken);
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		String url = YaltaConstants.KEIV_URL;
		GsonRequestPost<BankBean> gsonRequest = new GsonRequestPost<BankBean>(url, BankBean.class, null, LoadDataListener(), DataErrorListener(), params);
		// Only the action is logged. The request posts params to the url above.
		Util.logErro("kktest", "user.getbankcard");
		dialog = ProgressDialogUtils.showDialog(MyAcountActivity.this, "正在加载数据，请稍候");
		// Uses a 20 s timeout with one retry. Volley grows the timeout by the 1.0 multiplier, so
		// the retry waits 40 s before the error listener runs.
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0F));
		mRequestQueue.add(gsonRequest);
	}

	private void initView() {
		tv_change = (TextView) findViewById(R.id.tv_change);
		tv_change.setOnClickListener(this);
		rl_bank = (RelativeLayout) findViewById(R.id.rl_bank);
		tv_bankname = (TextView) findViewById(R.id.tv_bankname);
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(this);
		iv_addacount = (ImageView) findViewById(R.id.iv_addacount);
		iv_addacount.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_nocard = (TextView) findViewById(R.id.tv_nocard);
	}
	
	/**
	 * Loading here rather than in onCreate picks up a card that was added or changed on the
	 * screens opened from onClick.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	public void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_return:
			this.finish();
			break;
		case R.id.tv_change:
			Intent intent = new Intent(MyAcountActivity.this,UpdateDoctorBankCardActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_addacount:
			Intent intent0 = new Intent(MyAcountActivity.this,AddBankCardActivity.class);
			startActivity(intent0);
			break;
		default:
			break;
		}
	}

	private Response.Listener<BankBean> LoadDataListener() {
		return new Response.Listener<BankBean>() {
			@Override
			public void onResponse(BankBean response) {
				ProgressDialogUtils.Close(dialog);
				// Code 1 with data shows the card panel and the change link, and code 1 without
				// data shows the no-card text and the add icon. Code 4 opens the login dialog, and
				// any other code only closes the dialog.
				if (response.code == 1) {
					if (response.data!=null) {
						tv_nocard.setVisibility(View.GONE);
						rl_bank.setVisibility(View.VISIBLE);
						tv_change.setVisibility(View.VISIBLE);
						iv_addacount.setVisibility(View.GONE);
						tv_bankname.setText(response.data.bank);
						//截取卡号的后四位
						String cardno = response.data.cardno;
						// Shows only the last four digits: for example, cardno 123456789 gives
						// 尾号6789 followed by the card type. A number of four characters or fewer
						// leaves tv_card unchanged.
						if (cardno.length()>4) {
							String substring = cardno.substring(cardno.length()-4,cardno.length());
							tv_card.setText("尾号"+substring+"  "+response.data.cardtype);
						}
					}else{
						tv_nocard.setVisibility(View.VISIBLE);
						rl_bank.setVisibility(View.GONE);
						tv_change.setVisibility(View.GONE);
						iv_addacount.setVisibility(View.VISIBLE);
					}
				} else if (response.code == 4) {
					Util.showGoLoginDialog(MyAcountActivity.this);
				}
			}
		};
	}
	
	/**
	 * Closes the dialog from loadData and shows the network-failed toast; the panels keep whatever
	 * visibility they had.
	 */
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(),R.string.network_failed);
			}
		};
	}
	
}
