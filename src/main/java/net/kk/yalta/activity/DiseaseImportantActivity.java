/*
 * Shows a wheel picker whose options depend on the integer "kind" extra and returns the chosen
 * string to the caller. Kinds 20, 30, 50 and 70 use the fixed arrays, 40 and 60 parse a JSON
 * string array from the "json" extra, and any other kind uses the severity list. The field
 * relative always holds the current choice: it is preset to item 1 in initview, replaced by each
 * wheel selection callback, and sent back under "name" with RESULT_OK when done is tapped. Cancel
 * finishes without setting a result, so the caller gets the default canceled result.
 */
package net.kk.yalta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.view.WheelView;

public class DiseaseImportantActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key read in initview to choose which option list and title are shown.
	 */
	public static final String KIND = "kind";

	private TextView tv_title;
	private WheelView wheelview;

	private TextView tv_cancer;
	private TextView tv_done;

	private int type;

	private static final String[] SEVERITY = { "轻度", "中度", "重度", "非常严重" };

	private static final String[] MEDICINE = { "1盒持续一周", "2盒持续一周", "1盒持续2周",
			"持续服用一个月" };

	private static final String[] MEDICINE_WAY = { "无禁忌", "饭后半小时", "饭前半小时",
			"饭前" };

	private static final String[] CHECK = { "检查前一晚10点后进食", "空腹", "憋尿", "憋屎" };

	private static final String[] CHECK_TIME = { "一周内", "一个月内", "两个月内", "半年内" };

	private static final String[] SURGERY = { "手术前一晚8点后禁食禁水", "空腹", "无尿",
			"无屎" };

	private static final String[] SURGERY_TIME = { "一个月内", "三个月内", "半年内",
			"一年内" };

	/**
	 * Current choice returned on done; must stay in step with the wheel's highlighted item.
	 */
	private String relative = "";
	List<String> list = new ArrayList<String>();
	String json = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disease_important);

		initview();
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}

	private void initview() {

		// A missing extra gives 0, which falls to the final else branch.
		type = getIntent().getIntExtra(KIND, 0);

		wheelview = (WheelView) findViewById(R.id.wheelview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		wheelview.setOffset(2);

		if (type == 20) {
			wheelview.setItems(Arrays.asList(MEDICINE));
			tv_title.setText("服用疗程");
			// Preloads item 1 to match setSeletion(1) below, so tapping done without scrolling
			// still returns the highlighted item.
			relative = Arrays.asList(MEDICINE).get(1);
		} else if (type == 30) {
			wheelview.setItems(Arrays.asList(MEDICINE_WAY));
			tv_title.setText("服用方式");
			relative = Arrays.asList(MEDICINE_WAY).get(1);
		} else if (type == 40) {

			// Types 40 and 60 take their options from a "json" extra holding a JSON array of
			// strings; item 1 (or the last item of a shorter list) is read next.
			json = getIntent().getExtras().getString("json");
			list = new Gson().fromJson(json, new TypeToken<List<String>>() {
			}.getType());
			wheelview.setItems(list);
			tv_title.setText("检查前注意事项");
			// With a one-element list, Math.min(1, 0) picks index 0, so relative is that element;
			// an empty list gives an empty string.
			relative = list.isEmpty() ? "" : list.get(Math.min(1, list.size() - 1));
		} else if (type == 50) {
			wheelview.setItems(Arrays.asList(CHECK_TIME));
			tv_title.setText("建议检查时间");
			relative = Arrays.asList(CHECK_TIME).get(1);
		} else if (type == 60) {

			json = getIntent().getExtras().getString("json");
			list = new Gson().fromJson(json, new TypeToken<List<String>>() {
			}.getType());
			wheelview.setItems(list);
			tv_title.setText("手术前注意事项");
			relative = list.isEmpty() ? "" : list.get(Math.min(1, list.size() - 1));
		} else if (type == 70) {
			wheelview.setItems(Arrays.asList(SURGERY_TIME));
			tv_title.setText("建议手术时间");
			relative = Arrays.asList(SURGERY_TIME).get(1);
		} else {
			// The title is not set here, so whatever text the layout gives tv_title stays shown.
			wheelview.setItems(Arrays.asList(SEVERITY));
			relative = Arrays.asList(SEVERITY).get(1);
		}
		// Called after every branch has set the items, so index 1 refers to the list just loaded.
		wheelview.setSeletion(1);
		wheelview.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Each scroll overwrites the preset value, so the last selected item is what done
				// returns.
				relative = item;
			}
		});

		tv_cancer = (TextView) findViewById(R.id.tv_cancer);
		tv_cancer.setOnClickListener(this);

		tv_done = (TextView) findViewById(R.id.tv_done);
		tv_done.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_done:
			System.out.println("=====relative==" + relative);
			Intent intent = new Intent();
			// Callers read the chosen text from the "name" extra of the result.
			intent.putExtra("name", relative);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_cancer:
			finish();
			break;
		default:
			break;
		}
	}
}
