/*
 * Form screen that collects one medicine entry, pre-filled with a name and id passed in extras,
 * and hands it back to the caller as result code 10. A radio group switches between two usage
 * modes. The mode decides the label returned as first_name and the picker kind
 * DiseaseImportantActivity is opened with. The picker's reply fills the treatment field through
 * onActivityResult. The activity registers itself with BaseApplication on create and unregisters
 * on destroy.
 */
package net.kk.yalta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;

/**
 * 添加药物
 */
public class AddMedicineActivity extends BaseActivity implements
		OnClickListener {
	private ImageView iv_finish, iv_edit,iv_treatment;
	private Button btn_cancel;
	private EditText et_treatment, et_name,description_info;
	/**
	 * True while the explain option is selected, which is the default. It becomes false after
	 * rb_doctor is checked, which makes the remark mandatory on submit and switches the picker
	 * kind from 20 to 30.
	 */
	boolean isMedicine_use = true;
	private RadioGroup rg_medicine;
	/**
	 * Label returned as first_name. It starts out matching the default mode, and the radio
	 * listener keeps it in step with isMedicine_use.
	 */
	String current_radion_button_name = "按药品说明服用";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_medicine);

		initView();
		BaseApplication.getInstance().addActivity(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}

	private void initView() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		iv_finish.setOnClickListener(this);

		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		iv_edit.setOnClickListener(this);

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);

		iv_treatment = (ImageView) findViewById(R.id.iv_treatment);
		iv_treatment.setOnClickListener(this);
		et_treatment = (EditText) findViewById(R.id.et_treatment);
		et_name = (EditText) findViewById(R.id.et_name);
		description_info = (EditText) findViewById(R.id.description_info);
		findViewById(R.id.bt_done).setOnClickListener(this);

		rg_medicine = (RadioGroup) findViewById(R.id.rg_medicine);
		rg_medicine.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_doctor) {
					isMedicine_use = false;
					current_radion_button_name="按医嘱服用";
				} else if (checkedId == R.id.rb_explain) {
					isMedicine_use = true;
					current_radion_button_name="按药品说明服用";
				} 
			}
		});
		// Both extras are read without a guard, so the caller must pass a Bundle that holds name
		// and id. The id is echoed back unchanged on submit.
		et_name.setText(getIntent().getExtras().getString("name"));
		parasId = getIntent().getExtras().getString("id");
	}
	String parasId;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
		case R.id.iv_edit:
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.iv_treatment:
			// The kind extra doubles as the request code, so onActivityResult can accept either 20
			// or 30 and fill et_treatment the same way.
			if (isMedicine_use) {
				Intent intent = new Intent(AddMedicineActivity.this,
						DiseaseImportantActivity.class);
				intent.putExtra("kind", 20);
				startActivityForResult(intent, 20);
			} else {
				Intent intent = new Intent(AddMedicineActivity.this,
						DiseaseImportantActivity.class);
				intent.putExtra("kind", 30);
				startActivityForResult(intent, 30);
			} 
			break;
		case R.id.bt_done:
			// The remark is only required in doctor mode. For example, with rb_doctor checked and
			// an empty remark, the screen stays open and nothing is returned.
			if(!isMedicine_use&&description_info.getText().toString().equals("")){
				Toast.makeText(AddMedicineActivity.this, "备注不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("id", parasId);
			intent.putExtra("first_name", current_radion_button_name);
			intent.putExtra("second_name", et_name.getText().toString());
			intent.putExtra("third_name", "服用疗程");
			intent.putExtra("third_child_name", et_treatment.getText().toString());
			intent.putExtra("remark", description_info.getText().toString());
			setResult(10, intent);
			finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null&&(requestCode==20||requestCode==30)) {
			String important_name = data.getExtras().getString("name");
			et_treatment.setText(important_name);
		}
	}
}
