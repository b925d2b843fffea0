/*
 * Fills the search screen with saved case-search keywords, saves each searched keyword, and shows
 * the results in MedicalcaseActivity.
 */
package net.kk.yalta.activity.medicalcase;

import android.content.Intent;

import net.kk.yalta.biz.BizLayer;

/**
 * 搜索病例问题: 列出病例搜索记录, 搜索结果在 MedicalcaseActivity 中显示.
 */
public class SearchMedicalcaseActivity extends AbstractSearchActivity {

	@Override
	public void loadData() {
		getList().addAll(BizLayer.getInstance().getMedicalcaseModule().getMedicalcaseSearchLogList());
		getAdapter().notifyDataSetChanged();
	}

	@Override
	public void saveLog() {
		BizLayer.getInstance().getMedicalcaseModule().saveMedicalcaseSearchLog(getKeyword());
	}

	@Override
	public void gotoSearchResultPage() {
		Intent intent = new Intent(this, MedicalcaseActivity.class);
		// The keyword is passed under the literal key "keyword" rather than a constant, so a
		// rename on the receiving side must be matched here.
		intent.putExtra("keyword", getKeyword());
		startActivity(intent);
	}
}
