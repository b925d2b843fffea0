/*
 * Lets the user describe a suspected disease and returns it to the caller with result code 10,
 * labelled "疑似" with a "严重程度" severity part. The disease name starts from the "name" extra. The
 * severity is chosen in DiseaseImportantActivity (request 10) and copied into importtant_info, and
 * the remark is free text. The done button packs the id and these fields into the result; the
 * other handled views just finish.
 */
package net.kk.yalta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;

public class AddDiseaseActivity extends BaseActivity implements View.OnClickListener {

	EditText disease_name;
	EditText importtant_info;
	EditText description_info;
	String parasId;
	int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_disease);
		initView();
		type = this.getIntent().getExtras().getInt("type");
		// The id is not used here; it is sent back unchanged so the caller can match the result to
		// its entry.
		parasId = this.getIntent().getExtras().getString("id");
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}

	public void initView() {
		findViewById(R.id.bt_cancer).setOnClickListener(this);
		findViewById(R.id.bt_done).setOnClickListener(this);
		findViewById(R.id.iv_finish).setOnClickListener(this);
		findViewById(R.id.et_edit_data).setOnClickListener(this);
		findViewById(R.id.ll_layout).setOnClickListener(this);
		
		disease_name = (EditText) findViewById(R.id.et_name);
		importtant_info = (EditText) findViewById(R.id.important_info);
		description_info = (EditText)findViewById(R.id.description_info);
		// getExtras() returns null when no extras were supplied, so this screen must be started
		// with them.
		disease_name.setText(this.getIntent().getExtras().getString("name"));
	

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		
		case R.id.ll_layout:
			Intent intent1 = new Intent(this, DiseaseImportantActivity.class );
			// Unlike the check screen, no "kind" extra is sent to the picker here.
			startActivityForResult(intent1,10);
			break;
		case R.id.iv_finish:
			finish();
			break;
		case R.id.bt_done:
			
			Intent intent = new Intent();
			intent.putExtra("id", parasId);
			intent.putExtra("first_name", "疑似");
			intent.putExtra("second_name", disease_name.getText().toString());
			intent.putExtra("third_name", "严重程度");
			intent.putExtra("third_child_name",importtant_info.getText().toString());
			intent.putExtra("remark",description_info.getText().toString());
			setResult(10, intent);
			finish();
			break;
		case R.id.et_edit_data:
			finish();
			break;
		case R.id.bt_cancer:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-null result replaces the severity, whatever the request or result code. Leaving
		// the picker without a result leaves the field unchanged.
		if (data != null) {
			String important_name = data.getExtras().getString("name");
			importtant_info.setText(important_name);
	}

}
}
