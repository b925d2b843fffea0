/*
 * Shows each suggestion's name in its own row. Passing 0 as the level view tells DiseaseRowAdapter
 * to skip the level.
 */
package net.kk.yalta.adapter;

import android.content.Context;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.SolutionDetail;

/**
 * 检查、手术、药品建议: one name per row.
 */
public class IllnessSuggestAdapter extends DiseaseRowAdapter {

	public IllnessSuggestAdapter(Context context) {
		super(R.layout.item_list_illness_suggest, R.id.tv_illness_suggest, 0);
	}

	public void setDatas(ArrayList<SolutionDetail.Disease> data) {
		setList(data);
	}
}
