/*
 * Fills the search screen with saved patient-search keywords and opens PatientListActivity with
 * the searched keyword.
 */
package net.kk.yalta.activity.patient;

import android.content.Intent;

import net.kk.yalta.activity.medicalcase.AbstractSearchActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.medicalcase.MedicalcaseModule;

/**
 * 搜索我的患者: 列出患者搜索记录, 搜索结果在 PatientListActivity 中显示.
 */
public class SearchPatientActivity extends AbstractSearchActivity {

	@Override
	public void loadData() {
		// Patient searches reuse the medical-case module's generic search log, kept apart from
		// other searches by SEARCH_DOMAIN_PATIENT. Loading and saving must pass the same domain to
		// see each other's entries.
		getList().addAll(BizLayer.getInstance().getMedicalcaseModule()
				.getSearchLogList(MedicalcaseModule.SEARCH_DOMAIN_PATIENT));
		getAdapter().notifyDataSetChanged();
	}

	@Override
	public void saveLog() {
		BizLayer.getInstance().getMedicalcaseModule().saveSearchLog(getKeyword(), MedicalcaseModule.SEARCH_DOMAIN_PATIENT);
	}

	@Override
	public void gotoSearchResultPage() {
		Intent intent = new Intent(this, PatientListActivity.class);
		intent.putExtra(PatientListActivity.EXTRA_KEY_KEYWORD, getKeyword());
		startActivity(intent);
	}
}
