package net.kk.yalta.adapter;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.SolutionDetail;

/**
 * 历史分析: one row per analysis report of the case.
 */
public class HistoryAnalysisListAdapter extends DiseaseRowAdapter {

	public HistoryAnalysisListAdapter() {
		super(R.layout.item_list_history_analysis, R.id.tv_analysis_name, 0);
	}

	public void setData(ArrayList<SolutionDetail.Disease> data) {
		setList(data);
	}
}
