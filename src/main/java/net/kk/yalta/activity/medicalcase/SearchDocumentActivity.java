/*
 * Fills the search screen with saved document-search keywords, saves each searched keyword, and
 * shows the results in DocumentListActivity.
 */
package net.kk.yalta.activity.medicalcase;

import android.content.Intent;

import net.kk.yalta.biz.BizLayer;

/**
 * 搜索科室文库: 列出文库搜索记录, 搜索结果在本科室 (departmentId) 的 DocumentListActivity 中显示.
 */
public class SearchDocumentActivity extends AbstractSearchActivity {

	@Override
	public void loadData() {
		getList().addAll(BizLayer.getInstance().getMedicalcaseModule().getDocumentSearchLogList());
		getAdapter().notifyDataSetChanged();
	}

	@Override
	public void saveLog() {
		BizLayer.getInstance().getMedicalcaseModule().saveDocumentSearchLog(getKeyword());
	}

	@Override
	public void gotoSearchResultPage() {
		Intent intent = new Intent(this, DocumentListActivity.class);
		// The department is read from this screen's own intent under the same key, so results stay
		// within the department that opened the search. If the department was not sent, null is
		// passed on.
		intent.putExtra(DocumentListActivity.EXTRA_KEY_DEPARTMENTID,
				getIntent().getStringExtra(DocumentListActivity.EXTRA_KEY_DEPARTMENTID));
		intent.putExtra(DocumentListActivity.EXTRA_KEY_KEYWORD, getKeyword());
		startActivity(intent);
	}
}
