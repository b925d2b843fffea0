/*
 * Base screen for keyword search: onCreate shows the saved search history in a list and then lets
 * the subclass fill it through loadData. A search starts either from a tapped history row or from
 * the search or done key on the keyboard. Both paths store the chosen text in keyword, then call
 * saveLog, then gotoSearchResultPage, in that order, so subclasses can read getKeyword inside both
 * hooks. The cancel button closes the screen.
 */
package net.kk.yalta.activity.medicalcase;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.kk.ui.adapter.SearchLogListAdapter;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.dao.SearchLogEntity;
import net.kk.yalta.utils.HUDHelper;

/*
 * 搜索页面基类：列出搜索历史记录，点击历史项或输入关键字后执行搜索
 */
public abstract class AbstractSearchActivity extends BaseActivity
		implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
	private Button btnCancel;
	private EditText tvKeyword; // 关键字
	/**
	 * Backing list handed to the adapter in onCreate, so subclasses fill this same object in
	 * loadData and then notify the adapter.
	 */
	private List<SearchLogEntity> list; // 数据集
	private SearchLogListAdapter adapter;
	private ListView documentListView;
	/**
	 * Last chosen search text, set just before saveLog and gotoSearchResultPage run.
	 */
	private String keyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_case_search);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		tvKeyword = (EditText) findViewById(R.id.search_et);
		tvKeyword.setOnEditorActionListener(this);

		// The list and adapter are created before loadData runs at the end of onCreate, because
		// subclasses fill them there.
		list = new ArrayList<SearchLogEntity>();
		documentListView = (ListView) findViewById(R.id.search_log_list);
		adapter = new SearchLogListAdapter(this, list);
		documentListView.setAdapter(adapter);
		documentListView.setOnItemClickListener(this);

		loadData(); // 载入数据
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Log.i("LGC", "position >= list.size()=" + (position >= list.size()));
		// 当点击的不列表项而是“清空历史记录”
		if (position >= list.size()) {
			// With 3 history entries, a tap at position 3 lands here: the stored log is cleared
			// first, then the in-memory list, and the adapter refresh removes the rows.
			BizLayer.getInstance().getMedicalcaseModule().clearSearchLog();
			list.clear();
			adapter.notifyDataSetChanged();
		}else{
			// keyword is set before saveLog so the subclass saves and searches the tapped text.
			keyword = list.get(position).getKeyword();
			Log.i("LGC", "keyword=" + keyword);
			saveLog();
			gotoSearchResultPage(); // 转向搜索结果页面
			Log.i("LGC", "gotoSearchResultPage()  end");
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the search and done keyboard actions are handled; any other action returns false
		// and is left to the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
			// Surrounding spaces are trimmed, so input made only of spaces counts as empty and
			// shows the hint instead of searching.
			keyword = tvKeyword.getText().toString().trim();
			if (keyword != null && keyword.length() != 0) {

				saveLog(); // 保存记录
				gotoSearchResultPage(); // 转向搜索结果页面

			} else {
				HUDHelper.getInstance().showHintHUD(this, "请输入关键字");
			}
			// Returning true consumes the key action in both the search case and the empty-input
			// case.
			handled = true;
		}
		return handled;

	}

	// --------------------------------
	// getter setter
	// -------------------------------------------------
	public EditText getTvKeyword() {
		return tvKeyword;
	}

	public void setTvKeyword(EditText tvKeyword) {
		this.tvKeyword = tvKeyword;
	}

	public List<SearchLogEntity> getList() {
		return list;
	}

	public void setList(List<SearchLogEntity> list) {
		this.list = list;
	}

	public SearchLogListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(SearchLogListAdapter adapter) {
		this.adapter = adapter;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can time the visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// abstract -----------------------------------------------------

	/**
	 * 载入数据 子类实现 例如 列出搜索历史记录
	 */
	public abstract void loadData();

	/**
	 * 保存记录 子类实现 例如 保存搜索记录
	 */
	public abstract void saveLog();

	/**
	 * 转向搜索结果页面 子类实现 例如 执行搜索操作
	 */
	public abstract void gotoSearchResultPage();

}
