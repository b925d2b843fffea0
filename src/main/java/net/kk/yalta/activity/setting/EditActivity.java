/*
 * A text editor screen that returns the entered text to its caller. The "edit_source" extra sets
 * the rules. The user-center source gets a taller box, a 40-character limit and a remaining-count
 * display; any other source gets a 24-character limit and an "n/24" display. Optional "title" and
 * "content" extras fill in the heading and the starting text. Commit returns the text under "name"
 * with RESULT_CODE_EDIT.
 */
package net.kk.yalta.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.utils.KKHelper;
import net.kk.yalta.utils.Util;

public class EditActivity extends BaseActivity implements View.OnClickListener,TextWatcher {

	private TextView tv_count;
	private TextView tv_title;
	private Button btn_commit;
	private Button btn_ok;
	private EditText et;
	private String title;
	private String content;
	private int source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		bindBackButton();
		setupView();
		addListener();
		// getInfo runs after addListener, so setting the starting content fires onTextChanged and
		// the counter shows the right value at once.
		getInfo();
	}

	/**
	 * 获取界面信息
	 */
	private void getInfo() {
		// A missing extra falls back to SOURCE_IMPROVE, which takes the 24-character path.
		source = getIntent().getIntExtra("edit_source", YaltaConstants.SOURCE_IMPROVE);
		//来源为18时可输入40个字
		if (source == YaltaConstants.SOURCE_EDIT_USERCENTER) {
			// The cast requires the edit box's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) et.getLayoutParams();
			lp.height = Util.dip2px(ContextUtil.getInstance(), 150);
			et.setLayoutParams(lp);
			// Starting count for an empty box; it is replaced if starting content is set.
			tv_count.setText("40");
			// Replacing the filter array caps typed and pasted text at 40 characters. Because
			// setText also passes through filters, longer starting content is cut to 40.
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
		}else {
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
		}
		title = getIntent().getStringExtra("title");
		if (title != null) {
			tv_title.setText(title);
		}
		
		if (getIntent().getCharSequenceExtra("content") !=null) {
			content = getIntent().getCharSequenceExtra("content").toString();
		}else {
			content = "";
		}
		if (!"".equals(content)) {
			et.setText(content);
		}
		
	}

	private void addListener() {
		btn_commit.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		et.addTextChangedListener(this);
	}

	private void setupView() {
		tv_count = (TextView) findViewById(R.id.edit_count);
		tv_title = (TextView) findViewById(R.id.edit_title);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		// 返回按钮
		btn_ok = (Button) findViewById(R.id.btn_back);
		// 输入框
		et = (EditText) findViewById(R.id.edit_et);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_commit:
			// The text is not trimmed, so input made only of spaces is accepted and returned.
			if ("".equals(et.getText().toString())) {
				KKHelper.showToast("输入不能为空");
				return;
			}
			Intent data = new Intent();
			data.putExtra("name", et.getText().toString());
			// The result code is RESULT_CODE_EDIT rather than RESULT_OK, so the caller must check
			// for that value.
			setResult(YaltaConstants.RESULT_CODE_EDIT, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// With 12 characters entered, the user-center source shows "28" and any other source shows
		// "12/24".
		if (source == YaltaConstants.SOURCE_EDIT_USERCENTER) {
			tv_count.setText(""+(40-et.getText().length()));
		}else {
			tv_count.setText(et.getText().length() + "/24");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
