/*
 * Loads the department list from the medical-case module and shows one row per department name.
 * Tapping a row opens DocumentListActivity for that department. The names and departmentList are
 * built in the same order, so a row's position indexes its department.
 */
package net.kk.yalta.activity.medicalcase;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.medicalcase.MedicalcaseDepartmentEntityListHandler;
import net.kk.yalta.dao.DepartmentEntity;
import net.kk.yalta.utils.KKHelper;

/**
 * 病案库首页: 按科室列出, 点一个科室进入它的病案列表 (DocumentListActivity).
 */
public class DocumentIndexActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView departmentListView;
	/**
	 * Starts empty and is replaced by the module's list when it arrives. onItemClick reads it by
	 * row position.
	 */
	private List<DepartmentEntity> departmentList = new ArrayList<DepartmentEntity>();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_index);
		bindBackButton();
		departmentListView = (ListView) findViewById(R.id.department_list);
		departmentListView.setOnItemClickListener(this);
		loadDepartments();
	}

	private void loadDepartments() {
		progressDialog = KKHelper.showProgreeDialog(this);
		BizLayer.getInstance().getMedicalcaseModule()
				.getDepartmentEntityList(this, new MedicalcaseDepartmentEntityListHandler() {
					@Override
					public void onGotDepartmentEntityList(List<DepartmentEntity> list) {
						progressDialog.dismiss();
						departmentList = list;
						// Row i shows list.get(i)'s name. For example, the third department lands
						// on position 2, and onItemClick maps that back through
						// departmentList.get(2).
						List<String> names = new ArrayList<String>();
						for (DepartmentEntity department : list) {
							names.add(department.getDepartmentName());
						}
						departmentListView.setAdapter(new ArrayAdapter<String>(DocumentIndexActivity.this,
								R.layout.info_list_item, R.id.info_item_tv, names));
					}

					@Override
					public void onGotDataFailed(YaltaError error) {
						// On failure the dialog closes and no adapter is set, so the list stays
						// empty and no message is shown.
						progressDialog.dismiss();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DocumentListActivity.class);
		intent.putExtra(DocumentListActivity.EXTRA_KEY_DEPARTMENTID, departmentList.get(position).getDepartmentId());
		startActivity(intent);
	}
}
