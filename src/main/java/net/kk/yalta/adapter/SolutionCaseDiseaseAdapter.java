/*
 * Shows a solution's diseases through DiseaseRowAdapter, giving it this row layout and the ids of
 * the name and level text views.
 */
package net.kk.yalta.adapter;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.SolutionDetail;

/**
 * 疾病: each disease with its severity.
 */
public class SolutionCaseDiseaseAdapter extends DiseaseRowAdapter {

	public SolutionCaseDiseaseAdapter() {
		super(R.layout.item_list_solutioncasedisease, R.id.tv_disease_name, R.id.tv_disease_level);
	}

	public void setData(ArrayList<SolutionDetail.Disease> data) {
		setList(data);
	}
}
