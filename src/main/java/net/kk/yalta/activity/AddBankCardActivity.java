/*
 * Collects an account holder name, bank and card number and posts them to the server with Volley
 * as a "user.addbankcard" action. onClick checks the name, then the bank, then the card number,
 * shows a toast for the first blank one and stops there. commit then checks connectivity, builds
 * the parameters, shows a progress dialog and queues the request. On success the listener closes
 * the dialog and shows the server message. Code 1 returns result 1 to the caller and closes the
 * screen, and code 4 shows the login prompt; on a network error it closes the dialog and shows a
 * toast.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_return;
	private RequestQueue mRequestQueue;
	private EditText et_bank, et_card, et_name;
	private Button tv_commit;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbankcard);
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue here means requests still waiting in it are not dispatched after the
		// activity is destroyed.
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("我的银行卡");
		et_name = (EditText) findViewById(R.id.et_name);
		et_bank = (EditText) findViewById(R.id.et_bank);
		et_card = (EditText) findViewById(R.id.et_card);
		tv_commit = (Button) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_commit:
			// Input is trimmed, so whitespace-only input counts as empty. The break leaves the
			// switch, so commit is reached only when all three fields are filled.
			if (et_name.getText().toString().trim().length() == 0) {
				ToastUtils.ShowShort(getApplicationContext(), "开户人姓名不能为空");
				break;
			}

			if (et_bank.getText().toString().trim().length() == 0) {
				ToastUtils.ShowShort(getApplicationContext(), "开户行不能为空");
				break;
			}

			if (et_card.getText().toString().trim().length() == 0) {
				ToastUtils.ShowShort(getApplicationContext(), "银行卡号不能为空");
				break;
			}

			commit();
			break;
		case R.id.iv_back:
			// With no break here, control falls into default, which only breaks, so finish is the
			// only effect.
			finish();
		default:
			break;
		}
	}

	private void commit() {
		// An APN type of -1 is treated as no network, and nothing is sent.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
			return;

		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "user.addbankcard");
			params.put("accesstoken", BaseApplication.getInstance().getUserInfoBean().accesstoken);
			params.put("name", et_name.getText().toString().trim());
			params.put("bank", et_bank.getText().toString().trim());
			params.put("cardno", et_card.getText().toString().trim());
			// Default parameters are added last, so on a key clash the default value replaces the
			// one set above.
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			String url = YaltaConstants.KEIV_URL;
			GsonRequestPost<BankBean> gsonRequest = new GsonRequestPost<BankBean>(url, BankBean.class, null,
					LoadDataListener(), DataErrorListener(), params);
			// The dialog is assigned before the request is queued so that both listeners have a
			// dialog to close.
			dialog = ProgressDialogUtils.showDialog(this, "正在提交数据，请稍候", true);
			// The timeout is 20 s with one retry. Volley adds timeout times the 1.0 multiplier, so
			// the retry waits 20000 + 20000 = 40000 ms.
			gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
			mRequestQueue.add(gsonRequest);
		}
	}

	private Response.Listener<BankBean> LoadDataListener() {

		return new Response.Listener<BankBean>() {

			@Override
			public void onResponse(BankBean response) {

				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowLong(getApplicationContext(), response.msg);
				if (response.code == 1) {
					setResult(1);
					finish();
				} else if (response.code == 4) {
					Util.showGoLoginDialog(AddBankCardActivity.this);
				}
			}
		};
	}

	private Response.ErrorListener DataErrorListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}

		};
	}
}
